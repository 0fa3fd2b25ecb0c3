/*
 * Pairs a resource id with its decoded bitmap in BitmapCache's list.
 */
package com.vellatro.utility;

import android.graphics.Bitmap;

final class BitmapEntry
{
    final BitmapCache manager;
    int resId;
    Bitmap bitmap;

    BitmapEntry(BitmapCache manager)
    {
        this.manager = manager;
    }
}
