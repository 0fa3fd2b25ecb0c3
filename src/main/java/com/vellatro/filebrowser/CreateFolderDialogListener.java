/*
 * Opens a dialog with one text field when the new-folder control signals ready. OK hands the field
 * to CreateFolderClickListener, which creates the folder, and Cancel only closes the dialog.
 */
package com.vellatro.filebrowser;

import android.app.AlertDialog;
import android.widget.EditText;

import com.vellatro.uicontrol.ScrollImgNewsReadyListener;

final class CreateFolderDialogListener implements ScrollImgNewsReadyListener {
	final FileBrowserView browser;

	CreateFolderDialogListener(final FileBrowserView fileBrowserView) {
		super();
		this.browser = fileBrowserView;
	}

	@Override
	public final void onReady() {
		final EditText newFolderName = new EditText(browser.context);
		// Uses the Holo panel theme; the title and button labels come from the browser's label
		// fields.
		final AlertDialog.Builder renameDialog = new AlertDialog.Builder(
				browser.context, android.R.style.Theme_Holo_Panel);

		renameDialog.setTitle(browser.dialogNewFolderLabel);
		renameDialog.setView(newFolderName);

		// Set up OK button.
		renameDialog.setPositiveButton(browser.dialogConfirmLabel,
				new CreateFolderClickListener(this, newFolderName));

		// Set up Cancel button.
		renameDialog.setNegativeButton(browser.dialogCancelLabel, null);

		// Show dialog.
		renameDialog.show();
	}
}
