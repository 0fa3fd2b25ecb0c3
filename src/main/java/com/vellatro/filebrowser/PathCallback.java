package com.vellatro.filebrowser;

/**
 * Interface to deliver paths chosen by the user.
 */
public interface PathCallback {
	/**
	 * Invoked when the browser is closed; both arguments are null when
	 * nothing was chosen.
	 * 
	 * @param filename
	 *            name of the chosen entry
	 * @param filePath
	 *            folder containing the chosen entry
	 */
	void onPathChanged(final String filename, final String filePath);
}
