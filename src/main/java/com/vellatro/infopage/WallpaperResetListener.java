/*
 * On trigger, closes the wallpaper popup, evicts all three built-in wallpaper bitmaps and requests
 * garbage collection; the stored choice is left as it was.
 */
package com.vellatro.infopage;

import com.vellatro.androidmanager.R;
import com.vellatro.uicontrol.ActionCallback;

final class WallpaperResetListener implements ActionCallback {
	final HomeMenu owner;

	WallpaperResetListener(final HomeMenu parent) {
		owner = parent;
	}

	@Override
	public final void onTrigger() {
		owner.popupMenu.dismiss();
		owner.bitmapLoader.removeFromCache(R.drawable.app_bg_0);
		owner.bitmapLoader.removeFromCache(R.drawable.app_bg_1);
		owner.bitmapLoader.removeFromCache(R.drawable.app_bg_2);
		System.gc();
	}
}
