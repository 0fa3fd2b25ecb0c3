/*
 * Handles the merge button. It only clears paused on the worker so it continues; no other state
 * changes and the view stays where it is.
 */
package com.vellatro.a.shortcut;

import android.content.DialogInterface;

final class MergeConfirmListener implements DialogInterface.OnClickListener {
	final ZipMessageHandler owner;

	MergeConfirmListener(ZipMessageHandler zipMessageHandler) {
		this.owner = zipMessageHandler;
    }

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        if (this.owner.owner.workerThread != null)
            this.owner.owner.workerThread.paused = false;
    }
}
