/*
 * Row-click handler for the file browser. When the clicked row names an existing directory, it
 * cancels the current search, clears the rows and sets currentPath to that directory. It then
 * queues a new listing, resets itemIndex and updates the path bar. Clicks on files or missing
 * entries change nothing.
 */
package com.vellatro.mediaplayer.ui;

import com.vellatro.a.search.SearchType;
import com.vellatro.uicontrol.SAListViewCell;
import com.vellatro.uicontrol.SAListViewItemClickListener;
import com.vellatro.uicontrol.SAListViewStyle;

import java.io.File;

final class FileItemClickListener implements SAListViewItemClickListener {
	final FileBrowser browser;

	FileItemClickListener(FileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final void onItemClick(SAListViewCell cell) {
		if (cell != null) {
			SAListViewStyle item = browser.fileList.getItem(cell.index);
			if (item != null) {
				// The subtitle is treated as the parent directory and the title as the entry name,
				// e.g. subtitle /storage and title emulated give /storage/emulated.
				File clickedDir = new File(new StringBuilder(String.valueOf(item.subtitle)).append("/").append(item.title).toString());
				if (clickedDir.exists() && clickedDir.isDirectory()) {
					browser.fileScanner.cancelRequest(browser);
					browser.fileList.clearItems();
					// A root parent already ends in a slash, so only the name is appended: parent
					// / and name sdcard give /sdcard, not //sdcard.
					if (item.subtitle.equals("/")) {
						browser.currentPath = new StringBuilder(String.valueOf(item.subtitle)).append(item.title).toString();
					} else {
						browser.currentPath = new StringBuilder(String.valueOf(item.subtitle)).append("/").append(item.title).toString();
					}
					browser.fileScanner.addRequest(browser.currentPath, SearchType.EAllType, browser);
					browser.pathBar.setTitle(browser.currentPath);
					browser.itemIndex = 0;
					browser.pathBar.invalidate();
					browser.fileScanner.resume();
				}
			}
		}
	}
}
