/*
 * On a gallery tap, records the tapped index, suppresses the next refresh, then opens the photo
 * viewer at that index. Taps on a null item are ignored.
 */
package com.vellatro.photomanager.ui;

import com.vellatro.uicontrol.ImageGalleryItem;
import com.vellatro.uicontrol.ImageGalleryItemClickListener;

final class PageSelectListener implements ImageGalleryItemClickListener {
	final PhotoGalleryController panel;

	PageSelectListener(PhotoGalleryController panel) {
		this.panel = panel;
	}

	@Override
	public final void onItemClick(ImageGalleryItem item, int index) {
		if(item != null) {
			this.panel.selectedIndex = index;
			PhotoGalleryController.suppressNextRefresh(this.panel);
			PhotoGalleryController.openPhotoViewer(this.panel, index);
		}
	}
}
