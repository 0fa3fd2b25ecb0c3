/*
 * Holds one SAListView cell: its owning list, public index and bounds, and selected, pressed and
 * visible flags. It also keeps touch points and rectangles for content, title, subtitle, sides,
 * divider and decorations.
 */
package com.vellatro.uicontrol;

import android.graphics.Point;
import android.graphics.Rect;

public final class SAListViewCell {

	boolean selected;

	final SAListView listView;

	public int index;

	public Rect bounds;

	boolean pressed;

	boolean visible;

	Point downPoint;

	Point lastPoint;

	Rect touchRect;

	Point velocityPoint;

	Point originPoint;

	Rect contentRect;

	Rect titleRect;

	Rect subtitleRect;

	Rect leftRect;

	Rect rightRect;

	Rect dividerRect;

	Rect iconRect;

	Rect badgeRect;

	Rect checkRect;

	Rect arrowRect;

	Rect paddingRect;

	public SAListViewCell(SAListView listView) {
		this.listView = listView;
	}
}
