/*
 * Handles the image context menu built by WebContextMenuListener. Item 0 passes the hit-test
 * target URL to the page's titleCallback, if one is set. Any other item opens the page's save
 * dialog, creating it first if needed, with the select-save-path text as its title.
 */
package com.vellatro.internetexplorer.ui;

import com.vellatro.androidmanager.R;
import com.vellatro.uicontrol.PopUpMenuItem;
import com.vellatro.uicontrol.PopUpMenuListener;

final class ImageSaveMenuListener implements PopUpMenuListener {
    final WebContextMenuListener parent;
    
    ImageSaveMenuListener(WebContextMenuListener p) {
        parent = p;
    }

    @Override
    public final void onItemSelected(PopUpMenuItem item, int position) {
        if (position == 0) {
            String url = parent.page.hitTestResult.getExtra();
            if (parent.page.titleCallback != null) {
                parent.page.titleCallback.onUrlSubmitted(url);
            }
        } else {
            if (parent.page.fileChooser == null) {
                parent.page.initSaveDialog();
            }
            parent.page.fileChooser.setTitlePath(parent.page.context.getResources().getString(R.string.select_save_path));
            parent.page.fileChooser.setVisible(true);
        }
    }
}
