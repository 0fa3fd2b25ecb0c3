package com.vellatro.uicontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar that can be dragged, drawn as an overlay bitmap centred in the view over an optional
 * background. Drags are tracked along one axis chosen by verticalDrag.
 */
public class SplitDragBar extends View
{
	private boolean pressed;
	private boolean dragged;
	/**
	 * A move must differ from the last recorded point by at least this many pixels before it
	 * counts as a drag. After that, every later move counts.
	 */
	private int dragThreshold = 30;
	private boolean verticalDrag = true;
	private ScrollImgNewsTouchListener dragMoveListener;
	private Bitmap backgroundBitmap;	// the background image
	private boolean fillBackground;	// whether the background image fills the view
	
	private Bitmap overlayBitmap;	// the drag bar image
	private Rect bounds;	// the visible size of the view
	private Rect backgroundRect;	// the size of the background image
	private Rect hitRect;	// the dimensions of hit-area within the bounds
	private Paint paint;
	private Point lastTouchPoint;	// the last recorded position of user's touch
	private ScrollImgNewsDrawListener dragEndListener;
	
	public SplitDragBar(Context context, AttributeSet attrs) 
	{
        super(context, attrs);
		
        pressed = false;
        dragged = false;
        bounds = new Rect(0,0,0,0);
        backgroundRect = new Rect(0,0,0,0);
	}

	@Override
	protected void onDraw(android.graphics.Canvas canvas)
	{
        super.onDraw(canvas);

		if (bounds != null)
		{
			// make sure everything fits inside clip rect
			canvas.clipRect(bounds);
			
			// draw background if enabled
			if (backgroundBitmap != null && !backgroundBitmap.isRecycled() && backgroundRect != null)
			{
				if (fillBackground)
				{
					canvas.drawBitmap(backgroundBitmap, null, bounds, paint);
				}
				else
				{
					canvas.drawBitmap(backgroundBitmap, null, backgroundRect, paint);
				}
			}
			
			// draw this bar
			if (overlayBitmap != null && !overlayBitmap.isRecycled() && hitRect != null)
			{
				// draw the bar
				canvas.drawBitmap(overlayBitmap, null, hitRect, paint);
			}
		}
	}

	@Override
	protected void onLayout (boolean changed, int left, int top, int right, int bottom)
	{
		if (changed)
		{
            // The background is scaled to cover the view in the same way as in
            // ScrollImgNewsView.onLayout.
            getLocalVisibleRect(bounds);
			getLocalVisibleRect(backgroundRect);
			
			// scale the background to cover the view, keeping its aspect ratio
			if (backgroundBitmap != null && bounds.width() > 0 && bounds.height() > 0)
			{
				final int bitmapWidth = backgroundBitmap.getWidth();
				final int bitmapHeight = backgroundBitmap.getHeight();
				float widthAspectRatio = (float) bitmapWidth / bitmapHeight;
				float heightAspectRatio = (float) bitmapHeight / bitmapWidth;
				
				int newWidth = bitmapWidth;
				int newHeight = bitmapHeight;
				if (bitmapWidth != bounds.width())
				{
					newWidth = bounds.width();
					newHeight = (int) (newWidth * heightAspectRatio);
					if (newHeight < bounds.height())
					{
						newHeight = bounds.height();
						newWidth = (int) (newHeight * widthAspectRatio);
					}
				}
				else if (bitmapHeight != bounds.height())
				{
					newHeight = bounds.height();
					newWidth = (int) (newHeight * widthAspectRatio);
					if (newWidth < bounds.width())
					{
						newWidth = bounds.width();
						newHeight = (int) (newWidth * heightAspectRatio);
					}
				}

				// a new rect for the new size of the background, centered on the view
				backgroundRect.left = (bounds.width() - newWidth) / 2;
				backgroundRect.top = (bounds.height() - newHeight) / 2;
				backgroundRect.right = backgroundRect.left + newWidth;
				backgroundRect.bottom = backgroundRect.top + newHeight;
			}
			
			// The hit rect keeps its own size but is clamped to the view's size, then centred. For
			// example, a 50x500 bar in a 100x300 view becomes 50x300 at left 25, top 0.
			if (hitRect != null)
			{
				// possibly change size of the bar, and position it in the middle of this view
				int hitWidth = hitRect.width();
				int hitHeight = hitRect.height();
				if (hitWidth > bounds.width())
				{
					hitWidth = bounds.width();
				}
				if (hitHeight > bounds.height())
				{
					hitHeight = bounds.height();
				}
				hitRect.left = (bounds.width() - hitWidth) / 2;
				hitRect.right = hitRect.left + hitWidth;
				hitRect.top = (bounds.height() - hitHeight) / 2;
				hitRect.bottom = hitRect.top + hitHeight;
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean retVal = true;
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_CANCEL)
		{
			// swallow cancellation
			pressed = false;
			dragged = false;
		}
		else if (action == MotionEvent.ACTION_DOWN)
		{
			// user touches display
			dragged = false;
			// A drag starts only when the touch-down lands inside the bar. A touch outside it
			// leaves pressed as it was.
			if (hitRect != null && hitRect.contains((int) event.getX(), (int) event.getY()))
			{
				// user started drag inside hit zone
				if (lastTouchPoint == null)
				{
					lastTouchPoint = new Point(0,0);
				}
				lastTouchPoint.x = (int) event.getX();
				lastTouchPoint.y = (int) event.getY();
				pressed = true;
			}
		}
		else if (action == MotionEvent.ACTION_MOVE)
		{
			// user is dragging
			if (pressed)
			{
				if (verticalDrag)
				{
					int deltaY = (int) event.getY() - lastTouchPoint.y;
					// Until the threshold is passed, lastTouchPoint stays at the touch-down point,
					// so small moves add up toward the threshold. Once a drag has started, the
					// point follows every move.
					if (dragged || deltaY <= -dragThreshold || deltaY >= dragThreshold)
					{
						// user has moved by far enough to count as a drag
						dragged = true;
					}
					else
					{
						return retVal;	// do nothing
					}
					
					if (dragMoveListener != null)
					{
						// no callback is made
					}
				}
				else
				{
					int deltaX = (int) event.getX() - lastTouchPoint.x;
					if (dragged || deltaX <= -dragThreshold || deltaX >= dragThreshold)
					{
						// user has moved by far enough to count as a drag
						dragged = true;
					}
					else
					{
						return retVal;	// do nothing
					}

					if (dragMoveListener != null)
					{
						// no callback is made
					}
				}
				
				lastTouchPoint.x = (int) event.getX();
				lastTouchPoint.y = (int) event.getY();
			}
		}
		else if (action == MotionEvent.ACTION_UP)
		{
			// user lifts finger
			if (pressed && hitRect.contains((int) event.getX(), (int) event.getY()))
			{
				// has user ended his drag gesture inside the bar?
				// accept his input
				pressed = false;

				if (dragEndListener != null)
				{
					// no callback is made
				}
			}
			pressed = false;
		}
		else
		{
			retVal = super.onTouchEvent(event);
		}

		return retVal;
	}
}
