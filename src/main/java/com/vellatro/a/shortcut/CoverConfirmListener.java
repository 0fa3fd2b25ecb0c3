/*
 * Handles the cover button of the overwrite prompt. If a worker exists, it sets runInBackground to
 * true and clears paused, so the waiting worker resumes.
 */
package com.vellatro.a.shortcut;

import android.content.DialogInterface;

final class CoverConfirmListener implements DialogInterface.OnClickListener {
	final ZipMessageHandler owner;

	CoverConfirmListener(ZipMessageHandler zipMessageHandler) {
		this.owner = zipMessageHandler;
    }

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        if (this.owner.owner.workerThread != null)
        {
        	this.owner.owner.runInBackground = true;
            this.owner.owner.workerThread.paused = false;
        }
    }
}
