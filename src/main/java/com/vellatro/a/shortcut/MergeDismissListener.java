/*
 * Runs when the merge prompt is cancelled and acts like the cancel button. It unpauses any waiting
 * worker, then calls goBack.
 */
package com.vellatro.a.shortcut;

import android.content.DialogInterface;

final class MergeDismissListener implements DialogInterface.OnCancelListener {
	final ZipMessageHandler owner;

	MergeDismissListener(ZipMessageHandler zipMessageHandler) {
		this.owner = zipMessageHandler;
    }

	@Override
	public final void onCancel(DialogInterface dialog) {
        if (this.owner.owner.workerThread != null)
            this.owner.owner.workerThread.paused = false;
        this.owner.owner.goBack();
    }
}
