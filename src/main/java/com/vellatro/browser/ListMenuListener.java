/*
 * Handles a long press on a gallery tab. It records the tab index and item on the page for
 * ListMenuActionListener, builds the shared options menu on first use, and shows it centred over
 * the pressed tab. Rename and delete (items 1 and 2) are enabled only for tabs above index 1 that
 * have an item, while create stays enabled. The menu is kept on the page, so later presses only
 * change which items are enabled.
 */
package com.vellatro.browser;

import com.vellatro.androidmanager.R;
import com.vellatro.uicontrol.ImageGalleryItem;
import com.vellatro.uicontrol.ImageGalleryItemLongClickListener;
import com.vellatro.uicontrol.PopUpMenu;

final class ListMenuListener implements ImageGalleryItemLongClickListener {
		final PlaylistPage owner;

		ListMenuListener(PlaylistPage playlistPage) {
			owner = playlistPage;
		}

		@Override
		public final void onItemLongClick(ImageGalleryItem item,
				int itemIndex) {
			// Stored before the menu opens, because ListMenuActionListener reads cacheIndex and
			// itemInfo when an item is chosen.
			owner.cacheIndex = itemIndex;
			owner.itemInfo = item;
			if (owner.optionsMenu != null) {
				if (itemIndex > 1 && item != null) {
					owner.optionsMenu.setItemEnabled(1, true);
					owner.optionsMenu.setItemEnabled(2, true);
				} else {
					owner.optionsMenu.setItemEnabled(1, false);
					owner.optionsMenu.setItemEnabled(2, false);
				}
			} else if (owner.optionsMenu == null) {
				// The item order must match the indexes ListMenuActionListener switches on: 0
				// create, 1 rename, 2 delete.
				owner.optionsMenu = new PopUpMenu(
						owner.mainViewManager.getContext());
				owner.optionsMenu
						.setBackgroundBitmap(owner.normalBackground);
				owner.optionsMenu.setHighlightAndDividerBitmaps(
						owner.pressedBackground, owner.listIcon);
				owner.optionsMenu.setDividerWidth(1);
				owner.optionsMenu.addItem(owner.context.getResources()
						.getString(R.string.menu_item_create_list));
				owner.optionsMenu.addItem(owner.context.getResources()
						.getString(R.string.menu_item_rename));
				owner.optionsMenu.addItem(owner.context.getResources()
						.getString(R.string.menu_item_delete_list));
				owner.mainViewManager.addItem(owner.optionsMenu);
				owner.optionsMenu.layout(
						owner.mainViewManager.getLeft(),
						owner.mainViewManager.getTop(),
						owner.mainViewManager.getRight(),
						owner.mainViewManager.getBottom());

				// Applies the same rule as the enable branch above, once the new menu has its
				// items.
				if (itemIndex <= 1 || item == null) {
					owner.optionsMenu.setItemEnabled(1, false);
					owner.optionsMenu.setItemEnabled(2, false);
				}
				owner.optionsMenu
						.setItemClickListener(new ListMenuActionListener(
								ListMenuListener.this));
			}
			// align
			if (item != null && item.bounds != null) {
				// Centres the menu on the tab: a 200-wide tab at left 100 with a 120-wide menu
				// gives xPos 100 + 40 = 140. A menu wider than a tab near the left edge is clamped
				// to 0.
				int xPos = item.bounds.left
						+ (item.bounds.width() - owner.optionsMenu.getMenuWidth()) / 2;
				if (xPos < 0) {
					xPos = 0;
				}
				owner.optionsMenu.showAt(xPos,
						item.bounds.centerY(), 0);
			} else {
				// Without bounds, the menu is centred horizontally and vertically on the gallery
				// instead.
				owner.optionsMenu.showAt(
						owner.gallery.getLeft()
								+ (owner.gallery.getWidth() - owner.optionsMenu
										.getMenuWidth()) / 2, owner.gallery.getTop()
								+ owner.gallery.getHeight() / 2, 0);
			}
		}

		
	}
