package com.vellatro.mediaplayer.ui;

/**
 * Moves the floating window by a delta; y is subtracted, so a positive dy moves the window up.
 */
final class WindowMoveHandler implements RectUpdateCallback {
    final MediaPlayerActivity activity;

    WindowMoveHandler(MediaPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRegionChanged(int dx, int dy, int width, int height) {
        // Only applies in window play mode with a window manager and layout params present.
        if (activity.windowPlay && activity.windowManager != null && activity.layoutParams != null) {
            activity.layoutParams.x = activity.layoutParams.x + dx;
            activity.layoutParams.y = activity.layoutParams.y - dy;
            activity.layoutParams.width = width;
            activity.layoutParams.height = height;
            activity.windowManager.updateViewLayout(activity.mediaPlayer, activity.layoutParams);
        }
    }
}
