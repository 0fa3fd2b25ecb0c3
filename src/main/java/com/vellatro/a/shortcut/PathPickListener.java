/*
 * Forwards a picked name and directory to browser.onPair, ignoring the callback unless both are
 * non-null.
 */
package com.vellatro.a.shortcut;

final class PathPickListener implements PathChangeListener {

	final FileBrowserPage browser;

	PathPickListener(FileBrowserPage browser) {
		this.browser = browser;
	}

	@Override
	public final void onPathChanged(String name, String dir) {
		if(dir != null && name != null)
			browser.onPair(name, dir);
	}
}
