/*
 * Moves the browser one folder up when the dismiss callback fires while page 0 is shown. It
 * cancels the page's current listing, clears the list and queues the parent folder with
 * FileSearch.
 */
package com.vellatro.a.shortcut;

import com.vellatro.a.search.SearchType;
import com.vellatro.uicontrol.ImageGalleryDismissListener;

final class ParentFolderClickListener implements ImageGalleryDismissListener
{
	final FileBrowserPage owner;

	ParentFolderClickListener(FileBrowserPage owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onDismiss()
	{
		if(this.owner.contentView.getCurrentId() != 0)
		{
			return;
		}

		if(this.owner.currentPath == null || this.owner.currentPath.length() <= 0)
		{
			return;
		}
		
		String parentPath = this.owner.currentPath;
		// Examples: "/storage/emulated" has its last slash at 8 and gives "/storage"; "/storage"
		// has it at 0 and gives "/".
		int index = parentPath.lastIndexOf("/");
		if(index <= 0)
		{
			parentPath = "/";
		}
		else
		{
			parentPath = parentPath.substring(0, index);
		}
		// The two branches differ only in the path stored; the second handles moving into the
		// root, and nothing happens when the current path is already "/".
		if(parentPath.length() > 1)
		{
			this.owner.fileSearch.cancelRequest(this.owner);					
			this.owner.fileList.clearItems();
			this.owner.fileSearch.addRequest(parentPath, SearchType.EAllType, this.owner);
			this.owner.currentPath = parentPath;
			this.owner.pathBar.setEditorText(this.owner.currentPath);
			FileBrowserPage.resetListIndex(this.owner);
			this.owner.pathBar.invalidate();
			this.owner.fileSearch.resume();
		}
		else if(!this.owner.currentPath.equals("/") && parentPath.equals("/"))
		{
			this.owner.fileSearch.cancelRequest(this.owner);
			this.owner.fileList.clearItems();
			this.owner.fileSearch.addRequest(parentPath, SearchType.EAllType, this.owner);
			this.owner.currentPath = "/";
			this.owner.pathBar.setEditorText(this.owner.currentPath);
			FileBrowserPage.resetListIndex(this.owner);
			this.owner.pathBar.invalidate();
			this.owner.fileSearch.resume();
		}
	}
}
