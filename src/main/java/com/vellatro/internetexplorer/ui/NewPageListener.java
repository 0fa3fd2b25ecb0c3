/*
 * Opens a submitted non-empty URL in a new tab and switches to it, selecting the last child of
 * contentViewManager as the tab that openTab has just added.
 */
package com.vellatro.internetexplorer.ui;

final class NewPageListener implements UrlSubmitListener {
    final InternetExplorerActivity activity;
    
    NewPageListener(InternetExplorerActivity parent) {
        activity = parent;
    }

    @Override
    public final void onUrlSubmitted(String url) {
        if (url != null && url.length() > 0) {
            activity.openTab(url, false);
            // Selects the last child, which is the new tab.
            activity.currentTabIndex = activity.contentViewManager
                    .getChildCount() - 1;
            activity.contentViewManager.setCurrentPage(activity.currentTabIndex);
        }
    }
}
