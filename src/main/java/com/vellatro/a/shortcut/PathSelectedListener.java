/*
 * One-method callback that receives the selected path and file name.
 */
package com.vellatro.a.shortcut;

public interface PathSelectedListener {

	public void onPathSelected(String strPath, String filename);

}
