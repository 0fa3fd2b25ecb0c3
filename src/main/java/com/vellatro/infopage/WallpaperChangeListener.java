/*
 * Handles the wallpaper popup. Indices 0 to 2 load that built-in wallpaper, evict the other two,
 * store the index, close the popup and notify the callback. Index 3 opens the file browser to pick
 * a custom image. Choosing the wallpaper that is already stored returns early and leaves the popup
 * open.
 */
package com.vellatro.infopage;

import com.vellatro.androidmanager.R;
import com.vellatro.uicontrol.PopUpMenuItem;
import com.vellatro.uicontrol.PopUpMenuListener;

final class WallpaperChangeListener implements PopUpMenuListener {
	final HomeMenu owner;

	WallpaperChangeListener(final HomeMenu parent) {
		owner = parent;
	}

	@Override
	public final void onItemSelected(final PopUpMenuItem item, final int index) {
		if (index < 3) {
			String currentWallpaper = owner.loadWallpaper();
			if (index == 0) {
				if (currentWallpaper != null && currentWallpaper.startsWith("0")) {
					return;
				}
				owner.bitmapLoader.loadFromResource(R.drawable.app_bg_0);
				owner.bitmapLoader.removeFromCache(R.drawable.app_bg_1);
				owner.bitmapLoader.removeFromCache(R.drawable.app_bg_2);
			} else if (index == 1) {
				if (currentWallpaper != null && currentWallpaper.startsWith("1")) {
					return;
				}
				owner.bitmapLoader.loadFromResource(R.drawable.app_bg_1);
				owner.bitmapLoader.removeFromCache(R.drawable.app_bg_0);
				owner.bitmapLoader.removeFromCache(R.drawable.app_bg_2);
			} else if (index == 2) {
				if (currentWallpaper != null && currentWallpaper.startsWith("2")) {
					return;
				}
				owner.bitmapLoader.loadFromResource(R.drawable.app_bg_2);
				owner.bitmapLoader.removeFromCache(R.drawable.app_bg_0);
				owner.bitmapLoader.removeFromCache(R.drawable.app_bg_1);
			}
			// Stores "0", "1" or "2"; BitmapSaveCallback writes "3" for a custom image.
			owner.saveWallpaper(String.valueOf(index));
			owner.popupMenu.dismiss();
			if (owner.callback != null) {
				owner.callback.onComplete();
			}
			System.gc();
		} else if (index == 3) {
			// The file browser is built on first use.
			if (owner.fileBrowser == null) {
				HomeMenu.initFileBrowser(owner);
			}
			owner.fileBrowser.setVisible(true);
		}
	}
}
