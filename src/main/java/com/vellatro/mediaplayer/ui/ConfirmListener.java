/*
 * Tick-listener for the button bar's left button: it hides the browser, then passes the selected
 * row's subtitle to the PathCallback, or null when no item exists at the selected index.
 */
package com.vellatro.mediaplayer.ui;

import com.vellatro.uicontrol.SAListViewStyle;
import com.vellatro.uicontrol.ScrollImgNewsTickListener;

final class ConfirmListener implements ScrollImgNewsTickListener {
	final FileBrowser browser;

	ConfirmListener(FileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final void onTick() {
		browser.setShown(false);
		if (browser.pathListener != null) {
			SAListViewStyle item = browser.fileList.getItem(browser.fileList.getSelectedIndex());
			if (item != null) {
				// The subtitle is the path that FileBrowser.onResult stored for the row.
				String path = item.subtitle;
				browser.pathListener.onPathChosen(path);
			} else {
				browser.pathListener.onPathChosen(null);
			}
		}
	}
}
