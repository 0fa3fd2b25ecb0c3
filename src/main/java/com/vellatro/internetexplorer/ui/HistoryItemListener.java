/*
 * Opens a chosen history entry: the item's text is loaded into the owning page as a URL and the
 * history panel is then hidden. Null items and items with null text are ignored.
 */
package com.vellatro.internetexplorer.ui;

import com.vellatro.uicontrol.ListViewItem;
import com.vellatro.uicontrol.ListViewItemSelectionListener;

final class HistoryItemListener implements ListViewItemSelectionListener {
    final BrowserPanel page;
    
    HistoryItemListener(BrowserPanel parent) {
        page = parent;
    }

    @Override
    public final void onItemSelected(ListViewItem item) {
        if (item != null) {
            if (item.text != null) {
                page.loadUrl(item.text);
                page.setHistoryVisible(false);
            }
        }
    }
}
