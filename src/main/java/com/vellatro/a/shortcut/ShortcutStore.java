/*
 * Keeps shortcut entries (type, name, path) both in memory and in a text file, one line per entry
 * with the fields joined by separator. getShortcuts reloads the list from the file. addShortcut
 * and removeShortcut change the list, recreate the file, write every entry back and notify the
 * registered FileOperationListeners. ensureDirectory chooses the storage folder again before every
 * read or write, using fallbackDir when external storage is missing or the folder can't be
 * created.
 */
package com.vellatro.a.shortcut;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

public final class ShortcutStore
{
	private static ShortcutStore instance = null;
	/**
	 * Null until getShortcuts or addShortcut loads or creates it; after each successful write the
	 * file holds the same entries.
	 */
	private ArrayList shortcuts;
	private String sdcardRoot;
	private ArrayList listeners;
	private String shortcutDir;
	private final String fileName = "AppShortcut";
	private final String folderName = "ExampleSoft";
	private final String fallbackDir = "/data/data/com.vellatro.androidmanager/app_data";
	/**
	 * Field separator inside each line; split reads it as a regular expression, and since it has
	 * no special characters it matches literally.
	 */
	private final String separator = ">T<";

	public static ShortcutStore getInstance()
	{
		if(instance == null)
		{
			instance = new ShortcutStore();
		}
		return instance;
	}

	private ShortcutStore()
	{		
	}

	/**
	 * Returns -1 when shortcuts has not been loaded yet. addShortcut loads the list before
	 * calling this.
	 */
	private int findIndex(FileType node, String name, String path)
	{
		// Example: with entries [A, B], a match on B returns 1, and no match returns -1. The type
		// is compared by identity, while name and path must match exactly.
		int i = -1;
		if(shortcuts != null)
		{
			for(int j = 0; j < shortcuts.size(); j++)
			{
				PathInfo item = (PathInfo)shortcuts.get(j);
				if(item.node == node && item.name.compareTo(name) == 0 && item.path.compareTo(path) == 0)
				{
					i = j;
					break;
				}
			}
		}
		return i;
	}

	private void ensureDirectory()
	{
		// Leaves its result in shortcutDir; an existing folder on external storage is used as it
		// is.
		File sdcardDir = Environment.getExternalStorageDirectory();
		if(sdcardDir.exists())
		{
			sdcardRoot = sdcardDir.getAbsolutePath();
			shortcutDir = sdcardRoot + "/" + folderName;
			File tmpDir = new File(shortcutDir);
			if(!tmpDir.exists())
			{
				// When the external folder can't be created, the fallback directory is used
				// instead, created with mkdir.
				if(!tmpDir.mkdirs())
				{
					shortcutDir = fallbackDir;
					tmpDir = new File(shortcutDir);
					tmpDir.mkdir();
				}
			} 
		}
		else
		{
			shortcutDir = fallbackDir;
			File tmpDir = new File(shortcutDir);
			tmpDir.mkdirs();
		} 
	}

	/**
	 * Duplicates are allowed, so a listener added twice is notified twice.
	 */
	public final void addListener(FileOperationListener listener)
	{
		if(listeners == null)
		{
			listeners = new ArrayList();
		}
		listeners.add(listener);
	}

	/**
	 * Unregisters a listener that is released.
	 */
	public final void removeListener(FileOperationListener listener)
	{
		if(listeners != null)
		{
			listeners.remove(listener);
		}
	}

	/**
	 * Rewrites the whole file from the in-memory list. If getShortcuts() never ran, the list is
	 * loaded from disk first.
	 */
	public final boolean addShortcut(FileType node, String name, String path)
	{
		if(shortcuts == null)
		{
			getShortcuts();
		}
		// An entry with the same type, name and path already exists: nothing is written and false
		// is returned.
		int index = findIndex(node, name, path);
		if(index >= 0)
		{
			return false;
		}
		
		
		
		ensureDirectory();
		String tmpStr = shortcutDir + "/" + fileName;
		File tmpDir = new File(tmpStr);
		if(!tmpDir.exists())
		{
			tmpDir.mkdirs();
		}

		// The data file sits inside a folder of the same name, at
		// shortcutDir/AppShortcut/AppShortcut.
		tmpStr = shortcutDir + "/" + fileName + "/" + fileName;
		File bookmarkFile = new File(tmpStr);
		FileWriter bookmarkWriter = null;
		BufferedWriter bufferedWriter = null;

		try 
		{
			// The file is recreated empty, so writing in append mode afterwards still produces a
			// full rewrite of the list.
			if(bookmarkFile.exists())
			{
				bookmarkFile.delete();
			}
			if(!bookmarkFile.createNewFile())
			{
				// Returning here happens before the entry is added to memory, so list and file
				// stay the same.
				return false;
			}
			if(shortcuts == null)
			{
				shortcuts = new ArrayList();
			}
			PathInfo item = new PathInfo();
			item.node = node;
			item.name = name;
			item.path = path;
			// The entry is added to memory before the writes start; an exception during writing
			// returns false with the entry already in the list.
			shortcuts.add(item);

			bookmarkWriter = new FileWriter(bookmarkFile, true);
			bufferedWriter = new BufferedWriter(bookmarkWriter);

			for(int i = 0; i < shortcuts.size(); i++)
			{
				item = (PathInfo)shortcuts.get(i);
				String str = "";
				// These codes 0 to 5 must match the decoding in getShortcuts. A folder named Music
				// at /sdcard/Music becomes the line "1>T<Music>T</sdcard/Music".
				if(item.node == FileType.EFile)
				{
					str = "0";
				}
				else if(item.node == FileType.EFolder)
				{
					str = "1";
				}
				else if(item.node == FileType.EAudio)
				{
					str = "2";
				}
				else if(item.node == FileType.EVideo)
				{
					str = "3";
				}
				else if(item.node == FileType.EImae)
				{
					str = "4";
				}
				else if(item.node == FileType.EWeb)
				{
					str = "5";
				}

				str = str + separator + item.name + separator + item.path;

				bufferedWriter.write(str);
				bufferedWriter.newLine();
				bufferedWriter.flush();
			}

			bufferedWriter.close();
			bookmarkWriter.close();

			// Listeners hear onOpened only after the whole file has been written and closed.
			if(listeners != null)
			{
				for(int i = 0; i < listeners.size(); i++)
				{
					FileOperationListener opListener = (FileOperationListener)listeners.get(i);
					opListener.onOpened(node, name, path);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns null when the folder or the file is missing, leaving the in-memory list as it was;
	 * otherwise it returns the store's own list object, not a copy.
	 */
	public final ArrayList getShortcuts()
	{
		ensureDirectory();
		String tmpStr = shortcutDir + "/" + fileName;

		File tmpDir = new File(tmpStr);

		if(!tmpDir.exists())
		{
			return null;
		}
		tmpStr = shortcutDir + "/" + fileName + "/" + fileName;
		File bookmarkFile = new File(tmpStr);
		if(!bookmarkFile.exists())
		{
			return null;
		}

		BufferedReader bufReader = null;
		FileReader fileReader = null;

		try
		{
			if(shortcuts == null)
			{
				shortcuts = new ArrayList();
			}
			else
			{
				shortcuts.clear();
			}
			fileReader = new FileReader(bookmarkFile);
			bufReader = new BufferedReader(fileReader);

			String itemStr = null;

			while((itemStr = bufReader.readLine()) != null)
			{
				String[] infoArray = itemStr.split(separator);
				// Lines that don't split into exactly three fields are skipped; a name or path
				// containing the separator gives more parts and is dropped.
				if(infoArray != null && infoArray.length == 3)
				{
					PathInfo item = new PathInfo();
					// A first field that isn't a number throws, and the catch returns the entries
					// read so far. A number outside 0 to 5 leaves node null.
					int type = Integer.valueOf(infoArray[0]);
					if(type == 0)
					{
						item.node = FileType.EFile;
					}
					else if(type == 1)
					{
						item.node = FileType.EFolder;
					}
					else if(type == 2)
					{
						item.node = FileType.EAudio;
					}
					else if(type == 3)
					{
						item.node = FileType.EVideo;
					}
					else if(type == 4)
					{
						item.node = FileType.EImae;
					}
					else if(type == 5)
					{
						item.node = FileType.EWeb;
					}

					item.name = infoArray[1];
					item.path = infoArray[2];
					shortcuts.add(item);
				}
			}
			bufReader.close();
			fileReader.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return shortcuts;
	}

	public final void removeShortcut(FileType node, String name, String path)
	{
		int index = findIndex(node, name, path);
		if(index >= 0)
		{
			// The entry leaves memory first; the rewrite below then writes every entry that
			// remains.
			shortcuts.remove(index);
		}
		else
		{
			return;
		}
		ensureDirectory();
		String tmpStr = shortcutDir + "/" + fileName;
		File tmpDir = new File(tmpStr);
		if(!tmpDir.exists())
		{
			tmpDir.mkdirs();
		}
		tmpStr = shortcutDir + "/" + fileName + "/" + fileName;
		File bookmarkFile = new File(tmpStr);

		FileWriter bookmarkWriter = null;
		BufferedWriter bufferedWriter = null;

		try
		{
			if(bookmarkFile.exists())
			{
				bookmarkFile.delete();
			}
			if(!bookmarkFile.createNewFile())
			{
				return;
			}

			bookmarkWriter = new FileWriter(bookmarkFile, true);
			bufferedWriter = new BufferedWriter(bookmarkWriter);

			PathInfo item = null;

			for(int i =0; i < shortcuts.size(); i++)
			{
				item = (PathInfo)shortcuts.get(i);
				String str ="";
				if(item.node == FileType.EFile)
				{
					str = "0";
				}
				else if(item.node == FileType.EFolder)
				{
					str = "1";
				}
				else if(item.node == FileType.EAudio)
				{
					str = "2";
				}
				else if(item.node == FileType.EVideo)
				{
					str = "3";
				}
				else if(item.node == FileType.EImae)
				{
					str = "4";
				}
				else if(item.node == FileType.EWeb)
				{
					str = "5";
				}

				str = str + separator + item.name + separator + item.path;

				bufferedWriter.write(str);
				bufferedWriter.newLine();
				bufferedWriter.flush();
			}
			bufferedWriter.close();
			bookmarkWriter.close();
			// Listeners hear onChanged only after the shorter list has been written and closed.
			if(listeners != null)
			{
				for(int i = 0; i < listeners.size(); i++)
				{
					FileOperationListener listener = (FileOperationListener)listeners.get(i);
					listener.onChanged(node, name, path);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
