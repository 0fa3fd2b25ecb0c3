/*
 * Finish handler for the content view's slide: on page 0 it moves to page 1 and shows extraPath,
 * and on page 1 it leaves search mode and returns to the browsing page.
 */
package com.vellatro.a.shortcut;

import android.view.View;

import com.vellatro.uicontrol.ScrollImgNewsDoneListener;

final class SlideDownListener implements ScrollImgNewsDoneListener {

	final FileBrowserPage owner;
	
	SlideDownListener(FileBrowserPage ctx) {
		owner = ctx;
	}
	
	@Override
	public final void onDone() {
		if (owner.contentView.getCurrentId() == 0) {
			owner.contentView.setCurrentPage(1);
			owner.pathBar.setEditorText(owner.extraPath);
		} else if (owner.contentView.getCurrentId() == 1) {

			owner.searchBar.setVisibility(View.INVISIBLE);
			// The content view grows by the search bar's height to take its space; INVISIBLE keeps
			// the bar's measured height, so the value read here is still its size.
			owner.contentView.layout(owner.contentView.getLeft(), owner.contentView.getTop(),
					owner.contentView.getRight(), owner.contentView.getBottom()
							+ owner.searchBar.getHeight());
			owner.fileSearch.stopNameSearch();
			owner.contentView.setCurrentPage(0);
			owner.pathBar.setProgress(0);
			owner.currentPath = owner.selectedPath;
			FileBrowserPage.resetListIndex(owner);
			FileBrowserPage.clearNavigating(owner);
			owner.searchMode = false;
			owner.onResume();
		}
	}
}
