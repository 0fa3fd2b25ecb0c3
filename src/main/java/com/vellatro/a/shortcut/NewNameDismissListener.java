/*
 * Runs when the name prompt is cancelled. It only calls goBack and leaves zipFlag, the mode flags
 * and the password as they were.
 */
package com.vellatro.a.shortcut;

import android.content.DialogInterface;

final class NewNameDismissListener implements DialogInterface.OnCancelListener {
	final ZipManagerView owner;

	NewNameDismissListener(ZipManagerView zipManagerView) {
		this.owner = zipManagerView;
    }

	@Override
	public final void onCancel(DialogInterface dialog) {
        this.owner.goBack();
    }
}
