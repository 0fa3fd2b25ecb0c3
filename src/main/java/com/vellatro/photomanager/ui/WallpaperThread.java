/*
 * Sets the phone wallpaper off the UI thread. It scales the bitmap down to the screen width when
 * it is wider, suggests the screen size, sets the bitmap and reports the result through the
 * activity's uiHandler. Finally it clears the activity's wallpaperThread so that a later request
 * can start a new one.
 */
package com.vellatro.photomanager.ui;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;

final class WallpaperThread extends Thread {
	Bitmap bitmap;
	final PhotoViewerActivity activity;

	private WallpaperThread(PhotoViewerActivity activity) {
		this.activity = activity;
	}

	WallpaperThread(PhotoViewerActivity activity, byte marker) {
		this(activity);
	}

	@Override
	public final void run() {
		if(this.bitmap != null) {
			WallpaperManager mgr = WallpaperManager.getInstance(this.activity);

			try {
				int width = this.activity.getResources().getDisplayMetrics().widthPixels;
				int height = this.activity.getResources().getDisplayMetrics().heightPixels;
				// In landscape (orientation 2) width and height are swapped, so width is always
				// the portrait width.
				if(this.activity.getResources().getConfiguration().orientation == 2) {
					width = this.activity.getResources().getDisplayMetrics().heightPixels;
					height = this.activity.getResources().getDisplayMetrics().widthPixels;
				}

				// scale images larger than the screen down to the screen width
				if(width < this.bitmap.getWidth()) {
					// Both axes use the same factor, so the aspect ratio is kept. A
					// 2160-pixel-wide bitmap on a 1080-wide screen is scaled by 0.5.
					float scale = (float)width / (float)this.bitmap.getWidth();
					Matrix mtx = new Matrix();
					mtx.postScale(scale, scale);
					this.bitmap = Bitmap.createBitmap(this.bitmap, 0, 0, this.bitmap.getWidth(), this.bitmap.getHeight(), mtx, true);
				}

				mgr.suggestDesiredDimensions(width, height);
				mgr.setBitmap(this.bitmap);
				this.activity.uiHandler.sendEmptyMessage(16385);
			} catch(Exception e) {
				// Any exception during scaling or setting the wallpaper is reported as failure
				// instead of being thrown.
				this.activity.uiHandler.sendEmptyMessage(16386);
			}
		}

		// This also runs when bitmap is null, so the slot is always freed.
		this.activity.wallpaperThread = null;
	}
}
