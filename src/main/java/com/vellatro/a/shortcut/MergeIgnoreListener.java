/*
 * Cancel button of the merge question: leaves overwriteAllFolders false and clears
 * fileTask.awaitingAnswer, with the same outcome as backing out.
 */
package com.vellatro.a.shortcut;

import android.content.DialogInterface;

final class MergeIgnoreListener implements DialogInterface.OnClickListener {

	final OperationMessageHandler owner;

	MergeIgnoreListener(OperationMessageHandler ctx) {
		owner = ctx;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		if (owner.owner.fileTask != null) {
			owner.owner.overwriteAllFolders = false;
			owner.owner.fileTask.awaitingAnswer = false;
		}
	}
}
