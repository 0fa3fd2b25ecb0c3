/*
 * Keeps the tab gallery's thumbnail in step with a page whenever the page reports any state other
 * than failure. It finds the page's tab index, clears that gallery slot, then fills it again with
 * a fresh screenshot, the page title and the current URL.
 */
package com.vellatro.internetexplorer.ui;

import android.graphics.Bitmap;

final class GalleryPageListener implements PageStateListener {
    final InternetExplorerActivity activity;
    
    GalleryPageListener(InternetExplorerActivity parent) {
        activity = parent;
    }
    
    @Override
    public final void onPageStateChanged(BrowserPanel thiz, OpenPageResult result) {
        if (result != OpenPageResult.EOpenPageFail && thiz != null
                && activity.windowGallery != null && activity.tabs != null
                && activity.tabs.size() > 0) {
            // The slot is index + 1 because gallery slot 0 is the new-tab item; a page not in tabs
            // gives -1 and returns.
            int index = activity.tabs.indexOf(thiz);
            if (index < 0 || index >= activity.tabs.size()) {
                return;
            }
            activity.windowGallery.updateItem(null, index + 1);
            BrowserPanel newTab = activity.tabs.get(index);
            Bitmap image = newTab.getPageScreenshot();
            String url = newTab.getPageTitle();
            String baseUrl = newTab.getCurrentUrl();
            activity.windowGallery.updateItem(image, url, baseUrl, index + 1);
        }
    }
}
