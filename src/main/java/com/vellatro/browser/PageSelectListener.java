/*
 * Handles a tap on a playlist row by making that row the page's current track. It reads the row's
 * style from the owner's tempList and joins its subtitle and title into a file path. When the
 * owner's player reports it does not already hold that path, it closes the previous track and
 * opens the new one. If playback had been stopped, it also restores the split layout with the
 * player showing. All of this state lives on the owning PlaylistPage, which this listener writes
 * directly.
 */
package com.vellatro.browser;

import android.view.View;

import com.vellatro.uicontrol.SAListViewCell;
import com.vellatro.uicontrol.SAListViewItemClickListener;
import com.vellatro.uicontrol.SAListViewStyle;

final class PageSelectListener implements SAListViewItemClickListener
{
	final PlaylistPage owner;

	PageSelectListener(PlaylistPage page)
	{
		super();
		this.owner = page;
	}

	@Override
	public final void onItemClick(SAListViewCell cell)
	{
		if(cell != null)
		{
			SAListViewStyle style = this.owner.tempList.getItem(cell.index);
			if(style != null && style != null)
			{
				this.owner.currentListIndex = this.owner.selectedTab;
				if(this.owner.mediaPlayer != null)
				{
					this.owner.currentItemIndex = cell.index;
					String path = null;
					// Path example: subtitle "/sdcard/Music" and title "a.mp3" give
					// "/sdcard/Music/a.mp3"; if both are null, path stays null.
					if(style.subtitle != null && style.title != null)
					{
						path = new StringBuilder(String.valueOf(style.subtitle)).append("/").append(style.title).toString();
					}
					else if(style.subtitle != null && style.title == null)
					{
						path = style.subtitle;
					}
					else if(style.subtitle == null && style.title != null)
					{
						path = style.title;
					}
				
					if(this.owner.mediaPlayer.containsPath(path) == false)
					{
						// A negative id means no track is open, so there is nothing to close
						// first.
						if(this.owner.currentTrackId >= 0)
						{
							this.owner.mediaPlayer.closeMedia(this.owner.currentTrackId);
						}
						
						this.owner.currentTrackId = this.owner.mediaPlayer.openMedia(path, this.owner);
						if(this.owner.mediaPlayer != null)
						{
							if(this.owner.stopped == true)
							{
								this.owner.playing = false;
								this.owner.stopped = false;
								// Stacks bands upward from the main view's bottom. With bottom
								// 800, title height 40 and listHeight 200, the playlist ends at
								// 560, the title bar spans 560–600 and the player spans 600–800.
								this.owner.playlistViewManager.layout(this.owner.mainViewManager.getLeft(), this.owner.playlistViewManager.getTop(), this.owner.mainViewManager.getRight(), this.owner.mainViewManager.getBottom() - this.owner.titleBar.getHeight() - this.owner.listHeight);
								this.owner.titleBar.setTitle("");
								int titleTop = this.owner.mainViewManager.getBottom() - this.owner.titleBar.getHeight() - this.owner.listHeight;
								this.owner.titleBar.layout(this.owner.titleBar.getLeft(), titleTop, this.owner.titleBar.getRight(), this.owner.mainViewManager.getBottom() - this.owner.listHeight);
								this.owner.mediaPlayer.layout(this.owner.mediaPlayer.getLeft(), this.owner.mainViewManager.getBottom() - this.owner.listHeight, this.owner.mediaPlayer.getRight(), this.owner.mainViewManager.getBottom());
								this.owner.mediaPlayer.setVisibility(View.VISIBLE);
								this.owner.mediaPlayer.resumeStateScan();
								this.owner.mediaPlayer.setAutoRotate(true);
							}
						}
					}
				}
			}
		}
	}
}
