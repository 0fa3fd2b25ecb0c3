/*
 * Clears a page's browsing history in three places when a tick arrives: the WebView's own history,
 * the history file under the data directory, and the on-screen history list.
 */
package com.vellatro.internetexplorer.ui;

import com.vellatro.uicontrol.ScrollImgNewsTickListener;

import java.io.File;

final class ClearHistoryListener implements ScrollImgNewsTickListener {
    final BrowserPanel page;
    
    ClearHistoryListener(BrowserPanel parent) {
        page = parent;
    }

    @Override
    public final void onTick() {
        if (page.webView != null) {
            page.webView.clearHistory();
        }
        // The history file sits at a fixed "/IE/History" path under dataDir and is deleted only
        // when it exists.
        String historyFileName = String.valueOf(page.dataDir) + "/IE/History";
        File historyFile = new File(historyFileName);
        if (historyFile.exists())
            historyFile.delete();
        if (page.historyList != null) {
            page.historyList.clearItems();
        }
    }
}
