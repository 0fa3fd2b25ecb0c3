/*
 * Handles backing out of the overwrite question the same way as Ignore: it clears overwriteAll and
 * releases the file task's pending question.
 */
package com.vellatro.a.shortcut;

import android.content.DialogInterface;

final class CoverCancelListener implements DialogInterface.OnCancelListener {

	final OperationMessageHandler owner;

	CoverCancelListener(OperationMessageHandler ctx) {
		owner = ctx;
	}

	@Override
	public final void onCancel(DialogInterface arg0) {
		if (owner.owner.fileTask != null) {
			owner.owner.overwriteAll = false;
			owner.owner.fileTask.awaitingAnswer = false;
		}
	}

}
