/*
 * One step of the breadth-first name search: it takes the head of the owner's pendingPaths,
 * reports it through nameListener when its lowercased name contains the keyword, queues its
 * children, removes it and reposts itself after 40 ms. When the list is empty, the listener
 * receives null as the end marker.
 */
package com.vellatro.a.search;

import java.io.File;
import java.io.IOException;

final class NameSearchRunnable implements Runnable
{
	final FileSearch owner;

	NameSearchRunnable(FileSearch owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		if(this.owner.nameSearchStopped)
		{
			return;
		}

		// An empty work list is the normal end of the search; onFound(null) tells the listener
		// that no more results will come.
		if(this.owner.pendingPaths == null || this.owner.keyword == null || this.owner.nameListener == null || this.owner.pendingPaths.size() <= 0)
		{
			owner.nameListener.onFound(null);
			return;
		}
		
		if(this.owner.nameSearchStopped)
		{
			return;
		}
		
		String path = (String)this.owner.pendingPaths.get(0);
		File tmpItem = new File(path);
		if(tmpItem.exists())
		{			
			String fileName = tmpItem.getName();

			String tmp = tmpItem.getAbsolutePath();
			if(fileName != null && fileName.length() > 0)
			{
				// When searching from the root, skip mount points that mirror the primary storage.
				if(this.owner.atRoot == true && this.owner.primaryStorageExists)
				{
					// A matching path is removed without queuing its children, so its whole
					// subtree is skipped; startsWith("/sdcard") already covers "/sdcard1".
					if(tmp.startsWith("/mnt/") || tmp.startsWith("/sdcard")
						|| tmp.startsWith("/sdcard1") || tmp.startsWith("/ext_card")
						|| tmp.startsWith("/extSdCard"))
					{
						this.owner.pendingPaths.remove(0);
						this.owner.nameHandler.postDelayed(this.owner.nameStep, 40L);
						return;
					}
				}
			}
			if(fileName.toLowerCase().contains(this.owner.keyword))
			{
				SearchResult sResult = new SearchResult(owner);
				sResult.name = tmpItem.getName();
				sResult.path = tmpItem.getParent();
				sResult.size = tmpItem.length();
				sResult.lastModified = tmpItem.lastModified();
				if(tmpItem.isDirectory())
				{
					sResult.isDirectory = true;
				}
				this.owner.nameListener.onFound(sResult);	
			}
			// isLoop stops a directory that resolves to one of its own ancestors from being queued
			// again, which would keep growing the list.
			if(tmpItem.isDirectory() && !isLoop(tmpItem))
			{
				File[] children = tmpItem.listFiles();
				if(children != null && children.length > 0)
				{
					for(int i = 0; i < children.length; i++)
					{
						// This return leaves the head in the list and posts nothing;
						// startNameSearch clears the list before the next search.
						if(this.owner.nameSearchStopped)
						{
							return;
						}
						this.owner.pendingPaths.add(children[i].getAbsolutePath());
					}
				}
			}
		}
		// The head is removed only after its children are appended, so index 0 points at the
		// current path for the whole step.
		this.owner.pendingPaths.remove(0);
		this.owner.nameHandler.postDelayed(this.owner.nameStep, 40L);
	}

	// True when the directory resolves to one of the directories above it on its own path.
	private static boolean isLoop(File dir)
	{
		try
		{
			// Example: /a/b/link resolving to /a has canonical path /a, which matches parent /a,
			// so the result is true. An IOException counts as no loop.
			String canon = dir.getCanonicalPath();
			for(File p = dir.getAbsoluteFile().getParentFile(); p != null; p = p.getParentFile())
			{
				if(canon.equals(p.getCanonicalPath()))
				{
					return true;
				}
			}
		}
		catch(IOException e)
		{
			return false;
		}
		return false;
	}

}
