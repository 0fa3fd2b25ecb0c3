/*
 * Opens the row menu when a cell of the shown list is selected. It stores the cell, its row and
 * the row's index on the page for PlaylistMenuListener, builds the two-item menu on first use, and
 * shows it near the cell. The row is looked up in tempList, the list that ListSelectListener made
 * current.
 */
package com.vellatro.browser;

import com.vellatro.androidmanager.R;
import com.vellatro.uicontrol.PopUpMenu;
import com.vellatro.uicontrol.SAListViewCell;
import com.vellatro.uicontrol.SAListViewSelectionListener;
import com.vellatro.uicontrol.SAListViewStyle;

final class PlaylistSelectListener implements SAListViewSelectionListener {
		final PlaylistPage owner;

		PlaylistSelectListener(PlaylistPage playlistPage) {
			owner = playlistPage;
		}

		@Override
		public final void onSelect(SAListViewCell cell) {
			// Stored before any check, even when null, because PlaylistMenuListener positions its
			// second menu from this cell's bounds.
			owner.itemView = cell;

			if (cell != null) {
				SAListViewStyle item = owner.tempList.getItem(cell.index);
				if (item != null) {
					owner.listItem = item;
					owner.listCount = cell.index;
					if (owner.sortMenu == null) {
						owner.sortMenu = new PopUpMenu(owner.mainViewManager
								.getContext());
						owner.sortMenu
								.setBackgroundBitmap(owner.normalBackground);
						owner.sortMenu.setHighlightAndDividerBitmaps(
								owner.pressedBackground, owner.listIcon);
						owner.sortMenu.setDividerWidth(1);
						// The order matches PlaylistMenuListener's indexes: 0 add, 1 delete.
						owner.sortMenu.addItem(owner.context.getResources()
								.getString(R.string.menu_item_add_to_list));
						owner.sortMenu.addItem(owner.context.getResources()
								.getString(R.string.menu_item_delete_from_list));
						owner.mainViewManager.addItem(owner.sortMenu);
						owner.sortMenu
								.layout(owner.mainViewManager.getLeft(),
										owner.mainViewManager.getTop(),
										owner.mainViewManager.getRight(),
										owner.mainViewManager.getBottom());
						owner.sortMenu
								.setItemClickListener(new PlaylistMenuListener(
										PlaylistSelectListener.this));
					}
					// Layout
					if (item != null && cell.bounds != null) {
						// The menu goes at the cell's centre shifted down by the gallery height,
						// and is lifted to end at the title bar's top if it would reach below it.
						// For example, gallery 100, cell centre 500, menu height 150 and title bar
						// top 560 give 600, then 410.
						int startY = owner.gallery.getHeight() + cell.bounds.centerY();
						if (startY < 0) {
							startY = 0;
						} else if (startY + owner.sortMenu.getMenuHeight() > owner.titleBar
								.getTop()) {
							startY = owner.titleBar.getTop()
									- owner.sortMenu.getMenuHeight();
						}
						owner.sortMenu.showAt((cell.bounds.width() - owner.sortMenu.getMenuWidth()) / 2, startY, 0);
					}
				}
			}
		}
	}
