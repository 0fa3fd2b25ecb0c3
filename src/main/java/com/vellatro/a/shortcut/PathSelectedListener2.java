/*
 * Turns a picker's name and directory result into a destination directory, and pastes the stored
 * paths there when the browser is in copy or cut mode.
 */
package com.vellatro.a.shortcut;

import com.vellatro.filebrowser.PathCallback;

import java.io.File;

final class PathSelectedListener2 implements PathCallback {

	final FileBrowserPage browser;

	PathSelectedListener2(FileBrowserPage browser) {
		this.browser = browser;
	}

	@Override
	public final void onPathChanged(String name, String dir) {
		String target = null;
		if(dir != null && name != null) {
			target = dir + "/" + name;
			File file = new File(target);
			if(file.exists()) {
				// a selected file means its containing directory
				if(file.isFile()) {
					target = dir;
				}
			} else {
				target = null;
			}
		} else if(dir != null && name == null) {
			File file = new File(dir);
			if(file.exists()) {
				if(file.isFile()) {
					target = null;
				} else {
					target = dir;
				}
			} else {
				target = null;
			}
		} else {
			return;
		}
		if(browser.copyMode ||  browser.cutMode)
			FileBrowserPage.pasteInto(browser, target);
	}
}
