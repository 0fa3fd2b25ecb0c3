/*
 * Acts on the item menu's two entries for the row saved in browser.selectedItem. Index 0 opens a
 * rename dialog filled with the row's title, and its OK goes to RenameListener. Index 1 deletes
 * the file at the folder, a slash and the title. After a successful delete, the row at
 * selectedIndex is removed and DisplayHelper is told with the name and folder.
 */
package com.vellatro.filebrowser.controller;

import android.app.AlertDialog;
import android.widget.EditText;

import com.vellatro.androidmanager.R;
import com.vellatro.uicontrol.PopUpMenuItem;
import com.vellatro.uicontrol.PopUpMenuListener;

import java.io.File;

final class RenameDeleteListener implements PopUpMenuListener {
	final ItemMenuListener parentMenu;

	RenameDeleteListener(final ItemMenuListener listener) {
		super();
		this.parentMenu = listener;
	}

	@Override
	public final void onItemSelected(final PopUpMenuItem newItem,
			final int itemIndex) {
		// Entry indices follow the order the items were added in ItemMenuListener.
		if (itemIndex == 0) {
			final EditText newFolderName = new EditText(
					parentMenu.browser.viewManager.getContext());
			final AlertDialog.Builder renameDialog = new AlertDialog.Builder(
					parentMenu.browser.viewManager.getContext(),
					android.R.style.Theme_Holo_Panel);

			renameDialog.setTitle(parentMenu.browser.context.getResources()
					.getString(R.string.menu_item_rename));
			renameDialog.setView(newFolderName);
			newFolderName.setText(parentMenu.browser.selectedItem.title);

			// Set up OK button.
			renameDialog.setPositiveButton(parentMenu.browser.context
					.getResources().getString(R.string.confirm),
					new RenameListener(this, newFolderName));

			// Set up Cancel button.
			renameDialog.setNegativeButton(parentMenu.browser.context
					.getResources().getString(R.string.cancel), null);

			// Show dialog.
			renameDialog.show();
		} else if (itemIndex == 1) {
			boolean deleteStatus = false;
			if (parentMenu.browser.selectedItem != null) {
				final String selectedFile = parentMenu.browser.selectedItem.subtitle
						+ "/"
						+ parentMenu.browser.selectedItem.title;
				if ((selectedFile != null)
						&& (selectedFile.trim().length() > 0)) {
					final File fHandle = new File(selectedFile);
					if (fHandle.exists()) {
						deleteStatus = fHandle.delete();
					}
				}
				// A failed or skipped delete leaves the list and DisplayHelper untouched.
				if (deleteStatus) {
					parentMenu.browser.fileList
							.removeItem(parentMenu.browser.selectedIndex);
					if (parentMenu.browser.fileOperator != null) {
						parentMenu.browser.fileOperator.notifyChange(
								parentMenu.browser.selectedItem.title,
								parentMenu.browser.selectedItem.subtitle,
								false, true);
					}
				}
			}
		}
	}
}
