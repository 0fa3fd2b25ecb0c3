/*
 * Callback run when the video player's state changes, including engine readiness.
 */
package com.vellatro.mediaplayer.ui;

public interface VideoStateListener {
    void onVideoStateChanged();
}
