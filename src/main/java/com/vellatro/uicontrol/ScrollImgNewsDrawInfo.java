/*
 * Holds drawing data for one ScrollImgNews element: background, icon and thumbnail bitmaps, a
 * paint, title, subtitle and link strings, rectangles, points and a visible flag.
 */
package com.vellatro.uicontrol;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

public final class ScrollImgNewsDrawInfo {

	public Bitmap background;

	Paint paint;

	public Bitmap icon;

	public Bitmap thumbnail;

	public String title;

	String subtitle;

	String url;

	Rect bounds;

	Rect clipBounds;

	Rect titleBounds;

	Rect textBounds;

	Rect imageBounds;

	Rect touchBounds;

	Point origin;

	Point offset;

	boolean visible;
}
