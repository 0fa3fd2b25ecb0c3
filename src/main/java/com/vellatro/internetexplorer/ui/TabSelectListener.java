/*
 * Handles a tap on a gallery thumbnail. Slot 0 opens a blank tab, switches to it and collapses the
 * gallery. Any other slot switches to tab position - 1 and sets a ViewFindListener as
 * contentViewManager's select listener; that listener refreshes the thumbnail of whichever tab
 * owns the view it is given.
 */
package com.vellatro.internetexplorer.ui;

import android.view.View;

import com.vellatro.androidmanager.R;
import com.vellatro.uicontrol.ImageGalleryItem;
import com.vellatro.uicontrol.ImageGalleryItemClickListener;

final class TabSelectListener implements ImageGalleryItemClickListener {
    final InternetExplorerActivity activity;
    
    TabSelectListener(InternetExplorerActivity parent) {
        activity = parent;
    }

    @Override
    public final void onItemClick(ImageGalleryItem item, int position) {
        if (position == 0) {
            activity.openTab(null, false);
            // Same switch sequence as opening a URL in a new tab: select the last child.
            activity.currentTabIndex = activity.contentViewManager
                    .getChildCount() - 1;
            activity.contentViewManager.setCurrentPage(activity.currentTabIndex);
            // Collapsing works the same way as in ToolbarToggleListener: the arrows point up, and
            // the bottom title bar and the menu button bar return to the main area's bottom edge.
            // For example, bottom 1280 and a bar height of 96 place the bar from 1184 to 1280.
            activity.windowGallery.setVisibility(View.INVISIBLE);
            activity.bottomTitleBar.setButtonIcons(
                    activity.backgroundManager.getBitmap(R.drawable.arrow_btn_up),
                    null,
                    null,
                    activity.backgroundManager.getBitmap(R.drawable.arrow_btn_up),
                    null, null);
            activity.bottomTitleBar.layout(
                    activity.bottomTitleBar.getLeft(),
                    activity.mainViewManager.getBottom()
                            - activity.bottomTitleBar.getHeight(),
                    activity.bottomTitleBar.getRight(),
                    activity.mainViewManager.getBottom());
            activity.bottomTitleBar.postInvalidate();
            if (activity.menuButtonBar != null) {
                activity.menuButtonBar
                        .layout(activity.menuButtonBar.getLeft(),
                                activity.mainViewManager.getBottom()
                                        - activity.menuButtonBar.getHeight(),
                                activity.menuButtonBar.getRight(),
                                activity.mainViewManager.getBottom());
            }
        } else {
            activity.currentTabIndex = position - 1;
            activity.contentViewManager.setCurrentPage(activity.currentTabIndex);
            // Each tap installs a new listener in place of the previous one.
            activity.contentViewManager.setSelectListener(new ViewFindListener(this));
        }
    }
}
