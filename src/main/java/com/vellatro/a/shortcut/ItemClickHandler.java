/*
 * Handles taps in the search result list. A tapped folder becomes the browser's current directory
 * and is listed again through FileSearch; a tapped file opens the open-as menu at the cell's
 * bounds.
 */
package com.vellatro.a.shortcut;

import com.vellatro.a.search.SearchType;
import com.vellatro.uicontrol.SAListViewCell;
import com.vellatro.uicontrol.SAListViewItemClickListener;
import com.vellatro.uicontrol.SAListViewStyle;

import java.io.File;

final class ItemClickHandler implements SAListViewItemClickListener
{
	final FileBrowserPage owner;

	ItemClickHandler(FileBrowserPage owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onItemClick(SAListViewCell cell)
	{
		if(cell == null)
		{
			return;
		}

		SAListViewStyle item = this.owner.searchResultList.getItem(cell.index);

		if(item == null)
		{
			return;
		}
		
		// Each cell stores the parent folder in subtitle and the entry name in title, so the full
		// path is built from the two.
		String filePath = item.subtitle + "/" + item.title;
		
		File file = new File(filePath);
		if(!file.exists())
		{
			return;
		}

		if(file.isDirectory())
		{
			// Cancelling before clearing keeps late results from the old folder out of the emptied
			// list; resume() at the end starts the new request.
			this.owner.fileSearch.cancelRequest(this.owner);
			this.owner.fileList.clearItems();

			this.owner.contentView.setCurrentPage(0);

			// With the root as parent, no extra slash is added, so "/" plus "data" gives "/data".
			if(item.subtitle.equals("/"))
			{
				this.owner.currentPath = item.subtitle + item.title;
			}
			else
			{
				this.owner.currentPath = item.subtitle + "/" + item.title;
			}
			this.owner.fileSearch.addRequest(this.owner.currentPath, SearchType.EAllType, this.owner);
			this.owner.pathBar.setEditorText(this.owner.currentPath);
			FileBrowserPage.resetListIndex(this.owner);
			this.owner.pathBar.invalidate();
			this.owner.fileSearch.resume();
		}
		else 
		{
			FileBrowserPage.showOpenAsMenu(this.owner, item.subtitle + "/" + item.title, cell.bounds);
		}
	}
}
