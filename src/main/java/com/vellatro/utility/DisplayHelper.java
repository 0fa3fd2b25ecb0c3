package com.vellatro.utility;

import java.util.ArrayList;

/**
 * Process-wide hub that tells every registered page of a file added, removed or renamed elsewhere.
 */
public final class DisplayHelper
{
	private static DisplayHelper instance;

	private final ArrayList<StringPairListener> listeners = new ArrayList<StringPairListener>();

	private DisplayHelper()
	{
	}

	public static DisplayHelper getInstance()
	{
		if (instance == null)
		{
			instance = new DisplayHelper();
		}
		return instance;
	}

	/**
	 * Registers a page; a page already registered is not added again.
	 */
	public final void setStringPairListener(StringPairListener listener)
	{
		// Duplicates are found by equals, and a null listener is dropped.
		if (listener != null && !listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	/**
	 * Unregisters a page that is released.
	 */
	public final void removeStringPairListener(StringPairListener listener)
	{
		// Removing a page that was never registered does nothing.
		listeners.remove(listener);
	}

	/**
	 * Tells every page that the file name in parent was added and/or removed.
	 */
	public final void notifyChange(String name, String parent, boolean added, boolean removed)
	{
		// A copy is walked, so a page can register or unregister from inside its callback without
		// a ConcurrentModificationException.
		for (StringPairListener listener : new ArrayList<StringPairListener>(listeners))
		{
			if (added)
			{
				// With both flags set, each page hears the add before the remove.
				listener.onPair(name, parent);
			}
			if (removed)
			{
				listener.onKeyValue(name, parent);
			}
		}
	}

	/**
	 * Tells every page but the source, which renamed the file itself, of the new name.
	 */
	public final void onFileRenamed(StringPairListener source, String oldName, String newName, String parent)
	{
		for (StringPairListener listener : new ArrayList<StringPairListener>(listeners))
		{
			// Compared by identity; a null source lets every page hear the rename.
			if (listener != source)
			{
				listener.onTriple(oldName, newName, parent);
			}
		}
	}
}
