/*
 * When the progress dialog is cancelled, sets suppressMessage on any running worker. The work
 * itself is not stopped here.
 */
package com.vellatro.a.shortcut;

import android.content.DialogInterface;

final class ProgressDismissListener implements DialogInterface.OnCancelListener {
	final ZipManagerView owner;

	ProgressDismissListener(ZipManagerView zipManagerView) {
		this.owner = zipManagerView;
    }

	@Override
	public final void onCancel(DialogInterface dialog) {
        if (this.owner.workerThread != null)
        	this.owner.workerThread.suppressMessage = true;
    }
}
