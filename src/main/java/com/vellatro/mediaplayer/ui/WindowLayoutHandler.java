/*
 * Sets the floating player window to absolute position and size, only in window play with both
 * window manager and layout params present.
 */
package com.vellatro.mediaplayer.ui;

final class WindowLayoutHandler implements RectCallback {
    final MediaPlayerActivity activity;

    WindowLayoutHandler(MediaPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBoundsChanged(int x, int y, int width, int height) {
        if (activity.mIsWindowPlay && activity.m_WindowManager != null && activity.m_LayoutParams != null) {
            // The params are overwritten, not shifted, then applied to m_mediaPlayer.
            activity.m_LayoutParams.x = x;
            activity.m_LayoutParams.y = y;
            activity.m_LayoutParams.width = width;
            activity.m_LayoutParams.height = height;
            activity.m_WindowManager.updateViewLayout(activity.m_mediaPlayer, activity.m_LayoutParams);
        }
    }
}
