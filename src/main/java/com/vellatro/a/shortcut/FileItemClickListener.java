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
				File detectFile = new File(style.parentPath + "/" + style.fileName);
				boolean validated = false;
				if (detectFile.exists()) {
					validated = true;
				}

				if (validated) {
					if (detectFile.isDirectory()) {
						owner.fileBrowser.setListener(owner);
						owner.fileList.clearItems();
						if (style.parentPath.equals("/")) {
							owner.currentPath = style.parentPath + style.fileName;
						} else {
							owner.currentPath = style.parentPath + "/" + style.fileName;
						}

						owner.selectedPath = owner.currentPath;
						owner.fileBrowser.browse(owner.currentPath,
								SearchType.EAllType, owner);
						owner.pathBar.setPath(owner.currentPath);
						owner.updatePathString();
						owner.pathBar.invalidate();
						owner.fileBrowser.start();
					} else {
						owner.openFileEvent(style.parentPath + "/" + style.fileName, cell.item);
					}
				}
			}
		}
	}
}
