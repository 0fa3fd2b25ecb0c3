/*
 * Handles the link context menu: item 0 hands the hit-test target URL to the page's titleCallback,
 * if one is set. Item 1, save image, which WebContextMenuListener disables for links, does nothing
 * here.
 */
package com.vellatro.internetexplorer.ui;

import com.vellatro.uicontrol.PopUpMenuItem;
import com.vellatro.uicontrol.PopUpMenuListener;

final class OpenInNewWindowListener implements PopUpMenuListener {
    final WebContextMenuListener parent;
    
    OpenInNewWindowListener(WebContextMenuListener p) {
        parent = p;
    }

    @Override
    public final void onItemSelected(PopUpMenuItem item, int position) {
        if (position == 0) {
            String url = parent.page.hitTestResult.getExtra();
            if (parent.page.titleCallback != null) {
                parent.page.titleCallback.onUrlSubmitted(url);
            }
        }
    }
}
