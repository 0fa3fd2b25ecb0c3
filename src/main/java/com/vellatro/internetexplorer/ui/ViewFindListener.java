/*
 * Refreshes the gallery thumbnail of whichever tab owns a given view. It searches tabs for the
 * panel whose root view is that very object, then updates gallery slot index + 1 with its
 * screenshot, title and current URL. A view that belongs to no tab is ignored.
 */
package com.vellatro.internetexplorer.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.vellatro.utility.ViewCallback;

final class ViewFindListener implements ViewCallback {
    final TabSelectListener parent;
    
    ViewFindListener(TabSelectListener p) {
        parent = p;
    }

    @Override
    public final void onViewProcessed(View v) {
        if (v != null) {
            BrowserPanel browser = null;
            int index = -1;
            for (int i = 0; parent.activity.tabs != null && i < parent.activity.tabs.size(); i++) {
                BrowserPanel itemBrowser = parent.activity.tabs.get(i);
                // This is an identity comparison, so only the panel's own root view matches.
                if (itemBrowser.getRootView() == v) {
                    browser = itemBrowser;
                    index = i;
                    break;
                }
            }
            if (browser != null) {
                Bitmap image = browser.getPageScreenshot();
                String url = browser.getPageTitle();
                String baseUrl = browser.getCurrentUrl();
                parent.activity.windowGallery.updateItem(image, url, baseUrl, index + 1);
            }
        }
    }
}
