/*
 * Reacts to a tap on a file-list row by rebuilding the path from the row's subtitle (its folder)
 * and title. A folder is opened: the pending listing request is cancelled, the list cleared,
 * rootPath and the title bar updated, and a new listing of all types requested and resumed. A file
 * only becomes the pending choice for the confirm control: rootPath is set to its folder and
 * secondaryPath to its full path.
 */
package com.vellatro.filebrowser;

import com.vellatro.a.search.SearchType;
import com.vellatro.uicontrol.SAListViewCell;
import com.vellatro.uicontrol.SAListViewItemClickListener;
import com.vellatro.uicontrol.SAListViewStyle;

import java.io.File;

final class FolderOpenListener implements SAListViewItemClickListener {
	final FileBrowserView browser;

	FolderOpenListener(final FileBrowserView fileBrowserView) {
		super();
		this.browser = fileBrowserView;
	}

	@Override
	public final void onItemClick(final SAListViewCell cell) {
		if (cell != null) {
			// Check if the cell is folder cell or file cell
			final SAListViewStyle folderStyle = browser.fileList
					.getItem(cell.index);
			if (folderStyle != null) {
				final File fileObj = new File(folderStyle.subtitle + "/"
						+ folderStyle.title);
				if (fileObj.exists()) {
					if (fileObj.isDirectory()) {
						// The old request is cancelled and the list cleared before addRequest() so
						// results land in an empty list.
						browser.fileManager.cancelRequest(browser);
						browser.fileList.clearItems();
						// Avoids a double slash when the parent is the root: "/" plus "sdcard"
						// gives "/sdcard".
						if (folderStyle.subtitle.equals("/")) {
							browser.rootPath = folderStyle.subtitle
									+ folderStyle.title;
						} else {
							browser.rootPath = folderStyle.subtitle + "/"
									+ folderStyle.title;
						}
						browser.secondaryPath = folderStyle.subtitle + "/"
								+ folderStyle.title;
						browser.fileManager.addRequest(browser.rootPath,
								SearchType.EAllType, browser);
						browser.pathTitleBar.setTitle(browser.rootPath);
						browser.loadedCount = 0;
						browser.pathTitleBar.invalidate();
						browser.fileManager.resume();
					} else {
						browser.rootPath = folderStyle.subtitle;
						browser.secondaryPath = folderStyle.subtitle + "/"
								+ folderStyle.title;
					}
				}
			}
		}
	}
}
