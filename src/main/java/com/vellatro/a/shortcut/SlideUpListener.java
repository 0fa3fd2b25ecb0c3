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
		if (owner.headerSlider.getPage() == 0) {
			owner.searchBar.setVisibility(View.INVISIBLE);
			owner.headerSlider.layout(owner.headerSlider.getLeft(), owner.headerSlider.getTop(),
					owner.headerSlider.getRight(), owner.headerSlider.getBottom()
							+ owner.searchBar.getHeight());
			owner.fileBrowser.stop();
			owner.pathBar.setMode(0);
			owner.currentPath = owner.selectedPath;
			owner.updatePathString();
			owner.fillFileSlots();
			owner.searchMode = false;
			owner.refreshList();
		} else if (owner.headerSlider.getPage() == 1) {
			owner.headerSlider.setPage(0);
			owner.pathBar.setPath(owner.selectedPath);
		}
	}
}
