/*
 * Shows the success or failure toast for the two result codes WallpaperThread sends; any other
 * message code is ignored.
 */
package com.vellatro.photomanager.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.vellatro.androidmanager.R;

final class WallpaperResultHandler extends Handler {
	final PhotoViewerActivity activity;

	WallpaperResultHandler(PhotoViewerActivity activity) {
		this.activity = activity;
	}

	// 16385: wallpaper set, 16386: setting the wallpaper failed
	@Override
	public final void handleMessage(Message message) {
		if(message.what == 16385) {
			Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.set_phone_wallpaper_success), Toast.LENGTH_SHORT).show();
		} else if(message.what == 16386) {
			Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.set_phone_wallpaper_fail), Toast.LENGTH_SHORT).show();
		}

	}
}
