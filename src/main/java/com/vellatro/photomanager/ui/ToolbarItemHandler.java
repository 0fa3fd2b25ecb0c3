/*
 * Maps viewer toolbar indexes to actions. Indexes 0 and 1 pass -90 or 90 to setZoom and to the
 * cache's rotateAndSave for the current path. Index 2 shows the title bar and sizes the image to
 * the screen. Index 3 shares the current file through a SEND intent, and 4 acts as back.
 */
package com.vellatro.photomanager.ui;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

final class ToolbarItemHandler implements IndexListener {
	final PhotoViewerActivity activity;

	ToolbarItemHandler(PhotoViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(int index) {
		if(index == 0) {
			this.activity.imageViewer.setZoom(-90.0F);
			// Requires bitmapCache and photoPaths to be set and currentIndex to be in range,
			// because none of them is checked here.
			this.activity.bitmapCache.rotateAndSave((String)this.activity.photoPaths.get(this.activity.currentIndex), -90);
		} else if(index == 1) {
			this.activity.imageViewer.setZoom(90.0F);
			this.activity.bitmapCache.rotateAndSave((String)this.activity.photoPaths.get(this.activity.currentIndex), 90);
		} else if(index == 2) {
			this.activity.imageViewer.showTitleBar();
			int orientation = this.activity.getResources().getConfiguration().orientation;
			// Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, where display height is passed
			// as width and width as height. In portrait (1) they are passed as they are, and any
			// other value skips resizing.
			if(orientation == 2) {
				this.activity.imageViewer.setImageSize(this.activity.getResources().getDisplayMetrics().heightPixels, this.activity.getResources().getDisplayMetrics().widthPixels);
			} else if(orientation == 1) {
				this.activity.imageViewer.setImageSize(this.activity.getResources().getDisplayMetrics().widthPixels, this.activity.getResources().getDisplayMetrics().heightPixels);
			}
		} else {
			Uri uri;
			if(index == 3) {
				String strUri = this.activity.imageViewer.getCurrentPath();
				if(strUri != null) {
					File file = new File(strUri);
					if(file.exists()) {
						uri = Uri.fromFile(file);
						if(uri != null) {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.SEND");
							intent.putExtra("android.intent.extra.STREAM", uri);
							intent.setType("image/*");
							this.activity.startActivity(intent);
						}
					}
				}
			} else if(index == 4) {
				this.activity.onBackPressed();
			}
		}
	}
}
