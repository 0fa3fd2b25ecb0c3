/*
 * Tap handler for the file list: a tapped folder becomes the new current path and is listed
 * afresh, a tapped file opens the open-as menu, and a missing entry or a null item is ignored.
 */
package com.vellatro.a.shortcut;

import java.io.File;

import com.vellatro.a.search.SearchType;
import com.vellatro.uicontrol.SAListViewCell;
import com.vellatro.uicontrol.SAListViewItemClickListener;
import com.vellatro.uicontrol.SAListViewStyle;

final class FileItemClickListener implements SAListViewItemClickListener {

	final FileBrowserPage owner;

	FileItemClickListener(FileBrowserPage ctx) {
		owner = ctx;
	}

	@Override
	public final void onItemClick(SAListViewCell cell) {
		if (cell != null) {
			SAListViewStyle style = owner.fileList.getItem(cell.index);
			if (style != null) {
				// Each list item stores its parent folder in subtitle and its own name in title.
				File detectFile = new File(style.subtitle + "/" + style.title);
				boolean validated = false;
				if (detectFile.exists()) {
					validated = true;
				}

				if (validated) {
					if (detectFile.isDirectory()) {
						// The pending request is cancelled before the list is cleared; then a new
						// all-types request for the folder is queued and the search is resumed.
						owner.fileSearch.cancelRequest(owner);
						owner.fileList.clearItems();
						// Avoids a doubled slash at the root: subtitle "/" with title "sdcard"
						// gives "/sdcard", while "/sdcard" with "DCIM" gives "/sdcard/DCIM".
						if (style.subtitle.equals("/")) {
							owner.currentPath = style.subtitle + style.title;
						} else {
							owner.currentPath = style.subtitle + "/" + style.title;
						}

						owner.selectedPath = owner.currentPath;
						owner.fileSearch.addRequest(owner.currentPath,
								SearchType.EAllType, owner);
						owner.pathBar.setEditorText(owner.currentPath);
						FileBrowserPage.resetListIndex(owner);
						owner.pathBar.invalidate();
						owner.fileSearch.resume();
					} else {
						FileBrowserPage.showOpenAsMenu(owner, style.subtitle + "/" + style.title, cell.bounds);
					}
				}
			}
		}
	}
}
