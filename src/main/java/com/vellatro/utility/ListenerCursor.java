package com.vellatro.utility;

/**
 * A registered ItemListener with its cursor into ThumbnailManager's image list.
 */
final class ListenerCursor
{
	ItemListener listener;
	/**
	 * Starts at 0, the head of the list.
	 */
	int cursor;

	ListenerCursor(ThumbnailManager owner)
	{
	}
}
