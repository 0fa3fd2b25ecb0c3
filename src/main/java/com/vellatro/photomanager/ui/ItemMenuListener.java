/*
 * Opens the per-file menu when a gallery item is long-pressed. It records the position and item in
 * the controller for FileMenuActionListener, builds the three-entry menu on first use, then shows
 * it horizontally centred under the pressed item and clamped inside the root view.
 */
package com.vellatro.photomanager.ui;

import android.graphics.Bitmap;

import com.vellatro.androidmanager.R;
import com.vellatro.uicontrol.ImageGalleryItem;
import com.vellatro.uicontrol.ImageGalleryItemLongClickListener;
import com.vellatro.uicontrol.PopUpMenu;

final class ItemMenuListener implements ImageGalleryItemLongClickListener {
	final PhotoGalleryController panel;

	ItemMenuListener(PhotoGalleryController panel) {
		this.panel = panel;
	}

	@Override
	public final void onItemLongClick(ImageGalleryItem item, int position) {
		// A negative position or a null item is ignored and leaves lastIndex and selectedItem
		// unchanged.
		if(position >= 0 && item != null) {
			this.panel.lastIndex = position;
			this.panel.selectedItem = item;
			// The menu is built once and reused. Its entry order (rename, delete, details) must
			// match indexes 0, 1 and 2 in FileMenuActionListener.
			if(this.panel.popupMenu == null) {
				this.panel.popupMenu = new PopUpMenu(this.panel.viewManager.getContext());
				this.panel.popupMenu.setBackgroundBitmap(this.panel.iconShare);
				this.panel.popupMenu.setHighlightAndDividerBitmaps(this.panel.iconWallpaper, (Bitmap)null);
				this.panel.popupMenu.setDividerWidth(1);
				this.panel.popupMenu.addItem(this.panel.context.getResources().getString(R.string.menu_item_rename));
				this.panel.popupMenu.addItem(this.panel.context.getResources().getString(R.string.delete_file));
				this.panel.popupMenu.addItem(this.panel.context.getResources().getString(R.string.menu_item_show_detail));
				this.panel.viewManager.addItem(this.panel.popupMenu);
				this.panel.popupMenu.layout(this.panel.viewManager.getLeft(), this.panel.viewManager.getTop(), this.panel.viewManager.getRight(), this.panel.viewManager.getBottom());
				this.panel.popupMenu.setItemClickListener(new FileMenuActionListener(this));
			}

			// keep the menu inside the view, below the item where possible
			position = item.bounds.bottom;
			// position is reused as the menu's y coordinate. If the item bottom is 1800, the menu
			// is 300 tall and the root bottom is 1920, the menu is moved up to 1620.
			if(position < 0) {
				position = 0;
			} else if(this.panel.popupMenu.getMenuHeight() + position > this.panel.viewManager.getBottom()) {
				position = this.panel.viewManager.getBottom() - this.panel.popupMenu.getMenuHeight();
			}

			// For an item with left 100 and width 200 and a menu 300 wide, x is 100 + (200 - 300)
			// / 2 = 50.
			this.panel.popupMenu.showAt(item.bounds.left + (item.bounds.width() - this.panel.popupMenu.getMenuWidth()) / 2, position, 0);
		}
	}
}
