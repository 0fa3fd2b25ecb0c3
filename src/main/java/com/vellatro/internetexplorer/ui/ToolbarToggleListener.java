/*
 * Toggles the tab gallery from the bottom title bar. An open main menu comes first: a tick while
 * the menu is showing only closes it. Otherwise the gallery is shown or hidden and the bar arrows
 * flip direction. The bottom title bar and the menu button bar are then moved to sit on top of the
 * gallery, or back onto the main area's bottom edge.
 */
package com.vellatro.internetexplorer.ui;

import android.view.View;

import com.vellatro.androidmanager.R;
import com.vellatro.uicontrol.ScrollImgNewsTickListener;

final class ToolbarToggleListener implements ScrollImgNewsTickListener {
    final InternetExplorerActivity activity;
    
    ToolbarToggleListener(InternetExplorerActivity parent) {
        activity = parent;
    }

    @Override
    public final void onTick() {
        if (activity.mainMenu != null
                && activity.mainMenu.getVisibility() == View.VISIBLE) {
            activity.mainMenu.setVisibility(View.INVISIBLE);
        } else {
            // Only INVISIBLE counts as hidden; a gallery in any other state takes the else branch
            // and is set to INVISIBLE.
            if (activity.windowGallery.getVisibility() == View.INVISIBLE) {
                activity.windowGallery.setVisibility(View.VISIBLE);
                activity.bottomTitleBar.setButtonIcons(
                        activity.backgroundManager.getBitmap(R.drawable.arrow_btn_down),
                        null,
                        null,
                        activity.backgroundManager.getBitmap(R.drawable.arrow_btn_down),
                        null, null);
                // Each bar ends on the gallery's top edge: a gallery top of 1000 and a bar height
                // of 96 put the bar from 904 to 1000.
                activity.bottomTitleBar.layout(
                        activity.bottomTitleBar.getLeft(),
                        activity.windowGallery.getTop()
                                - activity.bottomTitleBar.getHeight(),
                        activity.bottomTitleBar.getRight(),
                        activity.windowGallery.getTop());
                if (activity.menuButtonBar != null) {
                    activity.menuButtonBar
                            .layout(activity.menuButtonBar.getLeft(),
                                    activity.windowGallery.getTop()
                                            - activity.menuButtonBar.getHeight(),
                                    activity.menuButtonBar.getRight(),
                                    activity.windowGallery.getTop());
                }
            } else {
                activity.windowGallery.setVisibility(View.INVISIBLE);
                activity.bottomTitleBar.setButtonIcons(
                        activity.backgroundManager.getBitmap(R.drawable.arrow_btn_up),
                        null,
                        null,
                        activity.backgroundManager.getBitmap(R.drawable.arrow_btn_up),
                        null, null);
                // Each bar ends on the main area's bottom edge again. The gallery keeps its own
                // layout, so its top still marks where the bars go the next time it opens.
                activity.bottomTitleBar.layout(
                        activity.bottomTitleBar.getLeft(),
                        activity.mainViewManager.getBottom()
                                - activity.bottomTitleBar.getHeight(),
                        activity.bottomTitleBar.getRight(),
                        activity.mainViewManager.getBottom());
                if (activity.menuButtonBar != null) {
                    activity.menuButtonBar
                            .layout(activity.menuButtonBar.getLeft(),
                                    activity.mainViewManager.getBottom()
                                            - activity.menuButtonBar.getHeight(),
                                    activity.menuButtonBar.getRight(),
                                    activity.mainViewManager.getBottom());
                }
            }
        }
    }
}
