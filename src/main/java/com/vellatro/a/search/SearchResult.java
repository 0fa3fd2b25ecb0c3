/*
 * Plain record for one reported entry; name is the entry, and path usually holds its parent
 * folder.
 */
package com.vellatro.a.search;

public final class SearchResult
{
	public String name;
	public String path;
	public long size;
	public long lastModified;
	public boolean isDirectory;
	final FileSearch owner;

	public SearchResult(FileSearch owner)
	{
		this.owner = owner;
	}
}
