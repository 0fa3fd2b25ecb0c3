/*
 * Finishes the share activity when any button of the dialog it listens to is clicked, whichever
 * button was pressed.
 */
package com.vellatro.androidmanager.ui;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener
{
	final AndroidManagerShareActivity activity;
	
	DialogDismissListener(AndroidManagerShareActivity activity)
	{
		this.activity = activity;
	}
	
	@Override public final void onClick(DialogInterface dialog, int which)
	{
		activity.finish();
	}
}
