package com.vellatro.androidmanager.ui;

import android.graphics.Rect;

import com.vellatro.androidmanager.R;
import com.vellatro.uicontrol.ImageGalleryItem;
import com.vellatro.uicontrol.ImageGalleryItemLongClickListener;
import com.vellatro.uicontrol.PopUpMenu;

/**
 * <code>ItemPopupListener</code> is the long click listener for the
 * <code>ImageGalleryItem</code> objects of the shortcut menu. On a long click
 * on a stored shortcut, the pop up menu with a delete button will appear.
 **/
final class ItemPopupListener implements ImageGalleryItemLongClickListener {

	final MainViewController host;

	ItemPopupListener(final MainViewController parent) {
		host = parent;
	}

	/**
	 * Callback that is called when a long click occurs in the menu, in which
	 * case we will show the delete shortcut button
	 **/
	@Override
	public final void onItemLongClick(ImageGalleryItem item, int index) {
		// A long click is ignored when no stored shortcuts exist, so menu items 0 to 5 never get
		// the popup.
		if (item == null || host.shortcutList == null
				|| host.shortcutList.size() <= 0)
			return;

		// The shortcut index is kept in tabIndex so that PopupActionListener can read it later,
		// when the delete button is pressed.
		host.tabIndex = index - 6;

		// if the index is valid
		if (host.tabIndex >= 0) {
			// if the shortcut delete button has not been initialized yet
			if (host.shortcutMenu == null) {
				// The popup is built once and reused on every later long click; only its position
				// changes.
				host.shortcutMenu = new PopUpMenu(host.activity);

				host.shortcutMenu.clearBackground();

				// the same 32dp square is used for all layout rects
				Rect iconRect = new Rect(0, 0,
						(int) (32.0f * host.displayMetrics.density),
						(int) (32.0f * host.displayMetrics.density));
				host.shortcutMenu.setLayoutRects(iconRect, iconRect, null);

				host.shortcutMenu.setIconRect(iconRect);

				// no need to show dividers
				host.shortcutMenu.hideDividers();

				// there is only one item - the shortcut delete
				host.shortcutMenu.addItemWithIcon(
						host.resourceManager.getBitmap(R.drawable.delete), (String) null);

				// add the menu as a child view and lay it out
				host.rootViewManager.addItem(host.shortcutMenu);
				// The menu is laid out over the whole root view, so showAt places it in root view
				// coordinates.
				host.shortcutMenu.layout(host.rootViewManager.getLeft(),
						host.rootViewManager.getTop(),
						host.rootViewManager.getRight(),
						host.rootViewManager.getBottom());

				// set the click listener to delete the selected shortcut
				host.shortcutMenu.setItemClickListener(new PopupActionListener(
						this));
			}

			// show the menu depending on whether it will go off the right edge
			// of the screen or not
			if (item.bounds.right + host.shortcutMenu.getMenuWidth() > host.rootViewManager
					.getWidth())
				host.shortcutMenu
						.showAt(item.bounds.left
								- host.shortcutMenu.getMenuWidth()
								+ (host.shortcutMenu.getMenuWidth() / 4),
								item.bounds.top
										+ (host.shortcutMenu.getMenuHeight() / 2),
								0);
			else
				host.shortcutMenu
						.showAt(item.bounds.right
								- (host.shortcutMenu.getMenuWidth() / 4),
								item.bounds.top
										+ (host.shortcutMenu.getMenuHeight() / 2),
								0);
		}
	}
}
