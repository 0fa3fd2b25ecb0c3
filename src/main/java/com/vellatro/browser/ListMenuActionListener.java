/*
 * Carries out the choice made in the playlist-tab menu. Index 0 asks for a name to create a
 * playlist, index 1 asks for a new name for the long-pressed tab, and index 2 deletes that tab's
 * playlist. The two dialogs only collect text; their confirm listeners do the work. Deletion
 * updates the gallery, pager and selection of the page reached through the ListMenuListener, whose
 * long press stored the tab index and item beforehand.
 */
package com.vellatro.browser;

import android.app.AlertDialog;
import android.widget.EditText;

import com.vellatro.androidmanager.R;
import com.vellatro.uicontrol.PopUpMenuItem;
import com.vellatro.uicontrol.PopUpMenuListener;

final class ListMenuActionListener implements PopUpMenuListener {
		final ListMenuListener owner;


		 
		ListMenuActionListener(ListMenuListener listMenuListener) {
			owner = listMenuListener;
		}

		@Override
		public final void onItemSelected(PopUpMenuItem item, int itemIndex) {
			if (itemIndex == 0) {
				// Set up the input
				EditText input = new EditText(
						owner.owner.mainViewManager.getContext());
				// Both dialogs are built on the main view's context, while their strings come from
				// the page's own context.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						owner.owner.mainViewManager.getContext(), android.R.style.Theme_Holo_Panel);
				builder.setTitle(owner.owner.context.getResources().getString(
						R.string.menu_item_create_list));
				builder.setView(input);
				builder.setPositiveButton(owner.owner.context
						.getResources().getString(R.string.confirm),
						new RenameConfirmListener(
								ListMenuActionListener.this, input));
				builder.setNegativeButton(owner.owner.context
						.getResources().getString(R.string.cancel), null);
				builder.show();
			} else if (itemIndex == 1) {
				// Set up the input
				EditText input = new EditText(
						owner.owner.mainViewManager.getContext());
				AlertDialog.Builder builder = new AlertDialog.Builder(
						owner.owner.mainViewManager.getContext(), android.R.style.Theme_Holo_Panel);
				builder.setTitle(owner.owner.context.getResources().getString(
						R.string.rename_list));
				builder.setView(input);
				// Prefills the field with the tab's current title.
				input.setText(owner.owner.itemInfo.title);
				builder.setPositiveButton(owner.owner.context
						.getResources().getString(R.string.confirm),
						new UrlDialogListener(
								ListMenuActionListener.this, input));
				builder.setNegativeButton(owner.owner.context
						.getResources().getString(R.string.cancel), null);
				builder.show();
			} else if (itemIndex == 2) {
				// The gallery and pager are touched only once the playlist entry itself has been
				// removed.
				if (owner.owner.removePlaylistEntry(
						owner.owner.itemInfo.title)) {
					owner.owner.gallery.removeItem(owner.owner.cacheIndex);
					if (owner.owner.playlistViewManager != null) {

						// Shows page 0 before the views from the deleted index onward are dropped.
						owner.owner.playlistViewManager
								.showItem(0);
						// tempList, the list the row menus act on, goes back to the playing list,
						// matching tab 0 being shown.
						owner.owner.tempList = owner.owner.playingList;
						// The tabs after the deleted one have moved down one place: the lists from
						// there on are built again when their tabs are shown.
						for (int i = owner.owner.cacheIndex; i <= owner.owner.gallery.getItemCount(); i++)
							owner.owner.playlistViewManager.removeItem(owner.owner.playlistViewManager.getView(i));
						// If the deleted tab was the selected one, the cycle mode is reset and the
						// player released before the selection moves to tab 0.
						if (owner.owner.cacheIndex == owner.owner.selectedTab) {
							owner.owner.cycleMode = CycleMode.ECycleNOWithOrder;
							if (owner.owner.mediaPlayer!=null){
								owner.owner.mediaPlayer.release();
							}
						}
						owner.owner.selectedTab = 0;
					}
				}
			}
		}
	}
