/*
 * Hides or shows the playback overlay, or resets zoom, choosing by overlay visibility and by
 * whether clickCount is even or odd, then cancels any pending hideRunnable.
 */
package com.vellatro.mediaplayer.ui;

final class PlayToggleTask implements Runnable {
    final PlaybackControlsView controlsView;

    PlayToggleTask(PlaybackControlsView controlsView) {
        this.controlsView = controlsView;
    }

    @Override
    public final void run() {
        // Hiding also pauses the play-state scan; an odd clickCount is bumped to even, e.g. 3
        // becomes 4, and 65535 wraps to 0 because 65536 reaches the limit.
        if (this.controlsView.player.showControls && !this.controlsView.player.surfaceReady && this.controlsView.controlsVisible) {
            this.controlsView.controlsVisible = false;
            this.controlsView.setLabelsVisible(this.controlsView.controlsVisible);
            this.controlsView.player.engine.pausePlayStateScan();
            this.controlsView.invalidate();
            if (this.controlsView.clickCount % 2 == 1) {
                this.controlsView.clickCount = this.controlsView.clickCount + 1;
                if (this.controlsView.clickCount >= 65535) {
                    this.controlsView.clickCount = 0;
                }
            }
        } else if (this.controlsView.clickCount % 2 == 0) {
            // Reached only when the hide branch did not apply. A single-touch view with any pan,
            // pinch or zoom left is reset to scale 1 and its original video rects.
            if (!this.controlsView.multiTouch && (this.controlsView.gestureMoved || this.controlsView.pinchDistance != 0.0f || this.controlsView.player.zoomScale != 1.0f)) {
                this.controlsView.gestureMoved = false;
                this.controlsView.pinchDistance = 0.0f;
                this.controlsView.player.zoomScale = 1.0f;
                this.controlsView.player.restoreVideoRects();
            }
        } else if (this.controlsView.player.showControls && !this.controlsView.player.surfaceReady && !this.controlsView.controlsVisible) {
            this.controlsView.controlsVisible = true;
            this.controlsView.setLabelsVisible(this.controlsView.controlsVisible);
            this.controlsView.player.engine.resumePlayStateScan();
            this.controlsView.updateOverlayColors();
        }
        // Runs on every path, so a scheduled auto-hide is dropped after this task.
        this.controlsView.handler.removeCallbacks(this.controlsView.hideRunnable);
    }
}
