/*
 * Holds one RichListView row: an optional child View, paints, bitmaps, strings for link, image
 * path, tag and text, a checked flag, points, rectangles, a Padding and visible, pressed and dirty
 * flags. It keeps no reference to its view and declares no constructor, so every field starts
 * null, false or zero.
 */
package com.vellatro.uicontrol;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

public final class RichListViewItem {

	public View itemView;

	public Paint textPaint;

	public Paint titlePaint;

	public Paint linePaint;

	public Paint fillPaint;

	public Paint shadowPaint;

	public Paint borderPaint;

	public Bitmap icon;

	public Bitmap background;

	public Bitmap thumbnail;

	public Bitmap pressedIcon;

	public Bitmap badge;

	public Bitmap overlay;

	public Bitmap placeholder;

	public String url;

	public String imagePath;

	public String tag;

	public boolean checked;

	String title;
	String label;

	String subtitle;

	String detail;

	Point downPoint;

	Point lastPoint;

	Point anchorPoint;

	Rect drawRect;

	Rect touchRect;

	Rect clipBounds;

	Rect iconRect;

	public Rect labelRect;

	public Rect badgeRect;

	public Rect hitRect;

	public Rect extraBounds;

	public Rect textBounds;

	public Rect imageBounds;

	public Padding padding;

	public Rect innerRect;

	public Rect outerRect;

	boolean visible;

	boolean pressed;

	boolean dirty;
}
