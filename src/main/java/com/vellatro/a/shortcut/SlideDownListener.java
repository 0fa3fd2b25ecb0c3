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
		if (owner.headerSlider.getPage() == 0) {
			owner.headerSlider.setPage(1);
			owner.pathBar.setPath(owner.shortcutName);
		} else if (owner.headerSlider.getPage() == 1) {

			owner.searchBar.setVisibility(View.INVISIBLE);
			owner.headerSlider.layout(owner.headerSlider.getLeft(), owner.headerSlider.getTop(),
					owner.headerSlider.getRight(), owner.headerSlider.getBottom()
							+ owner.searchBar.getHeight());
			owner.fileBrowser.stop();
			owner.headerSlider.setPage(0);
			owner.pathBar.setMode(0);
			owner.currentPath = owner.selectedPath;
			owner.updatePathString();
			owner.fillFileSlots();
			owner.searchMode = false;
			owner.refreshList();
		}
	}
}
