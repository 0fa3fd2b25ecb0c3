/*
 * Draws a vertically scrolling list of RichListViewItem rows straight onto the canvas, each with
 * up to three text lines and three tappable icon slots, plus an optional scrollbar track and
 * thumb. The list never uses the View scroll position: shiftItemsUpTo offsets every item's
 * rectangles and text anchor points in place, and scrollByScaled moves the thumb by that distance
 * times scaleRatio. onLayout fits the background, the scrollbar and each row's column rectangles
 * to the visible rect and recomputes scaleRatio, and onDraw then paints only the rows that overlap
 * viewportRect. onTouchEvent turns each gesture into row selection, an icon press, horizontal text
 * scrolling, a thumb drag or a fling through FlingScroller, and snapToBounds pulls the list back
 * whenever it has moved past either end.
 */
package com.vellatro.uicontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.vellatro.utility.FlingScroller;

import java.util.ArrayList;

public class RichListView extends ViewGroup {
	private final long longPressDelay = 500l;
	private DisplayMetrics displayMetrics;

	private Paint textPaint;
	private Paint textPaintDark;
	private Paint bitmapPaint;

	private Paint backgroundPaint;
	private Paint dividerPaint;
	private Paint thumbPaint;
	private Paint thumbPressedPaint;
	private Paint trackPaint;
	private Paint selectedPaint;

	private Paint firstTextPaint;
	private Paint secondTextPaint;
	private Paint thirdTextPaint;

	private Paint firstTextPaintDark;
	private Paint secondTextPaintDark;
	private Paint thirdTextPaintDark;

	private Bitmap backgroundBitmap;
	private Bitmap dividerBitmap;
	private Bitmap thumbBitmap;
	private Bitmap thumbPressedBitmap;
	private Bitmap trackBitmap;
	private Bitmap firstIconBitmap;
	private Bitmap secondIconBitmap;
	private Bitmap thirdIconBitmap;
	private Bitmap firstIconPressedBitmap;
	private Bitmap secondIconPressedBitmap;
	private Bitmap thirdIconPressedBitmap;
	private Bitmap selectedDividerBitmap;

	/**
	 * The view's local visible rect, refreshed in onLayout by getLocalVisibleRect; it is the clip
	 * for drawing and the bounds the first and last rows are snapped to.
	 */
	Rect viewportRect;
	/**
	 * Target of the unstretched background bitmap: an aspect-preserving rect, computed in
	 * onLayout, that covers the viewport and is centred on it, so it may extend past the viewport
	 * edges.
	 */
	private Rect backgroundRect;
	private Rect dividerRect;
	private Rect contentRect;
	/**
	 * Before the first layout, right holds an inset from the viewport's right edge and left holds
	 * a width; onLayout turns both into coordinates once.
	 */
	private Rect trackRect;
	/**
	 * Before the first layout, bottom holds the thumb height and left and right hold a width and a
	 * right inset, in the same scheme as trackRect.
	 */
	private Rect thumbRect;
	private Rect textRectDefault;
	private Rect firstTextRect;
	private Rect secondTextRect;
	private Rect thirdTextRect;
	private Rect firstIconRect;
	private Rect secondIconRect;
	private Rect thirdIconRect;

	private Point downPoint;
	private Point lastPoint;
	private Point currentPoint;

	/**
	 * Pixels of thumb travel per pixel of content scroll, recomputed in onLayout; 1.0 when there
	 * is no list.
	 */
	float scaleRatio;

	private int dividerHeight;
	private int contentRightMargin;
	private int firstTextMargin;
	private int secondTextMargin;
	private int thirdTextMargin;
	private int firstIconMargin;
	private int secondIconMargin;
	private int thirdIconMargin;
	/**
	 * Sum of every distance scrollByScaled has moved the thumb, used to rescale the thumb's
	 * position when scaleRatio changes.
	 */
	private int scrollOffset;

	/**
	 * Every loop and index check is bounded by this count, not by items.size().
	 */
	int itemCount;
	int selectedIndex;
	/**
	 * Row under the most recent ACTION_DOWN; it keeps its old value when the finger lands outside
	 * every row.
	 */
	int pressedIndex;

	/**
	 * The width of this single glyph sets the step for horizontal text scrolling: each glyph width
	 * of leftward drag drops one leading character.
	 */
	private String sampleText = "测";
	/**
	 * Movement threshold in pixels: vertical drift must stay inside it and horizontal drag must
	 * reach it before a move counts as text scrolling.
	 */
	private int touchSlop = 30;

	private boolean hideBackground;
	private boolean stretchBackground;

	private boolean multiSelect;
	private boolean scrollFirstText;
	private boolean scrollSecondText;
	private boolean scrollThirdText;
	private boolean pinEnabled;
	/**
	 * Set in onLayout only when the content is taller than the viewport and pinEnabled is set;
	 * onDraw paints the track and thumb only while this is true.
	 */
	private boolean pinned;
	/**
	 * Guards the one-time work in onLayout: density scaling of the text paints and conversion of
	 * the scrollbar rects.
	 */
	private boolean layoutDone;
	private boolean scrollEnabled;
	/**
	 * When a background, divider or selection bitmap is missing, the matching paint is used as a
	 * solid fill only if this is set.
	 */
	private boolean showFallbackFill;
	private boolean iconPressed;
	private boolean thumbPressed;

	boolean scrolling;
	boolean textScrolled;
	boolean touchIgnored;

	/**
	 * Raw list; each element is cast to RichListViewItem on access.
	 */
	ArrayList items;

	private RichListViewCallback itemActionListener;
	RichListViewItemListener itemListener;
	private RichListViewTouchListener iconListener;
	private RichListViewSelectionListener secondIconListener;
	private RichListViewHeaderListener thirdIconListener;

	FlingScroller scroller;
	/**
	 * Drag distance accumulated since the last scroller.recordStart, passed to
	 * scroller.setDistance on each list-scroll move.
	 */
	private int scrollAccum;

	long pressTime;
	Handler handler = new Handler();
	/**
	 * Posted 500 ms after each ACTION_DOWN that is not on the thumb, and removed on ACTION_UP when
	 * the touch was not ignored.
	 */
	Runnable longPressRunnable = new RichListViewSettler(this);

	public RichListView(final Context context, final AttributeSet set) {
		super(context, set);

		displayMetrics = context.getResources().getDisplayMetrics();

		scroller = new FlingScroller();
		scroller.setListener(new RichListViewScrollListener(this));

		items = null;

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(-1);

		textPaintDark = new Paint();
		textPaintDark.setColor(Color.BLACK);

		// Canvas.drawBitmap accepts a null paint, so bitmaps are drawn with default settings.
		bitmapPaint = null;

		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.DKGRAY);

		dividerPaint = new Paint();
		dividerPaint.setColor(Color.argb(75, 0, 131, 151));

		selectedPaint = new Paint();
		selectedPaint.setColor(Color.rgb(80, 120, 117));

		// The three per-line paints alias textPaint, so the density scaling applied to textPaint
		// in the first layout reaches all three unless they are replaced.
		firstTextPaint = textPaint;
		secondTextPaint = textPaint;
		thirdTextPaint = textPaint;

		firstTextPaintDark = textPaintDark;
		secondTextPaintDark = textPaintDark;
		thirdTextPaintDark = textPaintDark;

		backgroundBitmap = null;

		dividerBitmap = null;

		firstIconBitmap = null;
		secondIconBitmap = null;
		thirdIconBitmap = null;

		firstIconPressedBitmap = null;
		secondIconPressedBitmap = null;
		thirdIconPressedBitmap = null;

		selectedDividerBitmap = null;

		viewportRect = new Rect(0, 0, 0, 0);

		backgroundRect = new Rect(0, 0, 0, 0);

		dividerRect = null;
		textRectDefault = null;

		firstTextRect = null;
		secondTextRect = null;
		thirdTextRect = null;

		firstIconRect = null;
		secondIconRect = null;
		thirdIconRect = null;

		downPoint = null;
		lastPoint = null;
		currentPoint = null;

		scaleRatio = 1.0F;

		dividerHeight = 1;
		contentRightMargin = 0;
		firstTextMargin = 0;
		secondTextMargin = 0;
		thirdTextMargin = 0;
		firstIconMargin = 0;
		secondIconMargin = 0;
		thirdIconMargin = 0;

		scrollOffset = 0;

		itemCount = 0;
		selectedIndex = -1;
		pressedIndex = -1;

		itemActionListener = null;

		iconListener = null;
		secondIconListener = null;
		thirdIconListener = null;

		hideBackground = false;
		stretchBackground = true;

		pinEnabled = false;
		pinned = false;
		layoutDone = false;
		scrollEnabled = true;

		iconPressed = false;
		thumbPressed = false;
		// ViewGroup skips onDraw by default; clearing this flag makes the custom drawing run.
		setWillNotDraw(false);
	}

	/**
	 * Bounds-checked lookup that returns null for a missing list or an index outside
	 * 0..itemCount-1, so touch code can pass pressedIndex even when it is -1.
	 */
	private RichListViewItem getItem(int index) {
		if ((items != null) && (index >= 0) && (index < itemCount)) {
			return (RichListViewItem) items.get(index);
		}
		return null;
	}


	/**
	 * Returns the text unchanged unless it is at least as wide as a non-empty bounds. Otherwise it
	 * cuts three characters at a time until it fits, then swaps the last two for "..". With 10 px
	 * glyphs and a 60 px box, "abcdefghij" (100 px) becomes "abcdefg", then "abcd" (40 px), then
	 * "ab..". Text of two characters or fewer comes back without dots even if it is too wide.
	 */
	private static String ellipsize(String message, Rect bounds, Paint paint) {
		String text = message;

		String END_TEXT = "..";

		int drawableWidth = 0;
		int drawableHeight = 0;

		if (bounds != null) {
			drawableWidth = bounds.width();
			drawableHeight = bounds.height();
		}
		boolean painted = false;
		// The test is >=, so text exactly as wide as the box still loses its last two characters
		// to "..".
		if ((text != null) && (bounds != null)
				&& (drawableWidth > 0) && (drawableHeight > 0)
				&& (paint != null)
				&& ((int)paint.measureText(text) >= drawableWidth)) {
			painted = true;
		}

		if (painted) {
			String truncated = text;
			float truncatedWidth = paint.measureText(truncated);

			while ( (truncatedWidth
					> drawableWidth)
					&& (truncated.length()
							- END_TEXT.length()
							> 0) ) {
				// Each pass cuts three characters from the previous result, because truncated is
				// always a prefix of text.
				int endIndex = truncated.length() - 1 - END_TEXT.length();

				truncated = text.substring(0, endIndex);
				truncatedWidth = paint.measureText(truncated);
			}

			int trimmedIndex = truncated.length() - END_TEXT.length();

			if (trimmedIndex > 0) {
				truncated = truncated.substring(0, trimmedIndex);
				truncated = truncated + END_TEXT;
			}

			text = truncated;
		}

		return text;
	}

	/**
	 * Moves every row so that the first row's top meets the viewport top when the list has been
	 * pulled down too far, or so that the last row's bottom meets the viewport bottom when it has
	 * been pushed up too far. The thumb moves by the opposite distance scaled by scaleRatio, then
	 * snapThumb pins it exactly to the matching track end to absorb rounding.
	 */
	final void snapToBounds() {
		if ((items != null) && (itemCount > 0)) {
			RichListViewItem header = (RichListViewItem) items.get(0);
			RichListViewItem footer = (RichListViewItem) items.get(itemCount - 1);

			// offset is negative here, so the rows move up and the thumb, which moved above the
			// track while overscrolling, moves back down.
			if (header.drawRect.top > viewportRect.top) {
				int offset = viewportRect.top - header.drawRect.top;
				scrollItems(offset);
				scrollByScaled(-offset, scaleRatio);
				snapThumb(true);
			} else {
				// A first row sitting exactly at the viewport top returns here, so a list aligned
				// at its start is never pulled toward its end.
				if ((header.drawRect.top >= viewportRect.top)
						|| (footer.drawRect.bottom >= viewportRect.bottom)) {
					return;
				}

				// Example: viewport 0..800 with the last row ending at 600 gives offset 200,
				// moving every row down 200 px.
				int offset = viewportRect.bottom - footer.drawRect.bottom;
				scrollItems(offset);
				scrollByScaled(-offset, scaleRatio);
				snapThumb(false);

				// a list shorter than the viewport is pinned back to the top
				if (header.drawRect.top > viewportRect.top) {
					int topOffset = viewportRect.top - header.drawRect.top;
					scrollItems(topOffset);
					scrollByScaled(-topOffset, scaleRatio);
					snapThumb(true);
				}
			}

			invalidate();
		}
	}
	/**
	 * Moves the thumb by distance*ratio, truncated toward zero, and adds the same amount to
	 * scrollOffset. For example, -45 at ratio 0.2 moves it 9 px up. It does nothing, scrollOffset
	 * included, unless both scrollbar rects exist.
	 */
	private void scrollByScaled(int distance, float ratio) {
		if ((trackRect != null) && (thumbRect != null)) {
			distance = (int)(distance * ratio);

			offsetRectY(thumbRect, distance);
			scrollOffset += distance;
		}
	}

	/**
	 * Moves rows 0 through toIndex inclusive by amount pixels (positive is down), together with
	 * every hit rect, draw rect and text anchor point they carry, and lays out each row's child
	 * view again inside its drawRect less its padding.
	 */
	private void shiftItemsUpTo(int toIndex, int amount) {
		if ((items != null) && (itemCount > 0) && ((itemCount > 0)) && (toIndex >= 0) && (toIndex >= 0) && (toIndex < itemCount)) {
			for (int i = 0; i <= toIndex; i++) {
				RichListViewItem item = (RichListViewItem) items.get(i);

				offsetRectY(item.drawRect, amount);



				if ((item.itemView != null) && (item.padding != null)) {
					item.itemView.layout(
							item.drawRect.left + item.padding.left,
							item.drawRect.top + item.padding.top,
							item.drawRect.right - item.padding.right,
							item.drawRect.bottom - item.padding.bottom);
				}

				offsetRectY(item.imageBounds, amount);
				offsetRectY(item.iconRect, amount);

				offsetRectY(item.textBounds, amount);
				offsetPointY(item.downPoint, amount);

				offsetRectY(item.labelRect, amount);
				offsetPointY(item.lastPoint, amount);

				offsetRectY(item.badgeRect, amount);
				offsetPointY(item.anchorPoint, amount);

				offsetRectY(item.innerRect, amount);
				offsetRectY(item.extraBounds, amount);

				offsetRectY(item.outerRect, amount);
				offsetRectY(item.clipBounds, amount);

				offsetRectY(item.hitRect, amount);
				offsetRectY(item.touchRect, amount);
			}
		}
	}

	/**
	 * Draws one row in a fixed order: the leading image, the three text lines, then the three icon
	 * slots. Selected rows draw text with the alternate paints. Each icon slot picks between two
	 * bitmaps by a per-item flag that hitIcon sets. Recycled bitmaps and missing bounds are
	 * skipped.
	 */
	private void drawItem(Canvas canvas, RichListViewItem item, boolean selected) {

		if (item != null) {
			if ((item.icon != null) && (!item.icon.isRecycled()) && (item.imageBounds != null)) {
				canvas.drawBitmap(item.icon, null, item.imageBounds, bitmapPaint);
			}

			if ((item.label != null) && (item.downPoint != null)) {
				if (!selected) {
					canvas.drawText(item.label, item.downPoint.x, item.downPoint.y, item.textPaint);
				} else {
					canvas.drawText(item.label, item.downPoint.x, item.downPoint.y, item.fillPaint);
				}
			}

			if ((item.subtitle != null) && (item.lastPoint != null)) {
				if (!selected) {
					canvas.drawText(item.subtitle, item.lastPoint.x, item.lastPoint.y, item.titlePaint);
				} else {
					canvas.drawText(item.subtitle, item.lastPoint.x, item.lastPoint.y, item.shadowPaint);
				}
			}

			if ((item.tag != null) && (item.anchorPoint != null)) {
				if (!selected) {
					canvas.drawText(item.detail, item.anchorPoint.x, item.anchorPoint.y, item.linePaint);
				} else {
					canvas.drawText(item.detail, item.anchorPoint.x, item.anchorPoint.y, item.borderPaint);
				}
			}

			// The first slot draws background normally and badge while the item's pressed flag is
			// set.
			if ((!item.pressed) && (item.background != null) && (!item.background.isRecycled()) && (item.textBounds != null)) {
				canvas.drawBitmap(item.background, null, item.textBounds, bitmapPaint);
			}else if ((item.pressed) && (item.badge != null) && (!item.badge.isRecycled()) && (item.textBounds != null)) {
				canvas.drawBitmap(item.badge, null, item.textBounds, bitmapPaint);
			}

			// The second slot draws pressedIcon normally and overlay while visible is set; the
			// third draws thumbnail normally and placeholder while dirty is set.
			if ((!item.visible) && (item.pressedIcon != null) && (!item.pressedIcon.isRecycled()) && (item.extraBounds != null)) {
				canvas.drawBitmap(item.pressedIcon, null, item.extraBounds, bitmapPaint);
			}
			else if ((item.visible) && (item.overlay != null) && (!item.overlay.isRecycled()) && (item.extraBounds != null)) {
				canvas.drawBitmap(item.overlay, null, item.extraBounds, bitmapPaint);
			}
			if ((!item.dirty) && (item.thumbnail != null) && (!item.thumbnail.isRecycled()) && (item.clipBounds != null)) {
				canvas.drawBitmap(item.thumbnail, null, item.clipBounds, bitmapPaint);
			}
			else
				if ((item.dirty)
						&& (item.placeholder != null)
						&& (!item.placeholder.isRecycled())
						&& (item.clipBounds != null)) {
					canvas.drawBitmap(item.placeholder, null, item.clipBounds, bitmapPaint);
				}
		}
	}

	/**
	 * Null-tolerant, so items may leave any of their optional points unset; x is left unchanged.
	 */
	private static void offsetPointY(Point point, int dy) {
		if (point != null) {
			point.x += 0;
			point.y += dy;
		}
	}

	/**
	 * Null-tolerant vertical shift; left and right are left unchanged.
	 */
	private static void offsetRectY(Rect rect, int dy) {
		if (rect != null) {
			rect.left += 0;
			rect.right += 0;
			rect.top += dy;
			rect.bottom += dy;
		}
	}

	/**
	 * Static route to scrollByScaled, so code elsewhere in the package can move the thumb without
	 * a private call.
	 */
	static void scrollThumbBy(RichListView view, int distance, float ratio) {
		view.scrollByScaled(distance, ratio);
	}

	/**
	 * Moves the thumb flush to the track's top or bottom while keeping its height. For example,
	 * with a track of 0..1000 and a thumb of 910..1010, atTop false sets bottom to 1000, and the
	 * delta of -10 moves top to 900.
	 */
	private void snapThumb(boolean atTop) {

		if ((trackRect == null) || (trackRect == null)) {
			return;
		}

		if (atTop) {
			int delta = thumbRect.top;
			thumbRect.top = trackRect.top;

			delta = thumbRect.top - delta;
			thumbRect.bottom += delta;
		}
		else {
			int delta = thumbRect.bottom;
			thumbRect.bottom = trackRect.bottom;

			delta = thumbRect.bottom - delta;
			thumbRect.top += delta;
		}
	}

	/**
	 * Scans all rows in order and, at the first icon touch rect that strictly contains the point,
	 * sets that row's press flag and returns true. A slot is only hittable when its normal bitmap
	 * exists. The touch rects (innerRect, outerRect, hitRect) are separate from the rects the
	 * icons are drawn in.
	 */
	private boolean hitIcon(float x, float y) {

		if (items != null) {
			for (int i = 0; i < itemCount; i++) {
				RichListViewItem item = (RichListViewItem) items.get(i);

				if ((item.background != null)
						&& (item.innerRect != null)
						&& (x > item.innerRect.left)
						&& (x < item.innerRect.right)
						&& (y > item.innerRect.top)
						&& (y < item.innerRect.bottom)) {
					item.pressed = true;
					return true;
				}
				if ((item.pressedIcon != null)
						&& (item.outerRect != null)
						&& (x > item.outerRect.left)
						&& (x < item.outerRect.right)
						&& (y > item.outerRect.top)
						&& (y < item.outerRect.bottom)) {
					item.visible = true;
					return true;
				}
				if ((item.thumbnail != null)
						&& (item.hitRect != null)
						&& (x > item.hitRect.left)
						&& (x < item.hitRect.right)
						&& (y > item.hitRect.top)
						&& (y < item.hitRect.bottom)) {
					item.dirty = true;
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Linear scan returning the first row whose drawRect strictly contains the point, or -1;
	 * points on an edge miss.
	 */
	private int indexAt(float x, float y) {
		if (items != null) {
			for (int i = 0; i < itemCount; i++) {
				Rect r = ((RichListViewItem) items.get(i)).drawRect;

				if ((r != null)
						&& (x > r.left) && (x < r.right) && (y > r.top) && (y < r.bottom)) {
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * Shifts the whole list by offset pixels, positive moving the content down; does nothing for
	 * an empty list.
	 */
	final void scrollItems(int offset) {
		if ((items == null) || (itemCount <= 0)) {
			return;
		}

		shiftItemsUpTo(itemCount - 1, offset);
	}

	/**
	 * The same three icon tests as hitIcon without setting any flag, returning the row index or
	 * -1; ACTION_UP uses it to check that the finger ended over an icon.
	 */
	private int iconIndexAt(float x, float y) {
		if (items != null) {
			for (int i = 0; i < itemCount; i++) {
				RichListViewItem item = (RichListViewItem) items.get(i);

				if (((item.background != null)
						&& (item.innerRect != null)
						&& (x > item.innerRect.left)
						&& (x < item.innerRect.right)
						&& (y > item.innerRect.top)
						&& (y < item.innerRect.bottom))
						|| ((item.pressedIcon != null)
								&& (item.outerRect != null)
								&& (x > item.outerRect.left)
								&& (x < item.outerRect.right)
								&& (y > item.outerRect.top)
								&& (y < item.outerRect.bottom))
						|| ((item.thumbnail != null)
								&& (item.hitRect != null)
								&& (x > item.hitRect.left)
								&& (x < item.hitRect.right)
								&& (y > item.hitRect.top)
								&& (y < item.hitRect.bottom))) {
					return i;
				}
			}
		}

		return -1;
	}

	static void markTouchIgnored(RichListView view) {
		view.touchIgnored = true;
	}

	// true when the list has moved past either end and snapToBounds would move it back
	static boolean needsSnap(RichListView view) {
		if ((view.items != null) && (view.itemCount > 0)) {
			RichListViewItem header = (RichListViewItem) view.items.get(0);
			RichListViewItem footer = (RichListViewItem) view.items.get(view.itemCount - 1);

			if (header.drawRect.top > view.viewportRect.top) {
				return true;
			}

			// Requires the first row to be strictly above the top, which mirrors the early return
			// in snapToBounds, so this reports true exactly when snapToBounds would move the list.
			if ((header.drawRect.top < view.viewportRect.top)
					&& (footer.drawRect.bottom < view.viewportRect.bottom)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Clips to the viewport, then paints the background, the visible rows with their dividers and
	 * selection fill, and the scrollbar last so it sits above the rows.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		if (viewportRect != null) {

			canvas.clipRect(viewportRect);

			// draw background
			if (hideBackground) {
				//do nothing
			}
			else {
				// An unstretched bitmap is drawn into backgroundRect, which keeps its aspect
				// ratio.
				if ((backgroundBitmap != null) && (!backgroundBitmap.isRecycled())) {

					if (stretchBackground) {
						canvas.drawBitmap(backgroundBitmap, null, viewportRect, bitmapPaint);
					}
					else {
						canvas.drawBitmap(backgroundBitmap, null, backgroundRect, bitmapPaint);
					}
				}
				else if ((showFallbackFill) && (backgroundPaint != null)) {
					canvas.drawRect(viewportRect, backgroundPaint);
				}
			}

			if (contentRect != null)
			{
				if ((items != null) && (itemCount > 0)) {

					for (int i = 0; i < itemCount; i++){
						RichListViewItem item = (RichListViewItem) items.get(i);

						// Rows ending above the viewport are skipped, and the loop stops at the
						// first row starting below it, which relies on items being ordered top to
						// bottom.
						if (item.drawRect.bottom > viewportRect.top)
						{
							if (item.drawRect.top >= viewportRect.bottom) {
								break;
							}

							// The divider covers the bottom dividerHeight pixels of the row; for
							// the selected row it is moved down by that height, just below the
							// row. A row ending at 120 with height 1 gets 119..120, or 120..121
							// when selected.
							dividerRect.top = item.drawRect.bottom - dividerHeight;
							dividerRect.bottom = item.drawRect.bottom;

							if (dividerRect != null) {
								if (i == selectedIndex)
								{
									dividerRect.top = dividerRect.top + dividerHeight;
									dividerRect.bottom = dividerRect.bottom + dividerHeight;
								}
								if ((dividerBitmap != null) && (!dividerBitmap.isRecycled())) {
									canvas.drawBitmap(dividerBitmap, null, dividerRect, bitmapPaint);
								}
								else if ((showFallbackFill) && (dividerPaint != null)) {
									canvas.drawRect(dividerRect, dividerPaint);
								}
							}

							// Single-select highlights only selectedIndex; multi-select highlights
							// every item whose checked flag is set.
							if (((!multiSelect) && (i == selectedIndex))
									|| ((multiSelect) && (item.checked))) {
								if ((selectedDividerBitmap != null) && (!selectedDividerBitmap.isRecycled())) {
									canvas.drawBitmap(selectedDividerBitmap, null, item.drawRect, bitmapPaint);
								}
								else if ((showFallbackFill) && (selectedPaint != null)) {
									canvas.drawRect(item.drawRect, selectedPaint);
								}
								drawItem(canvas, item, true);
							}else{
								drawItem(canvas, item, false);
							}
						}
					}
				}

				if (pinned) {
					if (trackRect != null) {
						if ((trackBitmap != null)
								&& (!trackBitmap.isRecycled())) {
							canvas.drawBitmap(trackBitmap, null, trackRect, bitmapPaint);
						}
						else if (trackPaint != null) {
							canvas.drawRect(trackRect, trackPaint);
						}
					}

					if (thumbRect != null) {
						if (!thumbPressed) {
							if ((thumbBitmap != null)
									&& (!thumbBitmap.isRecycled())) {
								canvas.drawBitmap(thumbBitmap, null, thumbRect, bitmapPaint);
							}
							else if (thumbPaint != null) {
								canvas.drawRect(thumbRect, thumbPaint);
							}
						}
						else {
							if ((thumbPressedBitmap != null)
									&& (!thumbPressedBitmap.isRecycled())) {
								canvas.drawBitmap(thumbPressedBitmap, null, thumbRect, bitmapPaint);
							}
							else if (thumbPressedPaint != null) {
								canvas.drawRect(thumbRect, thumbPressedPaint);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Runs only when the bounds changed. The first run also converts the scrollbar rects and
	 * scales the text sizes; every run refits the background, the column and icon rects, each
	 * row's width and ellipsized text, scaleRatio, and the selected row's position.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		if (changed) {

			// The viewport's right edge from the previous layout, used further down to shift the
			// scrollbar sideways by however much the right edge moved.
			int oldWidth = viewportRect.right;

			getLocalVisibleRect(viewportRect);

			// On the first layout there is no previous width, so the delta becomes zero.
			if (!layoutDone) {
				oldWidth = viewportRect.right;
			}

			getLocalVisibleRect(backgroundRect);

			// adjust background rect
			if ((backgroundBitmap != null)
					&& (viewportRect.width() > 0)
					&& (viewportRect.height() > 0)) {

				int bl = backgroundBitmap.getWidth();
				int bt = backgroundBitmap.getHeight();

				// rw is width over height and rh is height over width. A bitmap of 400x300 on an
				// 800x1000 viewport first scales to 800x600, which is too short, so it becomes
				// 1333x1000, and centring gives left -266 and top 0.
				float rw = (float) bl / bt;
				float rh = (float) bt / bl;

				if (bl != viewportRect.width()) {
					bl = viewportRect.width();
					bt = (int) (rh * bl);

					if (bt < viewportRect.height()) {
						bt = viewportRect.height();
						bl = (int) (rw * bt);
					}
				}
				else if (bt != viewportRect.height()) {
					bt = viewportRect.height();
					bl = (int) (rw * bt);

					if (bl < viewportRect.width()) {
						bl = viewportRect.width();
						bt = (int) (rh * bl);
					}
				}

				// Centres the scaled bitmap; a bitmap that already matches the viewport yields the
				// viewport's own rect.
				backgroundRect.left = ((viewportRect.width() - bl) / 2);
				backgroundRect.top = ((viewportRect.height() - bt) / 2);
				backgroundRect.right = (bl + backgroundRect.left);
				backgroundRect.bottom = (bt + backgroundRect.top);

				invalidate();
			}

			if (!this.layoutDone) {

				// Scales the text size by screen density once; layoutDone keeps later layouts from
				// compounding it.
				textPaint.setTextSize(textPaint.getTextSize() * displayMetrics.density);
				textPaintDark.setTextSize(textPaintDark.getTextSize() * displayMetrics.density);

				if (trackRect != null) {

					trackRect.top = viewportRect.top;
					trackRect.bottom = viewportRect.bottom;
					// right becomes the viewport right minus the stored inset, and left becomes
					// that minus the stored width.
					trackRect.right = (viewportRect.right - trackRect.right);
					trackRect.left = (trackRect.right - trackRect.left);

					if (thumbRect != null) {
						// The thumb starts at the track top, with its stored height added to give
						// bottom.
						thumbRect.top = trackRect.top;
						thumbRect.bottom = (thumbRect.top + thumbRect.bottom);
						thumbRect.right = (viewportRect.right - thumbRect.right);
						thumbRect.left = (thumbRect.right - thumbRect.left);
					}

					trackRect.bottom = viewportRect.bottom;
				}

				this.layoutDone = true;
			}

			// Runs only when both the viewport and contentRect are non-empty; it right-aligns
			// every column to the new width.
			if ((viewportRect != null)
					&& ((viewportRect == null)
							|| (viewportRect.width() > 0) && (viewportRect.height() > 0)) && (contentRect != null)
							&& ((contentRect == null)
									|| (contentRect.width() > 0) && (contentRect.height() > 0)))
			{
				// adjust content and clip rects
				contentRect.right = (viewportRect.width() - contentRightMargin);

				dividerRect.right = contentRect.right;

				if (firstTextRect != null) {
					firstTextRect.right = (viewportRect.width() - firstTextMargin);
				}
				if (secondTextRect != null) {
					secondTextRect.right = (viewportRect.width() - secondTextMargin);
				}
				if (thirdTextRect != null) {
					thirdTextRect.right = (viewportRect.width() - thirdTextMargin);
				}

				// Icon columns keep their width: right is pinned to width minus margin and left
				// moves by the same delta. For example, 600..650 at width 800 with margin 40
				// becomes 710..760.
				if (firstIconRect != null) {
					int iconRightDelta = firstIconRect.right;

					firstIconRect.right = (viewportRect.width() - firstIconMargin);

					iconRightDelta = firstIconRect.right - iconRightDelta;

					firstIconRect.left += iconRightDelta;
				}

				if (secondIconRect != null) {
					int iconRightDelta = secondIconRect.right;

					secondIconRect.right = (viewportRect.width() - secondIconMargin);

					iconRightDelta = secondIconRect.right - iconRightDelta;

					secondIconRect.left += iconRightDelta;
				}

				if (thirdIconRect != null) {
					int iconRightDelta = thirdIconRect.right;

					thirdIconRect.right = (viewportRect.width() - thirdIconMargin);

					iconRightDelta = thirdIconRect.right - iconRightDelta;

					thirdIconRect.left += iconRightDelta;
				}

				if ((items != null) && (itemCount > 0)) {
					for (int i = 0; i < itemCount; i++) {
						RichListViewItem item = (RichListViewItem) items.get(i);

						if (item.drawRect != null) {
							item.drawRect.right = contentRect.right;
						}

						if ((item.itemView != null) && (item.padding != null)) {
							item.itemView.layout(
									item.drawRect.left + item.padding.left,
									item.drawRect.top + item.padding.top,
									item.drawRect.right - item.padding.right,
									item.drawRect.bottom - item.padding.bottom);
						}

						// Text rects are aligned to the column rects and the displayed strings are
						// rebuilt from the full title, url and tag, so a width change
						// re-ellipsizes every row.
						if (item.labelRect != null) {
							item.labelRect.right = firstTextRect.right;

							item.label = ellipsize(item.title, item.labelRect, item.textPaint);
						}

						if (item.badgeRect != null) {
							item.badgeRect.right = secondTextRect.right;

							item.subtitle = ellipsize(item.url, item.badgeRect, item.titlePaint);
						}

						if (item.touchRect != null) {
							item.touchRect.right = thirdTextRect.right;

							item.detail = ellipsize(item.tag, item.touchRect, item.linePaint);
						}

						// Touch rects copy the column icon rects, and the drawn icon bounds move
						// by the same amount as the touch rect's right edge.
						if (item.innerRect != null) {
							item.innerRect.left = firstIconRect.left;

							int innerRight = item.innerRect.right;

							item.innerRect.right = firstIconRect.right;

							int innerDelta = item.innerRect.right - innerRight;

							if (item.textBounds != null) {
								item.textBounds.left += innerDelta;
								item.textBounds.right += innerDelta;
							}
						}

						if (item.outerRect != null) {
							item.outerRect.left = secondIconRect.left;

							int outerRight = item.outerRect.right;

							item.outerRect.right = secondIconRect.right;

							int outerDelta = item.outerRect.right - outerRight;

							if (item.extraBounds != null) {
								item.extraBounds.left += outerDelta;
								item.extraBounds.right += outerDelta;
							}
						}

						if (item.hitRect != null) {
							item.hitRect.left = thirdIconRect.left;

							int hitRight = item.hitRect.right;

							item.hitRect.right = thirdIconRect.right;

							int hitDelta = item.hitRect.right - hitRight;

							if (item.clipBounds != null) {
								item.clipBounds.left += hitDelta;
								item.clipBounds.right += hitDelta;
							}
						}
					}
				}
			}

			if ((trackRect != null) && (thumbRect != null)) {
				if ((items != null) && (itemCount > 0)) {
					RichListViewItem header = (RichListViewItem) items.get(0);
					RichListViewItem footer = (RichListViewItem) items.get(itemCount - 1);

					// Content height beyond the viewport; a negative value means every row fits
					// and the scrollbar is not pinned.
					float overflow = footer.drawRect.bottom - header.drawRect.top - viewportRect.height();

					if (overflow < 0.0F) {
						pinned = false;
					} else {
						if (pinEnabled) {
							pinned = true;
						}

						// The space between the thumb's current bottom and the track bottom; it is
						// divided by the overflow to give thumb pixels per content pixel. For
						// example, 600 / 2400 gives 0.25.
						float trackHeight = trackRect.bottom - thumbRect.bottom;

						float previousRatio = scaleRatio;
						scaleRatio = Math.abs(trackHeight) / Math.abs(overflow);

						// Rescales the thumb's existing displacement to the new ratio. Going from
						// 0.25 to 0.5 with scrollOffset 100 gives a delta of 100, so the thumb and
						// scrollOffset reach 200.
						if (scrollOffset != 0) {
							float ratio = scaleRatio / previousRatio;

							int delta = (int) (ratio * scrollOffset - scrollOffset);

							scrollByScaled(delta, 1.0F);
							invalidate();
						}
					}
				} else {
					// With no rows, the ratio resets and the thumb moves back by its whole
					// accumulated offset.
					scaleRatio = 1.0F;

					if (scrollOffset != 0) {
						scrollByScaled(-scrollOffset, scaleRatio);

						if (scrollOffset > 0) {
							snapThumb(true);
						}
					}

					pinned = false;
				}
			}

			if (layoutDone) {
				// After a width change the scrollbar moves horizontally by the change in the right
				// edge. For example, 720 to 1280 moves it 560 px right.
				int sessionPaddingDelta = viewportRect.right - oldWidth;

				if (trackRect != null) {
					trackRect.left += sessionPaddingDelta;
					trackRect.right += sessionPaddingDelta;

					if (thumbRect != null) {
						thumbRect.left += sessionPaddingDelta;
						thumbRect.right += sessionPaddingDelta;
					}
				}
			}

			// selectedIndex becomes 0 unless the previous selection is a valid index other than 0.
			// In that case it is kept and every row is shifted so the selected row lies within
			// 0..viewport height.
			if (itemCount > 0) {
				int previousIndex = selectedIndex;
				selectedIndex = 0;

				if ((items != null) && (previousIndex >= 0) && (previousIndex < itemCount) && (viewportRect.height() > 0)) {
					if ((selectedIndex != previousIndex)) {
						selectedIndex = previousIndex;

						RichListViewItem item = (RichListViewItem) items.get(previousIndex);

						if (item.drawRect != null) {
							// A row below the viewport, or crossing its bottom, gets its bottom
							// aligned to the viewport bottom. At height 800, a row at 900..1000
							// moves by -200 to 700..800.
							if (item.drawRect.top >= viewportRect.height()) {
								int selectedDelta = viewportRect.height() - item.drawRect.top - item.drawRect.height();

								shiftItemsUpTo(itemCount - 1, selectedDelta);
							}
							else if ((item.drawRect.top < viewportRect.height())
									&& (item.drawRect.bottom > viewportRect.height())) {
								int selectedDelta = viewportRect.height() - item.drawRect.bottom;

								shiftItemsUpTo(itemCount - 1, selectedDelta);
							}
							else if (item.drawRect.bottom <= 0) {
								// A row above the viewport, or crossing its top, gets its top
								// aligned to 0; both branches work out to a shift of -top.
								int selectedDelta = 0 - item.drawRect.bottom;

								selectedDelta += item.drawRect.height();

								shiftItemsUpTo(itemCount - 1, selectedDelta);
							}
							else if ( (item.drawRect.top < 0)
									&& (item.drawRect.bottom > 0)) {
								int selectedDelta = 0 - item.drawRect.top;

								shiftItemsUpTo(itemCount - 1, selectedDelta);
							}
						}

						invalidate();
					}
				}
			}
		}
	}

	@Override
	protected void onScrollChanged(final int x, final int y, final int oldX, final int oldY) {
	}

	/**
	 * Always reports the event consumed, except where it defers to super for multi-touch and for
	 * actions other than down, move, up and cancel. An empty list ignores the gesture but still
	 * posts the long-press runnable on down.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean onTouch = true;

		if ((items == null) || (itemCount <= 0)) {

			touchIgnored = true;

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				scrolling = false;

				pressTime = System.currentTimeMillis();
				handler.postDelayed(longPressRunnable, 500L);
			}
		}
		else
		{
			int pi = event.getPointerCount();

			if (pi > 1) {
				onTouch = super.onTouchEvent(event);
				return onTouch;
			}


			final int action = event.getAction();
			if (action == MotionEvent.ACTION_CANCEL){
				return onTouch;
			}

			if (action == MotionEvent.ACTION_DOWN)
			{

				scrollAccum = 0;
				iconPressed = false;
				scrolling = false;
				touchIgnored = false;

				// The three points are allocated on the first down and reused afterwards.
				if (downPoint == null) {
					downPoint = new Point();
				}
				if (lastPoint == null) {
					lastPoint = new Point();
				}

				downPoint.x = (int)event.getX();
				downPoint.y = (int)event.getY();

				lastPoint.x = downPoint.x;
				lastPoint.y = downPoint.y;

				if (currentPoint == null) {
					currentPoint = new Point();
				}

				currentPoint.x = lastPoint.x;
				currentPoint.y = lastPoint.y;

				scroller.stop();

				// Stops any fling, then snaps back, so a list left overscrolled by a fling is
				// corrected before the new gesture.
				snapToBounds();

				// A press outside the pinned thumb selects a row and may press an icon; a press on
				// the thumb only starts a thumb drag.
				if ((!pinned)
						|| (thumbRect == null)
						|| (!thumbRect.contains(downPoint.x, downPoint.y))) {

					int index = indexAt(downPoint.x, downPoint.y);

					if ((index >= 0)
							&& (index < itemCount)) {
						pressedIndex = index;

						if ((!multiSelect)
								&& (selectedIndex != pressedIndex)) {
							selectedIndex = pressedIndex;

							invalidate();
						}
					}

					// Icons respond only in single-select mode and only on the selected row, which
					// after the lines above is usually the row just pressed.
					if ((!multiSelect)
							&& (pressedIndex == selectedIndex)) {
						iconPressed = hitIcon(downPoint.x, downPoint.y);

						if (iconPressed) {
							invalidate();
						}
					}

					pressTime = System.currentTimeMillis();

					handler.postDelayed(longPressRunnable, 500L);

					// Marks the start of the velocity sample that FlingScroller uses when the
					// finger lifts.
					scroller.recordStart();
				}
				else {
					thumbPressed = true;

					invalidate();
				}
			}
			else if (action == MotionEvent.ACTION_MOVE)
			{
				// Moves are dropped while scrolling is disabled or the gesture is ignored; dx and
				// dy are measured from lastPoint.
				if((scrollEnabled) && (!touchIgnored))
				{
					currentPoint.x = (int)event.getX();
					currentPoint.y = (int)event.getY();

					int dy = (currentPoint.y - lastPoint.y);
					int dx = (currentPoint.x - lastPoint.x);

					if ((!scrolling)
							&& (!thumbPressed)
							&& (!iconPressed)
							&& (dy > -touchSlop)
							&& (dy < touchSlop)) {

						// lastPoint is not advanced in this branch, so dx is the total horizontal
						// drag since the down event.
						if((dx <= -touchSlop) || (dx >= touchSlop)){

							RichListViewItem item = getItem(pressedIndex);

							if (item != null) {

								if ((scrollFirstText)
										&& (item.title != null)
										&& (item.title.length() > 0)) {

									textScrolled = true;

									int tc = (int) firstTextPaint.measureText(sampleText);

									// Integer division truncates toward zero: with a 20 px glyph,
									// dx of -65 gives -3, so the first three characters are
									// dropped.
									int ic = dx / tc;

									// only a swipe to the left scrolls the text
									if (ic >= 0) {
										return onTouch;
									}

									int index = -ic;

									if (index >= item.title.length()) {
										item.label = null;
									}
									else {
										// The remainder is ellipsized against the shared column
										// rect firstTextRect rather than the row's own labelRect.
										item.label = ellipsize(item.title.substring(index), firstTextRect, firstTextPaint);
									}

									postInvalidate();
								}
								if ((scrollSecondText)
										&& (item.url != null)
										&& (item.url.length() > 0)) {

									textScrolled = true;

									int tc = (int) secondTextPaint.measureText(sampleText);

									int ic = dx / tc;

									// A non-negative step returns at once, which also skips the
									// third line for this event; the third line below uses an if
									// instead.
									if (ic >= 0) {
										return onTouch;
									}

									int index = -ic;


									if (index >= item.url.length()) {
										item.subtitle = null;
									} else {
										item.subtitle = ellipsize(item.url.substring(index), secondTextRect, secondTextPaint);
									}

									postInvalidate();
								}
								if ((scrollThirdText)
										&& (item.tag != null)
										&& (item.tag.length() > 0)) {

									textScrolled = true;

									int tc = (int) thirdTextPaint.measureText(sampleText);

									int ic = dx / tc;

									if (ic < 0) {

										int index = -ic;

										if (index >= item.tag.length()) {
											item.detail = null;
										} else {
											item.detail = ellipsize(item.tag.substring(index), thirdTextRect, thirdTextPaint);
										}

										postInvalidate();
									}
								}
							}
						}
					}
					else if (thumbPressed) {
						int scrollDelta;

						// At either end of the track, a further drag in the same direction jumps
						// the list fully to that end instead of moving the thumb, and lastPoint
						// stays put.
						if ((dy < 0) && (thumbRect.top <= trackRect.top)) {
							RichListViewItem header = (RichListViewItem) items.get(0);

							if (header.drawRect.top < viewportRect.top) {
								scrollDelta = viewportRect.top - header.drawRect.top;
								scrollItems(scrollDelta);
							}
						}
						else if ((dy > 0) && (thumbRect.bottom >= trackRect.bottom)) {
							RichListViewItem footer = (RichListViewItem)items.get(itemCount - 1);

							if (footer.drawRect.bottom > viewportRect.bottom) {
								scrollDelta = viewportRect.bottom - footer.drawRect.bottom;
								scrollItems(scrollDelta);
							}
						}
						else {
							// The thumb follows the finger one to one, while the rows move the
							// opposite way scaled up by 1/scaleRatio. At 0.25, dy of 10 moves the
							// thumb 10 px down and the rows 40 px up.
							scrollByScaled(dy, 1.0F);

							scrollDelta = (int)(dy / scaleRatio);

							scrollItems(-scrollDelta);

							invalidate();

							lastPoint.x = currentPoint.x;
							lastPoint.y = currentPoint.y;
						}
					} else {
						// A press that began on an icon blocks list scrolling for the whole
						// gesture; lastPoint still advances.
						if (!iconPressed) {

							scrolling = true;

							scrollAccum += dy;

							scroller.setDistance(scrollAccum);
							scroller.recordStop();

							// When shouldStop reports false, the accumulated distance and the
							// start sample are reset, so the next sample starts at this event.
							if (!scroller.shouldStop()) {
								scrollAccum = 0;

								scroller.recordStart();
							}

							scrollItems(dy);

							// Rows move with the finger and the thumb moves the opposite way by
							// dy*scaleRatio. For example, dy 40 at 0.25 moves the rows 40 px down
							// and the thumb 10 px up.
							scrollByScaled(-dy, scaleRatio);
							invalidate();

						}

						lastPoint.x = currentPoint.x;
						lastPoint.y = currentPoint.y;
					}
				}
			}
			else if (action == MotionEvent.ACTION_UP)
			{

				if(!touchIgnored)
				{
					handler.removeCallbacks(longPressRunnable);

					// Text scrolling ends by restoring each row's full ellipsized strings;
					// textScrolled clears only when at least one line is restored.
					if (textScrolled) {
						RichListViewItem item = getItem(pressedIndex);

						if (item != null) {

							if ((scrollFirstText)
									&& (item.title != null)
									&& (item.title.length() > 0)) {

								item.label = ellipsize(item.title, firstTextRect, firstTextPaint);
								textScrolled = false;
								postInvalidate();
							}
							if ((scrollSecondText)
									&& (item.url != null)
									&& (item.url.length() > 0)) {

								item.subtitle = ellipsize(item.url, secondTextRect, secondTextPaint);
								textScrolled = false;
								postInvalidate();
							}
							if ((scrollThirdText)
									&& (item.tag != null)
									&& (item.tag.length() > 0)) {

								item.detail = ellipsize(item.tag, thirdTextRect, thirdTextPaint);
								textScrolled = false;
								postInvalidate();
							}
						}
						snapToBounds();
					}
					else if (thumbPressed) {
						thumbPressed = false;

						snapToBounds();

						invalidate();
					}
					else if (!iconPressed) {
						if (scrolling) {
							// When shouldStop reports true the scroller starts a fling from the
							// recorded samples; otherwise the list just snaps back.
							if (scroller.shouldStop()) {
								scroller.start();
							}
							else {
								snapToBounds();
							}
						}
						else {

							int index = indexAt(event.getX(), event.getY());

							int downIndex = indexAt(downPoint.x, downPoint.y);

							// A tap counts only when the finger lifts on the same row it went down
							// on and that row is the selection.
							if ((index >= 0)
									&& (index < itemCount)
									&& (downIndex == index)
									&& (selectedIndex == pressedIndex)) {

								RichListViewItem item = (RichListViewItem) items.get(selectedIndex);

								if (!multiSelect)
								{
									if(itemActionListener != null
											&& items != null
											&& itemCount > 0){
										RichListViewCallback _itemActionListener = itemActionListener;
										int _selectedIndex = selectedIndex;
									}
								}
								else {
									// Multi-select taps toggle the row's checked flag, which
									// onDraw uses for highlighting.
									item.checked = !item.checked ? true : false;
								}
							}

							snapToBounds();
						}
					}
					else {
						iconPressed = false;

						// The icon counts only if the lift lands on an icon of the row that was
						// pressed.
						int index = iconIndexAt(event.getX(), event.getY());
						if ((index >= 0)
								&& (index < itemCount)
								&& (index == pressedIndex)) {
							RichListViewItem item = (RichListViewItem) items.get(index);

							if (item.pressed) {
								if (iconListener != null) {
									RichListViewTouchListener listener = iconListener;
								}
							}
							else if (item.visible) {
								if (iconListener != null) {
									RichListViewSelectionListener listener = secondIconListener;
								}
							}
							else if ((item.dirty) && (iconListener != null)) {
								RichListViewHeaderListener listener = thirdIconListener;
							}
						}
						// Clears all three press flags of the pressed row, whether or not the lift
						// hit the icon, so onDraw returns to the normal bitmaps.
						RichListViewItem item = (RichListViewItem) items.get(pressedIndex);
						item.pressed = false;
						item.visible = false;
						item.dirty = false;

						invalidate();
					}
				}
			}else{
				onTouch = super.onTouchEvent(event);
				return onTouch;
			}
		}
		return onTouch;
	}


}
