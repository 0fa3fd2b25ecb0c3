/*
 * Holds one scanned media file: its name, folder, size, modification time, thumbnail, list index
 * and owning manager.
 */
package com.vellatro.utility;

import android.graphics.Bitmap;

public final class MediaItem
{
	public String fileName;

	public String folder;

	public long lastModified;

	public long size;

	public Bitmap thumbnail;

	public int index;

	final ThumbnailManager owner;

	public MediaItem(ThumbnailManager owner)
	{
		super();
		this.owner = owner;
	}
}
