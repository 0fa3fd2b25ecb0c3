/*
 * Recomputes the controller's gallery grid when the gallery reports a new size, then applies the
 * new column and row counts, passing the density, truncated to an int, where initGallery passes
 * spacing and margin.
 */
package com.vellatro.androidmanager.ui;

import com.vellatro.uicontrol.ImageGalleryScrollChangeListener;

final class GalleryResizeListener implements ImageGalleryScrollChangeListener
{
	final MainViewController activity;
	
	GalleryResizeListener(MainViewController activity)
	{
		this.activity = activity;
	}
	
	@Override public final void onScrollChanged(int windowWidth, int windowHeight)
	{
		activity.updateGridSize(windowWidth, windowHeight);
		activity.galleryView.setGrid(activity.columns, activity.rows,
				(int)activity.displayMetrics.density, (int)activity.displayMetrics.density);
	}
}
