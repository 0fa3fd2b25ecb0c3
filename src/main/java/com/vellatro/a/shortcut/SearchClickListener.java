/*
 * Starts a name search below the current folder when confirmed on page 0. It creates or resets the
 * result list and search bar, shrinks the content view by 35 dp for the bar, reads the keyword
 * from the path bar's text, and switches to page 1 only if the search really started.
 */
package com.vellatro.a.shortcut;

import android.view.View;

import com.vellatro.androidmanager.R;
import com.vellatro.uicontrol.ImageGalleryConfirmListener;

final class SearchClickListener implements ImageGalleryConfirmListener
{
	final FileBrowserPage owner;

	SearchClickListener(FileBrowserPage owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onConfirm()
	{
		if(this.owner.contentView.getCurrentId() != 0)
		{
			return;
		}
		
		if(this.owner.searchResultList == null)
		{
			FileBrowserPage.createSearchList(this.owner);
		}
		else
		{
			// The previous search is stopped before clearing, so its remaining steps can't refill
			// the list.
			this.owner.fileSearch.stopNameSearch();
			this.owner.searchResultList.clearItems();
		}

		if(this.owner.searchBar == null)
		{
			FileBrowserPage.createSearchBar(this.owner);
			// density * 35 turns 35 dp into pixels: with density 2.0 the view's bottom moves up by
			// 70 px to make room for the search bar.
			this.owner.contentView.layout(this.owner.contentView.getLeft(), this.owner.contentView.getTop(), this.owner.contentView.getRight(), this.owner.contentView.getBottom() - (int)(this.owner.metrics.density * 35));
		}
		else
		{
			this.owner.contentView.layout(this.owner.contentView.getLeft(), this.owner.contentView.getTop(), this.owner.contentView.getRight(), this.owner.contentView.getBottom() - (int)(this.owner.metrics.density * 35));
			this.owner.searchBar.setVisibility(View.VISIBLE);
			this.owner.searchBar.setLeftText(this.owner.appContext.getResources().getString(R.string.title_exit_search));
			this.owner.searchBar.setRightText(this.owner.appContext.getResources().getString(R.string.title_back_search));
		}

		// Progress shows 50 while the search runs; SearchResultListener sets 100 at the end, and a
		// failed start resets it to 0.
		this.owner.pathBar.setProgress(50);
		this.owner.selectedPath = this.owner.currentPath;
		// The path bar's text is the keyword; startNameSearch returns false when it is empty.
		this.owner.extraPath = this.owner.pathBar.getText();

		if(this.owner.fileSearch.startNameSearch(this.owner.currentPath, this.owner.extraPath, new SearchResultListener(this)))
		{
			this.owner.searchMode = true;
			// Folder results are inserted from the top of the emptied result list.
			FileBrowserPage.resetListIndex(this.owner);
			if(this.owner.searchResultList != null)
			{
				this.owner.searchResultList.clearItems();
			}
			this.owner.contentView.setCurrentPage(1);
		}
		else
		{
			this.owner.searchMode = false;
			this.owner.pathBar.setProgress(0);
		}
	}
}
