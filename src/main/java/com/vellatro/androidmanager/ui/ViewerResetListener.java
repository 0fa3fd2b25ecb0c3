package com.vellatro.androidmanager.ui;

import com.vellatro.timer.listener.TimeoutListener;

final class ViewerResetListener implements TimeoutListener {
    final AndroidManagerActivity activity;

    ViewerResetListener(AndroidManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTimeout() {
        this.activity.viewManager.scrollToId(1);
    }
}
