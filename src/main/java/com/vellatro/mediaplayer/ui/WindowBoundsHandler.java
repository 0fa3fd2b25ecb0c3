package com.vellatro.mediaplayer.ui;

/**
 * Sets the floating window to absolute bounds, only in window play mode.
 */
final class WindowBoundsHandler implements RectLayoutCallback {
    final MediaPlayerActivity activity;

    WindowBoundsHandler(MediaPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLayoutChanged(int x, int y, int width, int height) {
        if (activity.windowPlay && activity.windowManager != null && activity.layoutParams != null) {
            activity.layoutParams.x = x;
            activity.layoutParams.y = y;
            activity.layoutParams.width = width;
            activity.layoutParams.height = height;
            activity.windowManager.updateViewLayout(activity.mediaPlayer, activity.layoutParams);
        }
    }
}
