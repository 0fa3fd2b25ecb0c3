/*
 * Builds and shows the page's long-press menu when the WebView's hit test finds an image or a
 * link. It stores the hit-test result on the page so the click listeners can read the target URL.
 * A single PopUpMenu serves both cases: for images both items, open in new window and save image,
 * are enabled, and for links saving is disabled. Other targets get no menu.
 */
package com.vellatro.internetexplorer.ui;

import android.graphics.Rect;
import android.view.ContextMenu;
import android.view.View;
import android.webkit.WebView;

import com.vellatro.androidmanager.R;
import com.vellatro.uicontrol.PopUpMenu;

final class WebContextMenuListener implements View.OnCreateContextMenuListener {
    final BrowserPanel page;
    
    WebContextMenuListener(BrowserPanel parent) {
        page = parent;
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo info) {
        // The view is cast to WebView, so this listener must be registered only on a WebView.
        WebView webView = (WebView) v;
        page.hitTestResult = webView.getHitTestResult();
        // Each press overwrites the stored hit-test result, which the click listeners read later.
        if (page.hitTestResult == null)
            return;
        
        int type = page.hitTestResult.getType();
        if (type == WebView.HitTestResult.IMAGE_TYPE
                || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            // The menu is created once per page, and the branch that creates it sets its size and
            // its click listener. An image pressed first gives ImageSaveMenuListener with 128 x 40
            // cells; a link pressed first gives OpenInNewWindowListener with 120 x 40 cells. Later
            // presses only turn item 1 on or off.
            if (page.popupMenu == null) {
                page.popupMenu = new PopUpMenu(page.rootView.getContext());
                page.popupMenu
                        .setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                page.popupMenu
                        .setBackgroundBitmap(page.iconHome);
                page.popupMenu.setHighlightAndDividerBitmaps(
                        page.iconRefresh, null);
                page.popupMenu.setDividerWidth(0);
                // Sizes are in density-independent units, so 128 x 40 becomes 256 x 80 at density
                // 2.0; the text area is inset 4 units from the left.
                Rect layout = new Rect(0, 0, (int) (128 * page.metrics.density),
                        (int) (40 * page.metrics.density));
                Rect text = new Rect((int) (4 * page.metrics.density), 0,
                        (int) (120 * page.metrics.density), (int) (40 * page.metrics.density));
                page.popupMenu.setLayoutRects(null, layout, text);
                page.popupMenu.addItem(page.context.getResources()
                        .getString(R.string.menu_item_open_in_new_window));
                page.popupMenu.addItem(page.context.getResources()
                        .getString(R.string.menu_item_save_image));
                // The menu is added as a child of the page's root view and laid over that view's
                // whole area.
                page.rootView.addView(page.popupMenu);
                page.popupMenu.layout(page.rootView.getLeft(),
                        page.rootView.getTop(), page.rootView.getRight(),
                        page.rootView.getBottom());
                page.popupMenu.setItemClickListener(new ImageSaveMenuListener(this));
            } else {
                page.popupMenu.setItemEnabled(1, true);
            }

            // The menu is centred horizontally and in the space below the edit bar. With a 720 x
            // 1280 root, a 256 x 80 menu and an edit bar whose bottom and height are both 96, x =
            // 232 and y = 96 + (1280 - 96 - 80) / 2 = 648.
            page.popupMenu.showAt(
                    (page.rootView.getWidth() - page.popupMenu.getMenuWidth()) / 2,
                    page.editBar.getBottom() + (page.rootView.getHeight() - page.editBar.getHeight() - page.popupMenu.getMenuHeight()) / 2, 0);
        } else if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            if (page.popupMenu == null) {
                page.popupMenu = new PopUpMenu(page.rootView.getContext());
                page.popupMenu
                        .setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                page.popupMenu
                        .setBackgroundBitmap(page.iconHome);
                page.popupMenu.setHighlightAndDividerBitmaps(
                        page.iconRefresh, null);
                page.popupMenu.setDividerWidth(0);
                Rect layout = new Rect(0, 0, (int) (120 * page.metrics.density),
                        (int) (40 * page.metrics.density));
                Rect text = new Rect((int) (4 * page.metrics.density), 0,
                        (int) (116 * page.metrics.density), (int) (40 * page.metrics.density));
                page.popupMenu.setLayoutRects(null, layout, text);
                page.popupMenu.addItem(page.context.getResources()
                        .getString(R.string.menu_item_open_in_new_window));
                page.popupMenu.addItem(page.context.getResources()
                        .getString(R.string.menu_item_save_image));
                // For a link, the save item is disabled when the menu is created, because a link
                // gives no image to save.
                page.popupMenu.setItemEnabled(1, false);
                page.rootView.addView(page.popupMenu);
                page.popupMenu.layout(page.rootView.getLeft(),
                        page.rootView.getTop(), page.rootView.getRight(),
                        page.rootView.getBottom());
                page.popupMenu.setItemClickListener(new OpenInNewWindowListener(this));
            } else {
                page.popupMenu.setItemEnabled(1, false);
            }

            page.popupMenu.showAt(
                    (page.rootView.getWidth() - page.popupMenu.getMenuWidth()) / 2,
                    page.editBar.getBottom() + (page.rootView.getHeight() - page.editBar.getHeight() - page.popupMenu.getMenuHeight()) / 2, 0);
        }
    }
}
