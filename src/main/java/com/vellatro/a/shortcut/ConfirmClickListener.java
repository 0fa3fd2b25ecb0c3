/*
 * Dialog button handler that abandons a running zip or unzip task on ZipManagerView: while a
 * worker thread is set, it clears the task flags and tells the worker not to post its finish
 * message. It then closes the progress dialog, hides the open panels and reports completion.
 */
package com.vellatro.a.shortcut;

import android.content.DialogInterface;
import android.view.View;

final class ConfirmClickListener implements DialogInterface.OnClickListener {

	final ZipManagerView owner;
	
	ConfirmClickListener(ZipManagerView ctx){
		owner = ctx;
	}
	
	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		if(owner.workerThread != null){
			owner.zipFlag = false;
			ZipManagerView.clearZipMode(owner);
			ZipManagerView.clearUnzipFlag(owner);
			owner.unzipAllFlag = false;
			// WorkerThread.run checks this before sending message 2006, so no finish notice is
			// posted for a task the user abandoned.
			owner.workerThread.suppressMessage = true;
			owner.progressDialog.dismiss();

			if (owner.savePathDialog != null
					&& owner.savePathDialog.getVisibility() == View.VISIBLE) {
				owner.savePathDialog.setVisible(false);
			}

			if (owner.contentView != null
					&& owner.contentView.getVisibility() == View.VISIBLE) {
				owner.contentView.setVisibility(View.INVISIBLE);
			}

			if (owner.overlayView != null
					&& owner.overlayView.getVisibility() == View.VISIBLE) {
				owner.overlayView.setVisibility(View.INVISIBLE);
			}

			if (owner.viewStack != null && owner.viewStack.size() > 0) {
				owner.viewStack.clear();
			}

			if (owner.finishListener != null) {
				owner.finishListener.onComplete();
			}
		}
	}

}
