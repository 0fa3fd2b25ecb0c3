/*
 * Cover button of the overwrite question: sets overwriteAll to true and clears
 * fileTask.awaitingAnswer, and does nothing when no task exists.
 */
package com.vellatro.a.shortcut;

import android.content.DialogInterface;

final class CoverConfirmListener2 implements DialogInterface.OnClickListener {

	final OperationMessageHandler owner;
	
	CoverConfirmListener2(OperationMessageHandler ctx) {
		owner = ctx;
	}
	
	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		if (owner.owner.fileTask != null) {
			owner.owner.overwriteAll = true;
			owner.owner.fileTask.awaitingAnswer = false;
		}
	}

}
