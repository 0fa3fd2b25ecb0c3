/*
 * Callback given the selected SAListViewCell; SAListViewSettler may pass null.
 */
package com.vellatro.uicontrol;

public interface SAListViewSelectionListener {
	void onSelect(SAListViewCell item);
}
