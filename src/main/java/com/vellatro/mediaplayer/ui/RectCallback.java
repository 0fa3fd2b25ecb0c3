/*
 * Callback receiving a rectangle as left, top, right and bottom.
 */
package com.vellatro.mediaplayer.ui;

public interface RectCallback {
    void onBoundsChanged(int left, int top, int right, int bottom);
}
