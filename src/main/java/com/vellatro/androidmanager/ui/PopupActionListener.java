package com.vellatro.androidmanager.ui;

import com.vellatro.a.shortcut.PathInfo;
import com.vellatro.uicontrol.PopUpMenuItem;
import com.vellatro.uicontrol.PopUpMenuListener;

/**
 * <code>PopupActionListener</code> is the callback listener for the delete
 * button that appears in the pop up menu on a long click on one of the
 * shortcuts.
 **/
final class PopupActionListener implements PopUpMenuListener {

	final ItemPopupListener host;

	PopupActionListener(final ItemPopupListener parent) {
		host = parent;
	}

	/**
	 * When the delete button is pressed, removes the selected shortcut from
	 * the shortcut store
	 **/
	@Override
	public final void onItemSelected(PopUpMenuItem item, int index) {
		// Only item 0, the delete button, exists in this menu. tabIndex must still match the list
		// entry when the button is pressed.
		if (index == 0) {
			if (host.host.shortcutStore != null) {
				// Only shortcutStore is checked for null here; shortcutList is read as it stands.
				PathInfo shortcutInfo = host.host.shortcutList
						.get(host.host.tabIndex);
				host.host.shortcutStore.removeShortcut(shortcutInfo.node,
						shortcutInfo.name, shortcutInfo.path);
			}
		}
	}
}
