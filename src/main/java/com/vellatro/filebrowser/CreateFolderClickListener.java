/*
 * Handles OK in the new-folder dialog. It reads the typed name and creates that folder under the
 * browser's current rootPath. On success it inserts a row for the folder at the top of the file
 * list, stamped with the current time. On failure it shows a short toast.
 */
package com.vellatro.filebrowser;

import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.widget.EditText;
import android.widget.Toast;

final class CreateFolderClickListener implements
		DialogInterface.OnClickListener {
	final CreateFolderDialogListener dialog;
	private final EditText nameInput;

	CreateFolderClickListener(final CreateFolderDialogListener dialog,
			final EditText editTextObj) {
		super();
		this.dialog = dialog;
		this.nameInput = editTextObj;
	}

	@Override
	public final void onClick(final DialogInterface dialogInterface,
			final int whichButton) {

		final String newFolderName = nameInput.getText().toString();
		final String pathToCreate = dialog.browser.rootPath + "/"
				+ newFolderName;
		// An empty name is refused, as the file manager's own Create folder does.
		final boolean createSuccess = newFolderName.trim().length() > 0
				&& dialog.browser.ensureDirectory(pathToCreate);

		if (createSuccess) {
			// In android.text.format.DateFormat, kk is the hour of the day from 1 to 24.
			final String modifiedTime = DateFormat.format(
					"yyyy-MM-dd kk:mm:ss", System.currentTimeMillis())
					.toString();
			// Index 0 puts the new folder first; the subtitle is the parent folder, which is where
			// the list's other rows keep their folder.
			dialog.browser.fileList.insertItem(0,
					dialog.browser.folderIcon, newFolderName,
					dialog.browser.rootPath, modifiedTime);
			dialog.browser.fileList.postInvalidate();
		} else {
			Toast.makeText(dialog.browser.context, "Create folder fail!",
					Toast.LENGTH_SHORT).show();
		}
	}
}
