/*
 * Keeps decoded bitmaps keyed by resource id, plus one separately replaceable current bitmap, in a
 * process-wide singleton. setContext must run first: until it supplies Resources, getBitmap
 * returns null, loadFromFile returns false and loadFromResource does nothing. getBitmap searches
 * the entry list and decodes and stores the bitmap on a miss. clearCache and removeFromCache
 * recycle cached bitmaps. The three current-bitmap setters recycle the bitmap they replace, while
 * release recycles only the current one.
 */
package com.vellatro.utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

public final class BitmapCache
{
	private static BitmapCache instance = null;
	
	private Context context;
	private Resources resources = null;
	private Bitmap currentBitmap;
	/**
	 * Holds BitmapEntry objects, searched linearly by resId; created on the first miss and reset
	 * to null by clearCache.
	 */
	private ArrayList entries = null;
	
	private BitmapCache()
	{}
	
	public static BitmapCache getInstance()
	{
		if (instance == null)
		{
			instance = new BitmapCache();
		}
		return instance;
	}
	
	// public ----------------------------------------------------------
	
	public final Bitmap getBitmap(int resId)
	{
		Bitmap bitmap = null;
	    if (resources != null)
	    {
	        if (entries != null && entries.size() > 0)
	        {
        		for (int i = 0; i < entries.size(); i++)
        		{
        			BitmapEntry bitmapEntry = (BitmapEntry) entries.get(i);
        			if (bitmapEntry.resId == resId)
        			{
        			    bitmap = bitmapEntry.bitmap;
        			    break;
        			    
        			}
        		}
	        }
    	    // An entry whose stored bitmap is null counts as a miss, so the decode is attempted
    	    // again.
    	    if (bitmap == null)
    	    {
    	    	bitmap = BitmapFactory.decodeResource(resources, resId);
            	if (entries == null)
            		entries = new ArrayList();
            	// An entry left with a null bitmap by an earlier failed decode is refilled rather
            	// than duplicated: if resource 7 fails to decode once, it gets one entry, and the
            	// next call updates that same entry.
            	boolean flag = false;
            	for (int i = 0; i < entries.size(); i++)
            	{
            		BitmapEntry bitmapEntry = (BitmapEntry) entries.get(i);
            		if (bitmapEntry.resId == resId)
            		{
            			bitmapEntry.bitmap = bitmap;
            			flag = true;
            			break;
            		}
            	}
            	if (!flag)
            	{
            		BitmapEntry bitmapEntry = new BitmapEntry(this);
            		bitmapEntry.bitmap = bitmap;
            		bitmapEntry.resId = resId;
            		entries.add(bitmapEntry);
            	}
    	    }
	    }
	    return bitmap;
	}

	public final void setContext(Context context)
	{
		this.context = context;
		if (this.context != null)
			resources = this.context.getResources();
	}

	public final void setCurrentBitmap(Bitmap bitmap)
	{
		// The slot points at the new bitmap before the old one is recycled, so any earlier
		// reference to the old bitmap must not be drawn afterwards.
		if (currentBitmap != null)
		{
			Bitmap bm = currentBitmap;
			currentBitmap = bitmap;
			bm.recycle();
		}
		else
		{
			currentBitmap = bitmap;
		}
	}
	
	public final boolean loadFromFile(String fileName)
	{
		// decodeFile does not need Resources, but without a context this still returns false.
		if (resources != null)
		{
			Bitmap bitmap = BitmapFactory.decodeFile(fileName);
			// When decoding fails, the current bitmap is kept and false is returned.
			if (bitmap != null)
			{
				if (currentBitmap != null)
				{
					Bitmap bm = currentBitmap;
					currentBitmap = bitmap;
					bm.recycle();
				}
				else
				{
					currentBitmap = bitmap;
				}
				return true;
			}
		}
		return false;
	}

	public final Bitmap getCurrentBitmap()
	{
		return currentBitmap;
	}

	public final void loadFromResource(int resId)
	{
		if (resources != null)
		{
			Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
			if (bitmap != null)
			{
				if (currentBitmap != null)
				{
					Bitmap bm = currentBitmap;
					currentBitmap = bitmap;
					bm.recycle();
				}
				else
				{
					currentBitmap = bitmap;
				}
			}
		}
	}

	/**
	 * Recycles every cached bitmap, so references handed out by getBitmap become unusable; a null
	 * cached bitmap is skipped.
	 */
	public final void clearCache()
	{
		if (entries != null && entries.size() > 0)
		{
			// Entries are taken from the head until none remain, then the list is dropped so that
			// the next miss creates a new one.
			while (entries.size() > 0)
			{
				BitmapEntry bitmapEntry = (BitmapEntry) entries.get(0);
				if (bitmapEntry.bitmap != null)
					bitmapEntry.bitmap.recycle();
				bitmapEntry.bitmap = null;
				entries.remove(0);
			}
			entries = null;
		}
	}

	public final void removeFromCache(int resId)
	{
		if (entries != null && entries.size() > 0)
		{
			// Only the first entry with this resId is removed.
			for (int i = 0; i < entries.size(); i++)
			{
				BitmapEntry bitmapEntry = (BitmapEntry) entries.get(i);
			    if (bitmapEntry.resId == resId)
			    {
			    	if (bitmapEntry.bitmap != null)
			    		bitmapEntry.bitmap.recycle();
			    	bitmapEntry.bitmap = null;
			    	entries.remove(i);
			    	break;
			    }
			}
		}
	}
	
	public final void release()
	{
		// Cached entries are not touched here; they stay until clearCache or removeFromCache.
		if (currentBitmap != null)
		{
			currentBitmap.recycle();
			currentBitmap = null;
		}
		System.gc();
	}
}
