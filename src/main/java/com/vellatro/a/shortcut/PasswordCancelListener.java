/*
 * Handles cancel on the password prompt. If a worker exists, it clears the stored password and
 * unpauses the worker; goBack is then called in every case.
 */
package com.vellatro.a.shortcut;

import android.content.DialogInterface;

final class PasswordCancelListener implements DialogInterface.OnClickListener {
	final ZipMessageHandler owner;

	PasswordCancelListener(ZipMessageHandler zipMessageHandler) {
		this.owner = zipMessageHandler;
    }

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
        if (this.owner.owner.workerThread != null)
        {
        	this.owner.owner.password = null;
            this.owner.owner.workerThread.paused = false;
        }
        this.owner.owner.goBack();
    }
}
