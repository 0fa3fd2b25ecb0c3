/*
 * On a row tap, makes that row the current track and sends its path to the player. The path is the
 * folder, a slash and the name, or whichever of the two is non-null. playingPath and fileOpened
 * record the launch, and the browser becomes the player's menu listener.
 */
package com.vellatro.filebrowser.controller;

import com.vellatro.uicontrol.SAListViewCell;
import com.vellatro.uicontrol.SAListViewItemClickListener;
import com.vellatro.uicontrol.SAListViewStyle;

final class ItemSelectListener implements SAListViewItemClickListener {
	final FileBrowser browser;

	ItemSelectListener(final FileBrowser fileBrowser) {
		super();
		this.browser = fileBrowser;
	}

	@Override
	public final void onItemClick(final SAListViewCell clickedCell) {
		String filePath = null;
		final SAListViewStyle item = browser.fileList
				.getItem(clickedCell.index);
		if (item != null) {
			// currentIndex changes even when no path is launched, so next and previous then step
			// from this row.
			browser.currentIndex = clickedCell.index;
			if (browser.mediaPlayer != null) {
				if (item.subtitle != null && item.title != null) {
					filePath = item.subtitle + "/" + item.title;
				} else if (item.subtitle != null && item.title == null) {
					filePath = item.subtitle;
				} else if (item.subtitle == null && item.title != null) {
					filePath = item.title;
				}
				if (filePath != null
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
