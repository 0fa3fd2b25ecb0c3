/*
 * Renames the selected file when the rename dialog is confirmed. On success it then updates the
 * path-list entry at lastIndex, the media scanner, the gallery caption at lastIndex and the file
 * watcher, in that order.
 */
package com.vellatro.photomanager.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;

final class RenameConfirmListener implements DialogInterface.OnClickListener {
	final FileMenuActionListener parent;
	private final EditText input;

	RenameConfirmListener(FileMenuActionListener parent, EditText input) {
		this.parent = parent;
		this.input = input;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String newName = this.input.getText().toString();
		String path = this.parent.parent.panel.selectedItem.url;
		String oldName = this.parent.parent.panel.selectedItem.title;
		boolean success = false;
		// The folder, the old name and the new name must all be non-blank, and the folder must be
		// an existing directory. Otherwise nothing is renamed.
		if(path != null && path.trim().length() > 0 && oldName != null && oldName.trim().length() > 0 && newName != null && newName.trim().length() > 0) {
			File folder = new File(path);
			if(folder.exists() && folder.isDirectory()) {
				if(path.equals("/")) {
					path = null;
				}

				File oldFile = new File(new StringBuilder(String.valueOf(path)).append("/").append(oldName).toString());
				File newFile = new File(new StringBuilder(String.valueOf(path)).append("/").append(newName).toString());
				if(oldFile.exists()) {
					// If the old file is missing or renameTo returns false, success stays false
					// and no list, scanner, caption or watcher update happens.
					success = oldFile.renameTo(newFile);
				}
			}
		}

		if(success) {
			if(this.parent.parent.panel.pathList != null && this.parent.parent.panel.pathList.size() > 0 && this.parent.parent.panel.lastIndex >= 0 && this.parent.parent.panel.lastIndex < this.parent.parent.panel.pathList.size()) {
				this.parent.parent.panel.pathList.set(this.parent.parent.panel.lastIndex, ((String)this.parent.parent.panel.pathList.get(this.parent.parent.panel.lastIndex)).replace(this.parent.parent.panel.selectedItem.title, newName));
			}

			if(this.parent.parent.panel.mediaScanner != null) {
				// selectedItem.title still holds the old name here, since this listener never
				// updates it. The scanner and watcher calls rely on that to receive both old and
				// new names.
				this.parent.parent.panel.mediaScanner.renameItem(this.parent.parent.panel.selectedItem.title, newName, this.parent.parent.panel.selectedItem.id);
			}

			this.parent.parent.panel.galleryView.setCaption(newName, this.parent.parent.panel.lastIndex);
			if(this.parent.parent.panel.fileWatcher != null) {
				this.parent.parent.panel.fileWatcher.onFileRenamed(this.parent.parent.panel, this.parent.parent.panel.selectedItem.title, newName, this.parent.parent.panel.selectedItem.url);
			}
		}

	}
}
