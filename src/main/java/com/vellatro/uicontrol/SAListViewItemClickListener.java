/*
 * Callback given the SAListViewCell that was clicked.
 */
package com.vellatro.uicontrol;

public interface SAListViewItemClickListener {
	void onItemClick(SAListViewCell item);
}
