/*
 * Sets the cancelled flag on browser.fileTask when the dialog is cancelled, for example by the
 * back key; with no task, nothing happens.
 */
package com.vellatro.a.shortcut;

import android.content.DialogInterface;

final class TaskStopOnCancelListener implements  DialogInterface.OnCancelListener {

	final FileBrowserPage browser;

	TaskStopOnCancelListener(FileBrowserPage browser) {
		this.browser = browser;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if(browser.fileTask != null)
			browser.fileTask.cancelled = true;
	}


}
