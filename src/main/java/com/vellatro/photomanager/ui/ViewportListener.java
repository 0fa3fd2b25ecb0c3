package com.vellatro.photomanager.ui;

import com.vellatro.uicontrol.ImageGalleryScrollChangeListener;

/**
 * Recomputes the grid for the new viewport size and reapplies it to the gallery view.
 */
final class ViewportListener implements ImageGalleryScrollChangeListener {
	final PhotoGalleryController panel;

	ViewportListener(PhotoGalleryController panel) {
		this.panel = panel;
	}

	@Override
	public final void onScrollChanged(int width, int height) {
		// Must run first: setGrid reads the row, column and margin fields this call updates.
		PhotoGalleryController.resizeGrid(this.panel, width, height);
		this.panel.galleryView.setGrid(this.panel.rowCount,
				this.panel.columnCount, this.panel.outerPadding,
				this.panel.innerPadding);
	}
}
