/*
 * Finishes the share activity when the shortcut flow reports completion, using the activity passed
 * in at construction.
 */
package com.vellatro.androidmanager.ui;

import com.vellatro.a.shortcut.CompletionCallback;

final class CloseActivityListener implements CompletionCallback
{
	final AndroidManagerShareActivity activity;
	
	CloseActivityListener(AndroidManagerShareActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onComplete()
	{
		activity.finish();
	}
}
