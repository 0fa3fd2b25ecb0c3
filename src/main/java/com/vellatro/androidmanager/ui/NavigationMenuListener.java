package com.vellatro.androidmanager.ui;

import com.vellatro.uicontrol.PopUpMenuItem;
import com.vellatro.uicontrol.PopUpMenuListener;

/**
 * <code>NavigationMenuListener</code> is the menu item callback for the
 * navigation menu. When the user selects the main screen, the tabs will scroll
 * to the main screen index, and when the user selects exit, the exit dialog
 * will pop up.
 **/
final class NavigationMenuListener implements PopUpMenuListener {

	final MainViewController host;

	NavigationMenuListener(final MainViewController parent) {
		host = parent;
	}

	/**
	 * If the main screen index is selected, scroll to it and if its the exit
	 * index that is selected, popup the exit dialog.
	 **/
	@Override
	public final void onItemSelected(PopUpMenuItem item, int index) {
		if (index == 0) {
			// The scroll to tab 0 is skipped when tab 0 is already current.
			if (host.currentTab != 0) {
				host.currentTab = 0;
				host.contentViewManager.scrollToId(host.currentTab);
			}
		} else if (index == 1) {
			// Index 1 is the exit item; any other index does nothing.
			host.showExitDialog();
		}
	}
}
