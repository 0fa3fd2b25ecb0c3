/*
 * Handles the delete item of a tab thumbnail's pop-up menu. It closes the tab whose index
 * PagePopupListener stored in spareIndex, then shows a neighbouring tab, or closes the browser
 * when no tab is left. Gallery slots are one higher than tab indices because gallery slot 0 is the
 * new-tab item.
 */
package com.vellatro.internetexplorer.ui;

import com.vellatro.uicontrol.PopUpMenuItem;
import com.vellatro.uicontrol.PopUpMenuListener;

final class DeletePageListener implements PopUpMenuListener {
    final PagePopupListener parent;
    
    DeletePageListener(PagePopupListener p) {
        parent = p;
    }
    
    @Override
    public final void onItemSelected(PopUpMenuItem item, int position) {
        // The delete menu holds a single item, so only position 0 acts.
        if (position == 0) {
            if (parent.activity.tabs != null && parent.activity.tabs.size() > 0) {
                parent.activity.windowGallery.removeItem(parent.activity.spareIndex + 1);
                BrowserPanel browser = parent.activity.tabs.get(parent.activity.spareIndex);
                browser.stopLoading();
                browser.destroyWebView();

                // restoreIndex is chosen before the removal. With 4 tabs, deleting index 3 gives
                // 2, the new last tab, while deleting index 1 gives 1, which after removal is the
                // tab that followed it; -1 means there is no tab to show.
                int restoreIndex = -1;
                if (parent.activity.spareIndex == 0) {
                    if (parent.activity.tabs.size() == 1) {
                        parent.activity.closeBrowser();
                    } else {
                        restoreIndex = 0;
                    }
                } else if (parent.activity.spareIndex > 0) {
                    if (parent.activity.spareIndex == parent.activity.tabs.size() - 1) {
                        restoreIndex = parent.activity.tabs.size() - 2;
                    } else {
                        restoreIndex = parent.activity.spareIndex;
                    }
                }
                
                parent.activity.tabs.remove( parent.activity.spareIndex);
                parent.activity.contentViewManager.removeItem(browser.getRootView());
                if (restoreIndex >= 0) {
                    parent.activity.currentTabIndex = restoreIndex;
                    parent.activity.contentViewManager.setCurrentPage( parent.activity.currentTabIndex);
                } else {
                    parent.activity.closeBrowser();
                    return;
                }
            }
        }
    }
}
