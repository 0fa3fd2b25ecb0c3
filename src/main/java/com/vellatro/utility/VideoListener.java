/*
 * Callback told of each new video item the manager records.
 */
package com.vellatro.utility;

public interface VideoListener
{
	public void onItemAdded(MediaItem item);
}
