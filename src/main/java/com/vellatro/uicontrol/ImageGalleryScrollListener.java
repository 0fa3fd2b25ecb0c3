/*
 * Callback given an int scroll state when the gallery scrolls.
 */
package com.vellatro.uicontrol;

public interface ImageGalleryScrollListener {
	void onScroll(int state);
}
