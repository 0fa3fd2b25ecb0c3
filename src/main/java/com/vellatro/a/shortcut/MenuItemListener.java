/*
 * Routes each entry of the browser's pop-up context menu, by position, to a file action on the
 * FileBrowserPage reached through owner.browser. Most actions pick their targets the same way: the
 * long-pressed pendingItem when select mode is off, otherwise every ticked row, each turned into a
 * path by joining subtitle and title with a slash. The listener also keeps the menu in step with
 * browser state: positions 2 and 3 switch entry 4 on, several other actions switch it off, and the
 * text of entry 9 and the enabled state of entries 10 and 11 follow selectMode. Name prompts hand
 * their EditText to confirm listeners, which get back to the browser through this instance.
 */
package com.vellatro.a.shortcut;

import android.app.AlertDialog;
import android.widget.EditText;

import com.vellatro.androidmanager.R;
import com.vellatro.uicontrol.PopUpMenuItem;
import com.vellatro.uicontrol.PopUpMenuListener;
import com.vellatro.uicontrol.SAListViewStyle;

import java.util.ArrayList;

final class MenuItemListener implements PopUpMenuListener {

	/**
	 * Back-reference through which every branch reaches the browser page; the confirm listeners
	 * reach it as parentListener.owner.
	 */
	final MenuPrepareListener owner;

	MenuItemListener(MenuPrepareListener owner) {
		this.owner = owner;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onItemSelected(PopUpMenuItem menuItem, int position) {
		final int index = position;
		if(index == 0) {
			// Positions 0 and 1 differ only in title and confirm listener; the EditText goes to
			// the listener so the name is read only when confirm is pressed.
			final EditText name = new EditText(owner.browser.appContext);

			// Each prompt builds a fresh AlertDialog and EditText on the browser's appContext, so
			// no typed text carries over between prompts.
			AlertDialog.Builder builder = new AlertDialog.Builder(owner.browser.appContext, android.R.style.Theme_Holo_Panel);
			builder.setTitle(owner.browser.appContext.getResources().getString(R.string.menu_item_create_folder));
			builder.setView(name);
			builder.setPositiveButton(owner.browser.appContext.getResources().getString(R.string.confirm), new CreateFolderConfirmListener(this, name));
			// A null listener on the negative button just lets the dialog close with nothing
			// created.
			builder.setNegativeButton(owner.browser.appContext.getResources().getString(R.string.cancel), null);
			builder.show();

		} else if(index == 1) {
			final EditText name = new EditText(owner.browser.appContext);

			AlertDialog.Builder builder = new AlertDialog.Builder(owner.browser.appContext, android.R.style.Theme_Holo_Panel);
			builder.setTitle(owner.browser.appContext.getResources().getString(R.string.menu_item_create_file));
			builder.setView(name);
			builder.setPositiveButton(owner.browser.appContext.getResources().getString(R.string.confirm), new CreateFileConfirmListener(this, name));
			builder.setNegativeButton(owner.browser.appContext.getResources().getString(R.string.cancel), null);
			builder.show();

		} else if(index == 2) {
			// Single-item case: a long-pressed row while select mode is off. The path is subtitle
			// + "/" + title, so subtitle "/data/music" and title "a.mp3" give "/data/music/a.mp3".
			if(owner.browser.pendingItem != null && !owner.browser.selectMode) {
				ArrayList<String> paths = new ArrayList<String>();
				paths.add(owner.browser.pendingItem.subtitle + "/" + owner.browser.pendingItem.title);
				// The third argument is false here; position 3 repeats this whole block with true,
				// and that flag is the only difference between the two.
				FileBrowserPage.setPendingPaths(owner.browser, paths, false);
				// Entry 4 runs pasteInto on the current directory, so enabling it here is what
				// lets the stored paths be pasted.
				owner.browser.contextMenu.setItemEnabled(4, true);
			} else if(owner.browser.selectMode) {
				ArrayList<SAListViewStyle> items = owner.browser.fileList.getSelectedItems();
				// An empty or null selection stores nothing and leaves entry 4 as it was, but
				// select mode is still left below.
				if(items != null && items.size() > 0) {
					ArrayList<String> paths = new ArrayList<String>();
					for(int i = 0; i < items.size(); i++) {
						SAListViewStyle item = items.get(i);
						paths.add(item.subtitle + "/" + item.title);
					}
					FileBrowserPage.setPendingPaths(owner.browser, paths, false);
					owner.browser.contextMenu.setItemEnabled(4, true);
				}
				// Leaving select mode takes these five steps together: flag off, list out of
				// select mode, entry 9 back to its select text, entries 10 and 11 disabled. They
				// are repeated in most branches and have to stay in step with the toggle at
				// position 9.
				owner.browser.selectMode = false;
				owner.browser.fileList.exitSelectMode();
				owner.browser.contextMenu.setItemText(9, owner.browser.appContext.getResources().getString(R.string.menu_item_select));
				owner.browser.contextMenu.setItemEnabled(10, false);
				owner.browser.contextMenu.setItemEnabled(11, false);
			}
		} else if(index == 3) {
			// Same selection rules as position 2, with true passed to setPendingPaths.
			if(owner.browser.pendingItem != null && !owner.browser.selectMode) {
				ArrayList<String> paths = new ArrayList<String>();
				paths.add(owner.browser.pendingItem.subtitle + "/" + owner.browser.pendingItem.title);
				FileBrowserPage.setPendingPaths(owner.browser, paths, true);
				owner.browser.contextMenu.setItemEnabled(4, true);
			} else if(owner.browser.selectMode) {
				ArrayList<SAListViewStyle> items = owner.browser.fileList.getSelectedItems();
				if(items != null && items.size() > 0) {
					ArrayList<String> paths = new ArrayList<String>();
					for(int i = 0; i < items.size(); i++) {
						SAListViewStyle item = items.get(i);
						paths.add(item.subtitle + "/" + item.title);
					}
					FileBrowserPage.setPendingPaths(owner.browser, paths, true);
					owner.browser.contextMenu.setItemEnabled(4, true);
				}
				owner.browser.selectMode = false;
				owner.browser.fileList.exitSelectMode();
				owner.browser.contextMenu.setItemText(9, owner.browser.appContext.getResources().getString(R.string.menu_item_select));
				owner.browser.contextMenu.setItemEnabled(10, false);
				owner.browser.contextMenu.setItemEnabled(11, false);
			}
		} else if(index == 4) {
			// Pastes whatever setPendingPaths last stored into the directory now shown; entry 4 is
			// then disabled, so the paste is not offered again until new paths are stored.
			FileBrowserPage.pasteInto(owner.browser, owner.browser.currentPath);
			owner.browser.contextMenu.setItemEnabled(4, false);
			// A paste made while rows are ticked also ends select mode.
			if(owner.browser.selectMode) {
				owner.browser.selectMode = false;
				owner.browser.fileList.exitSelectMode();
				owner.browser.contextMenu.setItemText(9, owner.browser.appContext.getResources().getString(R.string.menu_item_select));
				owner.browser.contextMenu.setItemEnabled(10, false);
				owner.browser.contextMenu.setItemEnabled(11, false);
			}
		} else if(index == 5) {
			if(owner.browser.pendingItem == null)
				return;
			final EditText name = new EditText(owner.browser.appContext);

			AlertDialog.Builder builder = new AlertDialog.Builder(owner.browser.appContext, android.R.style.Theme_Holo_Panel);
			builder.setTitle(owner.browser.appContext.getResources().getString(R.string.menu_item_rename));
			builder.setView(name);
			// This reads pendingItem, checked above, so the rename slot does nothing unless an
			// item was long-pressed.
			name.setText(owner.browser.pendingItem.title);
			// On confirm, RenameConfirmListener reads pendingItem.title again as the old name, so
			// pendingItem must still name the same row when the button is pressed.
			builder.setPositiveButton(owner.browser.appContext.getResources().getString(R.string.confirm), new RenameConfirmListener(this, name));
			builder.setNegativeButton(owner.browser.appContext.getResources().getString(R.string.cancel), null);
			builder.show();

		} else if(index == 6) {
			// Delete works on the long-pressed item or on the ticked rows; with neither, only
			// entry 4 is changed.
			if(owner.browser.pendingItem != null && !owner.browser.selectMode) {
				ArrayList<String> paths = new ArrayList<String>();
				paths.add(owner.browser.pendingItem.subtitle + "/" + owner.browser.pendingItem.title);
				FileBrowserPage.startDelete(owner.browser, paths);
			} else if(owner.browser.selectMode) {
				ArrayList<SAListViewStyle> items = owner.browser.fileList.getSelectedItems();
				if(items != null && items.size() > 0) {
					ArrayList<String> paths = new ArrayList<String>();
					for(int i = 0; i < items.size(); i++) {
						SAListViewStyle item = items.get(i);
						paths.add(item.subtitle + "/" + item.title);
					}
					FileBrowserPage.startDelete(owner.browser, paths);
					owner.browser.contextMenu.setItemEnabled(4, true);
				}
				owner.browser.selectMode = false;
				owner.browser.fileList.exitSelectMode();
				owner.browser.contextMenu.setItemText(9, owner.browser.appContext.getResources().getString(R.string.menu_item_select));
				owner.browser.contextMenu.setItemEnabled(10, false);
				owner.browser.contextMenu.setItemEnabled(11, false);
			}
			// Runs on every path through position 6, so entry 4 ends disabled even after the
			// select branch enabled it.
			owner.browser.contextMenu.setItemEnabled(4, false);
		} else if(index == 7) {
			// Positions 7 and 8 gather paths the same way into a list that can stay empty, for
			// example with select mode off and no long-pressed item; setPendingPaths and the
			// folder picker are still called.
			ArrayList<String> paths = new ArrayList<String>();
			if(owner.browser.pendingItem != null && !owner.browser.selectMode) {
				paths.add(owner.browser.pendingItem.subtitle + "/" + owner.browser.pendingItem.title);
			} else if(owner.browser.selectMode) {
				ArrayList<SAListViewStyle> items = owner.browser.fileList.getSelectedItems();
				if(items != null && items.size() > 0) {
					for(int i = 0; i < items.size(); i++) {
						SAListViewStyle item = items.get(i);
						paths.add(item.subtitle + "/" + item.title);
					}
				}
			}
			// True here and false at position 8; nothing is pasted in this branch, only the folder
			// picker is shown to choose a destination.
			FileBrowserPage.setPendingPaths(owner.browser, paths, true);
			owner.browser.folderPicker.setTitlePath(owner.browser.appContext.getResources().getString(R.string.select_save_path));
			owner.browser.folderPicker.setVisible(true);
			owner.browser.contextMenu.setItemEnabled(4, false);

			// Select mode is left only after the picker is shown, with the same five-step reset.
			if(owner.browser.selectMode) {
				owner.browser.selectMode = false;
				owner.browser.fileList.exitSelectMode();
				owner.browser.contextMenu.setItemText(9, owner.browser.appContext.getResources().getString(R.string.menu_item_select));
				owner.browser.contextMenu.setItemEnabled(10, false);
				owner.browser.contextMenu.setItemEnabled(11, false);
			}
		} else if(index == 8) {
			ArrayList<String> paths = new ArrayList<String>();
			if(owner.browser.pendingItem != null && !owner.browser.selectMode) {
				paths.add(owner.browser.pendingItem.subtitle + "/" + owner.browser.pendingItem.title);
			} else if(owner.browser.selectMode) {
				ArrayList<SAListViewStyle> items = owner.browser.fileList.getSelectedItems();
				if(items != null && items.size() > 0) {
					for(int i = 0; i < items.size(); i++) {
						SAListViewStyle item = items.get(i);
						paths.add(item.subtitle + "/" + item.title);
					}
				}
			}
			FileBrowserPage.setPendingPaths(owner.browser, paths, false);
			owner.browser.folderPicker.setTitlePath(owner.browser.appContext.getResources().getString(R.string.select_save_path));
			owner.browser.folderPicker.setVisible(true);
			owner.browser.contextMenu.setItemEnabled(4, false);

			if(owner.browser.selectMode) {
				owner.browser.selectMode = false;
				owner.browser.fileList.exitSelectMode();
				owner.browser.contextMenu.setItemText(9, owner.browser.appContext.getResources().getString(R.string.menu_item_select));
				owner.browser.contextMenu.setItemEnabled(10, false);
				owner.browser.contextMenu.setItemEnabled(11, false);
			}
		} else if(index == 9) {
			// Toggles select mode; index equals 9 here, so entry 9's own text swaps between select
			// and cancel-select, and entries 10 and 11 are usable only while select mode is on.
			if(!owner.browser.selectMode) {
				owner.browser.selectMode = true;
				owner.browser.fileList.enterSelectMode();
				owner.browser.contextMenu.setItemText(index, owner.browser.appContext.getResources().getString(R.string.menu_item_cancel_select));
				owner.browser.contextMenu.setItemEnabled(10, true);
				owner.browser.contextMenu.setItemEnabled(11, true);
			} else {
				owner.browser.selectMode = false;
				owner.browser.fileList.exitSelectMode();
				owner.browser.contextMenu.setItemText(index, owner.browser.appContext.getResources().getString(R.string.menu_item_select));
				owner.browser.contextMenu.setItemEnabled(10, false);
				owner.browser.contextMenu.setItemEnabled(11, false);
			}
		} else if(index == 10) {
			// Select-all and reverse-selection ignore taps made outside select mode.
			if(owner.browser.selectMode) {
				owner.browser.fileList.selectAllItems();
			}
		} else if(index == 11) {
			if(owner.browser.selectMode) {
				owner.browser.fileList.reverseSelection();
			}
		} else if(index == 12) {
			// Positions 12, 13 and 16 write the targets straight into pendingPaths instead of
			// calling setPendingPaths, then open the options view with a different one of its
			// three flags set: (true,false,false), (false,true,false) and (false,false,true).
			if(owner.browser.pendingItem != null && !owner.browser.selectMode) {
				ArrayList<String> paths = new ArrayList<String>();
				paths.add(owner.browser.pendingItem.subtitle + "/" + owner.browser.pendingItem.title);
				owner.browser.pendingPaths = paths;
				owner.browser.contextMenu.setItemEnabled(4, false);
			} else if(owner.browser.selectMode) {
				ArrayList<SAListViewStyle> items = owner.browser.fileList.getSelectedItems();
				if(items != null && items.size() > 0) {
					ArrayList<String> paths = new ArrayList<String>();
					for(int i = 0; i < items.size(); i++) {
						SAListViewStyle item = items.get(i);
						paths.add(item.subtitle + "/" + item.title);
					}
					owner.browser.pendingPaths = paths;
					owner.browser.contextMenu.setItemEnabled(4, false);
				}
				owner.browser.selectMode = false;
				owner.browser.fileList.exitSelectMode();
				owner.browser.contextMenu.setItemText(9, owner.browser.appContext.getResources().getString(R.string.menu_item_select));
				owner.browser.contextMenu.setItemEnabled(10, false);
				owner.browser.contextMenu.setItemEnabled(11, false);
			}
			// createActionMenu runs only while zipView is null, and the next line relies on it
			// having set zipView. If neither branch above ran, pendingPaths still holds whatever
			// an earlier action stored and is shown as is.
			if(owner.browser.zipView == null)
				FileBrowserPage.createActionMenu(owner.browser);
			owner.browser.zipView.showOptions(owner.browser.pendingPaths, true, false, false);
		} else if(index == 13) {
			if(owner.browser.pendingItem != null && !owner.browser.selectMode) {
				ArrayList<String> paths = new ArrayList<String>();
				paths.add(owner.browser.pendingItem.subtitle + "/" + owner.browser.pendingItem.title);
				owner.browser.pendingPaths = paths;
				owner.browser.contextMenu.setItemEnabled(4, false);
			} else if(owner.browser.selectMode) {
				ArrayList<SAListViewStyle> items = owner.browser.fileList.getSelectedItems();
				if(items != null && items.size() > 0) {
					ArrayList<String> paths = new ArrayList<String>();
					for(int i = 0; i < items.size(); i++) {
						SAListViewStyle item = items.get(i);
						paths.add(item.subtitle + "/" + item.title);
					}
					owner.browser.pendingPaths = paths;
					owner.browser.contextMenu.setItemEnabled(4, false);
				}
				owner.browser.selectMode = false;
				owner.browser.fileList.exitSelectMode();
				owner.browser.contextMenu.setItemText(9, owner.browser.appContext.getResources().getString(R.string.menu_item_select));
				owner.browser.contextMenu.setItemEnabled(10, false);
				owner.browser.contextMenu.setItemEnabled(11, false);
			}
			if(owner.browser.zipView == null)
				FileBrowserPage.createActionMenu(owner.browser);
			owner.browser.zipView.showOptions(owner.browser.pendingPaths, false, true, false);
		} else if(index == 14) {
			// Same path gathering as position 12, but the list goes to showZipSelection instead of
			// showOptions.
			if(owner.browser.pendingItem != null && !owner.browser.selectMode) {
				ArrayList<String> paths = new ArrayList<String>();
				paths.add(owner.browser.pendingItem.subtitle + "/" + owner.browser.pendingItem.title);
				owner.browser.pendingPaths = paths;
				owner.browser.contextMenu.setItemEnabled(4, false);
			} else if(owner.browser.selectMode) {
				ArrayList<SAListViewStyle> items = owner.browser.fileList.getSelectedItems();
				if(items != null && items.size() > 0) {
					ArrayList<String> paths = new ArrayList<String>();
					for(int i = 0; i < items.size(); i++) {
						SAListViewStyle item = items.get(i);
						paths.add(item.subtitle + "/" + item.title);
					}
					owner.browser.pendingPaths = paths;
					owner.browser.contextMenu.setItemEnabled(4, false);
				}
				owner.browser.selectMode = false;
				owner.browser.fileList.exitSelectMode();
				owner.browser.contextMenu.setItemText(9, owner.browser.appContext.getResources().getString(R.string.menu_item_select));
				owner.browser.contextMenu.setItemEnabled(10, false);
				owner.browser.contextMenu.setItemEnabled(11, false);
			}
			if(owner.browser.zipView == null)
				FileBrowserPage.createActionMenu(owner.browser);
			owner.browser.zipView.showZipSelection(owner.browser.pendingPaths);
		} else if(index == 15) {
			// Opening an archive takes exactly one path: the long-pressed item, or in select mode
			// a selection of exactly one row; other selection sizes do nothing. Unlike the other
			// branches, this one leaves select mode on.
			if(owner.browser.pendingItem != null && !owner.browser.selectMode) {
				if(owner.browser.zipView == null)
					FileBrowserPage.createActionMenu(owner.browser);
				owner.browser.zipView.showArchive(owner.browser.pendingItem.subtitle + "/" + owner.browser.pendingItem.title);
			} else if(owner.browser.selectMode) {
				ArrayList<SAListViewStyle> items = owner.browser.fileList.getSelectedItems();
				if(items != null && items.size() == 1) {
					String path = items.get(0).subtitle + "/" + items.get(0).title;
					if(owner.browser.zipView == null)
						FileBrowserPage.createActionMenu(owner.browser);
					owner.browser.zipView.showArchive(path);
				}
			}
			owner.browser.contextMenu.setItemEnabled(4, false);
		} else if(index == 16) {
			if(owner.browser.pendingItem != null && !owner.browser.selectMode) {
				ArrayList<String> paths = new ArrayList<String>();
				paths.add(owner.browser.pendingItem.subtitle + "/" + owner.browser.pendingItem.title);
				owner.browser.pendingPaths = paths;
				owner.browser.contextMenu.setItemEnabled(4, false);
			} else if(owner.browser.selectMode) {
				ArrayList<SAListViewStyle> items = owner.browser.fileList.getSelectedItems();
				if(items != null && items.size() > 0) {
					ArrayList<String> paths = new ArrayList<String>();
					for(int i = 0; i < items.size(); i++) {
						SAListViewStyle item = items.get(i);
						paths.add(item.subtitle + "/" + item.title);
					}
					owner.browser.pendingPaths = paths;
					owner.browser.contextMenu.setItemEnabled(4, false);
				}
				owner.browser.selectMode = false;
				owner.browser.fileList.exitSelectMode();
				owner.browser.contextMenu.setItemText(9, owner.browser.appContext.getResources().getString(R.string.menu_item_select));
				owner.browser.contextMenu.setItemEnabled(10, false);
				owner.browser.contextMenu.setItemEnabled(11, false);
			}
			if(owner.browser.zipView == null)
				FileBrowserPage.createActionMenu(owner.browser);
			owner.browser.zipView.showOptions(owner.browser.pendingPaths, false, false, true);
		} else if(index == 17) {
			// A shortcut is made for one item only; in select mode just the first selected row is
			// used and the rest are ignored. Title and subtitle are passed separately rather than
			// joined into a path.
			if(owner.browser.pendingItem != null && !owner.browser.selectMode) {
				FileBrowserPage.addShortcut(owner.browser, owner.browser.pendingItem.title, owner.browser.pendingItem.subtitle);
				owner.browser.contextMenu.setItemEnabled(4, false);
			} else if(owner.browser.selectMode) {
				ArrayList<SAListViewStyle> items = owner.browser.fileList.getSelectedItems();
				if(items != null && items.size() > 0) {
					SAListViewStyle item = items.get(0);
					FileBrowserPage.addShortcut(owner.browser, item.title, item.subtitle);
					owner.browser.contextMenu.setItemEnabled(4, false);
				}
				owner.browser.selectMode = false;
				owner.browser.fileList.exitSelectMode();
				owner.browser.contextMenu.setItemText(9, owner.browser.appContext.getResources().getString(R.string.menu_item_select));
				owner.browser.contextMenu.setItemEnabled(10, false);
				owner.browser.contextMenu.setItemEnabled(11, false);
			}
		} else if(index == 18) {
			// Same selection rules as position 17, calling installShortcut instead of addShortcut.
			if(owner.browser.pendingItem != null && !owner.browser.selectMode) {
				FileBrowserPage.installShortcut(owner.browser, owner.browser.pendingItem.title, owner.browser.pendingItem.subtitle);
				owner.browser.contextMenu.setItemEnabled(4, false);
			} else if(owner.browser.selectMode) {
				ArrayList<SAListViewStyle> items = owner.browser.fileList.getSelectedItems();
				if(items != null && items.size() > 0) {
					SAListViewStyle item = items.get(0);
					FileBrowserPage.installShortcut(owner.browser, item.title, item.subtitle);
					owner.browser.contextMenu.setItemEnabled(4, false);
				}
				owner.browser.selectMode = false;
				owner.browser.fileList.exitSelectMode();
				owner.browser.contextMenu.setItemText(9, owner.browser.appContext.getResources().getString(R.string.menu_item_select));
				owner.browser.contextMenu.setItemEnabled(10, false);
				owner.browser.contextMenu.setItemEnabled(11, false);
			}
		}
	}
}
