/*
 * Callback receiving a new width and height in one call.
 */
package com.vellatro.mediaplayer.ui;

public interface SizeCallback {
    void onSizeChanged(int width, int height);
}
