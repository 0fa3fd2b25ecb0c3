/*
 * State of one listing request: target path, filter, listener, cancel flag and progress through
 * the cached children array.
 */
package com.vellatro.a.search;

import java.io.File;

final class SearchRequest
{
	ResultListener listener;
	SearchType type;
	String path;
	boolean cancelled;
	File dirFile;
	File[] children;
	int index;
	final FileSearch owner;

	private SearchRequest(FileSearch owner)
	{
		this.owner = owner;
	}

	SearchRequest(FileSearch owner, byte tag)
	{
		this(owner);
	}
}
