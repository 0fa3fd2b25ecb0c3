/*
 * Moves the viewer one photo back and preloads the photo before the new current one into the
 * previous-image slot.
 */
package com.vellatro.photomanager.ui;

import android.graphics.Bitmap;

final class PreviousImageAction implements ReadyCheck {
	final PhotoViewerActivity activity;

	PreviousImageAction(PhotoViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean isReady() {
		// With a null or empty list, nothing moves and true is returned.
		if(this.activity.photoPaths != null && this.activity.photoPaths.size() > 0) {
			// At the first photo, false is returned and currentIndex is left unchanged.
			if(this.activity.currentIndex <= 0) {
				return false;
			}

			--this.activity.currentIndex;
			// preload the image before the new current one
			if(this.activity.bitmapCache != null) {
				// Moving from index 3 to 2 preloads path 1. Moving from 1 to 0 preloads nothing.
				// When there is a cache, a bitmap missing from it falls back to the placeholder.
				if(this.activity.currentIndex > 0) {
					String path = (String)this.activity.photoPaths.get(this.activity.currentIndex - 1);
					Bitmap bmp = this.activity.bitmapCache.getBitmap(path);
					if(bmp == null) {
						bmp = this.activity.placeholder;
					}

					this.activity.imageViewer.loadImage(path, bmp, PageSlot.EPreImage);
				}
			} else if(this.activity.currentIndex > 0) {
				String path = (String)this.activity.photoPaths.get(this.activity.currentIndex - 1);
				this.activity.imageViewer.loadImage(path, null, PageSlot.EPreImage);
			}
		}

		return true;
	}
}
