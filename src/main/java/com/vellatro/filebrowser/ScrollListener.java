/*
 * Passes the gallery's current scroll position to the browser's scanner each time the gallery
 * reports a scroll.
 */
package com.vellatro.filebrowser;

import com.vellatro.uicontrol.ImageGalleryScrollListener;

final class ScrollListener implements ImageGalleryScrollListener {
	final FileBrowserView browser;

	ScrollListener(final FileBrowserView fileBrowserView) {
		super();
		this.browser = fileBrowserView;
	}

	@Override
	public final void onScroll(final int currentPosition) {
		browser.scanner.setScrollPosition(currentPosition);
	}
}
