/*
 * Callback given the long-pressed item and its index; ImageGalleryViewSettler may pass null and
 * -1.
 */
package com.vellatro.uicontrol;

public interface ImageGalleryItemLongClickListener {
	void onItemLongClick(ImageGalleryItem item, int index);
}
