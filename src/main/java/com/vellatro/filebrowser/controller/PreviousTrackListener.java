/*
 * When the player asks for the previous track, moves currentIndex one row up, selects that row and
 * launches its path, built as on a tap. Nothing happens when the browser is neither active nor has
 * a file open, or when the current row is the first.
 */
package com.vellatro.filebrowser.controller;

import com.vellatro.mediaplayer.ui.PreviousListener;
import com.vellatro.uicontrol.SAListViewStyle;

final class PreviousTrackListener implements PreviousListener {
	final FileBrowser browser;

	PreviousTrackListener(final FileBrowser fileBrowser) {
		super();
		this.browser = fileBrowser;
	}

	@Override
	public final void onPreviousRequested() {
		if ((!browser.active && !browser.fileOpened)) {
			return;
		} else {
			final int itemCount = browser.fileList.getItemCount();
			if (itemCount > 0) {
				// At row 0, or at -1 before any tap, the index stays; from row 3 it moves to row
				// 2. The row is selected even when no path can be built from it.
				if ((browser.currentIndex - 1) >= 0) {
					browser.currentIndex--;
					browser.fileList.selectItem(browser.currentIndex);
					String filePath = null;
					final SAListViewStyle item = browser.fileList
							.getItem(browser.currentIndex);
					if (item != null) {
						if (item.subtitle != null && item.title != null) {
							filePath = item.subtitle + "/" + item.title;
						} else if (item.subtitle != null && item.title == null) {
							filePath = item.subtitle;
						} else if (item.subtitle == null && item.title != null) {
							filePath = item.title;
						}
						if (browser.mediaPlayer != null
								&& filePath != null
								&& (filePath != null && filePath.length() > 0)) {
							browser.playingPath = filePath;
							browser.mediaPlayer.launchPlayer(filePath);
							browser.fileOpened = true;
							browser.mediaPlayer.setMenuListener(browser);
						}
					}
				}
			}
		}
	}
}
