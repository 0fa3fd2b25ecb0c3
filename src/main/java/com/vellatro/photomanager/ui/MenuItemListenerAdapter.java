/*
 * Binds a PhotoViewerActivity to MarkerInterface without adding any behavior.
 */
package com.vellatro.photomanager.ui;

final class MenuItemListenerAdapter implements MarkerInterface {
	final PhotoViewerActivity activity;

	MenuItemListenerAdapter(PhotoViewerActivity activity) {
		this.activity = activity;
	}
}
