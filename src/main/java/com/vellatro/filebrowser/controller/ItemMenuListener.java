/*
 * On a row selection, records the row and its index in the browser, builds the rename/delete
 * pop-up menu on first use and shows it beside the row. The menu is created once and reused. Its
 * item listener reads browser.selectedItem and selectedIndex, so both are set before the menu
 * appears.
 */
package com.vellatro.filebrowser.controller;

import com.vellatro.androidmanager.R;
import com.vellatro.uicontrol.PopUpMenu;
import com.vellatro.uicontrol.SAListViewCell;
import com.vellatro.uicontrol.SAListViewStyle;
import com.vellatro.uicontrol.SAListViewSelectionListener;

final class ItemMenuListener implements SAListViewSelectionListener {
	final FileBrowser browser;

	ItemMenuListener(final FileBrowser fileBrowser) {
		super();
		this.browser = fileBrowser;
	}

	@Override
	public final void onSelect(final SAListViewCell clickedCell) {
		if (clickedCell != null) {
			final SAListViewStyle clickedItem = browser.fileList
					.getItem(clickedCell.index);
			browser.selectedIndex = clickedCell.index;
			browser.selectedItem = clickedItem;
			// The menu is laid out over the whole view manager area, and its entries are added in
			// order: rename at index 0, delete at index 1.
			if (browser.itemMenu == null) {
				browser.itemMenu = new PopUpMenu(
						browser.viewManager.getContext());
				browser.itemMenu.setBackgroundBitmap(browser.folderIcon);
				browser.itemMenu.setHighlightAndDividerBitmaps(
						browser.fileIcon, browser.selectedIcon);
				browser.itemMenu.setDividerWidth(1);
				browser.itemMenu.addItem(browser.context.getResources()
						.getString(R.string.menu_item_rename));
				browser.itemMenu.addItem(browser.context.getResources()
						.getString(R.string.delete_file));
				browser.viewManager.addItem(browser.itemMenu);
				browser.itemMenu.layout(browser.viewManager.getLeft(),
						browser.viewManager.getTop(),
						browser.viewManager.getRight(),
						browser.viewManager.getBottom());
				browser.itemMenu.setItemClickListener(new RenameDeleteListener(
						this));
			}
			// The menu's y is the row's vertical centre, clamped to the view manager. A negative y
			// becomes 0, and a centre of 700 with menu height 200 and bottom 800 moves up to 600.
			if (clickedItem != null && clickedCell.bounds != null) {
				int y = clickedCell.bounds.centerY();
				if (y < 0) {
					y = 0;
				} else if ((y + browser.itemMenu.getMenuHeight()) > browser.viewManager
						.getBottom()) {
					y = browser.viewManager.getBottom()
							- browser.itemMenu.getMenuHeight();
				}
				browser.itemMenu
						.showAt((clickedCell.bounds.width() - browser.itemMenu
								.getMenuWidth()) / 2, y, 0);
			} else {
				browser.itemMenu
						.showAt((browser.viewManager.getWidth() - browser.itemMenu
								.getMenuWidth()) / 2,
								(browser.viewManager.getHeight() - browser.itemMenu
										.getMenuHeight()) / 2, 0);
			}
		}
	}
}
