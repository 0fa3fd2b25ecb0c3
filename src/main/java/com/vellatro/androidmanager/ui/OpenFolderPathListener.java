/*
 * Forwards a selected name and path to the share activity's data manager, passing false then true
 * as the two flags, the reverse of OpenPathListener.
 */
package com.vellatro.androidmanager.ui;

import com.vellatro.a.shortcut.PathSelectedListener;

final class OpenFolderPathListener implements PathSelectedListener
{
	final AndroidManagerShareActivity activity;
	
	OpenFolderPathListener(AndroidManagerShareActivity activity)
	{
		this.activity = activity;
	}
	
	@Override public final void onPathSelected(String name, String path)
	{
		activity.dataManager.notifyChange(name, path, false, true);
	}
}
