/*
 * Forwards the video engine's ready callback to the player's listener as a state change, and skips
 * it when no listener is set.
 */
package com.vellatro.mediaplayer.ui;

import com.vellatro.mediaplayer.engine.VideoPlayerEngine.VideoPlayerEngineReadyCallback;

final class EngineReadyHandler implements VideoPlayerEngineReadyCallback {
    final VideoPlayer player;

    EngineReadyHandler(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public final void onVideoPlayerEngineReady() {
        if (this.player.listener != null) {
            this.player.listener.onVideoStateChanged();
        }
    }
}
