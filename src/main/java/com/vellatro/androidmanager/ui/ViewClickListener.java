/*
 * Dismisses the splash screen: only when the acted-on view is the splash view is it removed from
 * the view manager, after which its logo is released.
 */
package com.vellatro.androidmanager.ui;

import android.view.View;

import com.vellatro.utility.ViewActionListener;

final class ViewClickListener implements ViewActionListener {
    final AndroidManagerActivity activity;

    ViewClickListener(AndroidManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onViewAction(View v) {
        if (v ==  this.activity.splashScreen.getView()) {
            this.activity.viewManager.removeItem(v);
            this.activity.splashScreen.releaseLogo();
        }
    }
}
