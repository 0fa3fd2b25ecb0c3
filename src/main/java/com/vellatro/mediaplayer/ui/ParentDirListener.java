/*
 * Handler for the path bar's back button that moves the browser one directory up. It derives the
 * parent of currentPath, cancels the current search, clears the rows and queues a listing of the
 * parent. Nothing happens when currentPath is null, empty or already /.
 */
package com.vellatro.mediaplayer.ui;

import com.vellatro.a.search.SearchType;
import com.vellatro.uicontrol.ScrollImgNewsDoneListener;

final class ParentDirListener implements ScrollImgNewsDoneListener {
	final FileBrowser browser;

	ParentDirListener(FileBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final void onDone() {
		if (browser.currentPath != null && browser.currentPath.length() > 0) {
			String newPath = browser.currentPath;
			// E.g. /storage/emulated gives parentEnd 8 and parent /storage; /storage gives
			// parentEnd 0, and a path with no slash gives -1, and both of these fall to parent /.
			int parentEnd = newPath.lastIndexOf("/");
			String parentDir;
			if (parentEnd > 0) {
				parentDir = newPath.substring(0, parentEnd);
			} else {
				parentDir = "/";
			}
			// A parent longer than / is listed directly; the branch below handles the move to /
			// and leaves the browser as it is when it is already at /.
			if (parentDir.length() > 1) {
				browser.fileScanner.cancelRequest(browser);
				browser.fileList.clearItems();
				browser.fileScanner.addRequest(parentDir, SearchType.EAllType, browser);
				browser.currentPath = parentDir;
				browser.pathBar.setTitle(browser.currentPath);
				browser.itemIndex = 0;
				browser.pathBar.invalidate();
				browser.fileScanner.resume();
			} else if (!browser.currentPath.equals("/") && parentDir.equals("/")) {
				browser.fileScanner.cancelRequest(browser);
				browser.fileList.clearItems();
				browser.fileScanner.addRequest(parentDir, SearchType.EAllType, browser);
				browser.currentPath = "/";
				browser.pathBar.setTitle(browser.currentPath);
				browser.itemIndex = 0;
				browser.pathBar.invalidate();
				browser.fileScanner.resume();
			}
		}
	}
}
