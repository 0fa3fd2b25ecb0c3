package com.vellatro.androidmanager.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.vellatro.internetexplorer.ui.InternetExplorerActivity;
import com.vellatro.uicontrol.ImageGalleryItem;
import com.vellatro.uicontrol.ImageGalleryItemClickListener;
import com.vellatro.utility.MimeUtils;
import com.vellatro.a.shortcut.FileType;
import com.vellatro.a.shortcut.PathInfo;

import java.io.File;

/**
 * <code>MenuItemClickListener</code> is the click listener for the
 * <code>ImageGalleryItem</code> objects of the shortcut menu. The first items
 * switch to a tab or open the internet explorer, the later ones open the
 * stored shortcut as a web page, a folder or a file.
 **/
final class MenuItemClickListener implements ImageGalleryItemClickListener {

	final MainViewController host;

	MenuItemClickListener(final MainViewController parent) {
		host = parent;
	}

	/**
	 * Callback that activates when a shortcut in the menu is clicked
	 **/
	@Override
	public final void onItemClick(ImageGalleryItem item, int index) {
		// Menu indexes 0 to 3 map to tabs 1 to 4, index 4 opens the internet explorer, index 5 is
		// the browser tab, and indexes from 6 up are stored shortcuts.
		Intent streamIntent = null;
		File shortcutFile = null;
		PathInfo shortcutPath = null;

		switch (index) {
		case 5:
			// create the view on first use before switching to it
			if (host.settingsPage == null) {
				host.initBrowserView();
				// This shows the tab that is current before the switch, because currentTab is only
				// set to 5 on the next line.
				host.contentViewManager.showItem(host.currentTab);
			}
			host.currentTab = 5;
			host.contentViewManager.scrollToId(host.currentTab);
			break;
		case 0:
			host.currentTab = 1;
			host.contentViewManager.scrollToId(host.currentTab);
			break;
		case 1:
			host.currentTab = 2;
			host.contentViewManager.scrollToId(host.currentTab);
			break;
		case 2:
			host.currentTab = 3;
			host.contentViewManager.scrollToId(host.currentTab);
			break;
		case 3:
			host.currentTab = 4;
			host.contentViewManager.scrollToId(host.currentTab);
			break;
		// internet explorer shortcut
		case 4:
			Intent intent = new Intent(host.activity,
					InternetExplorerActivity.class);
			host.activity.startActivity(intent);

			host.activity.overridePendingTransition(
					android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		// stored shortcuts
		default:
			// The index is reduced by 6 so that the first stored shortcut is entry 0 of
			// shortcutList; no upper bound is checked.
			if (host.shortcutList != null && host.shortcutList.size() > 0) {
				// shortcuts begin after index 5
				index -= 6;

				// if the index is valid
				if (index >= 0) {
					// path info
					shortcutPath = host.shortcutList.get(index);

					// open web shortcut as HTML
					if (shortcutPath.node == FileType.EWeb) {
						streamIntent = new Intent();
						// The new task flag lets the view intent start outside the task of the
						// host activity.
						streamIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						streamIntent.setAction(Intent.ACTION_VIEW);
						streamIntent.setDataAndType(
								Uri.parse(shortcutPath.path), "text/html");
						host.activity.startActivity(streamIntent);
					}
					// other shortcuts
					else {
						shortcutFile = new File(shortcutPath.path);

						// if the file or folder exists
						if (shortcutFile.exists()) {
							// if this is a directory, show it in tab 1
							if (shortcutFile.isDirectory()) {
								// A folder shortcut is shown in tab 1 after the path is set on the
								// action bar.
								host.filesPage.setCurrentPath(shortcutPath.path);
								host.currentTab = 1;
								host.contentViewManager
										.scrollToId(host.currentTab);
							}
							// otherwise, let the system open the file by its
							// MIME type
							else {
								// The MIME type may be null, in which case the intent carries only
								// the file URI.
								String mimeType = MimeUtils
										.getMimeType(shortcutFile);
								streamIntent = new Intent();
								streamIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								streamIntent.setAction(Intent.ACTION_VIEW);
								streamIntent.setDataAndType(Uri
										.fromFile(shortcutFile), mimeType);
								try {
									host.activity.startActivity(streamIntent);
								} catch (ActivityNotFoundException e) {
									// no installed app can open this file
								}
							}
						}
					}
				}
			}
			break;
		}
	}
}
