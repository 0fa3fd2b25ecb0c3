/*
 * Merge button of the folder question: sets overwriteAllFolders to true and clears
 * fileTask.awaitingAnswer, and does nothing without a task.
 */
package com.vellatro.a.shortcut;

import android.content.DialogInterface;

final class MergeConfirmListener2 implements DialogInterface.OnClickListener {

	final OperationMessageHandler owner;

	MergeConfirmListener2(OperationMessageHandler ctx) {
		owner = ctx;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		if (owner.owner.fileTask != null) {
			owner.owner.overwriteAllFolders = true;
			owner.owner.fileTask.awaitingAnswer = false;
		}
	}
}
