/*
 * When the file browser reports a chosen file, builds the photo viewer on first use and loads
 * directory/name into it. It then sets a square size target, which BitmapSaveCallback later halves
 * before saving.
 */
package com.vellatro.infopage;

import android.view.View;

import com.vellatro.filebrowser.PathCallback;
import com.vellatro.photomanager.ui.PageSlot;

final class ImagePathCallback implements PathCallback {
	final HomeMenu owner;

	ImagePathCallback(final HomeMenu parent) {
		owner = parent;
	}

	@Override
	public final void onPathChanged(final String name, final String directory) {
		// Runs if either part is non-null; a null part is joined into the path as the text "null".
		if (directory != null || name != null) {
			if (owner.photoMenu == null) {
				HomeMenu.initPhotoMenu(owner);
			}
			owner.lastPath = directory + "/" + name;
			owner.photoMenu.loadImage(owner.lastPath, null, PageSlot.ECurrentImage);
			owner.photoMenu.showTitleBar();

			// the larger of width and height (plus 35dp) bounds the loaded image
			int width = owner.viewManager.getWidth();
			int height = owner.viewManager.getHeight() + (int) (35 * owner.metrics.density);

			// Example: a 720 by 1184 view at density 2 gives a height of 1254, so the target is
			// 1254 by 1254.
			if (width < height) {
				owner.pendingState = height;
			} else {
				owner.pendingState = width;
			}

			owner.photoMenu.setImageSize(owner.pendingState, owner.pendingState);
			owner.photoMenu.setVisibility(View.VISIBLE);
		}
	}
}
