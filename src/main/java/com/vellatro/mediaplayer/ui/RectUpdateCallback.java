/*
 * Callback receiving a changed region as left, top, right, bottom.
 */
package com.vellatro.mediaplayer.ui;

public interface RectUpdateCallback {
    void onRegionChanged(int left, int top, int right, int bottom);
}
