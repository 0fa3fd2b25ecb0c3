/*
 * On a gallery scroll change, has the browser recompute rowCount and columnCount from the old and
 * new x values. It then applies them to the gallery, with the display density truncated to an int
 * for the last two arguments.
 */
package com.vellatro.filebrowser;

import com.vellatro.uicontrol.ImageGalleryScrollChangeListener;

final class ZoomListener implements ImageGalleryScrollChangeListener {
	final FileBrowserView browser;

	ZoomListener(final FileBrowserView fileBrowserView) {
		super();
		this.browser = fileBrowserView;
	}

	@Override
	public final void onScrollChanged(final int oldX, final int newX) {
		browser.updateGridSize(oldX, newX);
		browser.galleryView.setGrid(browser.rowCount, browser.columnCount,
				(int) browser.displayMetrics.density,
				(int) browser.displayMetrics.density);
	}
}
