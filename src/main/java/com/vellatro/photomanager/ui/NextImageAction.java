/*
 * Moves the viewer one photo forward and preloads the photo after the new current one into the
 * next-image slot.
 */
package com.vellatro.photomanager.ui;

import android.graphics.Bitmap;

final class NextImageAction implements ExitCheck {
	final PhotoViewerActivity activity;

	NextImageAction(PhotoViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean canExit() {
		// With a null or empty list, nothing moves and true is returned.
		if(this.activity.photoPaths != null && this.activity.photoPaths.size() > 0) {
			// At the last photo, false is returned and currentIndex is left unchanged.
			if(this.activity.currentIndex >= this.activity.photoPaths.size() - 1) {
				return false;
			}

			++this.activity.currentIndex;
			// preload the image after the new current one
			if(this.activity.bitmapCache != null) {
				// With 5 photos, moving from index 2 to 3 preloads path 4. Moving from 3 to 4
				// preloads nothing. When there is a cache, a bitmap missing from it falls back to
				// the placeholder.
				if(this.activity.currentIndex < this.activity.photoPaths.size() - 1) {
					String path = (String)this.activity.photoPaths.get(this.activity.currentIndex + 1);
					Bitmap bmp = this.activity.bitmapCache.getBitmap(path);
					if(bmp == null) {
						bmp = this.activity.placeholder;
					}

					this.activity.imageViewer.loadImage(path, bmp, PageSlot.ENextImage);
				}
			} else if(this.activity.currentIndex < this.activity.photoPaths.size() - 1) {
				String path = (String)this.activity.photoPaths.get(this.activity.currentIndex + 1);
				this.activity.imageViewer.loadImage(path, null, PageSlot.ENextImage);
			}
		}

		return true;
	}
}
