/*
 * Holds bitmaps, strings, a count and an expanded flag for an SAListView. The bitmaps cover the
 * selected, pressed and normal backgrounds plus the arrow, icon, divider and thumbnail. It also
 * keeps the owning list.
 */
package com.vellatro.uicontrol;

import android.graphics.Bitmap;

public final class SAListViewStyle {

	final SAListView listView;

	public Bitmap selectedBackground;

	public Bitmap pressedBackground;

	public Bitmap background;

	public Bitmap arrow;

	public Bitmap icon;

	public Bitmap divider;

	public Bitmap thumbnail;

	public String label;

	public String description;

	public String text;

	public String title;

	public String subtitle;

	String hint;

	public String url;

	public String tag;

	public int count;

	public boolean expanded;

	public SAListViewStyle(SAListView listView) {
		this.listView = listView;
	}
}
