/*
 * On each gallery scroll change, has the page recompute its column count from the new position,
 * then re-applies a one-row grid with that many columns and the page's spacing and margin.
 */
package com.vellatro.browser;

import com.vellatro.uicontrol.ImageGalleryScrollChangeListener;

final class SeekListener implements ImageGalleryScrollChangeListener {
		final PlaylistPage owner;

		SeekListener(PlaylistPage playlistPage) {
			owner = playlistPage;
		}

		@Override
		public final void onScrollChanged(int xPos, int yPos) {
			// Must run before setGrid, which reads the columnCount this call updates.
			owner.updateColumnCount(xPos, yPos);
			owner.gallery.setGrid(1,
					owner.columnCount, owner.thumbSpacing, owner.thumbMargin);
		}
	}
