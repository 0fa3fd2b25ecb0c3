/*
 * Finishes the share activity when the shortcut flow reports cancellation, so cancelling ends it
 * just as completion does.
 */
package com.vellatro.androidmanager.ui;

import com.vellatro.a.shortcut.CancelCallback;

final class ExitActivityListener implements CancelCallback
{
	final AndroidManagerShareActivity activity;
	
	ExitActivityListener(AndroidManagerShareActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onCancelled()
	{
		activity.finish();
	}
}
