/*
 * Handles the three entries of a file's long-press menu for the controller's selected item. Index
 * 0 opens a rename dialog whose confirm button goes to RenameConfirmListener. Index 1 deletes the
 * file, then tells the scanner and watcher. Index 2 fills the detail bar with name, path, modified
 * time, pixel size and byte size. The file path is built from selectedItem.url, a slash and
 * selectedItem.title, and lastIndex (set by ItemMenuListener) gives the gallery position.
 */
package com.vellatro.photomanager.ui;

import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;
import android.widget.EditText;
import android.widget.Toast;

import com.vellatro.androidmanager.R;
import com.vellatro.uicontrol.PopUpMenuItem;
import com.vellatro.uicontrol.PopUpMenuListener;

import java.io.File;

final class FileMenuActionListener implements PopUpMenuListener {
	final ItemMenuListener parent;

	FileMenuActionListener(ItemMenuListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onItemSelected(PopUpMenuItem menuItem, int index) {
		if(index == 0) {
			final EditText input = new EditText(this.parent.panel.viewManager.getContext());
			AlertDialog.Builder builder = new AlertDialog.Builder(this.parent.panel.viewManager.getContext(), android.R.style.Theme_Holo_Panel);
			builder.setTitle(this.parent.panel.context.getResources().getString(R.string.menu_item_rename));
			builder.setView(input);
			// The input starts out holding the current title, so the user edits the existing name.
			input.setText(this.parent.panel.selectedItem.title);
			builder.setPositiveButton(this.parent.panel.context.getResources().getString(R.string.confirm), new RenameConfirmListener(this, input));
			builder.setNegativeButton(this.parent.panel.context.getResources().getString(R.string.cancel), null);
			builder.show();
		} else if(index == 1) {
			String fileName = new StringBuilder(String.valueOf(this.parent.panel.selectedItem.url)).append("/").append(this.parent.panel.selectedItem.title).toString();
			boolean success = false;
			if(fileName != null && fileName.trim().length() > 0) {
				File file2 = new File(fileName);
				if(file2.exists()) {
					// success stays false when the file is missing or delete returns false. In
					// either case neither the scanner nor the watcher is notified.
					success = file2.delete();
				}
			}

			if(success) {
				if(this.parent.panel.mediaScanner != null) {
					// The scanner removes by lastIndex, the gallery position saved at the long
					// press, not by path.
					this.parent.panel.mediaScanner.removeItem(this.parent.panel.lastIndex);
				}

				if(this.parent.panel.fileWatcher != null) {
					this.parent.panel.fileWatcher.notifyChange(this.parent.panel.selectedItem.title, this.parent.panel.selectedItem.url, false, true);
				}
			}
		} else if(index == 2) {
			File file = new File(new StringBuilder(String.valueOf(this.parent.panel.selectedItem.url)).append("/").append(this.parent.panel.selectedItem.title).toString());
			if(file.exists()) {
				if(this.parent.panel.menu == null) {
					// showDetailBar is what creates the menu that the following lines use, so it
					// must run before the first detail request.
					PhotoGalleryController.showDetailBar(this.parent.panel);
				}

				this.parent.panel.menu.setVisible(true);
				this.parent.panel.menu.refreshList();
				this.parent.panel.menu.addItem(this.parent.panel.context.getResources().getString(R.string.file_name), this.parent.panel.selectedItem.title);
				this.parent.panel.menu.addItem(this.parent.panel.context.getResources().getString(R.string.file_path), this.parent.panel.selectedItem.url);
				String str = DateFormat.format("yyyy-MM-dd kk:mm:ss", file.lastModified()).toString();
				this.parent.panel.menu.addItem(this.parent.panel.context.getResources().getString(R.string.modify_time), str);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				// With inJustDecodeBounds set, decodeFile reads only the dimensions into opts and
				// allocates no pixels. A file it cannot decode reports -1 for width and height.
				BitmapFactory.decodeFile(file.getPath(), opts);
				this.parent.panel.menu.addItem(this.parent.panel.context.getResources().getString(R.string.width), String.valueOf(opts.outWidth));
				this.parent.panel.menu.addItem(this.parent.panel.context.getResources().getString(R.string.height), String.valueOf(opts.outHeight));
				String sizeLabel = this.parent.panel.context.getResources().getString(R.string.size);
				// readable size, scaled to G, M or K
				long length = file.length();
				// Stays null for a zero-length file, so the size row gets a null value.
				String size = null;
				if(length > 0L) {
					int gigabytes = (int)(length / 1073741824L);
					if(gigabytes > 0) {
						long remainder = length % 1073741824L;
						// The digits after the point count leftover megabytes, not a decimal
						// fraction. For 1610612736 bytes, gigabytes is 1, the remainder 536870912
						// divided by 1048576 is 512, and the result is "1.512G".
						size = remainder <= 0L ? String.valueOf(gigabytes) + ".000G" : String.valueOf(gigabytes) + "." + String.format("%03dG", Long.valueOf(remainder / 1048576L));
					} else {
						int megabytes = (int)(length / 1048576L);
						if(megabytes > 0) {
							long remainder = length % 1048576L;
							// Same scheme one unit down: for 1572864 bytes, megabytes is 1, the
							// remainder 524288 divided by 1024 is 512, giving "1.512M".
							size = remainder <= 0L ? String.valueOf(megabytes) + ".000M" : String.valueOf(megabytes) + "." + String.format("%03dM", Long.valueOf(remainder / 1024L));
						} else {
							int kilobytes = (int)(length / 1024L);
							long remainder = length % 1024L;
							if(kilobytes > 0) {
								// For 1536 bytes, kilobytes is 1 with remainder 512, giving
								// "1.512K".
								size = remainder <= 0L ? String.valueOf(kilobytes) + ".000K" : String.valueOf(kilobytes) + "." + String.format("%03dK", Long.valueOf(remainder));
							} else {
								// Under 1024 bytes the raw byte count fills the three digits, so
								// 500 bytes shows as "0.500K".
								size = "0." + String.format("%03dK", Long.valueOf(remainder));
							}
						}
					}
				}
				this.parent.panel.menu.addItem(sizeLabel, size);
			} else {
				Toast.makeText(this.parent.panel.context, this.parent.panel.context.getResources().getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
			}
		}

	}
}
