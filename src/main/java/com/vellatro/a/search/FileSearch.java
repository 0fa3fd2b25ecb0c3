/*
 * Keeps one shared object that walks the file system in small steps posted on a Handler, so that
 * each step handles one entry and then reposts itself after a short delay. Directory listing
 * requests wait in requests and are processed by SearchQueueRunnable, one child per step. A
 * recursive, case-insensitive name search keeps a breadth-first work list in pendingPaths and is
 * advanced by NameSearchRunnable, one path per step. Both runnables read and change this object's
 * package fields directly, and both handlers are bound to the Looper of the thread that first
 * calls getInstance.
 */
package com.vellatro.a.search;

import android.os.Handler;

import java.io.File;
import java.util.ArrayList;

public final class FileSearch
{
	/**
	 * Created lazily by getInstance and cleared by release, so the next getInstance builds fresh
	 * handlers and runnables.
	 */
	private static FileSearch instance = null;
	/**
	 * When true, a SearchQueueRunnable step returns without reposting itself.
	 */
	boolean stopped;
	boolean paused;
	/**
	 * FIFO of SearchRequest; the head is the request currently being listed, and addRequest keeps
	 * at most one entry per listener.
	 */
	ArrayList requests;
	Handler requestHandler;
	Runnable requestStep;
	Handler nameHandler;
	Runnable nameStep;
	boolean nameSearchStopped;
	String keyword;
	/**
	 * Work list of absolute paths: index 0 is visited next and children are appended at the end,
	 * which gives breadth-first order.
	 */
	ArrayList pendingPaths;
	SearchListener nameListener;
	boolean atRoot;
	private final String primaryStoragePath  = "/storage/sdcard0";
	private final String mntPrefix = "/mnt/";
	private final String sdcardPrefix = "/sdcard";
	private final String sdcard1Prefix = "/sdcard1";
	private final String extCardPrefix = "/ext_card";
	private final String extSdCardPrefix = "/extSdCard";
	boolean primaryStorageExists;

	/**
	 * Delay in milliseconds before the first step posted from this class.
	 */
	private final int stepDelayMs = 40;

	public static FileSearch getInstance()
	{
		if(instance == null)
		{
			instance = new FileSearch();			
		}
		return instance;
	}

	private FileSearch()
	{
		requestHandler = new Handler();
		requestStep = new SearchQueueRunnable(this);
		nameHandler = new Handler();
		nameStep = new NameSearchRunnable(this);

		// Checked only once, at construction; NameSearchRunnable uses the result to skip mirror
		// mount points when searching from "/".
		File primaryStorage = new File(primaryStoragePath);
		if (primaryStorage.exists())
		{
			primaryStorageExists = true;
		}
	}

	/**
	 * Removes only the first request of this listener, and marks it cancelled so that any holder
	 * of the object sees it as dead.
	 */
	public final void cancelRequest(ResultListener pageListener)
	{
		if(pageListener == null)
		{
			return;
		}

		if(requests != null && requests.size() > 0)
		{
			for(int i = 0; i < requests.size(); i++)
			{
				SearchRequest request = (SearchRequest)requests.get(i);
				if(request.listener == pageListener)
				{
					request.cancelled = true;
					requests.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Keeps one request per listener. A request with the same type and path is ignored; any other
	 * request of the same listener is removed (i-- makes up for the shift after remove), and the
	 * new one is appended. For example, with /a queued for L, addRequest("/b", L) drops /a and
	 * queues /b. Processing starts only when resume() is called.
	 */
	public final void addRequest(String path, SearchType type, ResultListener pageListener)
	{
		if(path == null || path.trim().length() <= 0 || pageListener == null)
		{
			return;
		}
		
		if(requests == null)
		{
			requests = new ArrayList();
		}
		else if(requests.size() > 0)
		{
			for(int i = 0; i < requests.size(); i++)
			{
				SearchRequest request = (SearchRequest)requests.get(i);

				if(request.listener == pageListener)
				{
					if(request.type == type && request.path.compareTo(path) == 0)
					{
						return;
					}
					requests.remove(i);
					i--;
				}
			}
		}
		
		SearchRequest request = new SearchRequest(this, (byte)0);
		request.path = path;
		request.type = type;

		// The enum has exactly these three values, so only a null type fails this test; it falls
		// back to EAllType.
		if(request.type != SearchType.EAllType && request.type != SearchType.EFileOnly && request.type != SearchType.EFolderOnly)
		{
			request.type = SearchType.EAllType;
		}
		request.listener = pageListener;
		requests.add(request);
	}

	/**
	 * Clears paused and schedules one queue step; each step reposts itself while work remains.
	 */
	public final void resume()
	{
		if(requestHandler != null)
		{
			paused = false;
			requestHandler.postDelayed(requestStep, stepDelayMs);
		}
	}

	public final void pause()
	{
		if(requestHandler != null)
		{
			// Removing the posted step and setting paused means a step that runs anyway returns
			// without reposting.
			paused = true;
			requestHandler.removeCallbacks(requestStep);
		}
	}

	public final boolean startNameSearch(String targetPath, String keywordValue, SearchListener listener)
	{
		// Invalid arguments return false before any state is touched, so a search that is already
		// running keeps going.
		if(targetPath == null || targetPath.length() <= 0 || keywordValue == null || keywordValue.length() <= 0 || listener == null)
		{
			return false;
		}

		// Drops a step that is already posted before the shared state is swapped out.
		nameSearchStopped = true;
		nameHandler.removeCallbacks(nameStep);
		if(pendingPaths == null)
		{
			pendingPaths = new ArrayList();
		}
		else
		{
			pendingPaths.clear();
		}
		pendingPaths.add(targetPath);
		if (targetPath.compareTo("/") == 0)
		{
			atRoot = true;
		}
		else
		{
			atRoot = false;
		}
		keyword = keywordValue;
		// Lowercased once here; NameSearchRunnable lowercases each file name, which makes the
		// match case-insensitive.
		keyword = keyword.toLowerCase();
		nameListener = listener;

		nameSearchStopped = false;
		nameHandler.postDelayed(nameStep, stepDelayMs);
		return true;
	}

	public final void stopNameSearch()
	{
		// The flag also ends a step that is inside its loop over children, not only future posts.
		nameSearchStopped = true;
		nameHandler.removeCallbacks(nameStep);
	}

	public final void release()
	{
		if(requestHandler != null)
		{
			requestHandler.removeCallbacks(requestStep);
		}
		if(nameHandler != null)
		{
			nameHandler.removeCallbacks(nameStep);
		}
		// The runnables still hold this object, but no steps stay posted after this point.
		instance = null;
	}
}
