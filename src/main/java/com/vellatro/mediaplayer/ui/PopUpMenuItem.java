/*
 * Plain data holder for one popup menu entry: its bounds, icon bounds, title, summary, offset and
 * changed flag.
 */
package com.vellatro.mediaplayer.ui;

import android.graphics.Point;
import android.graphics.Rect;

final class PopUpMenuItem {
	Rect bounds;
	Rect iconBounds;
	String title;
	boolean changed;
	String summary;
	Point offset;

	PopUpMenuItem(MPPopUpMenu menu) {
	}
}
