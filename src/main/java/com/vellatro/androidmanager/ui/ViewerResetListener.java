/*
 * When the splash times out, scrolls the main activity's view manager to the item with id 1.
 */
package com.vellatro.androidmanager.ui;

import com.vellatro.startup.splash.SplashCallback;

final class ViewerResetListener implements SplashCallback {
    final AndroidManagerActivity activity;

    ViewerResetListener(AndroidManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTimeout() {
        this.activity.viewManager.scrollToId(1);
    }
}
