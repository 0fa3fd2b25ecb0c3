/*
 * Callback given the clicked gallery item together with its index.
 */
package com.vellatro.uicontrol;

public interface ImageGalleryItemClickListener {
	void onItemClick(ImageGalleryItem item, int index);
}
