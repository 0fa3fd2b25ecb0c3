package com.vellatro.uicontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.vellatro.utility.TaskScheduler;

import java.util.ArrayList;

/**
 * Shows a list of image news items one at a time and moves between them by an automatic timer task
 * or by a swipe. The scroll direction comes from whichever direction flag is checked first: left,
 * then right, then down, then up.
 */
public class ScrollImgNewsView extends View
{
	private ScrollImgNewsCallback eventHandler;
	
	private DisplayMetrics displayMetrics;
	ArrayList items; // items to display
	
	private Paint bitmapPaint;       // used to draw bitmaps
	private Paint textPaint;         // used to draw text
	private Paint backgroundPaint;   // if no background image specified
	private Paint shadowPaint;       // used to draw shadow for text
	private Paint unselectedIndicatorPaint;	// used to draw indicator for unselected item
	private Paint selectedIndicatorPaint;  // used to draw indicator for selected item
	private Paint titlePaint;
	private Paint descriptionPaint;
	
	private Bitmap backgroundBitmap; // background image
	private Bitmap loadingBitmap;
	private Bitmap itemBackgroundBitmap;
	private Bitmap unselectedIndicatorBitmap; // indicator for unselected item
	private Bitmap selectedIndicatorBitmap; // indicator for selected item
	
	Rect visibleRect;       // rectangle defining view's visible size
	private Rect backgroundRect;    // rectangle to draw background image in
	private Rect imageArea;     // image area on the item
	private Rect itemBackgroundRect;	// rectangle to draw item background
	private Rect titleRect;	// rectangle to draw title in the item
	private Rect descriptionRect;	// rectangle to draw description in the item
	private Rect indicatorRect;  // rectangle to draw indicator
	private Point pendingPoint;
	private Point anchorPoint;
	private Point touchDownPoint;
	
    private int indicatorSpacing;    // spacing between indicator
    private int maxIndicators; 	// limit the # of indicator to display
	
	private int imageMarginRight;	// pixels between image and right edge
	private int itemBackgroundMarginRight;	// pixels between item background and right edge
	private int titleMarginRight;	// pixels between title and right edge
	private int descriptionMarginRight;	// pixels between description and right edge
	private int indicatorMarginRight;	// pixels between indicator and right edge
	private int scrollStep;
    /**
     * The delay in milliseconds that the auto-scroll task pauses for each time it is started or
     * restarted after a touch.
     */
    int autoScrollDelay; 	// make it 600 by default
	int textLineHeight;
	
    int itemCount;                  // total number of items in ArrayList
	/**
	 * An index into items. Starting at -1 means no item has been chosen yet; wrapCurrentIndex
	 * folds values outside 0..itemCount-1 back into range.
	 */
	int currentIndex;               // items currently on the screen
	private boolean backgroundDisabled; // whether the background should not be drawn
	private boolean backgroundFillsView;// if no background specified, flag whether background fills view
	
	// text is scrolling in these direction
	boolean directionLeft;
	boolean directionRight;
	boolean directionDown;
	boolean directionUp;
	
	/**
	 * Guards the one-time density scaling in onLayout, so that later layouts do not multiply the
	 * sizes again.
	 */
	private boolean densityApplied; // screen density already applied
	
	private boolean touchDownInside; // ACTION_DOWN occurred over the visible area of the view?
	/**
	 * A move must travel at least this many pixels from the touch-down point before it counts as a
	 * swipe.
	 */
	private final int minSwipeDistance = 30;

	boolean textMeasured;
	boolean laidOut=false;	// whether layout is done
	boolean scrolling;	// whether item is being scrolled
	boolean paused;	// auto-scroll steps are skipped while set
	
	TaskScheduler.TaskObject autoScrollTask;	// the task that scrolls to the next item every so often
	
    /**
     * Constructor sets up the paints and placeholders and creates the task
     * that scrolls the items automatically.
     *
     * @param context
     * @param attributeSet
     */
    public ScrollImgNewsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        
        displayMetrics = context.getResources().getDisplayMetrics();
        items = null;
		
        // draw bitmaps with this
        bitmapPaint = null;
        
		textPaint = new Paint();
		textPaint.setAntiAlias(true);	// draw text with this
		textPaint.setColor(0xFFFFFFFF);
		
        backgroundPaint = new Paint();
        backgroundPaint.setColor(0xFF444444);

        shadowPaint = new Paint();
        shadowPaint.setColor(0xFF000000);
        shadowPaint.setAlpha(51);    // 20% opacity
        
        unselectedIndicatorPaint = null;
        selectedIndicatorPaint = null;
        
        // The title and description share the same Paint object, so any change to textPaint also
        // changes both of them.
        titlePaint = textPaint;
        descriptionPaint = textPaint;

        backgroundBitmap = null;
        
        loadingBitmap = null;
        
        itemBackgroundBitmap = null;
        
        unselectedIndicatorBitmap = null;
        selectedIndicatorBitmap = null;

        visibleRect = new Rect(0, 0, 0, 0);
        backgroundRect = new Rect(0, 0, 0, 0);
		imageArea = null;
		itemBackgroundRect = null;
        titleRect = null;
		descriptionRect = null;
		indicatorRect = null;
		
        pendingPoint = null;
        anchorPoint = null;
		touchDownPoint = null;

        indicatorSpacing = 5; // spacing between indicator rectangles
        maxIndicators = 10;  // limit the # of indicator to display
		
		imageMarginRight = 0;
		itemBackgroundMarginRight = 0;
		titleMarginRight = 0;
		descriptionMarginRight = 0;
		indicatorMarginRight = 0;
		
        scrollStep = 80;
        autoScrollDelay = 600;
		textLineHeight = 120; // spacing between lines of text in Y direction

        itemCount = 0;        // how many items in ArrayList
		currentIndex = -1;	// beyond limits
        backgroundDisabled = false;
        backgroundFillsView = true; // no background given, so background does fill view
		
		directionLeft = true;
		directionRight = false;
		directionDown = false;
		directionUp = false;
		
        densityApplied = false;
		
		touchDownInside = false;
		
		textMeasured = false;
		laidOut = false;
		scrolling = false;
		
		autoScrollTask = new TaskScheduler.TaskObject();	// the task that scrolls to the next item every so often
		// The task's own delay is scrollStep (80), which is separate from autoScrollDelay (600).
		autoScrollTask.setDelay(scrollStep);
		autoScrollTask.register();
		autoScrollTask.setCallback(new ScrollImgNewsAdvancer(this));
    }

	// Just overrided it 
    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) 
    {
    }

	/**
	 *  ellipsize long text
	 */
    private static String ellipsize(String text, Rect boundRect, Paint paint) {
		
		// Missing input or an empty bounding rectangle returns the text unchanged, which includes
		// returning null for null text.
		if (text == null || boundRect == null || boundRect.width() <= 0 || boundRect.height() <= 0
				|| (paint == null))
		{
			return text;
		}
		String newText = null;
		// Text that is strictly narrower than the rectangle is returned as is, without an
		// ellipsis.
		int wt = (int)paint.measureText(text);
		if (wt < boundRect.width()) {
			return text;
		}
		
		newText = text;
		final String ELLIPSIZE = "..";
		// Each pass takes a prefix of the original text that is one character plus the ellipsis
		// length shorter than the current candidate. For example, a 10-character text becomes 7
		// characters, then 4. The loop stops once the candidate fits or becomes no longer than the
		// ellipsis.
		for (float textWidth = paint.measureText(newText); (textWidth > boundRect.width()) && ((newText.length()-ELLIPSIZE.length()) > 0); textWidth = paint.measureText(newText))
		{
			newText = text.substring(0,newText.length()-1-ELLIPSIZE.length());
		}
		// The ellipsis replaces the last two characters of the candidate, so the result keeps the
		// same length. A candidate of two characters or fewer is returned without dots.
		if (newText.length() > ELLIPSIZE.length())
		{
			String twoDot = newText.substring(0,newText.length()-ELLIPSIZE.length());
			newText = twoDot+ELLIPSIZE;
		}
		return newText;
	}

    /**
     * Wraps the index around the ends of the list: -1 becomes the last item and itemCount becomes
     * 0. With zero or one item the index is left unchanged.
     */
    final void wrapCurrentIndex()
    {
        if(itemCount > 1)
        {
			if(currentIndex < 0)
                currentIndex = itemCount - 1;
            else
			if (currentIndex >= itemCount)
				currentIndex = 0;
        }
    }

	private void drawItem(android.graphics.Canvas canvas, ScrollImgNewsItem item)
	{
		if (item != null)
		{
			// The icon is drawn first, so the item background or shadow and the text are painted
			// on top of it.
			if (item.imageBounds != null && item.icon != null && !item.icon.isRecycled())
			{
				canvas.drawBitmap(item.icon, null, item.imageBounds, bitmapPaint);
			}
			
			// The text background is drawn only when an item background area has been configured.
			// It uses the item's own textBounds and not itemBackgroundRect.
			if (itemBackgroundRect != null)
			{
				if (itemBackgroundBitmap != null && !itemBackgroundBitmap.isRecycled())
				{
					canvas.drawBitmap(itemBackgroundBitmap, null, item.textBounds, bitmapPaint);
					
				}
				else if (shadowPaint != null)
				{
					canvas.drawRect(item.textBounds, shadowPaint);
				}
			}
			
			// The drawn strings are summary and source, which are the ellipsized forms of title
			// and url set in onLayout.
			if(item.position != null && item.summary != null)
			{
				canvas.drawText(item.summary, item.position.x, item.position.y, titlePaint);
			}
			
			if(item.size != null && item.source != null)
			{
				canvas.drawText(item.source, item.size.x, item.size.y, descriptionPaint);
			}
		}
	}

	/**
	 * Offset point according to current direction of scrolling
	 */
	private void offsetPoint(Point point, int step)
	{
		// Only the first direction flag that is true applies. If no flag is set, the point is left
		// unchanged.
		if (point != null)
		{
			if (directionLeft)
				point.x += step;
			else if (directionRight)
				point.x -= step;
			else if (directionDown)
				point.y += step;
			else if (directionUp)
				point.y -= step;
		}
	}
	
	/**
	 *  offset rectangle according to current direction of scrolling
	 */
	private void offsetRect(Rect rect, int step)
	{
		if (rect != null)
		{
			if (directionLeft)
			{
				rect.left += step;
				rect.right += step;
			}
			else if (directionRight)
			{
				rect.left -= step;
				rect.right -= step;
			}
			else if (directionDown)
			{
				rect.top += step;
				rect.bottom += step;
			}
			else if (directionUp)
			{
				rect.top -= step;
				rect.bottom -= step;
			}
		}
	}
	
	/**
	 *  offset all parts of an item according to current direction of scrolling
	 */
	static void offsetItem(ScrollImgNewsView view, ScrollImgNewsItem item, int step)
	{
		if (item != null)
		{
			view.offsetRect(item.bounds, step);
			view.offsetRect(item.imageBounds, step);
			view.offsetRect(item.textBounds, step);
			view.offsetPoint(item.position, step);
			view.offsetPoint(item.size, step);
		}
	}
	
	/**
	 * Snaps the item so that its leading edge lines up with the matching edge of the visible rect.
	 * For left scrolling this means bounds.left == visibleRect.left. Each part is moved only when
	 * its layout area has been configured, and that part's item field is then expected to be
	 * non-null.
	 */
	final void alignItemToEdge(ScrollImgNewsItem item)
	{
		// make item's edge appear perfectly aligned in visible rect
		// assume item is small enough to fit inside visible rect
		if (item != null)
		{
			if (directionLeft)
			{
				// adjust item's x
				int dx = item.bounds.left - visibleRect.left;
				item.bounds.left -= dx;
				item.bounds.right -= dx;
				if (imageArea != null)
				{
					item.imageBounds.left -= dx;
					item.imageBounds.right -= dx;
				}
				if (itemBackgroundRect != null)
				{
					item.textBounds.left -= dx;
					item.textBounds.right -= dx;
				}
				if (titleRect != null)
				{
					item.position.x -= dx;
				}
				if (descriptionRect != null)
				{
					item.size.x -= dx;
				}
			}
			else if (directionRight)
			{
				// adjust item's x
				int dx = item.bounds.right - visibleRect.right;
				item.bounds.left -= dx;
				item.bounds.right -= dx;
				if (imageArea != null)
				{
					item.imageBounds.left -= dx;
					item.imageBounds.right -= dx;
				}
				if (itemBackgroundRect != null)
				{
					item.textBounds.left -= dx;
					item.textBounds.right -= dx;
				}
				if (titleRect != null)
				{
					item.position.x -= dx;
				}
				if (descriptionRect != null)
				{
					item.size.x -= dx;
				}
			}
			else if (directionDown)
			{
				// adjust item's y
				int dy = item.bounds.top - visibleRect.top;
				item.bounds.top -= dy;
				item.bounds.bottom -= dy;
				if (imageArea != null)
				{
					item.imageBounds.top -= dy;
					item.imageBounds.bottom -= dy;
				}
				if (itemBackgroundRect != null)
				{
					item.textBounds.top -= dy;
					item.textBounds.bottom -= dy;
				}
				if (titleRect != null)
				{
					item.position.y -= dy;
				}
				if (descriptionRect != null)
				{
					item.size.y -= dy;
				}
			}
			else if (directionUp)
			{
				// adjust item's y
				int dy = item.bounds.bottom - visibleRect.bottom;
				item.bounds.top -= dy;
				item.bounds.bottom -= dy;
				if (imageArea != null)
				{
					item.imageBounds.top -= dy;
					item.imageBounds.bottom -= dy;
				}
				if (itemBackgroundRect != null)
				{
					item.textBounds.top -= dy;
					item.textBounds.bottom -= dy;
				}
				if (titleRect != null)
				{
					item.position.y -= dy;
				}
				if (descriptionRect != null)
				{
					item.size.y -= dy;
				}
			}
		}
	}
	
	/**
	 *  place item just past current visible edge
	 */
	final void placeItemBeyondView(ScrollImgNewsItem item)
	{
		if (item != null)
		{
			// Shifts the item by one full view width or height past the aligned position. For
			// example, with a 480 px wide view scrolling left, bounds.left ends up at
			// visibleRect.left - 480. This is the same target that alignItemToEdge uses, plus one
			// view size.
			int width = visibleRect.width();
			int height = visibleRect.height();
			if (directionLeft)
			{
				// adjust item's x
				int dx = item.bounds.left - visibleRect.left + width; 
				item.bounds.left -= dx;
				item.bounds.right -= dx;
				if (imageArea != null)
				{
					item.imageBounds.left -= dx;
					item.imageBounds.right -= dx;
				}
				if (itemBackgroundRect != null)
				{
					item.textBounds.left -= dx;
					item.textBounds.right -= dx;
				}
				if (titleRect != null)
				{
					item.position.x -= dx;
				}
				if (descriptionRect != null)
				{
					item.size.x -= dx;
				}
			}
			else if (directionRight)
			{
				// adjust item's x
				int dx = item.bounds.right - visibleRect.right - width;
				item.bounds.left -= dx;
				item.bounds.right -= dx;
				if (imageArea != null)
				{
					item.imageBounds.left -= dx;
					item.imageBounds.right -= dx;
				}
			if (itemBackgroundRect != null)
			{
				item.textBounds.left -= dx;
				item.textBounds.right -= dx;
			}
			if (titleRect != null)
			{
				item.position.x -= dx;
			}
			if (descriptionRect != null)
			{
				item.size.x -= dx;
			}
			}
			else if (directionDown)
			{
				// adjust item's y
				int dy = item.bounds.top - visibleRect.top + height;
				item.bounds.top -= dy;
				item.bounds.bottom -= dy;
				if (imageArea != null)
				{
					item.imageBounds.top -= dy;
					item.imageBounds.bottom -= dy;
				}
				if (itemBackgroundRect != null)
				{
					item.textBounds.top -= dy;
					item.textBounds.bottom -= dy;
				}
				if (titleRect != null)
				{
					item.position.y -= dy;
				}
				if (descriptionRect != null)
				{
					item.size.y -= dy;
				}
			}
			else if (directionUp)
			{
				// adjust item's y
				int dy = item.bounds.bottom - visibleRect.bottom - height;
				item.bounds.top -= dy;
				item.bounds.bottom -= dy;
				if (imageArea != null)
				{
					item.imageBounds.top -= dy;
					item.imageBounds.bottom -= dy;
				}
				if (itemBackgroundRect != null)
				{
					item.textBounds.top -= dy;
					item.textBounds.bottom -= dy;
				}
				if (titleRect != null)
				{
					item.position.y -= dy;
				}
				if (descriptionRect != null)
				{
					item.size.y -= dy;
				}
			}
		}
	}
	
    /**
     * Draws the background, the current and the following item, and the
     * indicators, clipped to the visible rectangle.
     *
     * @param canvas the canvas to draw on
     */
    @Override
    protected void onDraw(Canvas canvas) 
	{
        super.onDraw(canvas);

		if (visibleRect != null)
		{
			// make sure everything fits inside clip rect
			canvas.clipRect(visibleRect);
			
			// draw background if enabled
			if (!backgroundDisabled)
			{
				if (backgroundBitmap != null && !backgroundBitmap.isRecycled())
				{
					// draw the background image
					if (backgroundFillsView)
					{
						canvas.drawBitmap(backgroundBitmap, null, visibleRect, bitmapPaint);
					}
					else
					{
						canvas.drawBitmap(backgroundBitmap, null, backgroundRect, bitmapPaint);
					}
				}
				else if (backgroundPaint != null)
				{
					// no background image specified
					// draw the background with a plain color
					canvas.drawRect(visibleRect, backgroundPaint);
				}
			}

			// now draw items in the list that are currently on screen
			if (itemCount > 0)
			{
				// draw current item
				drawItem(canvas, (ScrollImgNewsItem) items.get(currentIndex));
				
				// The following item is drawn only while no swipe animation is in progress. After
				// the last item, the following item wraps around to the first.
				if (itemCount > 1 && !scrolling)
				{
					// draw item following the current one
					ScrollImgNewsItem nextItem;
					if (currentIndex == (itemCount-1))
					{
						// last item is currently displayed -- draw the first item
						nextItem = (ScrollImgNewsItem) items.get(0);
					}
					else
					{
						nextItem = (ScrollImgNewsItem) items.get(currentIndex+1);
					}
					
					drawItem(canvas, nextItem);
				}
				
				// Indicators are drawn when an indicator rect exists and either an unselected
				// bitmap or a selected paint has been set.
				if (indicatorRect != null && (unselectedIndicatorBitmap != null || selectedIndicatorPaint != null))
				{
					// draw indicators
					final int indicatorWidth = indicatorRect.width();
					for (int idx = 0; idx < itemCount; ++idx)
					{
						// Each indicator is offset from indicatorRect by one width plus the
						// spacing. For example, with a 10 px width and 5 px spacing, index 3 is
						// offset by 45. From maxIndicators onward, every index is drawn at the
						// last slot, (max-1)*step, so all of them overlap there.
						int dx = (indicatorSpacing + indicatorWidth) * (idx);
						if (idx >= maxIndicators)
						{
							dx = (indicatorSpacing + indicatorWidth) * (maxIndicators-1);
						}
						// indicatorRect is shifted for drawing and then shifted back by -dx, so
						// after the loop it holds its base position again. offsetRect follows the
						// scroll direction, so the row of indicators runs the same way as the
						// scrolling.
						offsetRect(indicatorRect, dx);
						if (idx == currentIndex)
						{
							if (selectedIndicatorBitmap != null && !selectedIndicatorBitmap.isRecycled())
							{
								// draw selected indicator
								canvas.drawBitmap(selectedIndicatorBitmap, null, indicatorRect, bitmapPaint);
							}
							else if (selectedIndicatorPaint != null)
							{
								canvas.drawRect(indicatorRect, selectedIndicatorPaint);
							}
						}
						else
						{
							if (unselectedIndicatorBitmap != null && !unselectedIndicatorBitmap.isRecycled())
							{
								// draw unselected indicator
								canvas.drawBitmap(unselectedIndicatorBitmap, null, indicatorRect, bitmapPaint);
							}
							else if (unselectedIndicatorPaint != null)
							{
								canvas.drawRect(indicatorRect, unselectedIndicatorPaint);
							}
						}
						offsetRect(indicatorRect, -dx);
					}
				}
			}
		}
    }

    /**
     * Lays out the background and the items, and starts the automatic scrolling.
     */
    @Override
    protected void onLayout (boolean changed,
                         int left,
                         int top,
                         int right,
                         int bottom)
	{
        // All of the work below runs only when the size or position changed.
        if (changed)
		{
			laidOut = true;
            getLocalVisibleRect(visibleRect);
			getLocalVisibleRect(backgroundRect);
			
			// scale the background to cover the view, keeping its aspect ratio
			if (backgroundBitmap != null && visibleRect.width() > 0 && visibleRect.height() > 0)
			{
				final int bitmapWidth = backgroundBitmap.getWidth();
				final int bitmapHeight = backgroundBitmap.getHeight();
				float widthAspectRatio = (float) bitmapWidth / bitmapHeight;
				float heightAspectRatio = (float) bitmapHeight / bitmapWidth;
				
				int newWidth = bitmapWidth;
				int newHeight = bitmapHeight;
				if (bitmapWidth != visibleRect.width())
				{
					newWidth = visibleRect.width();
					newHeight = (int) (newWidth * heightAspectRatio);
					if (newHeight < visibleRect.height())
					{
						newHeight = visibleRect.height();
						newWidth = (int) (newHeight * widthAspectRatio);
					}
				}
				else if (bitmapHeight != visibleRect.height())
				{
					newHeight = visibleRect.height();
					newWidth = (int) (newHeight * widthAspectRatio);
					if (newWidth < visibleRect.width())
					{
						newWidth = visibleRect.width();
						newHeight = (int) (newWidth * heightAspectRatio);
					}
				}

				// a new rect for the new size of the background, centered on the visible rect
				backgroundRect.left = (visibleRect.width() - newWidth) / 2;
				backgroundRect.top = (visibleRect.height() - newHeight) / 2;
				backgroundRect.right = backgroundRect.left + newWidth;
				backgroundRect.bottom = backgroundRect.top + newHeight;
				
				invalidate();
			}
			
			// Text size, indicator spacing and line height are multiplied by the screen density
			// once only. Reverting densityApplied would scale them again on every changed layout.
			if (!densityApplied)
			{
				textPaint.setTextSize(textPaint.getTextSize() * displayMetrics.density); // apply screen density to 'fixed' text size
				indicatorSpacing = (int)(indicatorSpacing * displayMetrics.density);
				textLineHeight = (int) (textLineHeight * displayMetrics.density);
				densityApplied = true;
			}
			
			//start animation task
			if (items != null && itemCount >= 2 && !autoScrollTask.isArmed())
			{
				autoScrollTask.start();
				autoScrollTask.pauseFor(autoScrollDelay);
			}
			
			if (this.items == null)
				return;
				
			// position everything in the correct place
			if (imageArea != null)
				imageArea.right = visibleRect.width() - imageMarginRight;
			if (itemBackgroundRect != null)
				itemBackgroundRect.right = visibleRect.width() - itemBackgroundMarginRight;
			if (titleRect != null)
				titleRect.right = visibleRect.width() - titleMarginRight;
			if (descriptionRect != null)
				descriptionRect.right = visibleRect.width() - descriptionMarginRight;
			// The indicator rect keeps its width while its right edge is pinned
			// indicatorMarginRight pixels from the view's right side.
			if (indicatorRect != null)
			{
				int oldIndicatorRight = indicatorRect.right;
				indicatorRect.right = visibleRect.width() - indicatorMarginRight;
				int dx = indicatorRect.right - oldIndicatorRight;
				indicatorRect.left = indicatorRect.left + dx;
			}
			
			// if this is a new layout, need to create main rectangles for each item, because the size of the view was unknown until now.
			if (((ScrollImgNewsItem) items.get(currentIndex)).bounds.width() > 0)
			{
				// layout has been done previously
				return;
			}
			
			Bitmap currentImage;
			for (int idx = 0; idx < itemCount; ++idx)
			{
				ScrollImgNewsItem item = (ScrollImgNewsItem) items.get(idx);

				// make the item rectangle the size of this view - the image and text boxes will be relative to the item rect
				item.bounds.left = visibleRect.left;
				item.bounds.right = visibleRect.right;
				item.bounds.top = visibleRect.top;
				item.bounds.bottom = visibleRect.bottom;					
				
				currentImage = item.icon;

				// compute image size for holding this current icon
				// the image is scaled to fill in the image area without cropping
				// and without distorting the aspect ratio
				if (currentImage != null && imageArea != null && item.imageBounds != null)
				{
					final int iconWidth = currentImage.getWidth();
					final int iconHeight = currentImage.getHeight();
					float widthAspectRatio = (float) iconHeight / iconWidth;
					float heightAspectRatio = (float) iconWidth / iconHeight;
					final int areaWidth = imageArea.width();
					final int areaHeight = imageArea.height();
					int newWidth = iconWidth;
					int newHeight = iconHeight;
					
					if (iconWidth > areaWidth)
					{
						newWidth = areaWidth;
						newHeight = (int) (newWidth * widthAspectRatio);
						if (newHeight > areaHeight)
						{
							newHeight = areaHeight;
							newWidth = (int) (newHeight * heightAspectRatio);
						}
					}
					else if (iconHeight > areaHeight)
					{
						newHeight = areaHeight;
						newWidth = (int) (newHeight * heightAspectRatio);
						if (newWidth > areaWidth)
						{
							newWidth = areaWidth;
							newHeight = (int) (newWidth * widthAspectRatio);
						}
					}

					// a new rect for creating the new size of the image, centered over the image area
					item.imageBounds.left = imageArea.left + (areaWidth - newWidth) / 2;
					item.imageBounds.right = imageArea.right - (areaWidth - newWidth) / 2;
					item.imageBounds.top = imageArea.top + (areaHeight - newHeight) / 2;
					item.imageBounds.bottom = imageArea.bottom - (areaHeight - newHeight) / 2;
				}
				
				if (item != null)
				{
					if (item.textBounds != null)
					{
						item.textBounds.right = visibleRect.width() - itemBackgroundMarginRight;
					}
					if (titleRect != null)
					{
						// summary and source are computed once here from the title and url, using
						// the widths of the title and description rects.
						item.summary = ellipsize(item.title, titleRect, titlePaint);
					}
					if (descriptionRect != null)
					{
						item.source = ellipsize(item.url, descriptionRect, descriptionPaint);
					}
				}
				
				// Item 0 stays in view, and every other item is placed one view size past the
				// edge, ready to slide in.
				if (idx > 0)
					placeItemBeyondView(item);
			}
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
		boolean returnVal = false;
		
		// Touches are consumed without any action only when both the list is null and the count is
		// not positive.
		if (items == null && itemCount <= 0)
		{
			// no items on the screen
			returnVal = true;
		}
		else
		{
			final int action = ev.getAction();
			if(action == MotionEvent.ACTION_CANCEL)
			{
				// swallow cancellation
				returnVal = true;
			}
			else if(action == MotionEvent.ACTION_DOWN)
			{
				// A touch-down stops auto-scroll. ACTION_UP or visibility changes restart it.
				if (autoScrollTask.isArmed())
				{
					autoScrollTask.cancel();
				}
				// user touches display
				touchDownInside = visibleRect.contains((int)ev.getX(), (int)ev.getY());
				
				if (touchDownPoint == null)
				{
					touchDownPoint = new Point((int)ev.getX(), (int)ev.getY());
				}
				else
				{
					touchDownPoint.x = (int) ev.getX();
					touchDownPoint.y = (int) ev.getY();
				}
				
				// swallow down
				returnVal = true;
			}
			else if (action == MotionEvent.ACTION_MOVE)
			{
				// A swipe is handled at most once per gesture. Setting scrolling blocks further
				// moves until ACTION_UP clears it, and moves while the task is still active are
				// ignored.
				if (autoScrollTask.isCancelled() && !scrolling)
				{
					// the task has been cancelled and we're not in the middle of animation
					boolean moveUser = false;
					int previousIndex = currentIndex;
					int idx = currentIndex;
					if (directionLeft)
					{
						// The meaning of a swipe depends on the scroll direction. For left
						// scrolling, dragging right by 30 px or more moves to the next index.
						if (ev.getX() - touchDownPoint.x >= minSwipeDistance)
						{
							// right swipe
							++idx;
							moveUser = true;
						}
						else if (touchDownPoint.x - ev.getX() >= minSwipeDistance)
						{
							// left swipe
							--idx;
							moveUser = true;
						}
					}
					else if (directionRight)
					{
						if (ev.getX() - touchDownPoint.x >= minSwipeDistance)
						{
							// right swipe
							--idx;
							moveUser = true;
						}
						else if (touchDownPoint.x - ev.getX() >= minSwipeDistance)
						{
							// left swipe
							++idx;
							moveUser = true;
						}
					}
					else if (directionDown)
					{
						if (ev.getY() - touchDownPoint.y >= minSwipeDistance)
						{
							// down swipe
							++idx;
							moveUser = true;
						}
						else if (touchDownPoint.y - ev.getY() >= minSwipeDistance)
						{
							// up swipe
							--idx;
							moveUser = true;
						}
					}
					else if (directionUp)
					{
						if (ev.getY() - touchDownPoint.y >= minSwipeDistance)
						{
							// down swipe
							--idx;
							moveUser = true;
						}
						else if (touchDownPoint.y - ev.getY() >= minSwipeDistance)
						{
							// up swipe
							++idx;
							moveUser = true;
						}
					}
					
					if (moveUser && itemCount > 1)
					{
						scrolling = true;	// mark that an animation occurred
						currentIndex = idx;	// update index to new current item
						wrapCurrentIndex();					
						ScrollImgNewsItem currentItem = (ScrollImgNewsItem)items.get(currentIndex);
						alignItemToEdge(currentItem);
						// move the previously shown item out of view
						if (previousIndex < 0)
						{
							previousIndex = 0;
						}
						else if (previousIndex >= itemCount)
						{
							previousIndex = itemCount-1;
						}
						ScrollImgNewsItem itemToPlace = (ScrollImgNewsItem)items.get(previousIndex);
						placeItemBeyondView(itemToPlace);
						
						// redraw with the new current item
						invalidate();
					}
				}
				
				// swallow move
				returnVal = true;
			}
			else if (action == MotionEvent.ACTION_UP)
			{
				// A tap requires the down and up events to be both inside or both outside the
				// view, with no auto-scroll running and no swipe during the gesture.
				if (itemCount > 0 && (touchDownInside == visibleRect.contains((int)ev.getX(), (int)ev.getY()))
						&&!autoScrollTask.isArmed() && !scrolling)
				{
					// user lifts finger
					if (eventHandler != null)
					{
						// the touched item is only looked up, no callback is made
						items.get(currentIndex);
					}
				}

				// Lifting the finger resumes auto-scroll after the usual delay, whether or not a
				// swipe happened.
				if (autoScrollTask.isCancelled())
				{
					autoScrollTask.start();
					autoScrollTask.pauseFor(autoScrollDelay);
				}
				
				if (scrolling)
				{
					scrolling = false;
				}
				
				// swallow up
				returnVal = true;
			}
			else
			{
				returnVal = super.onTouchEvent(ev);
			}
		}

        return returnVal;
    }
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility)
	{
		// Only changes to this view itself are handled. Visibility GONE is neither handled as
		// INVISIBLE nor as VISIBLE, so it leaves the task as it is.
		if (changedView == this)
		{
			if (visibility == INVISIBLE)
			{
				autoScrollTask.cancel();
			}
			else if (visibility == VISIBLE)
			{
				// Unlike after a touch or in onLayout, no pauseFor delay is applied here.
				autoScrollTask.start();
			}
		}
	}

	/**
	 * A detached view stops its task, so the task no longer holds it; attaching it again calls
	 * onVisibilityChanged, which starts the task once more.
	 */
	@Override
	protected void onDetachedFromWindow()
	{
		autoScrollTask.cancel();
		super.onDetachedFromWindow();
	}
}
