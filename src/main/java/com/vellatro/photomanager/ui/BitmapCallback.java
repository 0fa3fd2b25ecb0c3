/*
 * Callback receiving a loaded Bitmap through its single method.
 */
package com.vellatro.photomanager.ui;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap);
}
