/*
 * On a long press on a tab thumbnail, records the pressed tab in spareIndex and shows a one-item
 * delete menu beside the thumbnail. DeletePageListener later reads spareIndex to remove that tab.
 * The menu is built once, kept in activity.secondaryMenu and added to mainViewManager, so later
 * presses only move it to the new position and show it.
 */
package com.vellatro.internetexplorer.ui;

import android.graphics.Rect;
import android.view.View;

import com.vellatro.androidmanager.R;
import com.vellatro.uicontrol.ImageGalleryItem;
import com.vellatro.uicontrol.ImageGalleryItemLongClickListener;
import com.vellatro.uicontrol.PopUpMenu;

final class PagePopupListener implements ImageGalleryItemLongClickListener {
    final InternetExplorerActivity activity;
    
    PagePopupListener(InternetExplorerActivity parent) {
        activity = parent;
    }

    @Override
    public final void onItemLongClick(ImageGalleryItem item, int position) {
        if (item != null) {
            // Gallery slot 0 is the new-tab item, so slot n maps to tab n - 1; a press on slot 0
            // gives -1 and is ignored.
            position = position - 1;
            if (activity.tabs != null && activity.tabs.size() > 0
                    && position >= 0 && position <= activity.tabs.size() - 1) {
                activity.spareIndex = position;
                if (activity.secondaryMenu == null) {
                    activity.secondaryMenu = new PopUpMenu(activity.activity);
                    activity.secondaryMenu
                            .setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    activity.secondaryMenu.clearBackground();
                    // The menu cell and its icon are 32 density-scaled pixels square, for example
                    // 64 at density 2.0.
                    Rect tempRect = new Rect(0, 0, (int) (32 * activity.displayMetrics.density),
                            (int) (32 * activity.displayMetrics.density));
                    activity.secondaryMenu.setLayoutRects(tempRect, tempRect, null);
                    activity.secondaryMenu.setIconRect(tempRect);
                    activity.secondaryMenu.hideDividers();
                    activity.secondaryMenu.addItemWithIcon(activity.backgroundManager.getBitmap(R.drawable.delete), null);
                    // The menu view is laid over the whole main area, so showAt can place it at
                    // any point inside it.
                    activity.mainViewManager.addView(activity.secondaryMenu);
                    activity.secondaryMenu.layout(
                            activity.mainViewManager.getLeft(),
                            activity.mainViewManager.getTop(),
                            activity.mainViewManager.getRight(),
                            activity.mainViewManager.getBottom());
                    activity.secondaryMenu.setItemClickListener(new DeletePageListener(this));
                }

                // If the menu would run past the right edge of the main area, it opens to the left
                // of the thumbnail; otherwise it opens to the right. Only the menu height is
                // halved in the vertical position: with bottom 1280, gallery height 200 and menu
                // height 64, y = 1280 - 200 - 32 = 1048.
                if (item.imageBounds.right + activity.secondaryMenu.getMenuWidth() > activity.mainViewManager
                        .getWidth()) {
                    activity.secondaryMenu
                            .showAt(
                                    item.imageBounds.left
                                            - activity.secondaryMenu
                                                    .getMenuWidth(),
                                    activity.mainViewManager.getBottom()
                                            - activity.windowGallery.getHeight()
                                            - activity.secondaryMenu.getMenuHeight()
                                            / 2, 0);
                } else {
                    activity.secondaryMenu
                            .showAt(
                                    item.imageBounds.right,
                                    activity.mainViewManager.getBottom()
                                            - activity.windowGallery.getHeight()
                                            - activity.secondaryMenu.getMenuHeight()
                                            / 2, 0);
                }
            }
        }
    }
}
