/*
 * Handles a download-finished message: shows a short toast with the finish text plus the first
 * part of the message payload, and when the payload has at least three parts passes its path and
 * name to the browser's display helper. Messages with any other code only reach the base Handler.
 */
package com.vellatro.internetexplorer.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.vellatro.androidmanager.R;

final class DownloadFinishHandler extends Handler {
	final BrowserPanel browser;
	
	DownloadFinishHandler( BrowserPanel input ) {
		browser = input;
	}

	@Override
	public final void handleMessage(Message msg) {

		// Display download finish
		if (msg == null) {
		} else if (msg != null && msg.what == 11002) {
			String messages = msg.obj.toString();
			// The payload is split on "><", so "x><y><z" gives toast suffix x, path y and name z.
			String[] saveFile = messages.split("><");
			
			// Display information
			if (saveFile == null) {
			} else if (saveFile != null && saveFile.length > 0) {
				String tailPart = saveFile[0];
				Toast.makeText(browser.context.getApplicationContext(), new StringBuilder(String.valueOf(browser.context.getResources().getString(R.string.download_finish))).append(tailPart).toString(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(browser.context.getApplicationContext(), browser.context.getResources().getString(R.string.download_finish), Toast.LENGTH_SHORT).show();
			}
			
			// Try to display the file if it can be opened
			if( saveFile != null && saveFile.length >= 3 && browser.displayHelper != null ) {
				String path = saveFile[1];
				String name = saveFile[2];
				
				browser.displayHelper.notifyChange(name, path, true, false);
			}
		}
		// Every message, matched or not, still goes to the base Handler.
		super.handleMessage(msg);
	}
	
}
