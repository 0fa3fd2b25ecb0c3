/*
 * Builds and refreshes the file browser's pop-up action menu each time a list cell, or the current
 * selection, asks for it. It first records the target item on the FileBrowserPage. On the first
 * call it creates the nineteen-item menu and attaches it to the root view; on later calls it
 * re-enables entries to fit the mode, the list contents and the focused file. Entries are
 * addressed by position, so every setItemEnabled index depends on the order of the addItem calls.
 * Finally the menu is shown at the root view's right edge.
 */
package com.vellatro.a.shortcut;

import android.graphics.Rect;
import android.view.View;

import com.vellatro.androidmanager.R;
import com.vellatro.uicontrol.PopUpMenu;
import com.vellatro.uicontrol.SAListViewCell;
import com.vellatro.uicontrol.SAListViewSelectionListener;
import com.vellatro.uicontrol.SAListViewStyle;

import java.io.File;
import java.util.ArrayList;

final class MenuPrepareListener implements SAListViewSelectionListener {

	final FileBrowserPage browser;
	
	MenuPrepareListener(FileBrowserPage ctx) {
		browser = ctx;
	}
	
	@Override
	public final void onSelect(SAListViewCell cell) {
		// A null cell means no cell was tapped, so the list's selected index and its item are used
		// instead; either way, updateIndex and pendingItem are left on the browser for later
		// steps.
		SAListViewStyle pendingItem = null;
		if (cell != null) {
			pendingItem = browser.fileList.getItem(cell.index);
			browser.updateIndex = cell.index;
			browser.pendingItem = pendingItem;
		} else {
			browser.updateIndex = browser.fileList.getSelectedIndex();
			browser.pendingItem = browser.fileList.getItem(browser.updateIndex);
		}

		// The first call builds the menu in the else branch; every later call reuses it and only
		// adjusts which entries are enabled.
		if (browser.contextMenu != null) {
			// context menu already created

			if (browser.selectMode) {
				// In select mode the create-folder and create-file entries are off; items 4, 9, 10
				// and 11 are not touched on this path.
				browser.contextMenu.setItemEnabled(0, false);
				browser.contextMenu.setItemEnabled(1, false);

				ArrayList delList = browser.fileList.getSelectedItems();

				// A null or empty selection counts as nothing selected, so every entry that acts
				// on files is disabled.
				if (delList == null || (delList != null && delList.size() <= 0)) {
					browser.contextMenu.setItemEnabled(2, false);
					browser.contextMenu.setItemEnabled(3, false);
					browser.contextMenu.setItemEnabled(5, false);
					browser.contextMenu.setItemEnabled(6, false);
					browser.contextMenu.setItemEnabled(7, false);
					browser.contextMenu.setItemEnabled(8, false);
					browser.contextMenu.setItemEnabled(12, false);
					browser.contextMenu.setItemEnabled(13, false);
					browser.contextMenu.setItemEnabled(14, false);
					browser.contextMenu.setItemEnabled(15, false);
					browser.contextMenu.setItemEnabled(16, false);
					browser.contextMenu.setItemEnabled(17, false);
					browser.contextMenu.setItemEnabled(18, false);
				} else {
					browser.contextMenu.setItemEnabled(2, true);
					browser.contextMenu.setItemEnabled(3, true);
					// Rename stays off in select mode, even when only a single item is selected.
					browser.contextMenu.setItemEnabled(5, false);
					browser.contextMenu.setItemEnabled(6, true);
					browser.contextMenu.setItemEnabled(7, true);
					browser.contextMenu.setItemEnabled(8, true);
					browser.contextMenu.setItemEnabled(12, true);
					browser.contextMenu.setItemEnabled(13, true);
					browser.contextMenu.setItemEnabled(14, true);
					browser.contextMenu.setItemEnabled(15, true);
					browser.contextMenu.setItemEnabled(16, true);
					browser.contextMenu.setItemEnabled(17, true);
					browser.contextMenu.setItemEnabled(18, true);

					// check the file name at the focus item
					if (browser.pendingItem != null) {
						String fileName = browser.pendingItem.subtitle + "/"
								+ browser.pendingItem.title;
						File curFile = new File(fileName);
						if (!curFile.exists()) {
							browser.contextMenu.setItemEnabled(15, false);
							browser.contextMenu.setItemEnabled(16, false);
						} else if (curFile.isDirectory()) {
							browser.contextMenu.setItemEnabled(15, false);
							browser.contextMenu.setItemEnabled(16, false);
						} else {
							if (!ZipManagerView.isZipFile(curFile)) {
								browser.contextMenu.setItemEnabled(15, false);
								browser.contextMenu.setItemEnabled(16, false);
							}
						}
					}
					

					// This branch runs only with a non-empty selection, so the shortcut entries
					// need exactly one selected item; with three selected, 17 and 18 are turned
					// off.
					if (delList != null && delList.size() > 1) {
						browser.contextMenu.setItemEnabled(17, false);
						browser.contextMenu.setItemEnabled(18, false);
					} else {
						browser.contextMenu.setItemEnabled(17, true);
						browser.contextMenu.setItemEnabled(18, true);
					}

				}
			} else {
				// Outside select mode both create entries are switched on, and the rest depend on
				// whether the list holds any items.
				browser.contextMenu.setItemEnabled(0, true);
				browser.contextMenu.setItemEnabled(1, true);
				// An empty list leaves nothing to act on, so select (9) is switched off as well.
				if (browser.fileList.getItemCount() <= 0) {
					browser.contextMenu.setItemEnabled(2, false);
					browser.contextMenu.setItemEnabled(3, false);
					browser.contextMenu.setItemEnabled(5, false);
					browser.contextMenu.setItemEnabled(6, false);
					browser.contextMenu.setItemEnabled(7, false);
					browser.contextMenu.setItemEnabled(8, false);
					browser.contextMenu.setItemEnabled(9, false);
					browser.contextMenu.setItemEnabled(12, false);
					browser.contextMenu.setItemEnabled(13, false);
					browser.contextMenu.setItemEnabled(14, false);
					browser.contextMenu.setItemEnabled(15, false);
					browser.contextMenu.setItemEnabled(16, false);
					browser.contextMenu.setItemEnabled(17, false);
					browser.contextMenu.setItemEnabled(18, false);
				} else {
					// With items present, every entry except 4, 10 and 11 is turned on first; the
					// focused-item check may then turn 15 and 16 back off.
					browser.contextMenu.setItemEnabled(2, true);
					browser.contextMenu.setItemEnabled(3, true);
					browser.contextMenu.setItemEnabled(5, true);
					browser.contextMenu.setItemEnabled(6, true);
					browser.contextMenu.setItemEnabled(7, true);
					browser.contextMenu.setItemEnabled(8, true);
					browser.contextMenu.setItemEnabled(9, true);
					browser.contextMenu.setItemEnabled(12, true);
					browser.contextMenu.setItemEnabled(13, true);
					browser.contextMenu.setItemEnabled(14, true);
					browser.contextMenu.setItemEnabled(15, true);
					browser.contextMenu.setItemEnabled(16, true);
					browser.contextMenu.setItemEnabled(17, true);
					browser.contextMenu.setItemEnabled(18, true);

					// check the file name at the focus item
					if (browser.pendingItem != null) {
						String fileName = browser.pendingItem.subtitle + "/"
								+ browser.pendingItem.title;
						File curFile = new File(fileName);
						if (!curFile.exists()) {
							browser.contextMenu.setItemEnabled(15, false);
							browser.contextMenu.setItemEnabled(16, false);
						} else if (curFile.isDirectory()) {
							browser.contextMenu.setItemEnabled(15, false);
							browser.contextMenu.setItemEnabled(16, false);
						} else {
							if (!ZipManagerView.isZipFile(curFile)) {
								browser.contextMenu.setItemEnabled(15, false);
								browser.contextMenu.setItemEnabled(16, false);
							}
						}
					}

				}
			}

		} else {

			// context menu does not exist
			browser.contextMenu = new PopUpMenu(browser.appContext);
			browser.contextMenu.setBackgroundBitmap(browser.titleIcon4);
			browser.contextMenu.setHighlightAndDividerBitmaps(browser.titleIcon5,
					browser.iconFocus);

			// Sizes are density-independent units scaled by metrics.density: at density 2.0 the
			// first rect is 200 by 80 pixels and the second starts 8 pixels in.
			Rect listRect = new Rect(0, 0, (int) (100 * browser.metrics.density),
					(int) (40 * browser.metrics.density));
			Rect disRect = new Rect((int) (4 * browser.metrics.density), 0,
					(int) (100 * browser.metrics.density),
					(int) (40 * browser.metrics.density));
			browser.contextMenu.setLayoutRects(null, listRect, disRect);
			browser.contextMenu.setDividerWidth(1);
			browser.contextMenu.setTextSize(15);

			// Items are appended in a fixed order, and every setItemEnabled call in this class
			// relies on the positions given in the trailing comments.
			browser.contextMenu
					.addItem(browser.appContext.getResources().getString(
							R.string.menu_item_create_folder)); // 0 -
																// folder
			browser.contextMenu.addItem(browser.appContext.getResources().getString(R.string.create_file)); // 1
																		// file
			browser.contextMenu.addItem(browser.appContext.getResources().getString(
					R.string.menu_item_copy_file)); // 2 - copy
			browser.contextMenu.addItem(browser.appContext.getResources().getString(
					R.string.menu_item_cut_file)); // 3 - cut
			browser.contextMenu.addItem(browser.appContext.getResources().getString(
					R.string.menu_item_paste_file)); // 4 - paste
			browser.contextMenu.addItem(browser.appContext.getResources().getString(
					R.string.menu_item_rename)); // 5 - rename
			browser.contextMenu.addItem(browser.appContext.getResources().getString(R.string.delete_file)); // 6
																						// -
																						// del
			browser.contextMenu.addItem(browser.appContext.getResources().getString(
					R.string.menu_item_move_to)); // 7 - move to
			browser.contextMenu.addItem(browser.appContext.getResources().getString(
					R.string.menu_item_copy_to)); // 8 - copy to
			browser.contextMenu.addItem(browser.appContext.getResources().getString(
					R.string.menu_item_select));// 9 - select
			browser.contextMenu.addItem(browser.appContext.getResources().getString(
					R.string.menu_item_full_select));// 10 - full select
			browser.contextMenu.addItem(browser.appContext.getResources().getString(
					R.string.menu_item_reverse_select));// 11 - reverse select
			browser.contextMenu.addItem(browser.appContext.getResources().getString(R.string.menu_item_zip_file)); // 12
																							// -
																							// zip
			browser.contextMenu.addItem(browser.appContext.getResources().getString(
					R.string.menu_item_zip_file_encrypt)); // 13 - zip encrypt
			browser.contextMenu.addItem(browser.appContext.getResources().getString(
					R.string.menu_item_zip_to_file)); // 14 - zip to file
			browser.contextMenu.addItem(browser.appContext.getResources().getString(
					R.string.menu_item_zip_file_browse)); // 15 - zip view
			browser.contextMenu.addItem(browser.appContext.getResources().getString(
					R.string.menu_item_unzip_file)); // 16 - unzip
			browser.contextMenu.addItem(browser.appContext.getResources().getString(
					R.string.menu_item_apphome_shortcut)); // 17 - app home
															// shortcut
			browser.contextMenu.addItem(browser.appContext.getResources().getString(
					R.string.menu_item_desktop_shortcut)); // 18 - desktop
															// shortcut

			if (browser.fileList.getItemCount() <= 0) {
				// nothing to operate on in an empty list
				browser.contextMenu.setItemEnabled(2, false);
				browser.contextMenu.setItemEnabled(3, false);
				browser.contextMenu.setItemEnabled(5, false);
				browser.contextMenu.setItemEnabled(6, false);
				browser.contextMenu.setItemEnabled(7, false);
				browser.contextMenu.setItemEnabled(8, false);
				browser.contextMenu.setItemEnabled(9, false);
				browser.contextMenu.setItemEnabled(12, false);
				browser.contextMenu.setItemEnabled(13, false);
				browser.contextMenu.setItemEnabled(14, false);
				browser.contextMenu.setItemEnabled(15, false);
				browser.contextMenu.setItemEnabled(16, false);
				browser.contextMenu.setItemEnabled(17, false);
				browser.contextMenu.setItemEnabled(18, false);
			} else {
				// With items in the list, only zip view and unzip are adjusted here, against the
				// focused file; select mode is not consulted on this first build.
				if (browser.pendingItem != null) {
					String fileName = browser.pendingItem.subtitle + "/"
							+ browser.pendingItem.title;
					File curFile = new File(fileName);
					if (!curFile.exists()) {
						browser.contextMenu.setItemEnabled(15, false);
						browser.contextMenu.setItemEnabled(16, false);
					} else if (curFile.isDirectory()) {
						browser.contextMenu.setItemEnabled(15, false);
						browser.contextMenu.setItemEnabled(16, false);
					} else {
						if (!ZipManagerView.isZipFile(curFile)) {
							browser.contextMenu.setItemEnabled(15, false);
							browser.contextMenu.setItemEnabled(16, false);
						}
					}
				}
			}

			// Paste, full select and reverse select start disabled, and none of the update
			// branches above change positions 4, 10 or 11.
			browser.contextMenu.setItemEnabled(4, false);
			browser.contextMenu.setItemEnabled(10, false);
			browser.contextMenu.setItemEnabled(11, false);

			// The menu becomes a child of the root view and is laid out over the root's full
			// bounds before its click listener is attached.
			browser.rootView.addItem(browser.contextMenu);

			browser.contextMenu.layout(browser.rootView.getLeft(), browser.rootView.getTop(),
					browser.rootView.getRight(), browser.rootView.getBottom());

			// MenuItemListener receives this listener instance rather than the page.
			browser.contextMenu.setItemClickListener(new MenuItemListener(this));
		}

		// The menu is placed against the right edge. The path bar height is passed along, and so
		// is the search bar height, but only when that bar is visible; otherwise 0 is passed.
		int pathBarHeight = browser.pathBar.getHeight();
		int searchBarHeight = 0;
		if (browser.searchBar != null && browser.searchBar.getVisibility() == View.VISIBLE) {
			searchBarHeight = browser.searchBar.getHeight();
		}
		// Example: a root right edge of 720 and a menu width of 200 give an x of 520.
		browser.contextMenu.showAt(browser.rootView.getRight() - browser.contextMenu.getMenuWidth(),
				pathBarHeight, searchBarHeight);
	}
}
