/*
 * Callback given the ListViewItem that became selected.
 */
package com.vellatro.uicontrol;

public interface ListViewItemSelectionListener {
	void onItemSelected(ListViewItem item);
}
