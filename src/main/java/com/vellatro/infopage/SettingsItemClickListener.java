/*
 * Dispatches taps on the settings list by cell index. Index 0 clears web caches, 1 edits the home
 * URL, 2 opens the wallpaper popup, 3 shares the app, and 4 and 5 open the help and about pages.
 * The help and about pages are created once and added to the HomeMenu view manager. Each gets a
 * back listener that resets state to -1 and scrolls to page 0, while opening them sets state to 1
 * or 2. Null cells and any other index do nothing.
 */
package com.vellatro.infopage;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.vellatro.androidmanager.R;
import com.vellatro.uicontrol.SAListViewCell;
import com.vellatro.uicontrol.SAListViewItemClickListener;
import com.vellatro.utility.Alignment;

import java.io.File;

final class SettingsItemClickListener implements SAListViewItemClickListener {
	final HomeMenu owner;

	SettingsItemClickListener(final HomeMenu parent) {
		owner = parent;
	}

	@Override
	public final void onItemClick(final SAListViewCell cell) {
		if (cell != null) {
			if (cell.index == 0) {
				owner.state = -1;
				File webCacheDirectory = new File(owner.currentDir + "/IE");
				if (webCacheDirectory.exists() && webCacheDirectory.isDirectory()) {
					File[] files = webCacheDirectory.listFiles();
					if (files != null && files.length > 0) {
						for (int i = 0; i < files.length; i++) {
							String filePath = files[i].getName();
							// A file is kept only if its name equals homeUrlKey or "Collection";
							// every other entry in the IE folder is deleted.
							if ((filePath == null || filePath.compareTo(owner.homeUrlKey) != 0)
									&& (filePath == null || filePath.compareTo("Collection") != 0)) {
								// File.delete fails on a non-empty directory, so such entries stay
								// in place.
								files[i].delete();
							}
						}
					}
				}

				// The WebView is created only to call clearCache(true), which also removes the
				// WebView disk cache files.
				WebView prefetch = new WebView(owner.viewManager.getContext());
				prefetch.clearCache(true);

				Toast.makeText(owner.context, owner.context.getResources().getString(R.string.setting_list_clear_cache_success), Toast.LENGTH_SHORT).show();
			} else if (cell.index == 1) {
				EditText homeUrl = new EditText(owner.viewManager.getContext());

				AlertDialog.Builder builder = new AlertDialog.Builder(owner.viewManager.getContext(), android.R.style.Theme_Holo_Panel);
				builder.setTitle(owner.context.getResources().getString(R.string.setting_list_home_url));
				builder.setView(homeUrl);

				// Prefills the field when a value is saved; a stored single space from a blank
				// entry also counts as non-empty.
				String savedUrl = owner.loadHomeUrl();
				if (savedUrl != null && savedUrl.length() > 0) {
					homeUrl.setText(savedUrl);
				}

				// The URL is saved only on confirm; the cancel button has no listener and just
				// closes the dialog.
				builder.setPositiveButton(owner.context.getResources().getString(R.string.confirm), new HomeUrlConfirmListener(this, homeUrl));
				builder.setNegativeButton(owner.context.getResources().getString(R.string.cancel), null);
				builder.show();
			} else if (cell.index == 2) {
				if (owner.popupMenu == null) {
					HomeMenu.initPopupMenu(owner);
				}
				// Items are added only while the menu is empty, so later opens reuse the same four
				// entries. Their order gives the indices 0 to 3 that WallpaperChangeListener acts
				// on.
				if (owner.popupMenu.getItemCount() <= 0) {
					owner.popupMenu.addItemWithIcon(owner.bitmapLoader.getBitmap(R.drawable.app_bg_0), owner.context.getResources().getString(R.string.wallpaper_default));
					owner.popupMenu.addItemWithIcon(owner.bitmapLoader.getBitmap(R.drawable.app_bg_1), owner.context.getResources().getString(R.string.wallpaper_wind));
					owner.popupMenu.addItemWithIcon(owner.bitmapLoader.getBitmap(R.drawable.app_bg_2), owner.context.getResources().getString(R.string.wallpaper_cartoon));
					owner.popupMenu.addItemWithIcon(owner.bitmapLoader.getBitmap(R.drawable.app_bg_custom), owner.context.getResources().getString(R.string.wallpaper_customize));
				}
				// Example: a 720 by 1184 view with a 300 by 400 menu puts it at x 420, y 392,
				// against the right edge and centred vertically.
				owner.popupMenu.showAt(owner.viewManager.getWidth() - owner.popupMenu.getMenuWidth(), (owner.viewManager.getHeight() - owner.popupMenu.getMenuHeight()) / 2, 0);
			} else if (cell.index == 3) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, owner.context.getResources().getString(R.string.app_share_info));
				owner.context.startActivity(intent);
			} else if (cell.index == 4) {
				if (owner.helpView == null) {
					owner.helpView = new HelpView(owner.viewManager.getContext());
					// When dirty is set, the new page starts hidden.
					if (owner.dirty) {
						owner.helpView.hide();
					}
					owner.helpView.setImages(owner.selectBackground, owner.folderIcon, owner.fileIcon, owner.goButton);
					owner.helpView.init();
					owner.viewManager.addChild(owner.helpView, null, Alignment.ALIGNMATCHPARENT, true);
					owner.viewManager.showItem(0);
					owner.helpView.setListener(new DrawerCloseListener(this));
				}
				// State 1 marks the help page as open until its back listener resets the state to
				// -1.
				owner.state = 1;
				owner.viewManager.scrollToId(owner.viewManager.indexOfPage(owner.helpView));
			} else if (cell.index == 5) {
				if (owner.aboutView == null) {
					owner.aboutView = new AboutView(owner.viewManager.getContext());
					if (owner.dirty) {
						owner.aboutView.hide();
					}
					owner.aboutView.setImages(owner.selectBackground, owner.folderIcon, owner.fileIcon, owner.goButton);
					owner.aboutView.init();
					owner.viewManager.addChild(owner.aboutView, null, Alignment.ALIGNMATCHPARENT, true);
					owner.viewManager.showItem(0);
					owner.aboutView.setListener(new PopupCloseListener(this));
				}
				// State 2 marks the about page as open until its back listener resets the state to
				// -1.
				owner.state = 2;
				owner.viewManager.scrollToId(owner.viewManager.indexOfPage(owner.aboutView));
			}
		}
	}
}
