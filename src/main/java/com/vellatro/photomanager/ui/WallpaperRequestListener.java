/*
 * Receives the bitmap chosen as wallpaper. A non-null bitmap starts a WallpaperThread unless one
 * is already held, in which case a toast reports an existing task. A null bitmap shows the failure
 * toast.
 */
package com.vellatro.photomanager.ui;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.vellatro.androidmanager.R;

final class WallpaperRequestListener implements BitmapCallback {
	final PhotoViewerActivity activity;

	WallpaperRequestListener(PhotoViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onBitmapLoaded(Bitmap bitmap) {
		if(bitmap != null) {
			if(this.activity.wallpaperThread == null) {
				this.activity.wallpaperThread = new WallpaperThread(this.activity, (byte)0);
				// The bitmap is assigned before start so that run sees it. The thread clears
				// wallpaperThread itself when it ends.
				this.activity.wallpaperThread.bitmap = bitmap;
				this.activity.wallpaperThread.start();
			} else {
				Toast.makeText(this.activity, this.activity.getResources().getString(R.string.task_existed), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this.activity, this.activity.getResources().getString(R.string.set_phone_wallpaper_fail), Toast.LENGTH_SHORT).show();
		}

	}
}
