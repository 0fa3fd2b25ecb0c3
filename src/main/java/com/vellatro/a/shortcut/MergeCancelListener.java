/*
 * Handles the cancel button of the merge prompt. It unpauses any waiting worker, then always calls
 * goBack; runInBackground and the password are left as they are.
 */
package com.vellatro.a.shortcut;

import android.content.DialogInterface;

final class MergeCancelListener implements DialogInterface.OnClickListener {
	final ZipMessageHandler owner;

	MergeCancelListener(ZipMessageHandler zipMessageHandler) {
		this.owner = zipMessageHandler;
    }

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        if (this.owner.owner.workerThread != null)
            this.owner.owner.workerThread.paused = false;
        this.owner.owner.goBack();
    }
}
