/*
 * One-method callback that receives a path and a file name.
 */
package com.vellatro.a.shortcut;

public interface PathChangeListener {
	
	public void onPathChanged(String strPath, String filename);

}
