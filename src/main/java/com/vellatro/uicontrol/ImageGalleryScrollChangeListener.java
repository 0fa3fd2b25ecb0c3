/*
 * Callback given a scroll offset and a distance when the gallery's scroll changes.
 */
package com.vellatro.uicontrol;

public interface ImageGalleryScrollChangeListener {
	void onScrollChanged(int offset, int distance);
}
