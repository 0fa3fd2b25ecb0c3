/*
 * Draws a vertically scrolling list of text rows with a selection highlight, optional dividers,
 * per-row icon slots and a custom scrollbar thumb, and handles touches on it. Each row is a
 * ListViewItem that addItem builds by copying the template rectangles from setItemRects and
 * stacking the copy below the previous row. Scrolling never uses View scrolling: it offsets every
 * stored rectangle and point of every row, and it moves the thumb by the same distance times
 * scrollScale. onLayout stretches the templates and rows to the measured width and places the
 * scrollbar, onDraw paints only the rows that overlap visibleRect, and onTouchEvent handles drags,
 * flings through FlingScroller, thumb drags, taps and horizontal text shifting. setItemRects must
 * come before addItem, and setScrollBarSize before the first layout.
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
import android.view.View;

import com.vellatro.utility.FlingScroller;

import java.util.ArrayList;

/**
 * Shared state: items and itemCount must stay in step, because every loop bounds itself by
 * itemCount rather than by items.size(), and selectedIndex is -1 when nothing is selected.
 */
public class ListView extends View
{
  /**
   * Raw list of ListViewItem, created on the first successful addItem. Rows are kept in
   * top-to-bottom order, which onDraw, clampScroll and updateThumb depend on.
   */
  ArrayList items;
  /**
   * Local visible area, filled by onLayout. Row coordinates are in this space, and onDraw clips to
   * it.
   */
  Rect visibleRect;
  /**
   * Thumb pixels per content pixel, recomputed by updateThumb. It is 1.0 while there are no rows.
   */
  float scrollScale;
  /**
   * Set once a vertical move passes the slop. At ACTION_UP it decides between ending a drag (fling
   * or clamp) and treating the gesture as a tap.
   */
  boolean scrolledDuringTouch;
  /**
   * True while a horizontal swipe has cut characters off the pressed row's text. ACTION_UP and
   * ACTION_CANCEL rebuild the full ellipsized strings and then clear it.
   */
  boolean textTruncated;
  FlingScroller scroller;
  /**
   * When set, ACTION_MOVE and ACTION_UP are ignored. It is set by a touch on an empty list or by
   * forceDraw, and only the next ACTION_DOWN on a non-empty list clears it.
   */
  boolean ignoreTouch;
  int itemCount;
  /**
   * Index of the highlighted row, or -1. addItem sets it to 0 when the first row is added.
   */
  int selectedIndex;
  /**
   * Row under the last ACTION_DOWN. If a down lands on no row, it keeps the value from the
   * previous gesture.
   */
  int pressedIndex;
  ListViewCallback callback;
  /**
   * Time of the last ACTION_DOWN in milliseconds.
   */
  long pressTime;
  private Rect backgroundRect;
  private Rect itemRect;
  private Rect dividerRect;
  private Rect imageRect;
  private Rect titleRect;
  private Rect subtitleRect;
  private Rect detailRect;
  private Rect extraRect;
  private Rect iconRect1;
  private Rect iconRect2;
  private Rect iconRect3;
  private Rect thumbRect;
  private Rect trackRect;
  private Point downPoint;
  private Point lastPoint;
  private Point movePoint;
  /**
   * The measured width of this one-character string, in the row's paint, is the unit for
   * horizontal text shifting: each such width of leftward swipe drops one leading character.
   */
  private String sampleText = "测";
  /**
   * Minimum vertical or horizontal movement, in pixels, before a move counts. setItemRects
   * replaces the default of 30 with the row height, so a drag must cover a full row before
   * scrolling starts.
   */
  private int touchSlop = 30;
  /**
   * Thickness of the divider band. It is 1 after initialize and 2 after showDivider.
   */
  private int dividerHeight;
  /**
   * Gap between the view's right edge and the row's right edge, applied in onLayout.
   */
  private int rightMargin;
  /**
   * Gap from the view's right edge to the title area's right edge. In onLayout a negative value
   * leaves that edge as it was, which also holds for the other text margins.
   */
  private int titleMargin;
  private int subtitleMargin;
  private int detailMargin;
  private int extraMargin;
  /**
   * Gap from the view's right edge to the first icon slot. onLayout moves the slot horizontally
   * and keeps its width.
   */
  private int iconMargin1;
  private int iconMargin2;
  private int iconMargin3;
  /**
   * Net thumb displacement, in thumb pixels, added up by scrollByScaled so that updateThumb can
   * rescale it when the content height changes.
   */
  private int scrollOffset;
  /**
   * Vertical distance dragged since the last FlingScroller sample restart, passed to
   * scroller.setDistance.
   */
  private int scrollAccumulator;
  /**
   * The four edit flags choose which text fields a horizontal swipe shifts and which ones
   * ACTION_UP and ACTION_CANCEL restore.
   */
  private boolean editTitle;
  private boolean editSubtitle;
  private boolean editDetail;
  private boolean editExtra;
  /**
   * True while the finger that went down on the visible thumb is dragging it. It also switches the
   * thumb to its pressed look.
   */
  private boolean thumbDragging;
  private boolean addingItem;
  private boolean removingItem;
  /**
   * Set at ACTION_DOWN when the touch hit an icon slot. Moves then do not scroll the rows, and
   * ACTION_UP resolves the icon press instead of a tap.
   */
  private boolean iconPressed;
  /**
   * Guards the one-time work in onLayout: density scaling of the default paints and conversion of
   * the scrollbar size values into positions.
   */
  private boolean layoutDone;
  private boolean touchScrollEnabled;
  /**
   * In check mode a tap toggles item.checked instead of moving the selection, and onDraw
   * highlights every checked row instead of the selected one.
   */
  private boolean checkMode;
  private ListViewItemSelectionListener itemClickListener;
  private ListViewTouchListener firstIconClickListener;
  private ListViewSelectionListener secondIconClickListener;
  private ListViewHeaderListener thirdIconClickListener;
  private Paint selectedPaint;
  private Paint pressedPaint;
  private Paint titlePaintSelected;
  private Paint subtitlePaintSelected;
  private Paint detailPaintSelected;
  /**
   * The same 500 ms delay is written as a literal at the postDelayed calls in onTouchEvent.
   */
  private final long longPressDelay = 500L;
  /**
   * Runs longPressRunnable 500 ms after a down unless ACTION_UP or ACTION_CANCEL removes it first.
   */
  Handler longPressHandler = new Handler();
  Runnable longPressRunnable = new ListViewSettler(this);
  /**
   * Stays null; Canvas.drawBitmap accepts a null paint and draws with default settings.
   */
  private Paint imagePaint;
  private Paint fallbackPaint;
  private Bitmap selectedRowBitmap;
  private Bitmap dividerBitmap;
  private DisplayMetrics displayMetrics;
  private Paint whitePaint;
  private Paint blackPaint;
  private Paint titlePaint;
  private Paint subtitlePaint;
  private Paint detailPaint;
  private Bitmap backgroundBitmap;
  private Bitmap trackBitmap;
  private Bitmap thumbBitmap;
  private Bitmap thumbPressedBitmap;
  private Bitmap iconBitmap1;
  private Bitmap iconBitmap2;
  private Bitmap iconBitmap3;
  private Bitmap iconBitmap4;
  private Bitmap iconBitmap5;
  private Bitmap iconBitmap6;
  private Paint thumbFillPaint;
  private Paint thumbPressedPaint;
  private Paint trackPaint;
  /**
   * When set, onDraw skips the background bitmap and the fallback fill.
   */
  private boolean noBackground;
  private boolean useFallbackColor;
  /**
   * True draws the background bitmap stretched into visibleRect. False draws it into
   * backgroundRect, which onLayout sizes to keep the bitmap's aspect ratio.
   */
  private boolean stretchBackground = true;
  /**
   * Set by showScrollbar. updateThumb turns the scrollbar back on only when this is set and the
   * content overflows.
   */
  private boolean scrollbarPending;
  /**
   * Read by onDraw. updateThumb clears it whenever the content fits in the view.
   */
  private boolean scrollbarVisible;
  
  /**
   * displayMetrics is captured before initialize because the first onLayout multiplies the default
   * text sizes by its density.
   */
  public ListView(Context context)
  {
    super(context);
    this.displayMetrics = context.getResources().getDisplayMetrics();
    initialize();
  }
  
  public ListView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.displayMetrics = context.getResources().getDisplayMetrics();
    initialize();
  }
  
  /**
   * Returns the input unchanged when it is null, when bounds or paint is null, when bounds has no
   * width or height, or when the text is already narrower than bounds. Only the width is compared;
   * the height just has to be positive.
   */
  private static String ellipsize(String fullText, Rect bounds, Paint paint) {
	    String str = fullText;
	    if ((str != null) && (bounds != null) && (bounds.width() > 0) && (bounds.height() > 0) && (paint != null)
	        && ((int)paint.measureText(str) >= bounds.width()))
	    {
	      // Each pass cuts the original string to the current length minus three, so the text
	      // shrinks three characters at a time until it fits or only two characters are left.
	      // The lines after the loop then drop two more and append "..". For example, a
	      // 10-character string that is too wide goes to 7, then 4, and if 4 fits the result is
	      // the first 2 characters plus "..".
	      for (str = fullText; (paint.measureText(str) > bounds.width()) && (str.length() - "..".length() > 0); str = fullText.substring(0, str.length() - 1 - "..".length())) {
	        // shorten until the text fits
	      }
	      int i = str.length() - "..".length();
	      if (i > 0) {
	        str = new StringBuilder(String.valueOf(str.substring(0, i))).append("..").toString();
	      }
	    }
	    return str;
	  }
  
  /**
   * Moves only the scrollbar thumb, never the rows. The distance is scaled and truncated toward
   * zero, so 10 px at scale 0.25 moves the thumb by 2 px. scrollOffset records the move so
   * updateThumb can rescale it later. Until setScrollBarSize has created both rectangles this does
   * nothing.
   */
  void scrollByScaled(int distance, float scale) {
	    if ((trackRect != null) && (thumbRect != null))
	    {
	      int i = (int)(distance * scale);
	      offsetRectY(thumbRect, i);
	      scrollOffset = (i + scrollOffset);
	    }
	  }
  
  /**
   * Shifts rows first through last, inclusive, by distance on y. It does nothing when the range is
   * invalid, so when removeItem removes the last row, first equals itemCount and no rows move.
   */
  private void shiftItemRange(int first, int last, int distance) {
	    if ((this.items != null) && (this.itemCount > 0) && (first >= 0) && (first < this.itemCount) && (first <= last) && (last >= 0) && (last < this.itemCount))
	    {
	      // Every rectangle and point a row owns is moved together, so drawing positions, text
	      // baselines and hit areas stay aligned. Null members are skipped by the offset helpers.
	      for (int i = first; i <= last; i++)
	      {
	        ListViewItem item = (ListViewItem)this.items.get(i);
	        offsetRectY(item.drawRect, distance);
	        offsetRectY(item.iconRect, distance);
	        offsetRectY(item.bounds, distance);
	        offsetRectY(item.labelRect, distance);
	        offsetPointY(item.origin, distance);
	        offsetRectY(item.badgeRect, distance);
	        offsetPointY(item.offset, distance);
	        offsetRectY(item.hitRect, distance);
	        offsetPointY(item.anchor, distance);
	        offsetRectY(item.paddingRect, distance);
	        offsetPointY(item.velocity, distance);
	        offsetRectY(item.innerRect, distance);
	        offsetRectY(item.imageBounds, distance);
	        offsetRectY(item.outerRect, distance);
	        offsetRectY(item.textBounds, distance);
	        offsetRectY(item.clipRect, distance);
	        offsetRectY(item.touchBounds, distance);
	      }
	    }
	  }
  
  /**
   * Paints one row in layer order: its background bitmap, then up to four text lines, then three
   * icon slots on top. selected chooses the alternate paint for each text line: fillPaint,
   * shadowPaint and borderPaint instead of textPaint, titlePaint and linePaint. The detail and
   * summary lines share one paint pair.
   */
  private void drawItem(Canvas canvas, ListViewItem item, boolean selected)
  {
    if (item != null)
    {
      // The background bitmap is scaled into bounds, the rectangle addItem derived from the image
      // template.
      if ((item.background != null) && (!item.background.isRecycled()) && (item.bounds != null)) {
        canvas.drawBitmap(item.background, null, item.bounds, imagePaint);
      }

	     // title, subtitle, url and summary hold ellipsized copies made by addItem, onLayout or a
	     // swipe. A null string, for example after a swipe removed every character, is simply not
	     // drawn.
	     if ((item.title != null) && (item.origin != null))
	     {
		    if (!selected) {
		       canvas.drawText(item.title, item.origin.x, item.origin.y, item.textPaint);
		     }
		else {
		      canvas.drawText(item.title, item.origin.x, item.origin.y, item.fillPaint);
		     }
	     }

      if ((item.subtitle != null) && (item.offset != null))
      {
        if (!selected) {
          canvas.drawText(item.subtitle, item.offset.x, item.offset.y, item.titlePaint);
          }
        else {
          canvas.drawText(item.subtitle, item.offset.x, item.offset.y, item.shadowPaint);
        }
      }
      if ((item.url != null) && (item.anchor != null))
      {
	        if (!selected) {
	          canvas.drawText(item.url, item.anchor.x, item.anchor.y, item.linePaint);
	        }
	      else {
	            canvas.drawText(item.url, item.anchor.x, item.anchor.y, item.borderPaint);
	        }
      }
      if ((item.summary != null) && (item.velocity != null))
      {
	        if (!selected) {
	          canvas.drawText(item.summary, item.velocity.x, item.velocity.y, item.linePaint);
	         }
	        else {
	        	canvas.drawText(item.summary, item.velocity.x, item.velocity.y, item.borderPaint);
	         }
      }

      // First icon slot: the normal bitmap is drawn unless hitIconAt has set pressed, in which
      // case the badge bitmap is drawn into the same rectangle.
      if ((!item.pressed) && (item.thumbnail != null) && (!item.thumbnail.isRecycled()) && (item.imageBounds != null)) {
        canvas.drawBitmap(item.thumbnail, null, item.imageBounds, imagePaint);
      } 
      else if ((item.pressed) && (item.badge != null) && (!item.badge.isRecycled()) && (item.imageBounds != null)) {
        canvas.drawBitmap(item.badge, null, item.imageBounds, imagePaint);
      }
      // Second icon slot, switched the same way by the visible flag.
      if ((!item.visible) && (item.icon != null) && (!item.icon.isRecycled()) && (item.textBounds != null)) {
        canvas.drawBitmap(item.icon, null, item.textBounds, imagePaint);
      } 
      else if ((item.visible) && (item.overlay != null) && (!item.overlay.isRecycled()) && (item.textBounds != null)) {
        canvas.drawBitmap(item.overlay, null, item.textBounds, imagePaint);
      }

      // Third icon slot, switched by dirty: pressedIcon is the normal image and placeholder the
      // pressed one.
      if ((!item.dirty) && (item.pressedIcon != null) && (!item.pressedIcon.isRecycled()) && (item.touchBounds != null)) {
        canvas.drawBitmap(item.pressedIcon, null, item.touchBounds, imagePaint);
            return;
      }
      else 
      {
	        if (item.dirty)
	        {
	          if ((item.placeholder != null) && (!item.placeholder.isRecycled()) && (item.touchBounds != null))
	          canvas.drawBitmap(item.placeholder, null, item.touchBounds, imagePaint);
	          return;
	        }
      }
      
    }
  }
  
  /**
   * Only y changes. Null points belong to optional rows parts and are skipped.
   */
  private static void offsetPointY(Point point, int distance)
  {
    if (point != null)
    {
      point.x += 0;

      point.y += distance;
    }
  }
  
  /**
   * Shifts a rectangle vertically and keeps its height.
   */
  private static void offsetRectY(Rect rect, int distance)
  {
    if (rect != null) {
      rect.left += 0;
      rect.right += 0;
      rect.top += distance;
      rect.bottom += distance;
    }
  }
  
  /**
   * Moves the thumb so its top, or its bottom when basedOnTop is false, lines up with the track's,
   * and moves the opposite edge by the same amount so the height stays. For example, a thumb at
   * 30..80 against a track top of 0 becomes 0..50. scrollOffset is not changed.
   */
  private void snapThumbToTrack(boolean basedOnTop)
  {
    if ((trackRect != null) && (trackRect != null))
    {
      if (basedOnTop)
      {
        int i = thumbRect.top;
        thumbRect.top = trackRect.top;
        int j = thumbRect.top - i;
        Rect localRect2 = thumbRect;
        localRect2.bottom = (j + localRect2.bottom);
      }
      else
      {
        int i = thumbRect.bottom;
        thumbRect.bottom = trackRect.bottom;
        int j = thumbRect.bottom - i;
        Rect localRect1 = thumbRect;
        localRect1.top = (j + localRect1.top);
      }
    }
  }

  /**
   * Looks through the rows in order for one whose icon hit area holds the point. A slot counts
   * only if its bitmap is set. The first hit sets the matching press flag (pressed, visible or
   * dirty) on that row, which drawItem uses to swap bitmaps, and returns true. The bounds are
   * strict, so points on an edge miss.
   */
  private boolean hitIconAt(float x, float y)
  {
    boolean bool = false;
    if (this.items != null) {
      for (int i = 0; ; i++) {
        if (i >= itemCount) {
          break;
        }
 
        ListViewItem item = (ListViewItem)this.items.get(i);
        if ((item.thumbnail != null) && (item.innerRect != null) && (x > item.innerRect.left) && (x < item.innerRect.right) && (y > item.innerRect.top) && (y < item.innerRect.bottom))
        {
          item.pressed = true;
          return true;
        }
        
          if ((item.icon != null) && (item.outerRect != null) && (x > item.outerRect.left) && (x < item.outerRect.right) && (y > item.outerRect.top) && (y < item.outerRect.bottom))
          {
            item.visible = true;
            return true;
          }
          
            if ((item.pressedIcon != null) && (item.clipRect != null) && (x > item.clipRect.left) && (x < item.clipRect.right) && (y > item.clipRect.top) && (y < item.clipRect.bottom))
            {
              item.dirty = true;
              return true;
            }
      }
    }
    return bool;
  }

  /**
   * Returns the first row whose drawRect strictly holds the point, or -1. Because rows share their
   * edges, a point exactly on a boundary between rows hits neither row.
   */
  private int itemIndexAt(float x, float y)
  {
    if (this.items != null)
      for (int i = 0; ; i++) {
        if (i >= this.itemCount)
          break;
        Rect localRect = ((ListViewItem)this.items.get(i)).drawRect;
        if ((localRect != null) && (x > localRect.left) && (x < localRect.right) && (y > localRect.top) && (y < localRect.bottom))
          return i;
      }
    return -1;
  }
  
  /**
   * Returns the text origin: x at the left edge, and a y baseline set up from the bottom by half
   * the unused height. For bounds 0..40 and a text height of 20, y = 40 - (40 - 20) / 2 = 30. When
   * the text is taller, for example 50, y = 40 - (-10) / 2 = 45, below the bounds. Returns null if
   * any argument is null.
   */
  private static Point computeTextPosition(String label, Rect bounds, Paint paint) {
	    Point localPoint = null;
	    if ((label != null) && (bounds != null) && (paint != null))
	    {
	      Paint.FontMetrics metrics = paint.getFontMetrics();
	      // Text height is taken from the font's ascent and descent, rounded up.
	      int i = (int)Math.ceil(metrics.descent - metrics.ascent);
	      localPoint = new Point();
	      localPoint.x = bounds.left;
	      if (i >= 2) {
	        localPoint.y = (bounds.bottom - (bounds.height() - i) / 2);
	      } else {
	        localPoint.y = bounds.bottom;
	      }
	    }
	    return localPoint;
	  }
  /**
   * Returns null for any index outside 0..itemCount-1, including the -1 used for "none", so
   * callers only need a null check.
   */
  private ListViewItem getItem(int index)
  {
    if ((items != null) && (index >= 0) && (index < this.itemCount))
      return (ListViewItem)this.items.get(index);
    return null;
  }

  /**
   * Does the same three icon-area tests as hitIconAt but sets no flags and returns the row index,
   * or -1. ACTION_UP uses it to confirm the release was on the same row as the press.
   */
  private int iconIndexAt(float x, float y) {
    if (this.items != null)
      for (int i = 0; ; i++) {
        if (i >= this.itemCount)
          break;
        ListViewItem item = (ListViewItem)this.items.get(i);
        if (((item.thumbnail != null) && (item.innerRect != null) && (x > item.innerRect.left) && (x < item.innerRect.right) && (y > item.innerRect.top) && (y < item.innerRect.bottom)) || ((item.icon != null) && (item.outerRect != null) && (x > item.outerRect.left) && (x < item.outerRect.right) && (y > item.outerRect.top) && (y < item.outerRect.bottom)) || ((item.pressedIcon != null) && (item.clipRect != null) && (x > item.clipRect.left) && (x < item.clipRect.right) && (y > item.clipRect.top) && (y < item.clipRect.bottom)))
          return i;
      }
    return -1;
  }
  
  /**
   * Moves every row by distance; positive values move the content down.
   */
  final void scrollItems(int distance)
  {
    if ((this.items != null) && (this.itemCount > 0))
      shiftItemRange(0, this.itemCount - 1, distance);
  }
  
  /**
   * Sets up the default state. titlePaint, subtitlePaint and detailPaint all point to the one
   * white paint, and the three selected paints to the one black paint, until setTextPaints gives
   * them their own copies. So the density scaling in the first onLayout reaches every default text
   * paint.
   */
  private void initialize() {
	    this.scroller = new FlingScroller();
	    // Events from the fling scroller reach this view through ListViewScrollListener.
	    this.scroller.setListener(new ListViewScrollListener(this));
	    this.items = null;
	    this.whitePaint = new Paint();
	    this.whitePaint.setAntiAlias(true);
	    // -1 is opaque white in ARGB, and -16777216 on the next paint is opaque black.
	    this.whitePaint.setColor(-1);
	    this.blackPaint = new Paint();
	    this.blackPaint.setColor(-16777216);
	    this.imagePaint = null;
	    this.fallbackPaint = new Paint();
	    this.fallbackPaint.setColor(-12303292);
	    this.selectedPaint = new Paint();
	    this.selectedPaint.setColor(Color.argb(75, 0, 131, 151));
	    this.pressedPaint = new Paint();
	    this.pressedPaint.setColor(Color.rgb(80, 120, 117));
	    this.titlePaint = this.whitePaint;
	    this.subtitlePaint = this.whitePaint;
	    this.detailPaint = this.whitePaint;
	    this.titlePaintSelected = this.blackPaint;
	    this.subtitlePaintSelected = this.blackPaint;
	    this.detailPaintSelected = this.blackPaint;
	    this.backgroundBitmap = null;
	    this.dividerBitmap = null;
	    this.iconBitmap1 = null;
	    this.iconBitmap2 = null;
	    this.iconBitmap3 = null;
	    this.iconBitmap4 = null;
	    this.iconBitmap5 = null;
	    this.iconBitmap6 = null;
	    this.selectedRowBitmap = null;
	    this.visibleRect = new Rect(0, 0, 0, 0);
	    this.backgroundRect = new Rect(0, 0, 0, 0);
	    this.dividerRect = null;
	    this.imageRect = null;
	    this.titleRect = null;
	    this.subtitleRect = null;
	    this.detailRect = null;
	    this.extraRect = null;
	    this.iconRect1 = null;
	    this.iconRect2 = null;
	    this.iconRect3 = null;
	    this.downPoint = null;
	    this.lastPoint = null;
	    this.movePoint = null;
	    this.scrollScale = 1.0F;
	    this.dividerHeight = 1;
	    this.rightMargin = 0;
	    this.titleMargin = 0;
	    this.subtitleMargin = 0;
	    this.detailMargin = 0;
	    this.extraMargin = 0;
	    this.iconMargin1 = 0;
	    this.iconMargin2 = 0;
	    this.iconMargin3 = 0;
	    this.scrollOffset = 0;
	    this.itemCount = 0;
	    // -1 means no selection, as getCurrentItem reports it.
	    this.selectedIndex = -1;
	    this.pressedIndex = -1;
	    this.itemClickListener = null;
	    this.firstIconClickListener = null;
	    this.secondIconClickListener = null;
	    this.thirdIconClickListener = null;
	    this.noBackground = false;
	    this.stretchBackground = true;
	    this.scrollbarPending = false;
	    this.scrollbarVisible = false;
	    this.layoutDone = false;
	    this.touchScrollEnabled = true;
	    this.iconPressed = false;
	    this.thumbDragging = false;
	  }

	  /**
	   * Only sets ignoreTouch, so the rest of the current gesture's moves and releases are ignored
	   * until the next ACTION_DOWN.
	   */
	  void forceDraw() {
	     this.ignoreTouch = true;
	  }
  
  /**
   * Recomputes the scrollbar from the content overflow, which is the distance from the first row's
   * top to the last row's bottom minus the visible height. With no overflow the bar is hidden.
   * Otherwise the scale is recomputed, and any existing thumb offset is rescaled so the thumb
   * keeps its place relative to the content. It does nothing until setScrollBarSize has created
   * both rectangles.
   */
  private void updateThumb() {
	    if ((trackRect == null) || (thumbRect == null)) {
	      return;
	    }
	    
	    if ((items != null) && (itemCount > 0))
	    {
	      // The height comes from the first and last rows only, which relies on the rows being
	      // stacked in order.
	      ListViewItem lstitem = (ListViewItem)items.get(itemCount - 1);
	      ListViewItem lstitem2 = (ListViewItem)items.get(0);
	      
	      float f1 = lstitem.drawRect.bottom - lstitem2.drawRect.top - visibleRect.height();
	      if (f1 <= 0.0F)
	      {
	        scrollbarVisible = false;
	      }
	      else
	      {
	        if (scrollbarPending) {
	          scrollbarVisible = true;
	        }
	        float f2 = trackRect.height() - thumbRect.height();
	        float f3 = scrollScale;
	        // The scale maps content pixels to thumb pixels, using the full thumb travel
	        // divided by the content overflow. For example, 200 px of travel over 800 px of
	        // overflow gives 0.25.
	        scrollScale = (Math.abs(f2) / Math.abs(f1));
	        if (scrollOffset != 0)
	        {
	          // The current offset is converted to the new scale and the thumb moves by the
	          // difference. With an offset of 40 and the scale falling from 0.5 to 0.25, i = 40 *
	          // 0.5 - 40 = -20, which leaves the offset at 20.
	          int i = (int)(scrollOffset * (scrollScale / f3) - scrollOffset);
	          scrollByScaled(i, 1.0F);
	          invalidate();
	        }
	      }
	    }
	    else
	    {
	      // With no rows the scale goes back to 1, and the thumb moves back by its whole recorded
	      // offset.
	      scrollScale = 1.0F;
	      if (scrollOffset != 0) {
	        scrollByScaled(-scrollOffset, scrollScale);
	        if (scrollOffset > 0)
	          snapThumbToTrack(true);
	      }
	      scrollbarVisible = false;
	    }
	  }
  
  /**
   * Pulls the rows back into range after a drag or fling. If the first row's top is below the
   * visible top, the rows move up to meet it. If the content is scrolled past its end, so the
   * first top is above the visible top and the last bottom is above the visible bottom, the rows
   * move down until the last bottom meets the visible bottom. The thumb moves the matching scaled
   * amount the other way and is then snapped to that end of the track.
   */
  final void clampScroll() {
	    if ((items != null) && (itemCount > 0))
	    {
	      ListViewItem lstitem = (ListViewItem)items.get(0);
	      ListViewItem lstitem2 = (ListViewItem)items.get(itemCount - 1);
	      int delta;
	      if (lstitem.drawRect.top > visibleRect.top)
	      {
	        // For example, a first row at top 10 with a visible top of 0 gives delta -10: the rows
	        // move up 10 px and the thumb goes back to the track top.
	        delta = visibleRect.top - lstitem.drawRect.top;
	        scrollItems(delta);
	        scrollByScaled(-delta, scrollScale);
	        snapThumbToTrack(true);
	      }
	      else if ((lstitem.drawRect.top < visibleRect.top) && (lstitem2.drawRect.bottom < visibleRect.bottom))
	      {
	        delta = visibleRect.bottom - lstitem2.drawRect.bottom;
	        scrollItems(delta);
	        scrollByScaled(-delta, scrollScale);
	        snapThumbToTrack(false);
	        // When the content is shorter than the view, aligning the bottom pushes the first row
	        // below the top, so the top is aligned again and wins.
	        if (lstitem.drawRect.top > visibleRect.top)
	        {
	          delta = visibleRect.top - lstitem.drawRect.top;
	          scrollItems(delta);
	          scrollByScaled(-delta, scrollScale);
	          snapThumbToTrack(true);
	        }
	      }
	      else
	      {
	        // Already in range: nothing moves and nothing is invalidated.
	        return;
	      }
	      invalidate();
	    }
	  }
  
  /**
   * Returns true exactly when clampScroll would move the rows: the first row starts below the
   * visible top, or the first row starts above it while the last row ends above the visible
   * bottom. It returns false with no rows.
   */
  boolean canScroll() {
	    boolean bool = false;
	    if ((items != null) && (itemCount > 0))
	    {
	      ListViewItem lstitem = (ListViewItem)items.get(0);
	      ListViewItem lstitem2 = (ListViewItem)items.get(itemCount - 1);
	      if (lstitem.drawRect.top > visibleRect.top) {
	        bool = true;
	      }
	      else if ((lstitem.drawRect.top >= visibleRect.top) || (lstitem2.drawRect.bottom >= visibleRect.bottom)) {
	    	  bool = false;
	      }
	      else {
	        bool = true;
	      }
	    }
	    
	    return bool;
	  }
  
  /**
   * A divider exists only if itemRect was set first. Without this call after setItemRects, rows
   * are drawn without dividers.
   */
  public final void showDivider() {
	    // The divider is a band of this height along the bottom edge of the row template.
	    this.dividerHeight = 2;
	    if (this.itemRect != null)
	      this.dividerRect = new Rect(this.itemRect.left, this.itemRect.bottom - this.dividerHeight, this.itemRect.right, this.itemRect.bottom);
  }
  
  /**
   * Removes one row and closes the gap. An out-of-range position only resets removingItem. Any
   * fling is stopped and the rows are clamped first, so the shift starts from settled positions.
   * Because rows can exist only after addItem found itemRect set, itemRect.height() is available
   * here.
   */
  public final void removeItem(int position) {
	    int i;
	    if (this.addingItem) {
	      for (i = 0; ; i++) {
	        if (!this.addingItem)
	          break;
	        if (i > 65535)
	          i = 0;
	      }
	    }
	    this.removingItem = true;
	    if ((this.items != null) && (this.itemCount > 0))
	      if ((position >= 0) && (position < this.itemCount))
	      {
	        this.scroller.stop();
	        clampScroll();
	        // Every row below the removed one moves up by one row height. For example, with 60 px
	        // rows, removing row 2 of 5 moves rows 3 and 4 up 60 px.
	        shiftItemRange(1 + position, -1 + this.itemCount, -this.itemRect.height());
	        this.items.remove(position);
	        this.itemCount = (-1 + this.itemCount);
	        // The selection moves up by one when the removed row is at or above it. It is then
	        // kept at 0 or above while rows remain.
	        if (position <= this.selectedIndex)
	          this.selectedIndex = (-1 + this.selectedIndex);
	        if ((this.selectedIndex < 0) && (this.itemCount > 0))
	          this.selectedIndex = 0;
	        // The content is now one row shorter, so the scrollbar scale and visibility are
	        // recomputed.
	        updateThumb();
	        this.removingItem = false;
	        invalidate();
	      }
	      else {
	        this.removingItem = false;
	      }
	    else {
	      this.removingItem = false;
	    }
  }
  
  /**
   * Stores sizes, not positions, for onLayout to convert on the first layout. thumbRect.left holds
   * the thumb width, bottom holds its height and right holds an inset from the view's right edge.
   * The track has a height of 100 and zero width until layout. Calling setThumbBitmaps(null, null)
   * clears the thumb bitmaps and makes the thumb draw as a filled rectangle. Calls after the first
   * layout are not converted.
   */
  public final void setScrollBarSize(int thumbWidth, int thumbHeight) {
	    this.trackRect = new Rect(0, 0, 0, 100);
	    this.thumbRect = new Rect(thumbWidth, 0, 0, thumbHeight);
	    setThumbBitmaps(null, null);
  }
  
  /**
   * The divider bitmap is stretched into each divider band, and the selected-row bitmap into the
   * highlighted row's drawRect. Without them the view draws colour fills, and only when
   * useFallbackColor is set.
   */
  public final void setIconBitmaps(Bitmap divider, Bitmap selectedRow) {
	    this.dividerBitmap = divider;
	    this.selectedRowBitmap = selectedRow;
  }
  
  /**
   * Each paint that is given is copied and anti-aliased, so later changes to the caller's Paint
   * have no effect here. A null normal paint keeps the current one. A null selected paint falls
   * back to the normal paint for the same line, whether that was just set or kept. addItem stores
   * paint references in each row when the row is created, so rows added earlier keep their old
   * paints.
   */
  public final void setTextPaints(Paint title, Paint subtitle, Paint detail, Paint titleSelected, Paint subtitleSelected, Paint detailSelected) {
	    if (title != null)
	    {
	      this.titlePaint = new Paint(title);
	      this.titlePaint.setAntiAlias(true);
	    }
	    if (subtitle != null)
	    {
	      this.subtitlePaint = new Paint(subtitle);
	      this.subtitlePaint.setAntiAlias(true);
	    }
	    if (detail != null)
	    {
	      this.detailPaint = new Paint(detail);
	      this.detailPaint.setAntiAlias(true);
	    }
	    
	    if (titleSelected != null)
	    {
	      this.titlePaintSelected = new Paint(titleSelected);
	      this.titlePaintSelected.setAntiAlias(true);
	    }
	    else
	    {
	      this.titlePaintSelected = this.titlePaint;
	    }
	    
	    if (subtitleSelected != null)
	    {
	      this.subtitlePaintSelected = new Paint(subtitleSelected);
	      this.subtitlePaintSelected.setAntiAlias(true);
	    }
	    else
	    {
	      this.subtitlePaintSelected = this.subtitlePaint;
	    }
	    
	    if (detailSelected != null)
	    {
	      this.detailPaintSelected = new Paint(detailSelected);
	      this.detailPaintSelected.setAntiAlias(true);
	    }
	    else
	    {
	      this.detailPaintSelected = this.detailPaint;
	    }
  }
  
  /**
   * Copies the templates for the first row. A null argument keeps the previous template. The row
   * height becomes the touch slop for drags and swipes. addItem stacks each new row by adding the
   * previous row's bottom to these template coordinates.
   */
  public final void setItemRects(Rect item, Rect title, Rect subtitle, Rect detail) {
	    if (item != null)
	    {
	      this.itemRect = new Rect(item);
	      this.touchSlop = this.itemRect.height();
	    }
	    if (title != null)
	      this.titleRect = new Rect(title);
	    if (subtitle != null)
	      this.subtitleRect = new Rect(subtitle);
	    if (detail != null)
	      this.detailRect = new Rect(detail);
  }
  
  /**
   * The listener is called on a tap release over the selected row when not in check mode.
   */
  public final void setOnItemListener(ListViewItemSelectionListener listener)
  {
    this.itemClickListener = listener;
  }
  
  
  
  @SuppressWarnings("unchecked")
public final void addItem(String titleText, String subtitleText, String detailText) {
	    int j;
	    if (this.removingItem) {
	      for (j = 0; ; j++) {
	        if (!this.removingItem)
	          break;
	        if (j > 65535)
	          j = 0;
	      }
	    }
	    // While this flag is set, removeItem waits before changing the list.
	    this.addingItem = true;
	    // Without a row template the call is ignored, and no row is added.
	    if (this.itemRect == null) {
	      this.addingItem = false;
	    }
	    else {
	      if (this.items == null)
	        this.items = new ArrayList();
	      // The first row added becomes the selection.
	      if (this.selectedIndex < 0)
	        this.selectedIndex = 0;
	      // Any fling is stopped and the rows are clamped, so the new row is placed under the last
	      // row's settled position.
	      this.scroller.stop();
	      clampScroll();
	      ListViewItem item = new ListViewItem(this);
	      item.background = null;
	      item.label = titleText;
	      item.text = subtitleText;
	      item.tag = detailText;
	      // hint starts null, so summary and velocity stay null, and a new row has only three text
	      // lines.
	      item.hint = null;
	      ListViewItem localListViewItem1 = null;
	      if (this.itemCount > 0)
	        localListViewItem1 = (ListViewItem)this.items.get(-1 + this.itemCount);
	      item.drawRect = new Rect(this.itemRect);
	      if (this.itemCount > 0)
	      {
	        Rect localRect8 = item.drawRect;
	        // The new row is the template moved down by the previous row's bottom. With a template
	        // of 0..60 and a previous bottom of 180, the row spans 180..240. A template top of 10
	        // would leave a 10 px gap between rows.
	        localRect8.top = (localRect8.top + localListViewItem1.drawRect.bottom);
	        Rect localRect9 = item.drawRect;
	        localRect9.bottom = (localRect9.bottom + localListViewItem1.drawRect.bottom);
	      }
	      // i is the previous row's bottom, or 0 for the first row, and is used to move each
	      // sub-template below the row above.
	      int i = 0;
	      if (localListViewItem1 != null)
	        i = localListViewItem1.drawRect.bottom;
	      if (this.imageRect != null)
	      {
	        item.iconRect = new Rect(this.imageRect);
	        if (localListViewItem1 != null)
	        {
	          Rect localRect7 = item.iconRect;
	          localRect7.top = (i + localRect7.top);
	          Rect localRect6 = item.iconRect;
	          localRect6.bottom = (i + localRect6.bottom);
	        }
	        Bitmap localBitmap = item.background;
	        Rect localRect5 = item.iconRect;
	        Rect localRect = null;
	        if ((localBitmap != null) && (localRect5 != null)) {
	          // fit the bitmap into the image rect, keeping its aspect ratio, centered
	          localRect = new Rect(localRect5);
	          int width = localBitmap.getWidth();
	          int height = localBitmap.getHeight();
	          float f1 = (float) height / width;
	          float f2 = (float) width / height;
	          int l = localRect5.width();
	          int i1 = localRect5.height();
	          if (width > l) {
	            height = (int)(l * f1);
	            if (height > i1) {
	              width = (int)(i1 * f2);
	              height = i1;
	            } else {
	              width = l;
	            }
	          } else if (height > i1) {
	            width = (int)(i1 * f2);
	            if (width > l) {
	              height = (int)(l * f1);
	              width = l;
	            } else {
	              height = i1;
	            }
	          }
	          localRect.left = localRect5.left + (l - width) / 2;
	          localRect.right = localRect5.right - (l - width) / 2;
	          localRect.top = localRect5.top + (i1 - height) / 2;
	          localRect.bottom = localRect5.bottom - (i1 - height) / 2;
	        } else if ((localBitmap == null) && (localRect5 != null)) {
	          localRect = new Rect(localRect5);
	        }
	        item.bounds = localRect;
	      }
	      // The title area follows the row, copied from its template and moved down by i like
	      // drawRect.
	      if (this.titleRect != null) {
	        item.labelRect = new Rect(this.titleRect);
	        if (localListViewItem1 != null)
	        {
	          Rect localRect4 = item.labelRect;
	          localRect4.top = (i + localRect4.top);
	          Rect localRect3 = item.labelRect;
	          localRect3.bottom = (i + localRect3.bottom);
	        }
	      }
	      if (this.subtitleRect != null) {
	        item.badgeRect = new Rect(this.subtitleRect);
	        if (localListViewItem1 != null)
	        {
	          Rect localRect2 = item.badgeRect;
	          localRect2.top = (i + localRect2.top);
	          Rect localRect1 = item.badgeRect;
	          localRect1.bottom = (i + localRect1.bottom);
	        }
	      }
	      if (this.detailRect != null) {
	        item.hitRect = new Rect(this.detailRect);
	        if (localListViewItem1 != null)
	        {
	          Rect localRect = item.hitRect;
	          localRect.top = (i + localRect.top);
	          localRect = item.hitRect;
	          localRect.bottom = (i + localRect.bottom);
	        }
	      }
	      if (this.extraRect != null) {
	        item.paddingRect = new Rect(this.extraRect);
	        if (localListViewItem1 != null)
	        {
	          Rect localRect = item.paddingRect;
	          localRect.top = (i + localRect.top);
	          localRect = item.paddingRect;
	          localRect.bottom = (i + localRect.bottom);
	        }
	      }
	      // Paint references are taken now, so a later setTextPaints does not restyle this row.
	      item.textPaint = this.titlePaint;
	      item.titlePaint = this.subtitlePaint;
	      item.linePaint = this.detailPaint;
	      item.fillPaint = this.titlePaintSelected;
	      item.shadowPaint = this.subtitlePaintSelected;
	      item.borderPaint = this.detailPaintSelected;
	      // The full strings stay in label, text and tag. The drawn strings are ellipsized copies,
	      // so onLayout and swipe handling can rebuild them from the full text.
	      item.title = ellipsize(item.label, item.labelRect, item.textPaint);
	      item.origin = computeTextPosition(item.label, item.labelRect, item.textPaint);
	      item.subtitle = ellipsize(item.text, item.badgeRect, item.titlePaint);
	      item.offset = computeTextPosition(item.text, item.badgeRect, item.titlePaint);
	      item.url = ellipsize(item.tag, item.hitRect, item.linePaint);
	      item.anchor = computeTextPosition(item.tag, item.hitRect, item.linePaint);
	      item.summary = ellipsize(item.hint, item.paddingRect, item.linePaint);
	      item.velocity = computeTextPosition(item.hint, item.paddingRect, item.linePaint);
	      // All three icon slots start empty with no hit areas, so hitIconAt and iconIndexAt skip
	      // this row.
	      item.thumbnail = null;
	      item.icon = null;
	      item.pressedIcon = null;
	      item.innerRect = null;
	      item.outerRect = null;
	      item.clipRect = null;
	      ArrayList localArrayList = this.items;
	      int m = this.itemCount;
	      // The row is appended at the old count, and itemCount is raised to match.
	      this.itemCount = (m + 1);
	      localArrayList.add(m, item);
	      // The content grew by one row, so the scrollbar scale and visibility are recomputed.
	      updateThumb();
	      this.addingItem = false;
	    }
  }
  
  /**
   * These values apply at the next changed layout. A detailMargin of -1 makes onLayout leave the
   * detail area's right edge unchanged, while the title area ends 100 px from the view's right
   * edge.
   */
  public final void resetMargins() {
	    this.rightMargin = 0;
	    this.titleMargin = 100;
	    this.subtitleMargin = 10;
	    this.detailMargin = -1;
	    this.extraMargin = 10;
  }
  
  /**
   * A null thumb bitmap makes onDraw fill thumbRect with thumbFillPaint, and thumbPressedPaint is
   * used while dragging. The track bitmap is cleared here too.
   */
  public final void setThumbBitmaps(Bitmap thumb, Bitmap thumbPressed) {
	    this.trackBitmap = null;
	    this.thumbBitmap = thumb;
	    this.thumbPressedBitmap = thumbPressed;
	    this.thumbFillPaint = new Paint();
	    this.thumbFillPaint.setColor(Color.rgb(0, 118, 136));
	    this.thumbPressedPaint = new Paint();
	    this.thumbPressedPaint.setColor(Color.rgb(20, 138, 156));
	  }
  
  /**
   * Shows the bar now and lets updateThumb show it again whenever the content overflows.
   * updateThumb still hides it when the content fits.
   */
  public final void showScrollbar() {
	    this.scrollbarPending = true;
	    this.scrollbarVisible = true;
   }
  
  /**
   * After this, a horizontal swipe shifts the title and subtitle only, not the detail or extra
   * lines.
   */
  public final void enableTextEditing() {
	    this.editTitle = true;
	    this.editSubtitle = true;
	    this.editDetail = false;
	    this.editExtra = false;
	  }
  
  /**
   * Does nothing when the list is already empty. The list object is kept, the selection becomes
   * -1, and updateThumb takes its no-rows branch to reset the scale and thumb.
   */
  public final void clearItems() {
	    if ((this.items != null) && (this.itemCount > 0))
	    {
	      this.scroller.stop();
	      this.items.clear();
	      this.itemCount = 0;
	      this.selectedIndex = -1;
	      updateThumb();
	      invalidate();
	    }
  }
  
  /**
   * Returns the internal list itself. itemCount is not updated if a caller adds to it or removes
   * from it.
   */
  public final ArrayList getItems() {
	    return this.items;
  }
  
  /**
   * Selected row index, or -1 when there is none.
   */
  public final int getCurrentItem() {
	    return this.selectedIndex;
  }
  
  /**
   * Paints in layers: the background, the rows overlapping visibleRect in order, and then the
   * scrollbar on top. Nothing but the background is drawn until setItemRects has supplied a row
   * template.
   */
  @Override
  protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	    if (this.visibleRect != null)
	    {
	      canvas.clipRect(this.visibleRect);
	      if (!this.noBackground)
	      {
	        if ((this.backgroundBitmap == null) || (this.backgroundBitmap.isRecycled())) {
	          if ((this.useFallbackColor) && (this.fallbackPaint != null))
	           canvas.drawRect(this.visibleRect, this.fallbackPaint);
	        }
	        else {
	          if (this.stretchBackground) {
	            canvas.drawBitmap(this.backgroundBitmap, null, this.visibleRect, this.imagePaint);
	            }
	          else
	          {
	        	  canvas.drawBitmap(this.backgroundBitmap, null, this.backgroundRect, this.imagePaint);
	          }
	        }
	      }
	      if (this.itemRect != null)
	      {
	        if ((this.items != null) && (this.itemCount > 0))
	        {
	          for (int i = 0; i < this.itemCount; i++)
	          {
	            ListViewItem item = (ListViewItem)this.items.get(i);
	            // Rows that end above the visible top are skipped, and the loop stops at the first
	            // row that starts at or below the visible bottom, because rows are in
	            // top-to-bottom order.
	            if (item.drawRect.bottom > this.visibleRect.top)
	            {
	              if (item.drawRect.top >= this.visibleRect.bottom) {
	                break;
	              }
	              
	              // The divider is placed on the row's bottom edge. It is drawn only when
	              // showDivider has created dividerRect.
	              if (this.dividerRect != null)
	              {
	                this.dividerRect.top = (item.drawRect.bottom - this.dividerHeight);
	                this.dividerRect.bottom = item.drawRect.bottom;
	                // The selected row's divider is moved down by its own height, off the row and
	                // onto the top of the next one. With a row bottom of 120 and a height of 2, it
	                // spans 118..120 normally and 120..122 when the row is selected.
	                if (i == this.selectedIndex)
	                {
	                  Rect localRect2 = this.dividerRect;
	                  localRect2.top = (localRect2.top + this.dividerHeight);
	                  localRect2 = this.dividerRect;
	                  localRect2.bottom = (localRect2.bottom + this.dividerHeight);
	                }
	                if ((this.dividerBitmap != null) && (!this.dividerBitmap.isRecycled()))
	                  canvas.drawBitmap(this.dividerBitmap, null, this.dividerRect, this.imagePaint);
	                else if ((this.useFallbackColor) && (this.selectedPaint != null)) {
	                  canvas.drawRect(this.dividerRect, this.selectedPaint);
	                }
	              }
	              // The highlight goes on the selected row in normal mode and on every checked row
	              // in check mode. It is drawn before the row's content, so the text stays on top.
	              if (((!this.checkMode) && (i == this.selectedIndex)) || ((this.checkMode) && (item.checked)))
	              {
	                if ((this.selectedRowBitmap != null) && (!this.selectedRowBitmap.isRecycled()))
	                  canvas.drawBitmap(this.selectedRowBitmap, null, item.drawRect, this.imagePaint);
	                else if ((this.useFallbackColor) && (this.pressedPaint != null)) {
	                  canvas.drawRect(item.drawRect, this.pressedPaint);
	                }
	                drawItem(canvas, item, true);
	              } else {
	                drawItem(canvas, item, false);
	              }
	            }
	          }
	        }
	        if (this.scrollbarVisible)
	        {
	          if (this.trackRect != null)
	          {
	            if ((this.trackBitmap == null) || (this.trackBitmap.isRecycled())) {
	              if (this.trackPaint != null) {
	                canvas.drawRect(this.trackRect, this.trackPaint);
	              }
	            }
	            else {
	              canvas.drawBitmap(this.trackBitmap, null, this.trackRect, this.imagePaint);
	            }
	          }
	          if (this.thumbRect != null)
	          {
	            // While dragging, the thumb uses its pressed bitmap or the pressed fill colour.
	            if (!this.thumbDragging) {
	              if ((this.thumbBitmap == null) || (this.thumbBitmap.isRecycled())) {
	                if (this.thumbFillPaint != null) {
	                  canvas.drawRect(this.thumbRect, this.thumbFillPaint);
	                }
	              }
	              else {
	                canvas.drawBitmap(this.thumbBitmap, null, this.thumbRect, this.imagePaint);
	              }
	            }
	            else if ((this.thumbPressedBitmap == null) || (this.thumbPressedBitmap.isRecycled())) {
	              if (this.thumbPressedPaint != null) {
	                canvas.drawRect(this.thumbRect, this.thumbPressedPaint);
	              }
	            }
	            else
	              canvas.drawBitmap(this.thumbPressedBitmap, null, this.thumbRect, this.imagePaint);
	          }
	        }
	      }
	    }
  }
  
  /**
   * Runs its work only when the bounds changed. It refreshes visibleRect, fits the background,
   * converts the scrollbar sizes on the first layout, stretches the templates and existing rows to
   * the new width, re-ellipsizes their text, moves the scrollbar by the change in width, and
   * scrolls the selected row into view.
   */
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
	    if (changed)
	    {
	      // i keeps the previous right edge so the scrollbar can later be moved by the change in
	      // width. On the first layout it takes the new edge, so that move is zero.
	      int i = this.visibleRect.right;
	      getLocalVisibleRect(this.visibleRect);
	      if (!this.layoutDone) {
	        i = this.visibleRect.right;
	      }
	      // backgroundRect becomes an aspect-preserving cover of the view, centred. A 100x50
	      // bitmap in a 200x200 view first scales to 200x100, which is too short, so it becomes
	      // 400x200 and spans -100..300 horizontally.
	      getLocalVisibleRect(this.backgroundRect);
	      int k;
	      if ((this.backgroundBitmap != null) && (this.visibleRect.width() > 0) && (this.visibleRect.height() > 0))
	      {
	        int j = this.backgroundBitmap.getWidth();
	        k = this.backgroundBitmap.getHeight();
	        float f1 = (float) j / k;
	        float f2 = (float) k / j;
	        int m = j;
	        int n = k;
	        if (j != this.visibleRect.width())
	        {
	          m = this.visibleRect.width();
	          n = (int)(m * f2);
	          if (n < this.visibleRect.height())
	          {
	            n = this.visibleRect.height();
	            m = (int)(n * f1);
	          }
	        }
	        else if (k != this.visibleRect.height())
	        {
	          n = this.visibleRect.height();
	          m = (int)(n * f1);
	          if (m < this.visibleRect.width())
	          {
	            m = this.visibleRect.width();
	            n = (int)(m * f2);
	          }
	        }
	        
	        this.backgroundRect.left = ((this.visibleRect.width() - m) / 2);
	        this.backgroundRect.top = ((this.visibleRect.height() - n) / 2);
	        this.backgroundRect.right = (this.backgroundRect.left + m);
	        this.backgroundRect.bottom = (this.backgroundRect.top + n);
	        
	        invalidate();
	      }
	      
	      if (!this.layoutDone) {
	        // Scales the default text sizes by screen density once. Text paints copied in
	        // setTextPaints are not scaled.
	        this.whitePaint.setTextSize(this.whitePaint.getTextSize() * this.displayMetrics.density);
	        this.blackPaint.setTextSize(this.blackPaint.getTextSize() * this.displayMetrics.density);
	        if (this.trackRect != null) {
	          // The stored sizes become positions. With a visible right edge of 480 and a thumb
	          // width of 8, the thumb spans 472..480 and runs from the track top down by the
	          // stored thumb height. The track has zero width and spans the full visible height.
	          this.trackRect.top = this.visibleRect.top;
	          this.trackRect.bottom = this.visibleRect.bottom;
	          this.trackRect.right = (this.visibleRect.right - this.trackRect.right);
	          this.trackRect.left = (this.trackRect.right - this.trackRect.left);
	          if (this.thumbRect != null) {
	            this.thumbRect.top = this.trackRect.top;
	            this.thumbRect.bottom = (this.thumbRect.top + this.thumbRect.bottom);
	            this.thumbRect.right = (this.visibleRect.right - this.thumbRect.right);
	            this.thumbRect.left = (this.thumbRect.right - this.thumbRect.left);
	          }
	          this.trackRect.bottom = this.visibleRect.bottom;
	        }
	        this.layoutDone = true;
	      }
	      // The templates are stretched only when both the view and the row template have a
	      // positive size.
	      if ((this.visibleRect != null) && ((this.visibleRect == null) || ((this.visibleRect.width() > 0) && (this.visibleRect.height() > 0))) && (this.itemRect != null) && ((this.itemRect == null) || ((this.itemRect.width() > 0) && (this.itemRect.height() > 0))))
	      {
	        // Rows always end rightMargin pixels from the view's right edge.
	        this.itemRect.right = (this.visibleRect.width() - this.rightMargin);
	       if (this.dividerRect != null)
	         this.dividerRect.right = this.itemRect.right;
	        if ((this.titleRect != null) && (this.titleMargin >= 0)) {
	          this.titleRect.right = (this.visibleRect.width() - this.titleMargin);
	        }
	        if ((this.subtitleRect != null) && (this.subtitleMargin >= 0)) {
	          this.subtitleRect.right = (this.visibleRect.width() - this.subtitleMargin);
	        }
	        if ((this.detailRect != null) && (this.detailMargin >= 0)) {
	          this.detailRect.right = (this.visibleRect.width() - this.detailMargin);
	        }
	        if ((this.extraRect != null) && (this.extraMargin >= 0)) {
	          this.extraRect.right = (this.visibleRect.width() - this.extraMargin);
	        }
	        // Each icon slot moves horizontally so its right edge sits its margin away from the
	        // view's right edge, and keeps its width.
	        if (this.iconRect1 != null) {
	          k = this.iconRect1.right;
	          this.iconRect1.right = (this.visibleRect.width() - this.iconMargin1);
	          int i1 = this.iconRect1.right - k;
	          Rect localRect = this.iconRect1;
	          localRect.left = (i1 + localRect.left);
	        }
	        if (this.iconRect2 != null) {
	          k = this.iconRect2.right;
	          this.iconRect2.right = (this.visibleRect.width() - this.iconMargin2);
	          int i1 = this.iconRect2.right - k;
	          Rect localRect = this.iconRect2;
	          localRect.left = (i1 + localRect.left);
	        }
	        if (this.iconRect3 != null) {
	          k = this.iconRect3.right;
	          this.iconRect3.right = (this.visibleRect.width() - this.iconMargin3);
	          int i1 = this.iconRect3.right - k;
	          Rect localRect = this.iconRect3;
	          localRect.left = (i1 + localRect.left);
	        }
	        // Existing rows take the new right edges and rebuild their ellipsized text for the new
	        // width. A row has a sub-rectangle only if its template existed when the row was
	        // added, so the template is present here too.
	        if ((this.items != null) && (this.itemCount > 0)) {
	          for (k = 0; k < this.itemCount; k++) {
	            ListViewItem item = (ListViewItem)this.items.get(k);
	            if (item.drawRect != null)
	              item.drawRect.right = this.itemRect.right;
	            if (item.labelRect != null) {
	              item.labelRect.right = this.titleRect.right;
	              item.title = ellipsize(item.label, item.labelRect, item.textPaint);
	            }
	            if (item.badgeRect != null) {
	              item.badgeRect.right = this.subtitleRect.right;
	              item.subtitle = ellipsize(item.text, item.badgeRect, item.titlePaint);
	            }
	            if (item.hitRect != null) {
	              item.hitRect.right = this.detailRect.right;
	              item.url = ellipsize(item.tag, item.hitRect, item.linePaint);
	            }
	            if (item.paddingRect != null) {
	              item.paddingRect.right = this.extraRect.right;
	              item.summary = ellipsize(item.hint, item.paddingRect, item.linePaint);
	            }
	            // The icon hit area takes the slot's new left and right edges, and the drawn image
	            // moves horizontally by the same amount as the hit area's right edge.
	            if (item.innerRect != null) {
	              item.innerRect.left = this.iconRect1.left;
	              int i1 = item.innerRect.right;
	              item.innerRect.right = this.iconRect1.right;
	              int i3 = item.innerRect.right - i1;
	              if (item.imageBounds != null) {
	                item.imageBounds.left = (i3 + item.imageBounds.left);
	                Rect localRect = item.imageBounds;
	                localRect.right = (i3 + localRect.right);
	              }
	            }
	            if (item.outerRect != null) {
	              item.outerRect.left = this.iconRect2.left;
	              int i1 = item.outerRect.right;
	              item.outerRect.right = this.iconRect2.right;
	              int i3 = item.outerRect.right - i1;
	              if (item.textBounds != null) {
	                item.textBounds.left = (i3 + item.textBounds.left);
	                Rect localRect = item.textBounds;
	                localRect.right = (i3 + localRect.right);
	              }
	            }
	            if (item.clipRect != null) {
	              item.clipRect.left = this.iconRect3.left;
	              int i1 = item.clipRect.right;
	              item.clipRect.right = this.iconRect3.right;
	              int i3 = item.clipRect.right - i1;
	              if (item.touchBounds != null) {
	                item.touchBounds.left = (i3 + item.touchBounds.left);
	                Rect localRect = item.touchBounds;
	                localRect.right = (i3 + localRect.right);
	              }
	            }
	          }
	        }
	      }
	      // The visible height may have changed, so the scrollbar scale and visibility are
	      // recomputed.
	      updateThumb();
	      // layoutDone is always true by now, so the track and thumb move by the change in the
	      // view's right edge. The move is zero on the first layout.
	      if (this.layoutDone) {
	        k = this.visibleRect.right - i;
	        if (this.trackRect != null) {
	          this.trackRect.left += k;
	          this.trackRect.right += k;
	          if (this.thumbRect != null) {
	            this.thumbRect.left += k;
	            this.thumbRect.right += k;
	          }
	        }
	      }
	      // Scrolls the selected row back into view after a size change. The selection is set to 0
	      // for a moment, so row 0, or a missing selection, ends up as 0 with no scrolling. A row
	      // below or across the bottom edge is moved so its bottom meets the visible height. A row
	      // fully above the top is moved so its top sits at 0. These moves do not change the
	      // thumb.
	      if (this.itemCount > 0) {
	        k = this.selectedIndex;
	        this.selectedIndex = 0;
	        if ((this.items != null) && (k >= 0) && (k < this.itemCount) && (this.visibleRect.height() > 0) && (this.selectedIndex != k)) {
	          this.selectedIndex = k;
	          ListViewItem item = (ListViewItem)this.items.get(k);
	          if (item.drawRect != null)
	            if (item.drawRect.top >= this.visibleRect.height()) {
	              k = this.visibleRect.height() - item.drawRect.top - item.drawRect.height();
	              shiftItemRange(0, this.itemCount - 1, k);
	            } else if ((item.drawRect.top < this.visibleRect.height()) && (item.drawRect.bottom > this.visibleRect.height())) {
	              k = this.visibleRect.height() - item.drawRect.bottom;
	              shiftItemRange(0, this.itemCount - 1, k);
	            } else if (item.drawRect.bottom <= 0) {
	              k = 0 - item.drawRect.bottom + item.drawRect.height();
	              shiftItemRange(0, this.itemCount - 1, k);
	            } else if ((item.drawRect.top < 0) && (item.drawRect.bottom > 0)) {
	              k = 0 - item.drawRect.bottom;
	              shiftItemRange(0, this.itemCount - 1, k);
	            }
	          invalidate();
	        }
	      }
	    }
  }
  
  /**
   * Empty because this view never uses View scrolling; scrolling offsets the rows' rectangles
   * instead.
   */
  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
  
  }
  
  
  /**
   * Handles single-finger gestures and always returns true for them, so the view keeps receiving
   * the whole gesture. ACTION_DOWN prepares state and hit tests, ACTION_MOVE scrolls the rows,
   * drags the thumb or shifts text, and ACTION_UP finishes whichever of these was active or treats
   * the gesture as a tap.
   */
  @Override
  public boolean onTouchEvent(MotionEvent motionEvent) {
	    boolean bool;
	    // With no rows, every event is consumed and ignoreTouch blocks the later moves and
	    // releases. A down still starts the long-press timer.
	    if ((this.items == null) || (this.itemCount <= 0))
	    {
	      this.ignoreTouch = true;
	      bool = true;
	      
	      if (motionEvent.getAction() == 0)
	      {
	        this.scrolledDuringTouch = false;
	        this.pressTime = System.currentTimeMillis();
	        this.longPressHandler.postDelayed(this.longPressRunnable, 500L);
	      }
	    }
	    else {
	    	
	      
	      // Gestures with more than one pointer go to View's default handling.
	      if (motionEvent.getPointerCount() > 1) {
	        bool = super.onTouchEvent(motionEvent);
	      }
	      else
	      {
	        int i = motionEvent.getAction();
	        if (i == MotionEvent.ACTION_CANCEL) {
	          // a cancelled gesture ends any pending long press, thumb drag or text shift
	          this.longPressHandler.removeCallbacks(this.longPressRunnable);
	          this.thumbDragging = false;
	          // getItem returns null when no row was pressed, which skips the restore.
	          ListViewItem localListViewItem0 = getItem(this.pressedIndex);
	          if ((this.textTruncated) && (localListViewItem0 != null))
	          {
	            if ((this.editTitle) && (localListViewItem0.label != null))
	              localListViewItem0.title = ellipsize(localListViewItem0.label, this.titleRect, this.titlePaint);
	            if ((this.editSubtitle) && (localListViewItem0.text != null))
	              localListViewItem0.subtitle = ellipsize(localListViewItem0.text, this.subtitleRect, this.subtitlePaint);
	            if ((this.editDetail) && (localListViewItem0.tag != null))
	              localListViewItem0.url = ellipsize(localListViewItem0.tag, this.detailRect, this.detailPaint);
	            if ((this.editExtra) && (localListViewItem0.hint != null))
	              localListViewItem0.summary = ellipsize(localListViewItem0.hint, this.extraRect, this.detailPaint);
	          }
	          this.textTruncated = false;
	          clampScroll();
	          invalidate();
	          bool = true;
	        }
	        else if (i == MotionEvent.ACTION_DOWN)
	        {
	          // Clears the state left by the last gesture. It then stops any fling and clamps the
	          // rows, so the hit tests below see settled positions.
	          this.scrollAccumulator = 0;
	          this.iconPressed = false;
	          this.scrolledDuringTouch = false;
	          this.ignoreTouch = false;
	          if (this.downPoint == null) {
	            this.downPoint = new Point();
	          }
	          if (this.lastPoint == null) {
	            this.lastPoint = new Point();
	          }
	          this.downPoint.x = (int)motionEvent.getX();
	          this.downPoint.y = (int)motionEvent.getY();
	          this.lastPoint.x = this.downPoint.x;
	          this.lastPoint.y = this.downPoint.y;
	          if (this.movePoint == null) {
	            this.movePoint = new Point();
	          }
	          this.movePoint.x = this.lastPoint.x;
	          this.movePoint.y = this.lastPoint.y;
	          this.scroller.stop();
	          clampScroll();
	          // A down on the visible thumb starts a thumb drag. In that case no row is pressed
	          // and no long press is scheduled.
	          if ((this.scrollbarVisible) && (this.thumbRect != null) && (this.thumbRect.contains(this.downPoint.x, this.downPoint.y)))
	          {
	            this.thumbDragging = true;
	            invalidate();
	          }
	          else
	          {
	            // Outside check mode the row under the finger is selected at once, so the
	            // highlight appears at touch down.
	            int j = itemIndexAt(this.downPoint.x, this.downPoint.y);
	            if ((j >= 0) && (j < this.itemCount))
	            {
	              this.pressedIndex = j;
	              if ((!this.checkMode) && (this.selectedIndex != this.pressedIndex))
	              {
	                this.selectedIndex = this.pressedIndex;
	                invalidate();
	              }
	            }
	            // Icon slots are tested only when the pressed row is the selected one.
	            if ((!this.checkMode) && (this.pressedIndex == this.selectedIndex))
	            {
	              this.iconPressed = hitIconAt(this.downPoint.x, this.downPoint.y);
	              if (this.iconPressed) {
	                invalidate();
	              }
	            }
	            this.pressTime = System.currentTimeMillis();
	            this.longPressHandler.postDelayed(this.longPressRunnable, 500L);
	            // Marks the start of the first FlingScroller velocity sample.
	            this.scroller.recordStart();
	          }
	          
	          bool = true;
	        }
	        else if (i == MotionEvent.ACTION_MOVE)
	        {
	          // k is the vertical distance from lastPoint, which is updated only when a move is
	          // acted on, so small moves add up until the slop is crossed. With a slop of 60 px
	          // and moves of 20 px, the third move scrolls all 60 px at once.
	          if ((this.touchScrollEnabled) && (!this.ignoreTouch))
	          {
	            this.movePoint.x = (int)motionEvent.getX();
	            this.movePoint.y = (int)motionEvent.getY();
	            int k = this.movePoint.y - this.lastPoint.y;
	            if ((this.scrolledDuringTouch) || (this.thumbDragging) || (this.iconPressed) || (k <= -this.touchSlop) || (k >= this.touchSlop))
	            {
	              if (this.thumbDragging) {
	                // At the ends of the track the thumb stays put and only the content is aligned
	                // to that end. lastPoint is not updated, so the finger must come back before
	                // the thumb moves again.
	                if ((k < 0) && (this.thumbRect.top <= this.trackRect.top))
	                {
	                  ListViewItem localListViewItem1 = (ListViewItem)this.items.get(0);
	                  if (localListViewItem1.drawRect.top < this.visibleRect.top) {
	                    scrollItems(this.visibleRect.top - localListViewItem1.drawRect.top);
	                  }
	                  
	                }
	                else if ((k > 0) && (this.thumbRect.bottom >= this.trackRect.bottom))
	                {
	                  ListViewItem localListViewItem2 = (ListViewItem)this.items.get(-1 + this.itemCount);
	                  if (localListViewItem2.drawRect.bottom > this.visibleRect.bottom) {
	                    scrollItems(this.visibleRect.bottom - localListViewItem2.drawRect.bottom);
	                  }
	                  
	                }
	                else
	                {
	                  // The thumb follows the finger one to one, and the rows move the other way
	                  // by k divided by the scale. At a scale of 0.25, a 10 px drag moves the
	                  // thumb down 10 px and the rows up 40 px.
	                  scrollByScaled(k, 1.0F);
	                  scrollItems(-(int)(k / this.scrollScale));
	                  invalidate();
	                  this.lastPoint.x = this.movePoint.x;
	                  this.lastPoint.y = this.movePoint.y;
	                }
	                
	              }
	              else
	              {
	                // A normal drag moves the rows with the finger and the thumb the other way by
	                // the scaled amount. The running distance is reported to FlingScroller, and
	                // whenever shouldStop returns false the sample and the running distance start
	                // again from this point.
	                if (!this.iconPressed)
	                {
	                  this.scrolledDuringTouch = true;
	                  this.scrollAccumulator += k;
	                  this.scroller.setDistance(this.scrollAccumulator);
	                  this.scroller.recordStop();
	                  if (!this.scroller.shouldStop()) {
	                    this.scrollAccumulator = 0;
	                    this.scroller.recordStart();
	                  }
	                  scrollItems(k);
	                  scrollByScaled(-k, this.scrollScale);
	                  invalidate();
	                }
	                this.lastPoint.x = this.movePoint.x;
	                this.lastPoint.y = this.movePoint.y;
	              }
	              
	            }
	            else
	            {
	              // Horizontal swipe on the pressed row: m counts from lastPoint, which is still
	              // the down point. Java integer division truncates toward zero, so with a
	              // character width of 20 and m = -65 the count is -3 and three leading characters
	              // are dropped. A count of zero or more returns at once, which also skips the
	              // remaining fields.
	              int m = this.movePoint.x - this.lastPoint.x;
	              if ((m <= -this.touchSlop) || (m >= this.touchSlop))
	              {
	                ListViewItem localListViewItem3 = getItem(this.pressedIndex);
	                if (localListViewItem3 != null)
	                {
	                  int i4;
	                  if ((this.editTitle) && (localListViewItem3.label != null) && (localListViewItem3.label.length() > 0))
	                  {
	                    this.textTruncated = true;
	                    i4 = m / (int)this.titlePaint.measureText(this.sampleText);
	                    if (i4 >= 0) {
	                      return true;
	                    }
	                    i4 = -i4;
	                    // When the swipe reaches past the last character, the drawn string becomes
	                    // null and drawItem leaves that line blank.
	                    if (i4 >= localListViewItem3.label.length())
	                      localListViewItem3.title = null;
	                    else {
	                      localListViewItem3.title = ellipsize(localListViewItem3.label.substring(i4), this.titleRect, this.titlePaint);
	                    }
	                    postInvalidate();
	                  }
	                  
	                  if ((this.editSubtitle) && (localListViewItem3.text != null) && (localListViewItem3.text.length() > 0))
	                  {
	                    this.textTruncated = true;
	                    i4 = m / (int)this.subtitlePaint.measureText(this.sampleText);
	                    if (i4 >= 0) {
	                      return true;
	                    }
	                    i4 = -i4;
	                    if (i4 >= localListViewItem3.text.length())
	                      localListViewItem3.subtitle = null;
	                    else {
	                      localListViewItem3.subtitle = ellipsize(localListViewItem3.text.substring(i4), this.subtitleRect, this.subtitlePaint);
	                    }
	                    postInvalidate();
	                  }
	                  
	                  if ((this.editDetail) && (localListViewItem3.tag != null) && (localListViewItem3.tag.length() > 0))
	                  {
	                    this.textTruncated = true;
	                    i4 = m / (int)this.detailPaint.measureText(this.sampleText);
	                    if (i4 >= 0) {
	                      return true;
	                    }
	                    i4 = -i4;
	                    if (i4 >= localListViewItem3.tag.length())
	                      localListViewItem3.url = null;
	                    else {
	                      localListViewItem3.url = ellipsize(localListViewItem3.tag.substring(i4), this.detailRect, this.detailPaint);
	                    }
	                    postInvalidate();
	                  }
	                  
	                  if ((this.editExtra) && (localListViewItem3.hint != null) && (localListViewItem3.hint.length() > 0))
	                  {
	                    this.textTruncated = true;
	                    i4 = m / (int)this.detailPaint.measureText(this.sampleText);
	                    if (i4 >= 0) {
	                      return true;
	                    }
	                    i4 = -i4;
	                    if (i4 >= localListViewItem3.hint.length())
	                      localListViewItem3.summary = null;
	                    else {
	                      localListViewItem3.summary = ellipsize(localListViewItem3.hint.substring(i4), this.extraRect, this.detailPaint);
	                    }
	                    postInvalidate();
	                    
	                  }
	                  
	                }
	              }
	            }
	          }
	          
	          bool = true;
	        }
	        else if (i == MotionEvent.ACTION_UP)
	        {
	          // Releases are ignored after an empty-list touch or forceDraw until the next down.
	          if (!this.ignoreTouch)
	          {
	            this.longPressHandler.removeCallbacks(this.longPressRunnable);
	            // After a text shift, the full strings are ellipsized again from label, text, tag
	            // and hint, and the rows are clamped.
	            if (this.textTruncated)
	            {
	              ListViewItem localListViewItem4 = getItem(this.pressedIndex);
	              if (localListViewItem4 != null)
	              {
	                if ((this.editTitle) && (localListViewItem4.label != null) && (localListViewItem4.label.length() > 0))
	                {
	                  localListViewItem4.title = ellipsize(localListViewItem4.label, this.titleRect, this.titlePaint);
	                  this.textTruncated = false;
	                  postInvalidate();
	                }
	                if ((this.editSubtitle) && (localListViewItem4.text != null) && (localListViewItem4.text.length() > 0))
	                {
	                  localListViewItem4.subtitle = ellipsize(localListViewItem4.text, this.subtitleRect, this.subtitlePaint);
	                  this.textTruncated = false;
	                  postInvalidate();
	                }
	                if ((this.editDetail) && (localListViewItem4.tag != null) && (localListViewItem4.tag.length() > 0))
	                {
	                  localListViewItem4.url = ellipsize(localListViewItem4.tag, this.detailRect, this.detailPaint);
	                  this.textTruncated = false;
	                  postInvalidate();
	                }
	                if ((this.editExtra) && (localListViewItem4.hint != null) && (localListViewItem4.hint.length() > 0))
	                {
	                  localListViewItem4.summary = ellipsize(localListViewItem4.hint, this.detailRect, this.detailPaint);
	                  this.textTruncated = false;
	                  postInvalidate(); } 
	              }
	              clampScroll();
	            }
	            else {
	              // Ending a thumb drag clamps the content and redraws the thumb in its normal
	              // look.
	              if (this.thumbDragging) {
	                this.thumbDragging = false;
	                clampScroll();
	                invalidate();
	              }
	              else if (!this.iconPressed)
	              {
	                // After a drag, FlingScroller decides whether a fling starts. Otherwise the
	                // rows are just clamped.
	                if (this.scrolledDuringTouch)
	                {
	                  if (this.scroller.shouldStop())
	                    this.scroller.start();
	                  else
	                    clampScroll();
	                }
	                else
	                {
	                  // A tap counts only when the down and up land on the same row and that row
	                  // is the selected one, which outside check mode it became at touch down.
	                  int n = itemIndexAt(motionEvent.getX(), motionEvent.getY());
	                  int i1 = itemIndexAt(this.downPoint.x, this.downPoint.y);
	                  if ((n >= 0) && (n < this.itemCount) && (i1 == n) && (this.selectedIndex == this.pressedIndex))
	                  {
	                    ListViewItem localListViewItem5 = (ListViewItem)this.items.get(this.selectedIndex);
	                    if (!this.checkMode) {
	                      if (this.itemClickListener != null) {
	                        if ((this.items != null) && (this.itemCount > 0)) {
	                          this.itemClickListener.onItemSelected(localListViewItem5);
	                        }
	                      }
	                    } else {
	                      localListViewItem5.checked = !localListViewItem5.checked;
	                    }
	                  }
	                  clampScroll();
	                }
	              }
	              else {
	                this.iconPressed = false;
	                int i2 = iconIndexAt(motionEvent.getX(), motionEvent.getY());
	                if ((i2 >= 0) && (i2 < this.itemCount) && (i2 == this.pressedIndex))
	                {
	                  ListViewItem localListViewItem6 = (ListViewItem)this.items.get(i2);
	                  if (localListViewItem6.pressed) {
	                    if (this.firstIconClickListener != null) {
	                      ListViewTouchListener firstListener = this.firstIconClickListener;
	                    }
	                  }
	                  else if (localListViewItem6.visible) {
	                    if (this.firstIconClickListener != null) {
	                      ListViewSelectionListener secondListener = this.secondIconClickListener;
	                    }
	                  }
	                  else if ((localListViewItem6.dirty) && (this.firstIconClickListener != null)) {
	                    ListViewHeaderListener thirdListener = this.thirdIconClickListener;
	                  }
	                  
	                }
	                // The pressed row's three icon flags are cleared, so drawItem shows the normal
	                // icon bitmaps again.
	                ListViewItem localListViewItem7 = (ListViewItem)this.items.get(this.pressedIndex);
	                localListViewItem7.pressed = false;
	                localListViewItem7.visible = false;
	                localListViewItem7.dirty = false;
	                invalidate();
	              }
	              
	            }
	            
	          }
	          
	          bool = true;
	        }
	        else
	        {
	          bool = super.onTouchEvent(motionEvent);
	        }
	      }
    }
    
    return bool;
  }
  
}
