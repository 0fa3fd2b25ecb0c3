/*
 * Tick handler that mirrors SlideDownListener: on page 0 it leaves search mode without changing
 * page, and on page 1 it returns to page 0 showing selectedPath.
 */
package com.vellatro.a.shortcut;

import android.view.View;

import com.vellatro.uicontrol.ScrollImgNewsTickListener;

final class SlideUpListener implements ScrollImgNewsTickListener {

	final FileBrowserPage owner;
	
	SlideUpListener(FileBrowserPage ctx) {
		owner = ctx;
	}
	
	@Override
	public final void onTick() {
		if (owner.contentView.getCurrentId() == 0) {
			owner.searchBar.setVisibility(View.INVISIBLE);
			owner.contentView.layout(owner.contentView.getLeft(), owner.contentView.getTop(),
					owner.contentView.getRight(), owner.contentView.getBottom()
							+ owner.searchBar.getHeight());
			owner.fileSearch.stopNameSearch();
			owner.pathBar.setProgress(0);
			// The path in use before searching is restored from selectedPath, and onResume is then
			// called with searchMode already false.
			owner.currentPath = owner.selectedPath;
			FileBrowserPage.resetListIndex(owner);
			FileBrowserPage.clearNavigating(owner);
			owner.searchMode = false;
			owner.onResume();
		} else if (owner.contentView.getCurrentId() == 1) {
			owner.contentView.setCurrentPage(0);
			owner.pathBar.setEditorText(owner.selectedPath);
		}
	}
}
