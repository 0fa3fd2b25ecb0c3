/*
 * Holds one news item: title, source, summary, icon, link, position and size. Its bounds are what
 * ScrollImgNewsAdvancer tests against the visible rect.
 */
package com.vellatro.uicontrol;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

public final class ScrollImgNewsItem {

	public String title;

	String source;

	String summary;

	public Bitmap icon;

	public String url;

	Point position;

	Point size;

	Rect bounds;

	Rect imageBounds;

	Rect textBounds;
}
