/*
 * When the help view reports back, resets the HomeMenu state to -1 and scrolls to page 0.
 */
package com.vellatro.infopage;

final class DrawerCloseListener implements HelpCallback {
	final SettingsItemClickListener owner;

	DrawerCloseListener(final SettingsItemClickListener parent) {
		owner = parent;
	}

	@Override
	public final void onBack() {
		owner.owner.state = -1;
		owner.owner.viewManager.scrollToId(0);
	}
}
