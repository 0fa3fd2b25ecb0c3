package com.vellatro.utility;

/**
 * Receives the image list's changes from ThumbnailManager; a null found item ends the thumbnails.
 */
public interface ItemListener
{
	/**
	 * Implementations must accept a null item.
	 */
	public void onItemFound(MediaItem item);

	public void onItemRemoved(MediaItem item);

	public void onItemChanged(MediaItem item);
}
