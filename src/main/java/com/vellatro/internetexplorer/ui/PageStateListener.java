/*
 * Callback through which a BrowserPanel reports a page-load outcome.
 */
package com.vellatro.internetexplorer.ui;

public interface PageStateListener {
    void onPageStateChanged(BrowserPanel thiz, OpenPageResult result);
}
