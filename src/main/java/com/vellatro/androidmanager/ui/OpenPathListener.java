/*
 * Forwards a changed name and path to the share activity's data manager with flags true then
 * false, the reverse of OpenFolderPathListener.
 */
package com.vellatro.androidmanager.ui;

import com.vellatro.a.shortcut.PathChangeListener;

final class OpenPathListener implements PathChangeListener
{
	final AndroidManagerShareActivity activity;
	
	OpenPathListener(AndroidManagerShareActivity activity)
	{
		this.activity = activity;
	}
	
	@Override public final void onPathChanged(String name, String path)
	{
		activity.dataManager.notifyChange(name, path, true, false);
	}
}
