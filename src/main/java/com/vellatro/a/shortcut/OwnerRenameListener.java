/*
 * Passes a selected key and value to the page's onKeyValue, ignoring calls where either is null.
 */
package com.vellatro.a.shortcut;

final class OwnerRenameListener implements PathSelectedListener
{
	final FileBrowserPage owner;

	OwnerRenameListener(FileBrowserPage owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onPathSelected(String key, String value)
	{
		if(value != null && key != null)
		{
			this.owner.onKeyValue(key, value);
		}
	}
}
