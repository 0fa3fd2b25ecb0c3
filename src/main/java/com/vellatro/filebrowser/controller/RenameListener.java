/*
 * Confirms the rename dialog for the file browser's selected row. It renames the file inside its
 * folder to the typed name. Only when the rename succeeds does it update the row text and report
 * the old and new names, with the folder, to the file operator. The row's subtitle holds the
 * folder and its title the file name.
 */
package com.vellatro.filebrowser.controller;

import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;

final class RenameListener implements DialogInterface.OnClickListener {
	    final RenameDeleteListener owner;

		private final EditText nameField;

		RenameListener(RenameDeleteListener param, EditText field) {
			owner = param;
			nameField = field;
		}

		@Override
		public final void onClick(DialogInterface param,
				int which) {
			boolean retVal = false;
			String textValue = nameField.getText().toString();
			FileBrowser filebrowser = owner.parentMenu.browser;
			String filePath = filebrowser.selectedItem.subtitle;
			String fileName = filebrowser.selectedItem.title;
			// Folder, old name and new name must all be non-blank, and the folder must be an
			// existing directory; otherwise retVal stays false and nothing changes.
			if (filePath != null && filePath.trim().length() > 0
					&& fileName != null && fileName.trim().length() > 0
					&& textValue != null && textValue.trim().length() > 0) {
				File targetFolder = new File(filePath);
				if (targetFolder.exists() && targetFolder.isDirectory()) {
					// Avoid a double slash for files in the root folder
					if (filePath.equals("/")) {
						filePath = "";
					}
					File sourceFile = new File(filePath + "/" + fileName);
					File destFile = new File(filePath + "/" + textValue);
					// renameTo reports failure by returning false, which leaves both the list and
					// the operator untouched.
					if (sourceFile.exists()) {
						retVal = sourceFile.renameTo(destFile);
					}
				}
			}
			if (retVal) {
				owner.parentMenu.browser.fileList.setItemText(
						owner.parentMenu.browser.selectedIndex, textValue);
				owner.parentMenu.browser.fileList.invalidate();
				if (owner.parentMenu.browser.fileOperator != null) {
					// Passes the row's original subtitle, not the emptied local path, so the
					// folder reported for a file in the root is still /.
					owner.parentMenu.browser.fileOperator.onFileRenamed(
							owner.parentMenu.browser,
							fileName,
							textValue,
							owner.parentMenu.browser.selectedItem.subtitle);
				}
			}
		}
	}
