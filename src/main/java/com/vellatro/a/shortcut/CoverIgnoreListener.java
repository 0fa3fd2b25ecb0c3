/*
 * Handles the ignore button of the overwrite prompt. If a worker exists, it sets runInBackground
 * to false and clears paused; goBack is then called whether or not a worker exists.
 */
package com.vellatro.a.shortcut;

import android.content.DialogInterface;

final class CoverIgnoreListener implements DialogInterface.OnClickListener {
	final ZipMessageHandler owner;

	CoverIgnoreListener(ZipMessageHandler zipMessageHandler) {
		this.owner = zipMessageHandler;
    }

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        if (this.owner.owner.workerThread != null)
        {
            this.owner.owner.runInBackground = false;
            this.owner.owner.workerThread.paused = false;
        }
        this.owner.owner.goBack();
    }
}
