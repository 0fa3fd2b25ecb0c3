/*
 * Callback receiving the four edges of a rectangle for layout.
 */
package com.vellatro.mediaplayer.ui;

public interface RectLayoutCallback {
    void onLayoutChanged(int left, int top, int right, int bottom);
}
