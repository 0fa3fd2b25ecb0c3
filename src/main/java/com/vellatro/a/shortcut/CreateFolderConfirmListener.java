/*
 * Handles the confirm button of the new-folder dialog: the typed name is joined to the browser's
 * current directory and passed to makeDirectories. On success a folder row is put into the list
 * with the current time as its date, and a redraw is requested.
 */
package com.vellatro.a.shortcut;

import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.widget.EditText;

final class CreateFolderConfirmListener implements DialogInterface.OnClickListener {

	final MenuItemListener parentListener;

	private final EditText nameInput;

	CreateFolderConfirmListener(MenuItemListener parentListener, EditText nameInput) {
		this.parentListener = parentListener;
		this.nameInput = nameInput;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String folderName = nameInput.getText().toString();
		// The list changes only if creation succeeded; an empty name is refused.
		if(folderName.trim().length() > 0 && parentListener.owner.browser.makeDirectories(parentListener.owner.browser.currentPath + "/" + folderName)) {
			String date = DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString();
			// The row goes in at position 0 rather than at the end, so a new folder shows at the
			// top of the list.
			parentListener.owner.browser.fileList.insertItem(0, parentListener.owner.browser.iconFolder, folderName, parentListener.owner.browser.currentPath, date);
			parentListener.owner.browser.fileList.postInvalidate();
		}
	}
}
