/*
 * Callback receiving one int position each time it is reported.
 */
package com.vellatro.mediaplayer.ui;

public interface PositionCallback {
    void onPositionChanged(int position);
}
