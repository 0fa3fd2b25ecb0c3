/*
 * Acts on the choice made in the browser's open-with menu for the file at browser.popupPath.
 * Positions 0 to 3 launch an ACTION_VIEW intent for the file's Uri with a MIME type picked by
 * position, and position 4 adds the file to the playlist page. If the file does not exist, a toast
 * reports the failure instead.
 */
package com.vellatro.a.shortcut;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.vellatro.androidmanager.R;
import com.vellatro.browser.PlaylistPage;
import com.vellatro.uicontrol.PopUpMenuItem;
import com.vellatro.uicontrol.PopUpMenuListener;
import com.vellatro.utility.MimeUtils;

import java.io.File;

final class OpenFileListener implements  PopUpMenuListener {

	final FileBrowserPage browser;

	OpenFileListener(FileBrowserPage browser) {
		this.browser = browser;
	}

	@Override
	public final void onItemSelected(PopUpMenuItem menuItem, int position) {
		File file = new File(browser.popupPath);
		if(file.exists()) {
			if(position < 4) {
				String type =  "*/*";
				if(position == 0) {
					type = "video/*";
				} else if(position == 1) {
					type = "audio/*";
				} else if(position == 2) {
					type = "image/*";
				} else if(position == 3) {
					type = MimeUtils.getMimeType(file);
				}
				Intent intent = new Intent();
				// Starting an activity from a context that is not an Activity requires
				// FLAG_ACTIVITY_NEW_TASK, and appContext is used here.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file),type);
				try {
					browser.appContext.startActivity(intent);
				} catch(ActivityNotFoundException e) {
					// No installed app handles this type.
				}
			} else if(position == 4) {
				PlaylistPage page = PlaylistPage.getInstance();
				// With no playlist page instance, the file is not added and nothing is shown to
				// the user.
				if(page != null) {
					page.addAudioFile(file.getAbsolutePath());
				}
			}
		} else {
			if(browser.popupPath != null) {
				Toast.makeText(browser.appContext, browser.popupPath + browser.appContext.getResources().getString(R.string.file_open_fail), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(browser.appContext, browser.appContext.getResources().getString(R.string.file_open_fail), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
