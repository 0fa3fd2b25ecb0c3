/*
 * Lays out the history panel again whenever it is reported as moved or resized. The panel is
 * centred inside the reported bounds, and its size is limited to four fifths of the shorter side
 * of the visible window frame. That limit is stored in page.screenWidth, and the branches below
 * read it from there.
 */
package com.vellatro.internetexplorer.ui;

import android.view.View;

import com.vellatro.utility.ViewScrollListener;

final class LayoutChangeListener implements ViewScrollListener {
    final BrowserPanel page;
    
    LayoutChangeListener(BrowserPanel parent) {
        page = parent;
    }

    @Override
    public final void onViewScrolled(View v, int l, int t, int r, int b) {
        if (v == page.historyView) {
            int listWidth = r - l;
            int listHeight = b - t;
            int historyWidth = 0;
            page.historyView.getWindowVisibleDisplayFrame(page.clipRect);
            // Example: a 1080 x 1920 visible frame is portrait, so the limit is 1080 * 4 / 5 =
            // 864.
            if (page.clipRect.width() > page.clipRect.height()) {
                historyWidth = page.clipRect.height() * 4 / 5;
            } else if (page.clipRect.width() <= page.clipRect.height()) {
                historyWidth = page.clipRect.width() * 4 / 5;
            }
            page.screenWidth = historyWidth;
            
            // Landscape bounds give a panel as wide as the bounds are tall; portrait bounds give a
            // panel as tall as the bounds are wide. The other side is the limit when the bounds
            // exceed it, and otherwise the same length, which makes a square. For example, bounds
            // of 1000 x 1500 with a limit of 864 are laid out at (68, 250, 932, 1250).
            if (listWidth > listHeight) {
                if (listHeight > page.screenWidth) {
                    page.historyView.layout((listWidth - listHeight) / 2,
                            (listHeight - page.screenWidth) / 2,
                            (listWidth + listHeight) / 2,
                            (listHeight + page.screenWidth) / 2);
                } else if (listHeight < page.screenWidth) {
                    page.historyView.layout((listWidth - listHeight) / 2, 0,
                            (listWidth + listHeight) / 2, listHeight);
                }
            } else if (listWidth < listHeight) {
                if (listWidth > page.screenWidth) {
                    page.historyView.layout((listWidth - page.screenWidth) / 2,
                            (listHeight - listWidth) / 2,
                            (listWidth + page.screenWidth) / 2,
                            (listWidth + listHeight) / 2);
                } else if (listWidth < page.screenWidth) {
                    page.historyView.layout(0, (listHeight - listWidth) / 2,
                            listWidth, (listHeight + listWidth) / 2);
                }
            } else if (listWidth > page.screenWidth) {
                page.historyView.layout((listWidth - page.screenWidth) / 2,
                        (listWidth - page.screenWidth) / 2,
                        (listWidth + page.screenWidth) / 2,
                        (listWidth + page.screenWidth) / 2);
            }
        }
    }
}
