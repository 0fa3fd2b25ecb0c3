/*
 * When the about view reports back, resets the HomeMenu state to -1 and scrolls to page 0.
 */
package com.vellatro.infopage;

final class PopupCloseListener implements AboutCallback {
	final SettingsItemClickListener owner;

	PopupCloseListener(final SettingsItemClickListener parent) {
		owner = parent;
	}

	@Override
	public final void onBack() {
		owner.owner.state = -1;
		owner.owner.viewManager.scrollToId(0);
	}
}
