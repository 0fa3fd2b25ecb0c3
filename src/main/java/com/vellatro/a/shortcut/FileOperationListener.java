/*
 * Callbacks for an opened entry and for a changed type, each given a path and a name.
 */
package com.vellatro.a.shortcut;

public interface FileOperationListener {

	public void onOpened(FileType fileType, String filePath,String fileName);
	public void onChanged(FileType oldType, String filePath,String fileName);
}
