/*
 * Runs the row menu shown by PlaylistSelectListener. Item 0 opens a second menu, built once and
 * kept on the page, that lists the playing list followed by every saved playlist; SongMenuListener
 * then adds the row to the chosen one. Item 1 removes the row. On a playlist tab it is removed
 * from that playlist file and from the shown list. On tab 1 the file itself is deleted and then
 * dropped from every loaded list. Otherwise it is removed from the shown list only. The row, its
 * index and its cell come from the page fields that the select listener filled in.
 */
package com.vellatro.browser;

import com.vellatro.androidmanager.R;
import com.vellatro.uicontrol.ImageGalleryItem;
import com.vellatro.uicontrol.PopUpMenu;
import com.vellatro.uicontrol.PopUpMenuItem;
import com.vellatro.uicontrol.PopUpMenuListener;
import com.vellatro.uicontrol.SAListView;
import com.vellatro.uicontrol.SAListViewStyle;

import java.io.File;
import java.util.ArrayList;

final class PlaylistMenuListener implements PopUpMenuListener {
		final PlaylistSelectListener owner;

		PlaylistMenuListener(PlaylistSelectListener playlistSelectListener) {
			owner = playlistSelectListener;
		}

		@Override
		public final void onItemSelected(PopUpMenuItem item, int itemIndex) {
			if (itemIndex == 0) {
				// Built once with no items. SongMenuListener reads the chosen item's label as the
				// playlist name.
				if (owner.owner.contextMenu == null) {
					owner.owner.contextMenu = new PopUpMenu(
							owner.owner.mainViewManager.getContext());
					owner.owner.contextMenu
							.setBackgroundBitmap(owner.owner.normalBackground);
					owner.owner.contextMenu
							.setHighlightAndDividerBitmaps(
									owner.owner.pressedBackground,
									owner.owner.listIcon);
					owner.owner.contextMenu.setDividerWidth(1);
					owner.owner.mainViewManager
							.addItem(owner.owner.contextMenu);
					owner.owner.contextMenu.layout(
							owner.owner.mainViewManager.getLeft(),
							owner.owner.mainViewManager.getTop(),
							owner.owner.mainViewManager.getRight(),
							owner.owner.mainViewManager.getBottom());
					owner.owner.contextMenu
							.setItemClickListener(new SongMenuListener(
									PlaylistMenuListener.this));
				}
				// Items are rebuilt each time so the menu matches the playlists saved now. Index 0
				// is always the playing list, which SongMenuListener treats separately.
				owner.owner.contextMenu.clearItems();
				owner.owner.contextMenu.addItem(owner.owner.context
						.getResources().getString(R.string.playing_list));
				// One visible row when only the playing list exists, four once saved playlists
				// follow it.
				owner.owner.contextMenu.setMaxVisibleItems(1);

				ArrayList<String> lists = owner.owner.listPlaylistNames();
				if (lists != null && lists.size() > 0) {
					for (int i = 0; i < lists.size(); ++i) {
						owner.owner.contextMenu.addItem(lists.get(i));
					}
					owner.owner.contextMenu.setMaxVisibleItems(4);
				}

				// Starts at the pressed cell's centre, shifted down by the gallery height: gallery
				// 100 and cell centre 250 give 350. If a 300-high menu would then pass a title bar
				// whose top is 600, it is moved up to 300, so its bottom meets the title bar.
				int yPos = owner.owner.gallery.getHeight()
						+ owner.owner.itemView.bounds.centerY();
				if (yPos < 0) {
					yPos = 0;
				} else if (owner.owner.playlistViewManager.getHeight() >= owner.owner.contextMenu
						.getMenuHeight()
						&& yPos + owner.owner.contextMenu.getMenuHeight() > owner.owner.titleBar
								.getTop()) {
					yPos = owner.owner.titleBar.getTop()
							- owner.owner.contextMenu.getMenuHeight();
				} else if (yPos + owner.owner.contextMenu.getMenuHeight() > owner.owner.titleBar
						.getTop()) {
					yPos = owner.owner.titleBar.getTop()
							- owner.owner.contextMenu.getMenuHeight();
				}

				owner.owner.contextMenu.showAt(owner.owner.itemView.bounds
						.centerX() + owner.owner.sortMenu.getMenuWidth() / 2,
						yPos, 0);
			} else if (itemIndex == 1) {
				if (owner.owner.gallery != null) {
					int index = owner.owner.gallery.getSelectedIndex();
					// Tabs above 1 are playlists: the row's folder/name path is removed from the
					// playlist file named by the tab's title.
					if (index > 1) {
						ImageGalleryItem galleryItem = owner.owner.gallery.getItem(index);
						if (galleryItem != null && galleryItem.title != null) {
							owner.owner.removeFromPlaylist(
									galleryItem.title,
									owner.owner.listItem.subtitle + "/"
											+ owner.owner.listItem.title);
						}
					} else if (index == 1) {
						/*delete file*/
						String filePath = owner.owner.listItem.subtitle + "/" + owner.owner.listItem.title;
						// Stays false unless the file existed and delete succeeded, so a failed
						// deletion changes no list.
						boolean retVal = false;
						if (filePath != null && filePath.trim().length() > 0) {
							File targetFile = new File(filePath);
							if (targetFile.exists()) {
								retVal = targetFile.delete();
							}
						}
						/*delete file success*/
						if (retVal) {
							// listCount is the row index stored by PlaylistSelectListener.
							owner.owner.tempList.removeItem(owner.owner.listCount);
							if (owner.owner.mediaEventDispatcher != null) {
								// Reports the removed file by name and folder to the page's event
								// dispatcher, if one is set.
								owner.owner.mediaEventDispatcher.notifyChange(
										owner.owner.listItem.title, owner.owner.listItem.subtitle, false, true);
							}
							// Then scans every other tab's loaded list. Tab 1 is skipped because
							// its row is already gone, and tabs with no view in the pager are
							// skipped too.
							for (int i = 0; i < owner.owner.gallery.getItems().size(); ++i) {
									if (i == 1) { continue; }
									SAListView list = (SAListView) owner.owner.playlistViewManager.getView(i);
									if(list != null) {
										ArrayList<SAListViewStyle> videoFiles = list.getItems();
										String playFile = owner.owner.listItem.subtitle + "/" + owner.owner.listItem.title;
										for (int j = 0; videoFiles != null && j < videoFiles.size(); ++j) {
											SAListViewStyle tempStyle = videoFiles.get(j);
											String tempItem = tempStyle.subtitle + "/" + tempStyle.title;
											// On the first row matching the deleted path, the
											// entry is removed from that tab's playlist file (when
											// the tab has a title) and from the list, and the scan
											// moves on to the next tab.
											if (tempItem.compareTo(playFile) == 0) {
												ImageGalleryItem galleryItem = owner.owner.gallery.getItem(i);
												if (galleryItem != null && galleryItem.title != null) {
													owner.owner.removeFromPlaylist(
															galleryItem.title,
															playFile);
												}
												list.removeItem(j);
												break;
											}
										}
									}
							}
						}
						// The all-music row has left above, and only once its file is deleted.
						return;
					}
				}
				// Reached for tabs other than 1, and when there is no gallery; removes the row
				// from the shown list.
				if (owner.owner.tempList != null) {
					owner.owner.tempList.removeItem(owner.owner.listCount);
				}
			}
		}
	}
