/*
 * Forwards WebView load progress to the page's edit bar. When progress reaches 100, it reports
 * EOpenPageSuccess to the page's menuListener, if one is set. Title updates are left to the base
 * client.
 */
package com.vellatro.internetexplorer.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ProgressChromeClient extends WebChromeClient {
    final BrowserPanel page;
    
    ProgressChromeClient(BrowserPanel parent) {
        page = parent;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (page.editBar != null) {
            page.editBar.setProgress(newProgress);
        }

        if (newProgress >= 100) {
            if (page.menuListener != null) {
                page.menuListener.onPageStateChanged(page,
                        OpenPageResult.EOpenPageSuccess);
            }
        }
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }
}
