/*
 * Handles backing out of the merge question the same way as its cancel button: it clears
 * overwriteAllFolders and releases the file task's pending question.
 */
package com.vellatro.a.shortcut;

import android.content.DialogInterface;

final class MergeCancelListener2 implements DialogInterface.OnCancelListener {

	final OperationMessageHandler owner;

	MergeCancelListener2(OperationMessageHandler ctx) {
		owner = ctx;
	}

	@Override
	public final void onCancel(DialogInterface arg0) {
		if (owner.owner.fileTask != null) {
			owner.owner.overwriteAllFolders = false;
			owner.owner.fileTask.awaitingAnswer = false;
		}
	}
}
