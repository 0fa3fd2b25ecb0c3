/*
 * When the player reports media it cannot play, opens playingPath in another app with an
 * ACTION_VIEW intent typed by MimeUtils. This happens only for an existing regular file, while the
 * browser is active or a file is open. NEW_TASK is needed because browser.context need not be an
 * Activity. If no app handles the type, the exception is caught and nothing happens.
 */
package com.vellatro.filebrowser.controller;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.vellatro.mediaplayer.ui.IllegalMediaListener;
import com.vellatro.utility.MimeUtils;

import java.io.File;

final class OpenFileListener implements IllegalMediaListener {
	final FileBrowser browser;

	OpenFileListener(final FileBrowser fileBrowser) {
		super();
		this.browser = fileBrowser;
	}

	@Override
	public final void onIllegalMedia() {
		if ((!browser.active && !browser.fileOpened)) {
			return;
		}

		if (browser.playingPath != null
				&& browser.playingPath.trim().length() > 0) {
			final File videoFile = new File(browser.playingPath);
			if (videoFile.exists() && videoFile.isFile()) {
				final Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				final String mime = MimeUtils.getMimeType(videoFile);
				intent.setDataAndType(Uri.fromFile(videoFile), mime);
				try {
					browser.context.startActivity(intent);
				} catch (final ActivityNotFoundException e) {
					// No installed app handles this MIME type.
				}
			}
		}
	}
}
