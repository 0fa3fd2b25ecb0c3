/*
 * Turns a chosen path into the share activity's result, then hides its file chooser and finishes
 * it whatever the outcome.
 */
package com.vellatro.androidmanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.vellatro.filebrowser.PathCallback;

final class ShareResultCallback implements PathCallback
{
	final AndroidManagerShareActivity activity;
	
	ShareResultCallback(AndroidManagerShareActivity activity)
	{
		this.activity = activity;
		
	}
	@Override 
	public final void onPathChanged(String name, String path)
	{
		Intent intent = new Intent();
		if (path != null && path.trim().length() > 0
				&& name != null && name.trim().length() > 0)
		{
			intent.setData(Uri.parse("file://" + path + "/" + name));
			activity.setResult(Activity.RESULT_OK, intent);
		}
		else if (path != null && path.trim().length() > 0
				&& (name == null || (name != null && name.trim().length() <= 0)))
		{
			intent.setData(Uri.parse("file://" + path));
			activity.setResult(Activity.RESULT_OK, intent);
		}
		else
		{
			// A null or blank path cancels, still passing the empty Intent.
			activity.setResult(Activity.RESULT_CANCELED, intent);
		}
		
		activity.fileChooser.setVisible(false);
		activity.finish();
	}
}
