/*
 * After a dismiss event, re-applies the wallpaper cache's current bitmap as the main activity's
 * background so that a changed wallpaper shows.
 */
package com.vellatro.androidmanager.ui;

final class ContentRefreshListener implements OnDismissCallback {
    final AndroidManagerActivity activity;

    ContentRefreshListener(AndroidManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss() {
        this.activity.viewManager.setBackgroundBitmap(
                this.activity.wallpaperManager.getCurrentBitmap(), false);
    }
}
