package com.vellatro.uicontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class PopUpMenu extends View {
	// Members
	private ArrayList items;
	
	// Coordinates
	private Rect iconRect;
	private Rect textRect;
	private Rect itemRect;
	private Rect menuBounds;
	private Rect screenBounds;
	private Rect backgroundDrawRect;
	private Rect dividerRect;
	private Point currentTouch;
	private Point lastTouch;
	
	private int itemSpacing;
	private int maxVisibleItems;
	private int dividerWidth;
	private int padding;
	private int itemCount;
	private int selectedIndex;
	private int offsetX;
	private int offsetY;
	private int marginBottom;
	private int marginRight;
	
	// Threading/locks
	private boolean updating;
	private boolean removing;
	
	// States
	private boolean dragging;
	private boolean dividersVisible;
	private boolean horizontal;
	private boolean laidOut;
	private boolean fitBackground;
	private boolean backgroundCleared;
	private boolean itemHighlighted;
	
	// Dragging
	private boolean dismissPending;
	private int scrollThreshold = 30;
	
	// Display
	private DisplayMetrics displayMetrics;
	private boolean densityApplied;
	
	// Arrows
	private Point arrowTip;
	private Point arrowLeft;
	private Point arrowRight;
	private int arrowSize = 10;
	private Point touchDown;
	
	// Paints and Bitmaps
	private Paint bitmapPaint;
	private Paint basePaint;
	private Paint backgroundPaint;
	private Paint separatorPaint;
	private Paint selectedPaint;
	private Paint textPaint;
	private Paint selectedTextPaint;
	private Paint secondaryTextPaint;
	private Bitmap backgroundBitmap;
	private Bitmap separatorBitmap;
	private Bitmap selectedBitmap;
	
	// Events
	private ActionCallback dismissListener;
	private PopUpMenuListener itemClickListener;
	
	public PopUpMenu(Context context) {
		super(context);
		displayMetrics = context.getResources().getDisplayMetrics();
		initialize();
	}
	
	public PopUpMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		displayMetrics = context.getResources().getDisplayMetrics();
		initialize();
	}
	
	/**
	 * Get the index of an item in the list at the given coordinates, or -1 if none.
	 */
	private int itemIndexAt(float x, float y) {
		if (items == null)
			return -1;
		
		for (int i = 0; i < itemCount; i++) {
			PopUpMenuItem item = (PopUpMenuItem)items.get(i);
			if (item.bounds == null)
				continue;
			
			if (x > item.bounds.left &&
				x < item.bounds.right &&
				y > item.bounds.top &&
				y < item.bounds.bottom) {
				return i;
			}
		}
		
		return -1;
	}
	
	// Text sizing
	private final static String TEXT_SUFFIX = "..";
	
	/**
	 * Shorten the text with a suffix until it fits the width of the bounding rect.
	 */
	private static String ellipsize(String original, Rect boundingRect, Paint fontPaint) {
		// Null input, a null paint or an empty bounding rect returns the original text
		// unshortened.
		if (original == null ||
			boundingRect == null ||
			boundingRect.width() <= 0 ||
			boundingRect.height() <= 0 ||
			fontPaint == null)
			return original;
		
		// Does it fit?
		int measuredWidth = (int)fontPaint.measureText(original);
		// Equal width does not count as fitting, so text exactly as wide as the bounds still goes
		// through the shortening loop.
		if (measuredWidth < boundingRect.width())
			return original;
		
		String result = original;
		while (fontPaint.measureText(result) > boundingRect.width() &&
				result.length() - TEXT_SUFFIX.length() > 0) {
			// Chop off some chars and try again.
			result = result.substring(0, result.length() - 1 - TEXT_SUFFIX.length());
		}
		
		// After the loop the last two characters are swapped for the suffix, so the result keeps
		// the width the loop settled on. A string of two characters or fewer comes back unchanged.
		int size = result.length() - TEXT_SUFFIX.length();
		if (size > 0) {
			String end = result.substring(0, size);
			result = end + TEXT_SUFFIX;
		}
		
		return result;
	}
	
	/**
	 * Scroll the visible section of the menu.
	 */
	private void shiftItems(int x, int y) {
		if (items == null ||
			itemCount <= 0)
			return;
		
		shiftItemRange(0, itemCount - 1, x, y);
	}
	
	/**
	 * Scroll the items in the given index range.
	 * 
	 * @param start The first item to be shifted.
	 * @param end The last item to be shifted.
	 */
	private void shiftItemRange(int start, int end, int x, int y) {
		if (items == null ||
			itemCount <= 0 ||
			start < 0 ||
			start >= itemCount ||
			start > end ||
			end < 0 ||
			end >= itemCount)
			return;
			
		for (int i = start; i <= end; i++) {
			PopUpMenuItem item = (PopUpMenuItem)items.get(i);
			if (item == null)
				continue;
			
			offsetRect(item.bounds, x, y);
			offsetRect(item.pressedBounds, x, y);
			offsetRect(item.focusBounds, x, y);
			offsetRect(item.hitBounds, x, y);
			
			if (item.offset != null) {
				item.offset.x += x;
				item.offset.y += y;
			}
		}
	}
	
	/**
	 * Fit an image by aspect ratio inside the bounds and center it.
	 */
	private static void fitBitmap(Bitmap icon, Rect bounds, Rect drawBounds) {
		if (icon == null ||
			bounds == null ||
			drawBounds == null)
			return;
		
		// Get image info
		int width = icon.getWidth();
		int height = icon.getHeight();
		
		// Ratios for deriving one side from the other. A 200x100 icon gives widthUp 0.5 and
		// heightUp 2.0.
		float widthUp = (float)height / (float)width;
		float heightUp = (float)width / (float)height;
		
		int boundsWidth = bounds.width();
		int boundsHeight = bounds.height();
		
		// Every branch keeps the aspect ratio and lands inside the bounds. Example: a 200x100 icon
		// in 100x100 bounds takes the wider branch, becomes 100x50 and is centered at top offset
		// 25.
		if (width <= boundsWidth) {
			if (height > boundsHeight) {
				// Taller than the bounds. Fit the height.
				int newHeight = boundsHeight;
				int newWidth = (int)((float)boundsHeight * heightUp);
				if (newWidth > boundsWidth) {
					newWidth = boundsWidth;
					newHeight = (int)((float)boundsWidth * widthUp);
				}
				
				width = newWidth;
				height = newHeight;
			} else if (width < boundsWidth) {
				// Smaller than the bounds. Scale up to the width.
				int newWidth = boundsWidth;
				int newHeight = (int)((float)boundsWidth * widthUp);
				if (newHeight > boundsHeight) {
					newHeight = boundsHeight;
					newWidth = (int)((float)boundsHeight * heightUp);
				}
					
				width = newWidth;
				height = newHeight;
			} else if (height < boundsHeight) {
				// Same width, shorter. Fit the height.
				int newHeight = boundsHeight;
				int newWidth = (int)((float)boundsHeight * heightUp);
				if (newWidth > boundsWidth) {
					newWidth = boundsWidth;
					newHeight = (int)((float)boundsWidth * widthUp);
				}
				
				width = newWidth;
				height = newHeight;
			}
		} else {
			// Wider than the bounds. Scale down based on width.
			int newWidth = boundsWidth;
			int newHeight = (int)((float)boundsWidth * widthUp);
			if (newHeight > boundsHeight) {
				newHeight = boundsHeight;
				newWidth = (int)((float)boundsHeight * heightUp);
			}
			
			width = newWidth;
			height = newHeight;
		}
		
		// Center the image in the bounds.
		int left = bounds.left + (boundsWidth - width) / 2;
		int right = bounds.right - (boundsWidth - width) / 2;
		int top = bounds.top + (boundsHeight - height) / 2;
		int bottom = bounds.bottom - (boundsHeight - height) / 2;
		
		drawBounds.left = left;
		drawBounds.right = right;
		drawBounds.top = top;
		drawBounds.bottom = bottom;
	}
	
	/**
	 * Fill the triangle given by the three points.
	 */
	private static void drawArrow(Canvas canvas, Point topPoint, Point leftPoint, Point rightPoint, Paint arrowPaint) {
		if (arrowPaint == null ||
			topPoint == null ||
			leftPoint == null ||
			rightPoint == null)
			return;
		
		arrowPaint.setStyle(Paint.Style.FILL);
		Path arrowPath = new Path();
		arrowPath.moveTo(topPoint.x, topPoint.y);
		arrowPath.lineTo(leftPoint.x, leftPoint.y);
		arrowPath.lineTo(rightPoint.x, rightPoint.y);
		arrowPath.close();
		
		canvas.drawPath(arrowPath, arrowPaint);
	}
	
	private static void offsetRect(Rect r, int x, int y) {
		if (r == null)
			return;
		
		r.left += x;
		r.right += x;
		r.top += y;
		r.bottom += y;
	}
	
	/**
	 * Position an item after the previous one, or at the start of the item rect.
	 */
	private void layoutItem(PopUpMenuItem item, PopUpMenuItem last) {
		if (item == null)
			return;
		
		if (horizontal) {
			// Horizontal layout.
			int offset = (last != null ? last.bounds.right : itemRect.left);
			item.bounds.top = itemRect.top;
			item.bounds.bottom = itemRect.bottom;
			item.bounds.left = offset + itemSpacing;
			item.bounds.right = offset + itemSpacing + itemRect.width();
			
			if (item.pressedBounds != null) {
				// Left it.
				item.pressedBounds.left = item.bounds.left + iconRect.left;
				item.pressedBounds.right = item.pressedBounds.left + iconRect.width();
				
				// Vertically center it.
				item.pressedBounds.top = itemRect.top + (itemRect.height() - iconRect.height()) / 2;
				item.pressedBounds.bottom = item.pressedBounds.top + iconRect.height();
				
				fitBitmap(item.icon, item.pressedBounds, item.focusBounds);
			}
			
			if (item.hitBounds != null) {
				// Left it.
				item.hitBounds.left = item.bounds.left + textRect.left;
				item.hitBounds.right = item.hitBounds.left + textRect.width();
				
				// Vertically center it.
				item.hitBounds.top = itemRect.top + (itemRect.height() - textRect.height()) / 2;
				item.hitBounds.bottom = item.hitBounds.top + textRect.height();
				
				// The baseline defaults to the bottom-left of the text box. computeTextPosition
				// then centers it if the label is non-null.
				item.offset.x = item.hitBounds.left;
				item.offset.y = item.hitBounds.bottom;
				
				// Sizing
				item.name = ellipsize(item.label, item.hitBounds, textPaint);
				computeTextPosition(item.label, item.hitBounds, textPaint, item.offset);
			}
		} else {
			// Vertical layout.
			int offset = (last != null ? last.bounds.bottom : itemRect.top);
			item.bounds.left = itemRect.left;
			item.bounds.right = itemRect.right;
			item.bounds.top = offset + itemSpacing;
			item.bounds.bottom = offset + itemSpacing + itemRect.height();
			
			if (item.pressedBounds != null) {
				// Horizontally center it.
				item.pressedBounds.left = itemRect.left + (itemRect.width() - iconRect.width()) / 2;
				item.pressedBounds.right = item.pressedBounds.left + iconRect.width();
				
				// Top it.
				item.pressedBounds.top = item.bounds.top + iconRect.top;
				item.pressedBounds.bottom = item.pressedBounds.top + iconRect.height();
				
				fitBitmap(item.icon, item.pressedBounds, item.focusBounds);
			}
			
			if (item.hitBounds != null) {
				// Horizontally center it.
				item.hitBounds.left = itemRect.left + (itemRect.width() - textRect.width()) / 2;
				item.hitBounds.right = item.hitBounds.left + textRect.width();
				
				// Top it.
				item.hitBounds.top = item.bounds.top + textRect.top;
				item.hitBounds.bottom = item.hitBounds.top + textRect.height();
				
				item.offset.x = item.hitBounds.left;
				item.offset.y = item.hitBounds.bottom;
				
				// Sizing
				item.name = ellipsize(item.label, item.hitBounds, textPaint);
				computeTextPosition(item.label, item.hitBounds, textPaint, item.offset);
			}
		}
	}
	
	/**
	 * Center the text baseline position inside the given bounds.
	 */
	private void computeTextPosition(String text, Rect hitBounds, Paint fontPaint, Point offset) {
		if (text == null ||
			hitBounds == null ||
			fontPaint == null ||
			offset == null)
			return;
		
		Paint.FontMetrics metrics = fontPaint.getFontMetrics();
		int height = (int)Math.ceil(metrics.descent - metrics.ascent);
		int measuredWidth = (int)fontPaint.measureText(text);
		
		// The text is centered only when it is narrower than the box. Otherwise offset.x keeps its
		// previous value.
		if (measuredWidth < hitBounds.width()) {
			int horizDelta = hitBounds.width() - measuredWidth;
			offset.x = hitBounds.left + horizDelta / 2;
			// An odd leftover nudges the text right by the density value, for example +2 at
			// density 2.0, and the addition truncates to int.
			if (horizDelta % 2 > 0)
				offset.x += displayMetrics.density;
		}
		
		// The baseline sits half the spare height above the box bottom. For a 40px box and 20px
		// text it sits 10px up.
		if (height >= 2) 
			offset.y = hitBounds.bottom - (hitBounds.height() - height) / 2;
		else
			offset.y = hitBounds.bottom;
	}
	
	/**
	 * Helper for initializing the overall UI.
	 * 
	 */
	private void initialize() {
		// Paints
		items = null;
		basePaint = new Paint();
		bitmapPaint = null;
		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.DKGRAY);
		backgroundPaint.setAlpha(200);
		
		separatorPaint = new Paint();
		separatorPaint.setColor(Color.argb(75, 0, 131, 151));
		separatorPaint.setAntiAlias(true);
		
		// The selection highlight shares the separator's paint object, so changing one changes
		// both.
		selectedPaint = separatorPaint;
		
		textPaint = new Paint();
		textPaint.setColor(Color.LTGRAY);
		textPaint.setAntiAlias(true);
		
		selectedTextPaint = new Paint();
		selectedTextPaint.setColor(Color.BLACK);
		selectedTextPaint.setAntiAlias(true);
		
		secondaryTextPaint = new Paint();
		secondaryTextPaint.setAntiAlias(true);
		secondaryTextPaint.setColor(Color.GRAY);
		
		// Bitmaps
		backgroundBitmap = null;
		selectedBitmap = null;
		separatorBitmap = null;
		
		// Rects
		screenBounds = new Rect(0, 0, 0, 0);
		menuBounds = new Rect(0, 0, 0, 0);
		backgroundDrawRect = new Rect(0, 0, 0, 0);
		itemRect = new Rect(0, 0, 100, 40);
		// The default 100x40 rects are dp values scaled to pixels here. Density 1.5 gives 150x60.
		itemRect.right *= displayMetrics.density;
		itemRect.bottom *= displayMetrics.density;
		
		iconRect = new Rect(0, 0, 100, 40);
		iconRect.right *= displayMetrics.density;
		iconRect.bottom *= displayMetrics.density;
		
		textRect = new Rect(0, 0, 100, 40);
		textRect.right *= displayMetrics.density;
		textRect.bottom *= displayMetrics.density;
		
		dividerRect = new Rect(0, 0, 0, 0);
		
		// Points
		touchDown = null;
		lastTouch = null;
		currentTouch = null;
		
		// Arrow points
		arrowTip = new Point(0, 0);
		arrowLeft = new Point(0, 0);
		arrowRight = new Point(0, 0);
		
		// Initial parameters
		dividerWidth = 1;
		offsetX = 0;
		offsetY = 0;
		padding = 0;
		itemCount = 0;
		maxVisibleItems = 4;
		// Initial menu size: one item wide and maxVisibleItems items tall, until layout recomputes
		// it.
		menuBounds.right = itemRect.width();
		menuBounds.bottom = itemRect.height() * maxVisibleItems;
		selectedIndex = -1;
		
		// Callbacks
		itemClickListener = null;
		
		// Flags and the like
		backgroundCleared = false;
		fitBackground = true;
		dividersVisible = true;
		horizontal = false;
		densityApplied = false;
		itemHighlighted = false;
		dismissPending = false;
	}
	
	/**
	 * Helper for adjusting the menu visible section.
	 * 
	 */
	private void clampScroll() {
		if (items == null ||
			itemCount <= 0)
			return;
		
		PopUpMenuItem first = (PopUpMenuItem)items.get(0);
		PopUpMenuItem last = (PopUpMenuItem)items.get(itemCount - 1);
		
		if (horizontal) {
			// Handle the ends if we're dragging past them.
			int boundsLeft = menuBounds.left + itemSpacing + padding;
			int boundsRight = menuBounds.right - itemSpacing - padding - dividerWidth;
			
			// When the first item is past the left limit and the last item leaves a gap on the
			// right, items shift right to close that gap. If that overshoots the start, the first
			// item is pinned back to the left limit. When the first item starts right of the
			// limit, the row is pulled back to the limit.
			if (first.bounds.left <= boundsLeft) {
				if (first.bounds.left < boundsLeft &&
					last.bounds.right < boundsRight) {
					int x = boundsRight - last.bounds.right;
					shiftItems(x, 0);
					if (first.bounds.left > boundsLeft)
						shiftItems(boundsLeft - first.bounds.left, 0);
					invalidate();
				}
				
				return;
			}
			
			shiftItems(boundsLeft - first.bounds.left, 0);
		} else {
			int boundsTop = menuBounds.top + itemSpacing + padding;
			int boundsBottom = menuBounds.bottom - itemSpacing - padding - dividerWidth;
			
			// Vertical rule: a gap above is removed first. Otherwise a gap below is closed,
			// without ever letting the first item move below the top limit.
			if (first.bounds.top > boundsTop) {
				shiftItems(0, boundsTop - first.bounds.top);
			} else if (first.bounds.top < boundsTop &&
					last.bounds.bottom < boundsBottom) {
				shiftItems(0, boundsBottom - last.bounds.bottom);
				if (first.bounds.top > boundsTop)
					shiftItems(0, boundsTop - first.bounds.top);
			} else
				return;
		}
		
		invalidate();
	}
	
	/** 
	 * Helper for setting up how our background rectangle will be drawn.
	 */
	private void updateBackgroundRect() {
		if (backgroundBitmap != null &&
				menuBounds.width() > 0 &&
				menuBounds.height() > 0) {
			int backgroundWidth = backgroundBitmap.getWidth();
			int backgroundHeight = backgroundBitmap.getHeight();
			// Both ratios are derived from the bitmap, so a zero-height or zero-width bitmap gives
			// an infinite or NaN ratio.
			float backgroundAspectRatio = (float)backgroundWidth / (float)backgroundHeight;
			float backgroundInverseAspectRatio = (float)backgroundHeight / (float)backgroundWidth;
			int boundsWidth = menuBounds.width();
			int boundsHeight = menuBounds.height();
			
			// Set up draw dimensions. Scale to the bounds width; if the height comes out
			// short, scale to the bounds height instead.
			if (backgroundWidth != boundsWidth) {
				int newWidth = boundsWidth;
				int newHeight = (int)((float)newWidth * backgroundInverseAspectRatio); 
				if (newHeight < boundsHeight) {
					newHeight = boundsHeight;
					newWidth = (int)((float)newHeight * backgroundAspectRatio);
					if (newWidth < boundsWidth) {
						newWidth = boundsWidth;
						newHeight = (int)((float)newWidth * backgroundInverseAspectRatio);
					}
				}
				
				backgroundWidth = newWidth;
				backgroundHeight = newHeight;
			} else if (backgroundHeight != boundsHeight) {
				int newHeight = boundsHeight;
				int newWidth = (int)((float)newHeight * backgroundAspectRatio); 
				
				backgroundWidth = newWidth;
				backgroundHeight = newHeight;
			}
			
			// Positioning.
			backgroundDrawRect.left = (menuBounds.width() - backgroundWidth) / 2;
			backgroundDrawRect.top = (menuBounds.height() - backgroundHeight) / 2;
			backgroundDrawRect.right = backgroundDrawRect.left + backgroundWidth;
			backgroundDrawRect.bottom = backgroundDrawRect.top + backgroundHeight;
			
			// Redraw.
			invalidate();
		}
	}
	
	/**
	 * Compute the menu bounds from the item count and keep them on screen.
	 */
	private void updateMenuBounds() {
		// Returns early only when both item dimensions are non-positive. A rect with just one zero
		// side still gets laid out.
		if (items == null ||
			itemCount <= 0 ||
			itemRect == null ||
			(itemRect != null &&
			(itemRect.width() <= 0 &&
			itemRect.height() <= 0)))
			return;
		
		int itemWidth = itemRect.width();
		int wrapWidth = itemWidth + 2 * padding;
		int itemHeight = itemRect.height();
		if (horizontal) {
			// In horizontal mode "wrapHeight" is really the row's total length. It covers
			// min(itemCount, maxVisibleItems) padded item widths plus a spacing gap before,
			// between and after them. Example: 3 items, 100px wide, no padding, spacing 5 gives
			// 300 + 20 = 320.
			int wrapHeight = (itemCount > maxVisibleItems ? maxVisibleItems * wrapWidth + (maxVisibleItems + 1) * itemSpacing : itemCount * wrapWidth + (itemCount + 1) * itemSpacing);
			wrapHeight += 2 * padding + dividerWidth;
			
			// Find a new spot. Assumes the layout rectangle is left top aligned.
			menuBounds.left = offsetX;
			menuBounds.right = menuBounds.left + wrapHeight;
			menuBounds.top = offsetY; 
			menuBounds.bottom = menuBounds.top + itemHeight;
			
			// Adjust to fit on screen if necessary.
			if (menuBounds.bottom + marginBottom > screenBounds.bottom)
				menuBounds.bottom = screenBounds.bottom - marginBottom;
			if (menuBounds.right + marginRight > screenBounds.right)
				menuBounds.right = screenBounds.right - marginRight;
			// The offsets act as minimum distances from the screen's left and top edges. When the
			// menu is pushed back, its width is rebuilt and clamped on the right again.
			if (menuBounds.left < screenBounds.left + offsetX) {
				menuBounds.left = screenBounds.left + offsetX;
				menuBounds.right = menuBounds.left + wrapHeight;
				if (menuBounds.right + marginRight > screenBounds.right)
					menuBounds.right = screenBounds.right - marginRight;
			}
			if (menuBounds.top < screenBounds.top + offsetY) {
				menuBounds.top = screenBounds.top + offsetY;
				menuBounds.bottom = menuBounds.top + itemHeight;
				if (menuBounds.bottom + marginBottom > screenBounds.bottom)
					menuBounds.bottom =  screenBounds.bottom - marginBottom;
			}
			
			// Set up item rect for layout.
			itemRect.top = menuBounds.top;
			itemRect.bottom = menuBounds.bottom;
			
			// Horizontally move the item rect to respect padding.
			int itemRectWidth = itemRect.width();	// Cache the width first.
			itemRect.left = menuBounds.left + padding;
			itemRect.right = itemRect.left + itemRectWidth;
			
			// One item's width is the threshold for starting a drag.
			scrollThreshold = itemRect.width();
		} else {
			// Vertical layout.
			int wrapHeight = (itemCount > maxVisibleItems ? maxVisibleItems * itemHeight + (maxVisibleItems + 1) * itemSpacing : itemCount * itemHeight + (itemCount + 1) * itemSpacing);
			wrapHeight += 2 * padding + dividerWidth;
			
			// Find a new spot. Assumes the layout rectangle is left top aligned.
			menuBounds.left = offsetX;
			menuBounds.right = menuBounds.left + wrapWidth;
			menuBounds.top = offsetY; 
			menuBounds.bottom = menuBounds.top + wrapHeight;
			
			// Adjust to fit on screen if necessary.
			if (menuBounds.bottom + marginBottom > screenBounds.bottom) {
				menuBounds.bottom = screenBounds.bottom - marginBottom;
				menuBounds.top = menuBounds.bottom - wrapHeight;
				if (menuBounds.top < screenBounds.top + offsetY)
					menuBounds.top =  screenBounds.top + offsetY;
			}
			if (menuBounds.right + marginRight > screenBounds.right)
				menuBounds.right = screenBounds.right - marginRight;
			if (menuBounds.left < screenBounds.left + offsetX) {
				menuBounds.left = screenBounds.left + offsetX;
				menuBounds.right = menuBounds.left + wrapWidth;
				if (menuBounds.right + marginRight > screenBounds.right)
					menuBounds.right = screenBounds.right - marginRight;
			}
			if (menuBounds.top < screenBounds.top + offsetY) {
				menuBounds.top = screenBounds.top + offsetY;
				menuBounds.bottom = menuBounds.top + wrapHeight;
				if (menuBounds.bottom + marginBottom > screenBounds.bottom)
					menuBounds.bottom =  screenBounds.bottom - marginBottom;
			}
			
			// Set up item rect for layout.
			itemRect.left = menuBounds.left;
			itemRect.right = menuBounds.right;
			
			// Vertically move the item rect to respect padding.
			int itemRectHeight = itemRect.height();	// Cache the height first.
			itemRect.top = menuBounds.top + padding;
			itemRect.bottom = itemRect.top + itemRectHeight;
			
			// One item's height is the threshold for starting a drag.
			scrollThreshold = itemRect.height();
		}
	}
	
	/**
	 * Lay out all items one after another.
	 */
	private void layoutItems() {
		if (items == null ||
			itemCount <= 0 ||
			itemRect == null ||
			(itemRect != null &&
			(itemRect.width() <= 0 &&
			itemRect.height() <= 0)))
			return;
		
		PopUpMenuItem lastItem = null;
		for (int i = 0; i < items.size(); i++) {
			PopUpMenuItem item = (PopUpMenuItem)items.get(i);
			if (i == 0) {
				// No item before. We'll use the layout rect to position.
				layoutItem(item, lastItem);
			} else {
				// An item before. We'll use this to position.
				lastItem = (PopUpMenuItem)items.get(i - 1);
				layoutItem(item, lastItem);
			}
		}
	}
	
	/**
	 * Clear the background image so we just have the transparent overall background.
	 * 
	 */
	public final void clearBackground() {
		backgroundCleared = true;
		setBackgroundDrawable(null);
		invalidate();
	}
	
	/**
	 * Set the divider width.
	 * 
	 * @param pixelWidth The width of the divider item box in pixels.
	 */
	public final void setDividerWidth(int pixelWidth) {
		if (pixelWidth >= 0)
			dividerWidth = pixelWidth;
	}
	
	/**
	 * Find somewhere to show the popup and show it.
	 * 
	 * @param besideX How much to offset around the X axis.
	 * @param besideY How much to offset around the Y axis.
	 * @param edgeOffset Margin kept from the bottom screen edge, in pixels.
	 */
	public final void showAt(int besideX, int besideY, int edgeOffset) {
		offsetX = besideX;
		offsetY = besideY;
		marginRight = 0;
		marginBottom = edgeOffset;
		updateMenuBounds();
		layoutItems();
		setVisibility(View.VISIBLE);
	}
	
	/**
	 * Helper for updating the icon for an item.
	 * 
	 * @param index The index of the item to be set.
	 * @param icon The new icon.
	 */
	public final synchronized void setItemIcon(int index, Bitmap icon) {
		// Ugh. Fine -- spin here.
		if (removing) {
			int cycle = 0;
			while (removing) {
				cycle++;
				if (cycle > 0xFFFF)
					cycle = 0;
			}
		}
		
		// Set for the duration of the edit so that removeLastItem spins until it ends. Every
		// exit path must clear it.
		updating = true;
		if (items == null ||
			items.size() <= 0 ||
			index < 0 ||
			index >= items.size()) {
			updating = false;
			return;
		}
		
		// This goes and gets the item and positions it.
		if (icon != null) {
			PopUpMenuItem item = (PopUpMenuItem)items.get(index);
			item.icon = icon;
				
			// Position this as well.
			if (item.pressedBounds != null)
				fitBitmap(item.icon, item.pressedBounds, item.focusBounds);
		}
		
		updating = false;
	}
	
	/**
	 * Helper for changing a menu item's label.
	 * 
	 * @param index The index of the item to change.
	 * @param text The new text for the item.
	 */
	public final synchronized void setItemText(int index, String text) {
		// Ugh. Fine -- spin here.
		if (removing) {
			int cycle = 0;
			while (removing) {
				cycle++;
				if (cycle > 0xFFFF)
					cycle = 0;
			}
		}
		
		updating = true;
		if (items == null ||
			items.size() <= 0 ||
			index < 0 ||
			index >= items.size()) {
			updating = false;
			return;
		}
		
		// This goes and gets the item and positions it.
		if (text != null) {
			PopUpMenuItem item = (PopUpMenuItem)items.get(index);
			item.label = text;
				
			// Position this as well.
			if (item.hitBounds != null) {
				item.name = ellipsize(item.label, item.hitBounds, textPaint);
				// The baseline is reset to the box's bottom-left and is not re-centered here, so
				// the text sits uncentered until the next layoutItems.
				item.offset = new Point(item.hitBounds.left, item.hitBounds.bottom);
				postInvalidate();
			}
		}
		
		updating = false;
	}
	
	/**
	 * Enable or disable an item.
	 * 
	 * @param index The item index to be enabled or disabled.
	 * @param enabled Boolean value.
	 */
	public final void setItemEnabled(int index, boolean enabled) {
		if (items == null ||
			index < 0 ||
			index >= itemCount)
			return;
		
		PopUpMenuItem item = (PopUpMenuItem)items.get(index);
		// The "selected" field acts as the enabled flag. Disabled items draw with the secondary
		// paint and ignore clicks.
		item.selected = enabled;
	}
	
	/**
	 * Helper for setting the menu's background image.
	 * 
	 * @param image The bitmap image to be set as the background.
	 */
	public final void setBackgroundBitmap(Bitmap image) {
		backgroundBitmap = image;
		fitBackground = true;
		updateBackgroundRect();
	}
	
	/**
	 * Set up the selected and divider bitmaps.
	 */
	public final void setHighlightAndDividerBitmaps(Bitmap selectedBitmap, Bitmap dividerBitmap) {
		this.selectedBitmap = selectedBitmap;
		this.separatorBitmap = dividerBitmap;
	}
	
	/**
	 * Add an item to list of selectable choices in this context menu.
	 * 
	 * @param icon The icon to display in the menu item.
	 * @param item The text to display in the menu item.
	 */
	public final synchronized void addItemWithIcon(Bitmap icon, String item) {
		if (icon == null &&
			item == null)
			return;
		
		// Ugh. Fine -- spin here.
		if (removing) {
			int cycle = 0;
			while (removing) {
				cycle++;
				if (cycle > 0xFFFF)
					cycle = 0;
			}
		}
		
		updating = true;
		
		// Lazy allocation.
		if (items == null) {
			items = new ArrayList();
			// A freshly created list selects index 0, while clearItems resets the selection to -1.
			selectedIndex = 0;
		}
		
		PopUpMenuItem lastItem = null;
		if (itemCount > 0)
			lastItem = (PopUpMenuItem)items.get(itemCount - 1);
		
		PopUpMenuItem newItem = new PopUpMenuItem(this);
		newItem.icon = icon;
		newItem.label = item;
		// Initial bounds come from a copy of the item rect, offset by the previous item's end. The
		// offsets add on top of the template's origin, and the next layoutItems replaces them.
		newItem.bounds = new Rect(itemRect);
		newItem.selected = true;

		// Adjust to add a new item at the very end.
		if (itemCount > 0) {
			if (horizontal) {
				newItem.bounds.left += lastItem.bounds.right;
				newItem.bounds.right += lastItem.bounds.right;
			} else {
				newItem.bounds.top += lastItem.bounds.bottom;
				newItem.bounds.bottom += lastItem.bounds.bottom;
			}
		}
		
		if (icon != null) {
			newItem.pressedBounds = new Rect(iconRect);
			newItem.focusBounds = new Rect(iconRect);

			// Adjust to add a new item at the very end.
			if (itemCount > 0) {
				if (horizontal) {
					newItem.pressedBounds.left += lastItem.bounds.right;
					newItem.pressedBounds.right += lastItem.bounds.right;
				} else {
					newItem.pressedBounds.top += lastItem.bounds.bottom;
					newItem.pressedBounds.bottom += lastItem.bounds.bottom;
				}
			}
			
			// The icon box is always non-null at this point, so the icon is always fitted.
			if (newItem.pressedBounds != null)
				fitBitmap(icon, newItem.pressedBounds, newItem.focusBounds);
		}
		
		if (item != null) {
			newItem.hitBounds = new Rect(textRect);

			// Adjust to add a new item at the very end.
			if (itemCount > 0) {
				if (horizontal) {
					newItem.hitBounds.left += lastItem.bounds.right;
					newItem.hitBounds.right += lastItem.bounds.right;
				} else {
					newItem.hitBounds.top += lastItem.bounds.bottom;
					newItem.hitBounds.bottom += lastItem.bounds.bottom;
				}
			}
			
			// Test for validity.
			if (newItem.hitBounds != null) {
				// Handle text sizing.
				newItem.name = ellipsize(newItem.label, newItem.hitBounds, textPaint);
				newItem.offset = new Point(newItem.hitBounds.left, newItem.hitBounds.bottom);
			}
		}
		
		// itemCount is kept equal to the list size, because every loop and bound check uses
		// itemCount, not size().
		items.add(itemCount++, newItem);
		
		updating = false;
	}
	
	/**
	 * Helper to set up the icon rect, which will determine icon size and placement.
	 * 
	 * @param iconBounds The rect in our pixel space that will contain the icon.
	 */
	public final void setIconRect(Rect iconBounds) {
		if (iconBounds == null)
			return;
		
		iconRect.left = iconBounds.left;
		iconRect.top = iconBounds.top;
		iconRect.right = iconBounds.right;
		iconRect.bottom = iconBounds.bottom;
	}
	
	/**
	 * Set the layout rects for the top level menu as well as items and text.
	 * 
	 * @param menuBounds The menu bounds in pixel space.
	 * @param itemBounds The bounds for each item in pixel space.
	 * @param textBounds The text bounds in pixel space.
	 */
	public final void setLayoutRects(Rect menuBounds, Rect itemBounds, Rect textBounds) {
		if (menuBounds != null)
			this.menuBounds = new Rect(menuBounds);
		if (itemBounds != null) {
			this.itemRect = new Rect(itemBounds);
			
			// One item's height is the threshold for starting a drag.
			scrollThreshold = itemRect.height();
			
			if (horizontal) {
				// With new item bounds the menu size is reset to maxVisibleItems items along the
				// scroll axis, overriding any menuBounds passed in the same call.
				this.menuBounds.right = itemRect.width() * maxVisibleItems;
				this.menuBounds.bottom = itemRect.height();
			} else {
				this.menuBounds.right = itemRect.width();
				this.menuBounds.bottom = itemRect.height() * maxVisibleItems;
			}
		}
		if (textBounds != null)
			this.textRect = new Rect(textBounds);
	}
	
	/**
	 * Set the listener for an action that will dismiss this menu.
	 * 
	 * @param listener The action to call when this menu dismisses.
	 */
	public final void setOnDismissListener(ActionCallback listener) {
		dismissListener = listener;
	}
	
	/**
	 * Set the listener we call when an item is clicked in this menu.
	 * 
	 * @param listener The listener to call when an item is clicked.
	 */
	public final void setItemClickListener(PopUpMenuListener listener) {
		itemClickListener = listener;
	}
	
	/**
	 * Add an item to list of selectable choices in this context menu.
	 * 
	 * @param item The text to display in the menu item.
	 */
	public final synchronized void addItem(String item) {
		if (item == null)
			return;
		
		// Ugh. Fine -- spin here.
		if (removing) {
			int cycle = 0;
			while (removing) {
				cycle++;
				if (cycle > 0xFFFF)
					cycle = 0;
			}
		}
		
		updating = true;
		
		// Lazy allocation.
		if (items == null) {
			items = new ArrayList();
			selectedIndex = 0;
		}
		
		PopUpMenuItem lastItem = null;
		if (itemCount > 0)
			lastItem = (PopUpMenuItem)items.get(itemCount - 1);
		
		PopUpMenuItem newItem = new PopUpMenuItem(this);
		newItem.label = item;
		newItem.bounds = new Rect(itemRect);
		newItem.selected = true;
		
		// Adjust to add a new item at the very end.
		if (itemCount > 0) {
			if (horizontal) {
				newItem.bounds.left += lastItem.bounds.right;
				newItem.bounds.right += lastItem.bounds.right;
			} else {
				newItem.bounds.top += lastItem.bounds.bottom;
				newItem.bounds.bottom += lastItem.bounds.bottom;
			}
		}
		
		newItem.hitBounds = new Rect(textRect);
		
		// Adjust to add a new item at the very end.
		if (itemCount > 0) {
			if (horizontal) {
				newItem.hitBounds.left += lastItem.bounds.right;
				newItem.hitBounds.right += lastItem.bounds.right;
			} else {
				newItem.hitBounds.top += lastItem.bounds.bottom;
				newItem.hitBounds.bottom += lastItem.bounds.bottom;
			}
		}
		
		// Test for validity.
		if (newItem.hitBounds != null) {
			// Handle text sizing.
			newItem.name = ellipsize(newItem.label, newItem.hitBounds, textPaint);
			newItem.offset = new Point(newItem.hitBounds.left, newItem.hitBounds.bottom);
		}
		
		items.add(itemCount++, newItem);
		
		updating = false;
	}
	
	/**
	 * Hide dividers.
	 * 
	 */
	public final void hideDividers() {
		dividersVisible = false;
	}
	
	/** 
	 * Set the space in pixels between each item.
	 * 
	 * @param spacing Integer value in pixels.
	 */
	public final void setItemSpacing(int spacing) {
		itemSpacing = spacing;
	}
	
	/**
	 * Set the item text size in dp, for the normal and the selected item text.
	 */
	public final void setTextSize(int size) {
		textPaint.setTextSize(size * displayMetrics.density);
		selectedTextPaint.setTextSize(size * displayMetrics.density);
	}
	
	/**
	 * Set the popup to horizontal orientation.
	 * 
	 */
	public final void setHorizontal() {
		horizontal = true;
	}
	
	/**
	 * Set max number of visible items before scrolling can begin.
	 */
	public final void setMaxVisibleItems(int items) {
		if (items > 0)
			maxVisibleItems = items;
		
		// The menu size follows the new count only before the first layout. After that,
		// updateMenuBounds owns it.
		if (!laidOut) {
			if (horizontal)
				menuBounds.right = itemRect.width() * maxVisibleItems;
			else
				menuBounds.bottom = itemRect.height() * maxVisibleItems;
		}
	}
	
	/**
	 * Get the width of this menu if it has been laid out.
	 * 
	 */
	public final int getMenuWidth() {
		// menuBounds is never null after initialize, so the itemRect fallback is reached only if
		// that changes.
		if (menuBounds != null)
			return menuBounds.width();
		else if (itemRect != null) {
			if (horizontal)
				return itemRect.width() * maxVisibleItems;
			return itemRect.width();
		}
		
		return 0;
	}
	
	/**
	 * Get the height of this menu if it has been laid out.
	 * 
	 */
	public final int getMenuHeight() {
		if (menuBounds != null)
			return menuBounds.height();
		else if (itemRect != null) {
			if (horizontal)
				return itemRect.height();
			return itemRect.height() * maxVisibleItems;
		}
		
		return 0;
	}
	
	/**
	 * Helper for asking ourself how many items we've got.
	 * 
	 */
	public final int getItemCount() {
		if (items != null)
			return items.size();
		return 0;
	}
	
	/**
	 * Remove the item at index 4 and shift the items after it back by one slot.
	 */
	public final synchronized void removeLastItem() {
		// Ugh. Fine -- spin here.
		if (updating) {
			int cycle = 0;
			while (updating) {
				cycle++;
				if (cycle > 0xFFFF)
					cycle = 0;
			}
		}
		
		removing = true;
		if (items == null ||
			itemCount <= 0) {
			removing = false;
			return;
		}
		
		// Index 4 is removed only when at least five items exist. Fewer items mean there is no
		// overflow slot.
		if (4 >= itemCount) {
			// Not enough items yet. No overflow.
			removing = false;
			return;
		}
		
		// Items after index 4 move back by one item extent to fill the gap; the spacing is not
		// included.
		if (horizontal)
			shiftItemRange(5, itemCount - 1, -itemRect.width(), 0);
		else
			shiftItemRange(5, itemCount - 1, 0, -itemRect.height());
		
		items.remove(4);
		itemCount--;
		
		removing = false;
	}
	
	/**
	 * Remove and cleanup all items in the menu.
	 * 
	 */
	public final synchronized void clearItems() {
		if (items == null ||
			itemCount <= 0)
			return;
		
		items.clear();
		itemCount = 0;
		selectedIndex = -1;
	}
	
	/**
	 * Hide this menu.
	 * 
	 */
	public final void dismiss() {
		if (getVisibility() == View.VISIBLE) {
			setVisibility(View.INVISIBLE);
			if (dismissListener != null)
				dismissListener.onTrigger();
		}
	}
	
	/**
	 * Redraw the menu.
	 * 
	 */
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (menuBounds == null)
			return;
		
		// All drawing is clipped to the menu, so scrolled items and the background never paint
		// outside it.
		canvas.clipRect(menuBounds);
		
		// Draw the background bitmap if we've got one. Otherwise, fill in the menu bounds
		// with the background color.
		if (!backgroundCleared) {
			if (backgroundBitmap != null &&
				!backgroundBitmap.isRecycled()) {
				if (fitBackground)
					canvas.drawBitmap(backgroundBitmap, null, menuBounds, bitmapPaint);
				else
					canvas.drawBitmap(backgroundBitmap, null, backgroundDrawRect, bitmapPaint);
			} else if (backgroundPaint != null)
				canvas.drawRect(menuBounds, backgroundPaint);
		}
		
		boolean overflowTop = false;
		boolean overflowBottom = false;
		
		for (int i = 0; i < itemCount; i++) {
			PopUpMenuItem item = (PopUpMenuItem)items.get(i);
			
			if (horizontal) {
				// Detect overflow.
				if (item.bounds.right < menuBounds.left + itemRect.width() / 3)
					overflowTop = true;
				if (item.bounds.left > menuBounds.right - itemRect.width() / 3)
					overflowBottom = true;
				
				// Items that will make it. Draw.
				if (item.bounds.right <= menuBounds.left)
					continue;
				if (item.bounds.left >= menuBounds.right)
					break;
			} else {
				// Detect overflow.
				if (item.bounds.bottom < menuBounds.top + itemRect.height() / 3)
					overflowTop = true;
				if (item.bounds.top > menuBounds.bottom - itemRect.height() / 3)
					overflowBottom = true;
				
				// Items that will make it. Draw.
				if (item.bounds.bottom <= menuBounds.top)
					continue;
				if (item.bounds.top >= menuBounds.bottom)
					break;
			}
			
			// Place the divider for this item. Shift it by its width when the item is
			// highlighted.
			if (horizontal) {
				dividerRect.top = item.bounds.top;
				dividerRect.bottom = item.bounds.bottom;
				dividerRect.left = item.bounds.right + itemSpacing / 2;
				dividerRect.right = item.bounds.right + itemSpacing / 2 + dividerWidth;
				// A highlighted item's divider shifts by its own width, away from the item.
				if (itemHighlighted &&
					i == selectedIndex) {
					dividerRect.left += dividerWidth;
					dividerRect.right += dividerWidth;
				}
			} else {
				dividerRect.left = item.bounds.left;
				dividerRect.right = item.bounds.right;
				dividerRect.top = item.bounds.bottom + itemSpacing / 2;
				dividerRect.bottom = item.bounds.bottom + itemSpacing / 2 + dividerWidth;
				if (itemHighlighted &&
					i == selectedIndex) {
					dividerRect.top += dividerWidth;
					dividerRect.bottom += dividerWidth;
				}
			}
			
			if (dividersVisible) {
				if (separatorBitmap != null &&
					!separatorBitmap.isRecycled())
					canvas.drawBitmap(separatorBitmap, null, dividerRect, bitmapPaint);
				else if (separatorPaint != null)
					canvas.drawRect(dividerRect, separatorPaint);
			}
			
			// If the item is currently selected, highlight the background with the selected
			// bitmap if it exists. Then draw the icon. Then draw the text.
			if (itemHighlighted &&
				i == selectedIndex &&
				item.selected) {
				// The highlight background is drawn only when dividers are shown, but the
				// highlighted text paint is used either way.
				if (dividersVisible) {
					if (selectedBitmap != null &&
						!selectedBitmap.isRecycled())
						canvas.drawBitmap(selectedBitmap, null, item.bounds, bitmapPaint);
					else if (selectedPaint != null)
						canvas.drawRect(item.bounds, selectedPaint);
				}
				
				if (item.icon != null &&
					!item.icon.isRecycled() &&
					item.focusBounds != null)
					canvas.drawBitmap(item.icon, null, item.focusBounds, null);
				if (item.name != null &&
					item.offset != null) {
					if (item.selected)
						canvas.drawText(item.name, item.offset.x, item.offset.y, selectedTextPaint);
					else
						canvas.drawText(item.name, item.offset.x, item.offset.y, secondaryTextPaint);
				}
			} else {
				// Not highlighted. Draw the icon and the text.
				if (item.icon != null &&
					!item.icon.isRecycled() &&
					item.focusBounds != null)
					canvas.drawBitmap(item.icon, null, item.focusBounds, null);
				if (item.name != null &&
					item.offset != null) {
					if (item.selected)
						canvas.drawText(item.name, item.offset.x, item.offset.y, textPaint);
					else
						canvas.drawText(item.name, item.offset.x, item.offset.y, secondaryTextPaint);
				}
			}
		}
		
		// Draw arrows at both ends if necessary.
		if (dividersVisible) {
			if (overflowTop) {
				if (horizontal) {
					// Arrow pointing left at the left edge.
					arrowTip.y = menuBounds.centerY();
					arrowTip.x = menuBounds.left;
					
					arrowLeft.x = arrowTip.x + arrowSize;
					arrowLeft.y = arrowTip.y - arrowSize;
					
					arrowRight.x = arrowTip.x + arrowSize;
					arrowRight.y = arrowTip.y + arrowSize;
				} else {
					// Draw an arrow up at the top.
					arrowTip.x = menuBounds.centerX();
					arrowTip.y = menuBounds.top;
					
					// Left bottom of arrow.
					arrowLeft.x = arrowTip.x - arrowSize;
					arrowLeft.y = arrowTip.y + arrowSize;
					
					// Right bottom of arrow.
					arrowRight.x = arrowTip.x + arrowSize;
					arrowRight.y = arrowTip.y + arrowSize;
				}
				
				// Arrows use the text paint and set its style to FILL, which changes the paint
				// that all item text is drawn with.
				drawArrow(canvas, arrowTip, arrowLeft, arrowRight, textPaint);
			}
			if (overflowBottom) {
				if (horizontal) {
					// Arrow pointing right at the right edge.
					arrowTip.y = menuBounds.centerY();
					arrowTip.x = menuBounds.right;
					
					arrowLeft.x = arrowTip.x - arrowSize;
					arrowLeft.y = arrowTip.y - arrowSize;
					
					arrowRight.x = arrowTip.x - arrowSize;
					arrowRight.y = arrowTip.y + arrowSize;
				} else {
					// Draw an arrow down at the bottom.
					arrowTip.x = menuBounds.centerX();
					arrowTip.y = menuBounds.bottom;
					
					// Left top of arrow.
					arrowLeft.x = arrowTip.x - arrowSize;
					arrowLeft.y = arrowTip.y - arrowSize;
					
					// Right top of arrow.
					arrowRight.x = arrowTip.x + arrowSize;
					arrowRight.y = arrowTip.y - arrowSize;
				}
				
				drawArrow(canvas, arrowTip, arrowLeft, arrowRight, textPaint);
			}
		}
	}
	
	/**
	 * Make the menu layout at top left and fill out the visible screen.
	 * 
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (screenBounds != null) {
			// The view resizes itself to the visible display frame. Re-reading screenBounds
			// afterwards puts them in local coordinates for later clamping.
			getWindowVisibleDisplayFrame(screenBounds);
			getLocalVisibleRect(backgroundDrawRect);
			updateBackgroundRect();
			
			// Fill the visible display frame.
			layout(screenBounds.left, 0, screenBounds.right, screenBounds.bottom - screenBounds.top);
			
			// Re-read the screen bounds in local coordinates.
			getLocalVisibleRect(screenBounds);
		}
		
		// Do the updates.
		setVisibility(View.INVISIBLE);
		
		offsetX = 0;
		offsetY = 0;
		marginRight = 0;
		marginBottom = 0;
		
		// Handle density corrections here for text size and dimensions.
		if (!densityApplied) {
			float defaultSize = basePaint.getTextSize();
			if (textPaint.getTextSize() == defaultSize)
				textPaint.setTextSize(textPaint.getTextSize() * displayMetrics.density);
			if (selectedTextPaint.getTextSize() == defaultSize)
				selectedTextPaint.setTextSize(selectedTextPaint.getTextSize() * displayMetrics.density);
			if (secondaryTextPaint.getTextSize() == defaultSize)
				secondaryTextPaint.setTextSize(secondaryTextPaint.getTextSize() * displayMetrics.density);
			
			// Need to correct the rect sizes.
			dividerWidth *= displayMetrics.density;
			padding *= displayMetrics.density;
			densityApplied = true;
		}
		
		updateMenuBounds();
		layoutItems();
		
		laidOut = true;
	}
	
	/**
	 * Scroll offsets are not tracked.
	 * 
	 */
	@Override
	protected void onScrollChanged(int newX, int newY, int oldX, int oldY) {
	}
	
	/**
	 * Hook into touch events and provide scrolling and selection.
	 *    
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (menuBounds == null ||
			items == null ||
			itemCount <= 0)
			return super.onTouchEvent(event);
		
		boolean result = false;
		int action = event.getAction();
		if (action == MotionEvent.ACTION_CANCEL) {
			result = true;
		} else if (action == MotionEvent.ACTION_DOWN) {
			// A touch outside the menu dismisses it on release.
			if (!menuBounds.contains((int)event.getX(), (int)event.getY()))
				dismissPending = true;
			
			dragging = false;
			
			if (touchDown == null)
				touchDown = new Point((int)event.getX(), (int)event.getY());
			else {
				touchDown.x = (int)event.getX();
				touchDown.y = (int)event.getY();	
			}
			
			// A touch-down that misses every item sets selectedIndex to -1.
			selectedIndex = itemIndexAt(touchDown.x, touchDown.y);
			if (selectedIndex >= 0 && selectedIndex < itemCount) {
				itemHighlighted = true;
				invalidate();
			}
			
			if (lastTouch == null)
				lastTouch = new Point();
			lastTouch.x = touchDown.x;
			lastTouch.y = touchDown.y;
			
			if (currentTouch == null)
				currentTouch = new Point();
			
			result = true;
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (!dismissPending &&
				dividersVisible) {
				int offset = 0;
				currentTouch.x = (int)event.getX();
				currentTouch.y = (int)event.getY();
				
				if (horizontal)
					offset = currentTouch.x - lastTouch.x;
				else
					offset = currentTouch.y - lastTouch.y;
				
				// Scrolling starts only after the finger moves a full threshold, one item's extent
				// after layout. From then on every move scrolls by its own delta.
				if (!dragging &&
					offset > -scrollThreshold &&
					offset < scrollThreshold) {
					// Not enough drag yet.
					result = true;
				} else {
					// Scroll.
					dragging = true;
					if (horizontal)
						shiftItems(offset, 0);
					else
						shiftItems(0, offset);
					
					lastTouch.x = currentTouch.x;
					lastTouch.y = currentTouch.y;
					invalidate();
					result = true;
				}
			} else
				result = true;
		} else if (action == MotionEvent.ACTION_UP) {
			// A touch that started outside the menu dismisses it.
			if (dismissPending) {
				dismissPending = false;
				setVisibility(View.INVISIBLE);
				if (dismissListener != null)
					dismissListener.onTrigger();
				result = true;
			} else {
				if (itemHighlighted) {
					itemHighlighted = false;
					invalidate();
				}
				
				if (!dragging) {
					// Select the item if the touch started and ended on it.
					int upSelected = itemIndexAt(event.getX(), event.getY());
					// A click needs the touch-down and the touch-up to hit the same enabled item.
					// The selection hides the menu without calling the dismiss listener.
					int downSelected = itemIndexAt(touchDown.x, touchDown.y);
					
					if (upSelected >= 0 &&
						upSelected < itemCount &&
						downSelected == upSelected) {
						PopUpMenuItem item = (PopUpMenuItem)items.get(upSelected);
						if (item.selected) {
							if (itemClickListener != null)
								itemClickListener.onItemSelected(item, upSelected);
							setVisibility(View.INVISIBLE);
						}
					}
					
					// Adjust positioning if we're overflowing the edge.
					clampScroll();
					
					result = true;
				} else {
					dragging = false;
					
					// Adjust positioning if we're overflowing the edge.
					clampScroll();
					
					result = true;
				}
			}
		} else
			result = super.onTouchEvent(event);
		
		return result;
	}
}
