package com.vellatro.filebrowser;

import com.vellatro.a.search.SearchType;
import com.vellatro.uicontrol.ScrollImgNewsDoneListener;

/**
 * Navigates one folder up when the back control finishes. At "/" it does nothing.
 */
final class ParentFolderListener implements ScrollImgNewsDoneListener {
	final FileBrowserView browser;

	ParentFolderListener(final FileBrowserView fileBrowserView) {
		super();
		this.browser = fileBrowserView;
	}

	@Override
	public final void onDone() {
		if ((browser.rootPath != null) && (browser.rootPath.length() > 0)) {
			// Current root folder path.
			final String rootPathVar = browser.rootPath;

			// Use the current root folder path to get the parent path
			final int rootSlashIndex = rootPathVar.lastIndexOf("/");
			String parent;
			// Index 0 means the only slash is the leading one, for example "/sdcard", whose parent
			// is "/".
			if (rootSlashIndex > 0) {
				parent = rootPathVar.substring(0, rootSlashIndex);
			} else {
				parent = "/";
			}

			// Show the results in file list.
			if (parent.length() > 1) {
				// change directory
				browser.fileManager.cancelRequest(browser);
				browser.fileList.clearItems();
				browser.fileManager.addRequest(parent, SearchType.EAllType, browser);
				browser.rootPath = parent;
				// the folder left is no longer the choice; confirm takes the folder shown
				browser.secondaryPath = null;
				browser.pathTitleBar.setTitle(browser.rootPath);
				browser.loadedCount = 0;
				browser.pathTitleBar.invalidate();
				browser.fileManager.resume();
			} else if (!browser.rootPath.equals("/") && parent.equals("/")) {
				// reached out to root
				browser.fileManager.cancelRequest(browser);
				browser.fileList.clearItems();
				browser.fileManager.addRequest(parent, SearchType.EAllType, browser);
				browser.rootPath = "/";
				browser.secondaryPath = null;
				browser.pathTitleBar.setTitle(browser.rootPath);
				browser.loadedCount = 0;
				browser.pathTitleBar.invalidate();
				browser.fileManager.resume();
			}
		}
	}
}
