/*
 * When the player asks for the next track, moves currentIndex one row down, selects that row and
 * launches its path, built as on a tap. Nothing happens when the browser is neither active nor has
 * a file open, or when the current row is the last.
 */
package com.vellatro.filebrowser.controller;

import com.vellatro.mediaplayer.ui.NextListener;
import com.vellatro.uicontrol.SAListViewStyle;

final class NextTrackListener implements NextListener {
	final FileBrowser browser;

	NextTrackListener(final FileBrowser fileBrowser) {
		super();
		this.browser = fileBrowser;
	}

	@Override
	public final void onNextRequested() {
		if ((!browser.active && !browser.fileOpened)) {
			return;
		} else {
			final int itemCount = browser.fileList.getItemCount();
			if (itemCount > 0) {
				// From -1 the first step reaches row 0. At the last row, for example index 4 of 5
				// rows, 5 < 5 fails and the index stays.
				if ((browser.currentIndex + 1) < browser.fileList.getItemCount()) {
					browser.currentIndex++;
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
