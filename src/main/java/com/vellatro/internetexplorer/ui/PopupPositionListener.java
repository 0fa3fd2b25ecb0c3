/*
 * Toggles the main menu when the scroll control reports done: a visible menu is hidden; otherwise
 * the menu is shown against the right edge of the main area.
 */
package com.vellatro.internetexplorer.ui;

import android.view.View;

import com.vellatro.uicontrol.ScrollImgNewsDoneListener;

final class PopupPositionListener implements ScrollImgNewsDoneListener {
    final InternetExplorerActivity activity;
    
    PopupPositionListener(InternetExplorerActivity parent) {
        activity = parent;
    }

    @Override
    public final void onDone() {
        if (activity.mainMenu != null) {
            if (activity.mainMenu.getVisibility() == View.VISIBLE) {
                activity.mainMenu.setVisibility(View.INVISIBLE);
            } else {
                // The menu's top is twice the title bar's height while the title bar is showing,
                // and 0 in full-screen mode. The third argument is the distance from the menu
                // button bar's top to the bottom of the main area, for example 1280 - 1184 = 96.
                if (activity.topTitleBar != null
                        && activity.topTitleBar.getVisibility() == View.VISIBLE)
                    activity.mainMenu
                            .showAt(activity.mainViewManager.getRight()
                                    - activity.mainMenu.getMenuWidth(),
                                    activity.topTitleBar.getHeight() * 2,
                                    activity.mainViewManager.getBottom()
                                            - activity.menuButtonBar.getTop());
                else
                    activity.mainMenu
                            .showAt(activity.mainViewManager.getRight()
                                    - activity.mainMenu.getMenuWidth(),
                                    0,
                                    activity.mainViewManager.getBottom()
                                            - activity.menuButtonBar.getTop());
            }
        }
    }
}
