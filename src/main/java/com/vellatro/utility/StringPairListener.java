package com.vellatro.utility;

/**
 * A live page told by DisplayHelper of a file changed elsewhere.
 */
public interface StringPairListener
{
	/** A file name was added in the parent folder. */
	public void onPair(String name, String parent);

	/** A file in the parent folder was renamed from oldName to newName. */
	public void onTriple(String oldName, String newName, String parent);

	/** A file name was removed from the parent folder. */
	public void onKeyValue(String name, String parent);
}
