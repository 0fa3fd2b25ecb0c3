/*
 * Sets the cancelled flag on browser.fileTask when this dialog button is pressed; with no task,
 * nothing happens.
 */
package com.vellatro.a.shortcut;

import android.content.DialogInterface;

final class TaskStopOnButtonListener implements  DialogInterface.OnClickListener {

	final FileBrowserPage browser;

	TaskStopOnButtonListener(FileBrowserPage browser) {
		this.browser = browser;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if(browser.fileTask != null)
			browser.fileTask.cancelled = true;
	}
}
