/*
 * Shifts the floating player window by a delta and sets its size, only in window play with both
 * window manager and layout params present.
 */
package com.vellatro.mediaplayer.ui;

final class WindowMoveHandler implements RectUpdateCallback {
    final MediaPlayerActivity activity;

    WindowMoveHandler(MediaPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRegionChanged(int dx, int dy, int width, int height) {
        if (activity.mIsWindowPlay && activity.m_WindowManager != null && activity.m_LayoutParams != null) {
            // dx is added to x but dy is subtracted from y; e.g. x 100, y 200 with dx 10, dy 5
            // becomes 110, 195.
            activity.m_LayoutParams.x = activity.m_LayoutParams.x + dx;
            activity.m_LayoutParams.y = activity.m_LayoutParams.y - dy;
            activity.m_LayoutParams.width = width;
            activity.m_LayoutParams.height = height;
            activity.m_WindowManager.updateViewLayout(activity.m_mediaPlayer, activity.m_LayoutParams);
        }
    }
}
