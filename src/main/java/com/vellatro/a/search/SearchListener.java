/*
 * Receives name search matches; null means the search has finished.
 */
package com.vellatro.a.search;

public interface SearchListener
{
	void onFound(SearchResult result);
}
