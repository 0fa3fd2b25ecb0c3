/*
 * Renames the long-pressed item in the current directory to the name typed in the rename dialog.
 * The directory, old name and new name must all be non-blank and the directory must exist, and the
 * move is a File.renameTo within that directory. Only after a successful rename does it update the
 * list row at updateIndex, redraw, and pass the old and new names to fileNotifier.
 */
package com.vellatro.a.shortcut;

import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;

final class RenameConfirmListener implements DialogInterface.OnClickListener {

	final MenuItemListener parentListener;

	private final EditText nameInput;

	RenameConfirmListener(MenuItemListener parentListener,EditText nameInput) {
		this.parentListener = parentListener;
		this.nameInput = nameInput;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String newName = nameInput.getText().toString();
		boolean renamed = false;
		// Blank means empty after trim, so a name of only spaces is rejected, though the name
		// itself is used untrimmed.
		if (parentListener.owner.browser.currentPath != null && parentListener.owner.browser.currentPath.trim().length() > 0 && parentListener.owner.browser.pendingItem.title != null && parentListener.owner.browser.pendingItem.title.trim().length() > 0 && newName != null && newName.trim().length() > 0) {
			File dir = new File(parentListener.owner.browser.currentPath);
			if (dir.exists() && dir.isDirectory()) {
				String dirPath = parentListener.owner.browser.currentPath;
				// avoid a double slash for entries in the root directory
				if (dirPath.equals("/"))
					dirPath = "";
				File oldFile = new File(dirPath + "/" + parentListener.owner.browser.pendingItem.title);
				File newFile = new File(dirPath + "/" + newName);
				// An existing target is never replaced; then, as when renameTo fails, the list is
				// left unchanged.
				if (oldFile.exists() && !newFile.exists()) {
					renamed = oldFile.renameTo(newFile);
				}
			}
		}
		if (renamed) {
			// updateIndex must point at the row of pendingItem; that row's text is changed in
			// place instead of reloading the list.
			parentListener.owner.browser.fileList.setItemText(parentListener.owner.browser.updateIndex, newName);
			parentListener.owner.browser.fileList.invalidate();
			if(parentListener.owner.browser.fileNotifier != null)
				parentListener.owner.browser.fileNotifier.onFileRenamed(parentListener.owner.browser, parentListener.owner.browser.pendingItem.title, newName, parentListener.owner.browser.currentPath);
		}
	}
}
