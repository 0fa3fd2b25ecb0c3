/*
 * Hides the owning page's history panel once the scroll control reports that it is done.
 */
package com.vellatro.internetexplorer.ui;

import com.vellatro.uicontrol.ScrollImgNewsDoneListener;

final class CollapseListener implements ScrollImgNewsDoneListener {
    final BrowserPanel page;
    
    CollapseListener(BrowserPanel parent) {
        page = parent;
    }

    @Override
    public final void onDone() {
        page.setHistoryVisible(false);
    }
}
