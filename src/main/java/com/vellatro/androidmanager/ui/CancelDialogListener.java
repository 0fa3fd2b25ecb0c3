package com.vellatro.androidmanager.ui;

import android.content.DialogInterface;

/**
 * CancelDialogListener is a dialog button listener that notifies the
 * auxiliary listener of the controller.
 **/
final class CancelDialogListener implements DialogInterface.OnClickListener {

	final MainViewController host;

	CancelDialogListener(final MainViewController parent) {
		host = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The dialog button does nothing when no auxiliary listener is set.
		if (host.auxListener != null)
			host.auxListener.onComplete();
	}
}
