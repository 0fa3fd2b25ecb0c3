/*
 * Handles the share activity's two-item choice menu: index 0 opens the main manager activity with
 * extra "Launch_mode" set to 1001 and FLAG_ACTIVITY_CLEAR_TOP, slides it in and finishes this
 * activity; index 1 only finishes it.
 */
package com.vellatro.androidmanager.ui;

import android.content.Intent;

import com.vellatro.uicontrol.PopUpMenuItem;
import com.vellatro.uicontrol.PopUpMenuListener;

final class LaunchChoiceListener implements PopUpMenuListener
{
	final AndroidManagerShareActivity activity;
	
	LaunchChoiceListener(AndroidManagerShareActivity activity)
	{
		this.activity = activity;
	}
	
	@Override public final void onItemSelected(PopUpMenuItem item, int index)
	{
		// Any other index is ignored and leaves the share activity open.
		if (index == 0)
		{
			Intent intent = new Intent(activity, AndroidManagerActivity.class);
			intent.putExtra("Launch_mode", 1001);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			activity.finish();
		}
		else if (index == 1)
		{
			activity.finish();
		}
	}
}
