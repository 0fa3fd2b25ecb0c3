/*
 * Handles a path chosen for ZipManagerView. In zip mode an archive is opened directly; otherwise a
 * folder, or null, is passed to startTask and the previous panel on the view stack is brought
 * back.
 */
package com.vellatro.a.shortcut;

import android.view.View;

import com.vellatro.filebrowser.PathCallback;

import java.io.File;

final class PathSelectListener implements PathCallback {

	final ZipManagerView owner;

	PathSelectListener(ZipManagerView ctx) {
		owner = ctx;
	}

	@Override
	public final void onPathChanged(String filename, String strPath) {
		// a file that is not opened as an archive keeps the current folder
		String destPath = strPath;
		// Example in zip mode: "/sdcard" and "a.zip", when isZipFile accepts it, set targetPath to
		// "/sdcard/a.zip" and open the archive; any file in zip mode returns before startTask.
		if (strPath != null && filename != null) {
			String tempPath = strPath + "/" + filename;
			File file = new File(tempPath);
			if (file.exists()) {
				if (file.isFile()) {
					if (owner.zipMode) {
						if (ZipManagerView.isZipFile(tempPath)) {
							owner.targetPath = tempPath;
							owner.showArchive(tempPath);
						}
						return;
					}
				} else {
					destPath = tempPath;
				}
			} else {
				destPath = null;
			}

		} else if (strPath != null && filename == null) {
			File file = new File(strPath);
			if (file.exists()) {
				if (file.isFile()) {
					destPath = null;
				} else {
					destPath = strPath;
				}
			} else {
				destPath = null;
			}
		} else {
			owner.goBack();
			return;
		}

		ZipManagerView.startTask(owner, destPath);

		if (owner.viewStack != null
				&& (owner.viewStack == null || owner.viewStack.size() > 0)) {
			// With two or more entries, the second-to-last view is shown again if it is the
			// save-path panel or the content view, and the top entry is removed.
			if (owner.viewStack.size() > 1) {
				View lastView = (View) owner.viewStack
						.get(owner.viewStack.size() - 2);
				if (lastView == owner.savePathDialog.getRootView()) {
					owner.savePathDialog.setVisible(true);
				} else if (lastView == owner.contentView) {
					owner.contentView.setVisibility(View.VISIBLE);
				}

				owner.viewStack.remove(owner.viewStack.size() - 1);
			}
		}
	}

}
