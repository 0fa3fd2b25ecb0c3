/*
 * Runs when the overwrite prompt is cancelled and acts like ignore. If a worker exists, it sets
 * runInBackground to false and unpauses it; goBack is then called in every case.
 */
package com.vellatro.a.shortcut;

import android.content.DialogInterface;

final class CoverDismissListener implements DialogInterface.OnCancelListener {
	final ZipMessageHandler owner;

	CoverDismissListener(ZipMessageHandler zipMessageHandler) {
		this.owner = zipMessageHandler;
    }

	@Override
	public final void onCancel(DialogInterface dialog) {
        if (this.owner.owner.workerThread != null)
        {
            this.owner.owner.runInBackground = false;
            this.owner.owner.workerThread.paused = false;
        }
        this.owner.owner.goBack();
    }
}
