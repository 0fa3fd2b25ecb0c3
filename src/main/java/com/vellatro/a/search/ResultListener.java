/*
 * Receives directory listing results; null marks the end of one request.
 */
package com.vellatro.a.search;

public interface ResultListener
{
	void onResult(SearchResult result);
}
