/*
 * Adds name search matches to the browser's result list. Folders are inserted at listIndex, which
 * grows by one each time, so they stay grouped at the top in arrival order. Files are appended at
 * the end with an icon chosen from their MIME type. A null result marks the end: dragging and
 * touch scrolling are turned back on and the path bar shows 100.
 */
package com.vellatro.a.shortcut;

import android.graphics.Bitmap;
import android.text.format.DateFormat;

import com.vellatro.a.search.SearchListener;
import com.vellatro.a.search.SearchResult;
import com.vellatro.utility.MimeUtils;

import java.io.File;

final class SearchResultListener implements SearchListener
{
	final SearchClickListener owner;

	SearchResultListener(SearchClickListener owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onFound(SearchResult result)
	{
		if(result == null)
		{
			this.owner.owner.searchResultList.setDragEnabled(true);
			this.owner.owner.searchResultList.setTouchScrollEnabled(true);
			this.owner.owner.pathBar.setProgress(100);
			return;
		}

		this.owner.owner.searchResultList.setDragEnabled(false);

		// Touch scrolling stays off while the results still fit in fewer rows than the file list
		// can show.
		if(this.owner.owner.searchResultList.getItemCount() < this.owner.owner.fileList.getVisibleRowCount())
		{
			this.owner.owner.searchResultList.setTouchScrollEnabled(false);
		}
		else
		{
			this.owner.owner.searchResultList.setTouchScrollEnabled(true);
		}

		String tmpStr = DateFormat.format("yyyy-MM-dd kk:mm:ss", result.lastModified).toString();

		if(result.isDirectory)
		{
			Bitmap bitmap = this.owner.owner.iconFolder;
			this.owner.owner.searchResultList.insertItem(this.owner.owner.listIndex, bitmap, result.name, result.path, tmpStr);
			++this.owner.owner.listIndex;
			this.owner.owner.searchResultList.postInvalidate();
		}
		else
		{
			// result.path is the parent folder here, so the full path is rebuilt to look up the
			// MIME type.
			String tmpPath = result.path + "/" + result.name;
			Bitmap bitmap = this.owner.owner.iconFile;
			File file = null;
		
			file = new File(tmpPath);

			if(file.exists())
			{
				// Video, audio and image types get their own icons; an unknown or missing type
				// keeps the plain file icon.
				String mime = MimeUtils.getMimeType(file);
				if(mime != null)
				{
					if(mime.startsWith("video/"))
					{
						bitmap = this.owner.owner.iconVideo;
					}
					else if(mime.startsWith("audio/"))
					{
						bitmap = this.owner.owner.iconAudio;
					}
					else if(mime.startsWith("image/"))
					{
						bitmap = this.owner.owner.iconImage;
					}
				}
			}

			String tmpSizeStr = "";
			// Size text comes from the page's formatSize; folders get none because they take the
			// insertItem branch.
			tmpSizeStr = this.owner.owner.formatSize(result.size);

			this.owner.owner.searchResultList.addItem(bitmap, result.name, result.path, tmpStr, tmpSizeStr);
			this.owner.owner.searchResultList.postInvalidate();
		}
	}
}
