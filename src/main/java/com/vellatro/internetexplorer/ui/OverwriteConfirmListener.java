package com.vellatro.internetexplorer.ui;

import android.content.DialogInterface;

import com.vellatro.utility.HttpManager;

import java.io.File;

/**
 * Deletes the existing file and enqueues the download again with the same target once the user
 * agrees to overwrite.
 */
final class OverwriteConfirmListener implements DialogInterface.OnClickListener {
	final SaveDownloadCallback browser;
	private final String savePath;
	
	OverwriteConfirmListener( SaveDownloadCallback input, final String pathname ) {
		browser = input;
		savePath = pathname;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Relies on themeManager having been set before the dialog was shown. enqueueDownload
		// refuses an existing target, so the old file goes first.
		new File( savePath + "/" + HttpManager.getFileName( browser.browser.currentTitle ) ).delete();
		browser.browser.themeManager.enqueueDownload( browser.browser.currentTitle, savePath, browser.browser, browser.browser, browser.browser, browser.browser );
	}
	
}
