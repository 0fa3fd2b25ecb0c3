/*
 * Handles the confirm button of the new-file dialog: it joins the typed name to the browser's
 * current directory with a slash and asks FileBrowserPage.createFile to make the file. Only when
 * that succeeds does it append a matching row to the list, stamped with the current time, and
 * request a redraw.
 */
package com.vellatro.a.shortcut;

import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.widget.EditText;

final class CreateFileConfirmListener implements DialogInterface.OnClickListener {

	final MenuItemListener parentListener;

	private final EditText nameInput;

	CreateFileConfirmListener(MenuItemListener parentListener, EditText nameInput) {
		this.parentListener = parentListener;
		this.nameInput = nameInput;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String fileName = nameInput.getText().toString();
		if(FileBrowserPage.createFile(parentListener.owner.browser.currentPath + "/" + fileName)) {
			String date = DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()).toString();
			parentListener.owner.browser.fileList.addItem(parentListener.owner.browser.iconFile, fileName, parentListener.owner.browser.currentPath, date, null);
			// Without this redraw request the new row would not show until the list is drawn again
			// for some other reason.
			parentListener.owner.browser.fileList.postInvalidate();
		}
	}
}
