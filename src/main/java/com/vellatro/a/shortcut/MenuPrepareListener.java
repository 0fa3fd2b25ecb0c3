package com.vellatro.a.shortcut;

import android.graphics.Rect;
import android.view.View;

import com.vellatro.androidmanager.R;
import com.vellatro.uicontrol.PopUpMenu;
import com.vellatro.uicontrol.SAListViewCell;
import com.vellatro.uicontrol.SAListViewMenuListener;
import com.vellatro.uicontrol.SAListViewStyle;

import java.io.File;
import java.util.ArrayList;

final class MenuPrepareListener implements SAListViewMenuListener {

	final FileBrowserPage owner;
	
	MenuPrepareListener(FileBrowserPage ctx) {
		owner = ctx;
	}
	
	@Override
	public final void onSelect(SAListViewCell cell) {
		SAListViewStyle pendingItem = null;
		if (cell != null) {
			pendingItem = owner.fileList.getItem(cell.index);
			owner.updateIndex = cell.index;
			owner.pendingItem = pendingItem;
		} else {
			owner.updateIndex = owner.fileList.getFocusIndex();
			owner.pendingItem = owner.fileList.getItem(owner.updateIndex);
		}

		if (owner.contextMenu != null) {
			// context menu already created

			if (owner.selectMode) {
				owner.contextMenu.setItemEnabled(0, false);
				owner.contextMenu.setItemEnabled(1, false);

				ArrayList delList = owner.fileList.getSelectedItems();

				if (delList == null || (delList != null && delList.size() <= 0)) {
					owner.contextMenu.setItemEnabled(2, false);
					owner.contextMenu.setItemEnabled(3, false);
					owner.contextMenu.setItemEnabled(5, false);
					owner.contextMenu.setItemEnabled(6, false);
					owner.contextMenu.setItemEnabled(7, false);
					owner.contextMenu.setItemEnabled(8, false);
					owner.contextMenu.setItemEnabled(12, false);
					owner.contextMenu.setItemEnabled(13, false);
					owner.contextMenu.setItemEnabled(14, false);
					owner.contextMenu.setItemEnabled(15, false);
					owner.contextMenu.setItemEnabled(16, false);
					owner.contextMenu.setItemEnabled(17, false);
					owner.contextMenu.setItemEnabled(18, false);
				} else {
					owner.contextMenu.setItemEnabled(2, true);
					owner.contextMenu.setItemEnabled(3, true);
					owner.contextMenu.setItemEnabled(5, false);
					owner.contextMenu.setItemEnabled(6, true);
					owner.contextMenu.setItemEnabled(7, true);
					owner.contextMenu.setItemEnabled(8, true);
					owner.contextMenu.setItemEnabled(12, true);
					owner.contextMenu.setItemEnabled(13, true);
					owner.contextMenu.setItemEnabled(14, true);
					owner.contextMenu.setItemEnabled(15, true);
					owner.contextMenu.setItemEnabled(16, true);
					owner.contextMenu.setItemEnabled(17, true);
					owner.contextMenu.setItemEnabled(18, true);

					// check the file name at the focus item
					if (owner.pendingItem != null) {
						String fileName = owner.pendingItem.parentPath + "/"
								+ owner.pendingItem.fileName;
						File curFile = new File(fileName);
						if (!curFile.exists()) {
							owner.contextMenu.setItemEnabled(15, false);
							owner.contextMenu.setItemEnabled(16, false);
						} else if (curFile.isDirectory()) {
							owner.contextMenu.setItemEnabled(15, false);
							owner.contextMenu.setItemEnabled(16, false);
						} else {
							if (!ZipManagerView.isZipFile(curFile)) {
								owner.contextMenu.setItemEnabled(15, false);
								owner.contextMenu.setItemEnabled(16, false);
							}
						}
					}
					

					if (delList != null && delList.size() > 1) {
						owner.contextMenu.setItemEnabled(17, false);
						owner.contextMenu.setItemEnabled(18, false);
					} else {
						owner.contextMenu.setItemEnabled(17, true);
						owner.contextMenu.setItemEnabled(18, true);
					}

				}
			} else {
				owner.contextMenu.setItemEnabled(0, true);
				owner.contextMenu.setItemEnabled(1, true);
				if (owner.fileList.getItemCount() <= 0) {
					owner.contextMenu.setItemEnabled(2, false);
					owner.contextMenu.setItemEnabled(3, false);
					owner.contextMenu.setItemEnabled(5, false);
					owner.contextMenu.setItemEnabled(6, false);
					owner.contextMenu.setItemEnabled(7, false);
					owner.contextMenu.setItemEnabled(8, false);
					owner.contextMenu.setItemEnabled(9, false);
					owner.contextMenu.setItemEnabled(12, false);
					owner.contextMenu.setItemEnabled(13, false);
					owner.contextMenu.setItemEnabled(14, false);
					owner.contextMenu.setItemEnabled(15, false);
					owner.contextMenu.setItemEnabled(16, false);
					owner.contextMenu.setItemEnabled(17, false);
					owner.contextMenu.setItemEnabled(18, false);
				} else {
					owner.contextMenu.setItemEnabled(2, true);
					owner.contextMenu.setItemEnabled(3, true);
					owner.contextMenu.setItemEnabled(5, true);
					owner.contextMenu.setItemEnabled(6, true);
					owner.contextMenu.setItemEnabled(7, true);
					owner.contextMenu.setItemEnabled(8, true);
					owner.contextMenu.setItemEnabled(9, true);
					owner.contextMenu.setItemEnabled(12, true);
					owner.contextMenu.setItemEnabled(13, true);
					owner.contextMenu.setItemEnabled(14, true);
					owner.contextMenu.setItemEnabled(15, true);
					owner.contextMenu.setItemEnabled(16, true);
					owner.contextMenu.setItemEnabled(17, true);
					owner.contextMenu.setItemEnabled(18, true);

					// check the file name at the focus item
					if (owner.pendingItem != null) {
						String fileName = owner.pendingItem.parentPath + "/"
								+ owner.pendingItem.fileName;
						File curFile = new File(fileName);
						if (!curFile.exists()) {
							owner.contextMenu.setItemEnabled(15, false);
							owner.contextMenu.setItemEnabled(16, false);
						} else if (curFile.isDirectory()) {
							owner.contextMenu.setItemEnabled(15, false);
							owner.contextMenu.setItemEnabled(16, false);
						} else {
							if (!ZipManagerView.isZipFile(curFile)) {
								owner.contextMenu.setItemEnabled(15, false);
								owner.contextMenu.setItemEnabled(16, false);
							}
						}
					}

				}
			}

		} else {

			// context menu does not exist
			owner.contextMenu = new PopUpMenu(owner.appContext);
			owner.contextMenu.setBackground(owner.popupIconA);
			owner.contextMenu.setItemBackground(owner.popupIconB,
					owner.iconFocus);

			Rect listRect = new Rect(0, 0, (int) (100 * owner.metrics.density),
					(int) (40 * owner.metrics.density));
			Rect disRect = new Rect((int) (4 * owner.metrics.density), 0,
					(int) (100 * owner.metrics.density),
					(int) (40 * owner.metrics.density));
			owner.contextMenu.setItemBounds(null, listRect, disRect);
			owner.contextMenu.setColumnCount(1);
			owner.contextMenu.setTextSize(15);

			owner.contextMenu
					.addItem(owner.appContext.getResources().getString(
							R.string.menu_item_create_folder)); // 0 -
																// folder
			owner.contextMenu.addItem(owner.appContext.getResources().getString(R.string.create_file)); // 1
																		// file
			owner.contextMenu.addItem(owner.appContext.getResources().getString(
					R.string.menu_item_copy_file)); // 2 - copy
			owner.contextMenu.addItem(owner.appContext.getResources().getString(
					R.string.menu_item_cut_file)); // 3 - cut
			owner.contextMenu.addItem(owner.appContext.getResources().getString(
					R.string.menu_item_paste_file)); // 4 - paste
			owner.contextMenu.addItem(owner.appContext.getResources().getString(
					R.string.menu_item_rename)); // 5 - rename
			owner.contextMenu.addItem(owner.appContext.getResources().getString(R.string.delete_file)); // 6
																						// -
																						// del
			owner.contextMenu.addItem(owner.appContext.getResources().getString(
					R.string.menu_item_move_to)); // 7 - move to
			owner.contextMenu.addItem(owner.appContext.getResources().getString(
					R.string.menu_item_copy_to)); // 8 - copy to
			owner.contextMenu.addItem(owner.appContext.getResources().getString(
					R.string.menu_item_select));// 9 - select
			owner.contextMenu.addItem(owner.appContext.getResources().getString(
					R.string.menu_item_full_select));// 10 - full select
			owner.contextMenu.addItem(owner.appContext.getResources().getString(
					R.string.menu_item_reverse_select));// 11 - reverse select
			owner.contextMenu.addItem(owner.appContext.getResources().getString(R.string.menu_item_zip_file)); // 12
																							// -
																							// zip
			owner.contextMenu.addItem(owner.appContext.getResources().getString(
					R.string.menu_item_zip_file_encrypt)); // 13 - zip encrypt
			owner.contextMenu.addItem(owner.appContext.getResources().getString(
					R.string.menu_item_zip_to_file)); // 14 - zip to file
			owner.contextMenu.addItem(owner.appContext.getResources().getString(
					R.string.menu_item_zip_file_browse)); // 15 - zip view
			owner.contextMenu.addItem(owner.appContext.getResources().getString(
					R.string.menu_item_unzip_file)); // 16 - unzip
			owner.contextMenu.addItem(owner.appContext.getResources().getString(
					R.string.menu_item_apphome_shortcut)); // 17 - app home
															// shortcut
			owner.contextMenu.addItem(owner.appContext.getResources().getString(
					R.string.menu_item_desktop_shortcut)); // 18 - desktop
															// shortcut

			if (owner.fileList.getItemCount() <= 0) {
				// nothing to operate on in an empty list
				owner.contextMenu.setItemEnabled(2, false);
				owner.contextMenu.setItemEnabled(3, false);
				owner.contextMenu.setItemEnabled(5, false);
				owner.contextMenu.setItemEnabled(6, false);
				owner.contextMenu.setItemEnabled(7, false);
				owner.contextMenu.setItemEnabled(8, false);
				owner.contextMenu.setItemEnabled(9, false);
				owner.contextMenu.setItemEnabled(12, false);
				owner.contextMenu.setItemEnabled(13, false);
				owner.contextMenu.setItemEnabled(14, false);
				owner.contextMenu.setItemEnabled(15, false);
				owner.contextMenu.setItemEnabled(16, false);
				owner.contextMenu.setItemEnabled(17, false);
				owner.contextMenu.setItemEnabled(18, false);
			} else {
				if (owner.pendingItem != null) {
					String fileName = owner.pendingItem.parentPath + "/"
							+ owner.pendingItem.fileName;
					File curFile = new File(fileName);
					if (!curFile.exists()) {
						owner.contextMenu.setItemEnabled(15, false);
						owner.contextMenu.setItemEnabled(16, false);
					} else if (curFile.isDirectory()) {
						owner.contextMenu.setItemEnabled(15, false);
						owner.contextMenu.setItemEnabled(16, false);
					} else {
						if (!ZipManagerView.isZipFile(curFile)) {
							owner.contextMenu.setItemEnabled(15, false);
							owner.contextMenu.setItemEnabled(16, false);
						}
					}
				}
			}

			owner.contextMenu.setItemEnabled(4, false);
			owner.contextMenu.setItemEnabled(10, false);
			owner.contextMenu.setItemEnabled(11, false);

			owner.rootView.attachMenu(owner.contextMenu);

			owner.contextMenu.layout(owner.rootView.getLeft(), owner.rootView.getTop(),
					owner.rootView.getRight(), owner.rootView.getBottom());

			owner.contextMenu.setOnItemClickListener(new MenuItemListener(this));
		}

		int pathBarHeight = owner.pathBar.getHeight();
		int searchBarHeight = 0;
		if (owner.searchBar != null && owner.searchBar.getVisibility() == View.VISIBLE) {
			searchBarHeight = owner.searchBar.getHeight();
		}
		owner.contextMenu.show(owner.rootView.getRight() - owner.contextMenu.getMenuWidth(),
				pathBarHeight, searchBarHeight);
	}
}
