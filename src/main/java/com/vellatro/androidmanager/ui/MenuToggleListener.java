/*
 * Toggles the share activity's pop-up menu when the title bar's right button reports done. It
 * builds the menu on first use, hides it if it is visible, and otherwise shows it at the view
 * manager's right edge minus the menu width, just below the title bar; for example, a right edge
 * of 480 and a menu width of 200 give x = 280.
 */
package com.vellatro.androidmanager.ui;

import android.view.View;

import com.vellatro.uicontrol.ScrollImgNewsDoneListener;

final class MenuToggleListener implements ScrollImgNewsDoneListener {
    final AndroidManagerShareActivity activity;

    MenuToggleListener(AndroidManagerShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDone() {
        if (this.activity.popUpMenu == null) {
            this.activity.createPopUpMenu();
        }
        final int modifiedViewVisible1 = View.VISIBLE;
        if (this.activity.popUpMenu.getVisibility() == modifiedViewVisible1) {
            final int modifiedViewVisible = View.INVISIBLE;
            this.activity.popUpMenu.setVisibility(modifiedViewVisible);
        } else {
            final int xMenu = this.activity.viewManager.getRight() -
                    this.activity.popUpMenu.getMenuWidth();
            final int yMenu = this.activity.titleBar.getHeight();
            this.activity.popUpMenu.showAt(xMenu, yMenu, 0);
        }
    }
}
