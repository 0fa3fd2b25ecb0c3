/*
 * Holds one ListView entry's drawing data: state and decoration bitmaps, several paints, text
 * strings, a checked flag, rectangles, points and visible, pressed and dirty flags, plus the
 * owning view. The three static helpers each set a single rectangle to null on the item they are
 * given: the hit, clip or icon rect. They touch nothing else.
 */
package com.vellatro.uicontrol;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

public final class ListViewItem {

	final ListView view;

	public Bitmap icon;

	public Bitmap background;

	public Bitmap thumbnail;

	public Bitmap pressedIcon;

	public Bitmap badge;

	public Bitmap overlay;

	public Bitmap placeholder;

	public Paint textPaint;

	public Paint titlePaint;

	public Paint linePaint;

	public Paint fillPaint;

	public Paint shadowPaint;

	public Paint borderPaint;

	public String url;

	public String tag;

	public String hint;

	public String label;

	public String text;

	public boolean checked;

	String title;

	String subtitle;

	String summary;

	Rect drawRect;

	Rect hitRect;

	Rect clipRect;

	Rect iconRect;

	public Rect labelRect;

	public Rect badgeRect;

	public Rect outerRect;

	public Rect innerRect;

	public Rect textBounds;

	public Rect bounds;

	public Rect imageBounds;

	public Rect touchBounds;

	public Rect paddingRect;

	Point origin;

	Point offset;

	Point anchor;

	Point velocity;

	boolean visible;

	boolean pressed;

	boolean dirty;

	public ListViewItem(ListView view) {
		this.view = view;
	}

	/**
	 * The item must be non-null, or the assignment throws NullPointerException; the same holds for
	 * the two helpers below.
	 */
	static void clearHitRect(ListViewItem item) {
		item.hitRect = null;
	}

	static void clearClipRect(ListViewItem item) {
		item.clipRect = null;
	}

	static void clearIconRect(ListViewItem item) {
		item.iconRect = null;
	}
}
