/*
 * Callback given the url, directory and file name when a download completes.
 */
package com.vellatro.utility;

public interface DownloadListener2
{
	public abstract void onComplete(String url, String saveDir, String fileName);
}
