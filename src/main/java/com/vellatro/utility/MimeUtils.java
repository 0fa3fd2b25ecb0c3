package com.vellatro.utility;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;

/**
 * The MIME type of a file from its name; never null.
 */
public final class MimeUtils
{
	private MimeUtils()
	{
	}

	/**
	 * "video/*", "audio/*" or "image/*" for the extensions ThumbnailManager scans for, else the
	 * platform's type for the extension, else the wildcard type.
	 */
	public static String getMimeType(File file)
	{
		// Lower-cased, so only lower-case entries in the extension lists can match.
		String name = file.getName().toLowerCase();
		ThumbnailManager manager = ThumbnailManager.getInstance();
		// The checks run in this order, so a suffix found in two lists gets the earlier type.
		if (endsWithAny(name, manager.videoExtensions))
		{
			return "video/*";
		}
		if (endsWithAny(name, manager.audioExtensions))
		{
			return "audio/*";
		}
		if (endsWithAny(name, manager.imageExtensions))
		{
			return "image/*";
		}
		// With no dot, lastIndexOf gives -1 and the whole name is looked up as the extension.
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
		return (type != null) ? type : "*/*";
	}

	private static boolean endsWithAny(String name, ArrayList extensions)
	{
		for (int i = 0; i < extensions.size(); i++)
		{
			if (name.endsWith((String) extensions.get(i)))
			{
				return true;
			}
		}
		return false;
	}
}
