/*
 * A custom Android View that draws a paged grid of bitmaps with captions, scrolls it with touch
 * drags and a fling helper, and reports taps and the first visible item to listeners. Each item in
 * the items list gets a grid cell (page, row, column) from its list position in assignGridCell,
 * then pixel rectangles in layoutItem, all measured from itemTemplateRect, which layoutItem
 * rebuilds whenever it lays out position 0. Scrolling does not translate the canvas: scrollBy
 * shifts the template and every stored item rectangle in place, and scrollOffset keeps the running
 * total that snapToItem and the page counter read. Geometry exists only after the first sized
 * onLayout, which scales dp values by density once, lays out every item and sets laidOut so later
 * addItem calls lay out the new item at once. The adding and removing flags make addItem,
 * removeItem and indexOf spin while another of them holds a flag.
 */
package com.vellatro.uicontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Package-private fields such as horizontal, scrollOffset, visibleRect and longPressTriggered can
 * be reached by the static helpers below and by other classes in the package; the private ones
 * only through methods of this class.
 */
public class ImageGalleryView extends View {
    /**
     * Set once the first sized layout has multiplied text size and spacings by the screen density,
     * so later size changes do not scale them again.
     */
    private boolean textSizeScaled;
    /**
     * True stretches the background to visibleRect; false draws it into backgroundRect, which
     * keeps the bitmap's aspect ratio.
     */
    private boolean fitBackground;
    /**
     * When true, layoutItem spreads template-sized cells evenly and writes the resulting gaps back
     * into horizontalSpacing and verticalSpacing.
     */
    private boolean autoSpacing;
    /**
     * Selects the view-centre thresholds in snapToItem() instead of the edge thresholds.
     */
    private boolean snapToItem;
    /**
     * Scroll axis; setVertical keeps exactly one of horizontal and vertical true.
     */
    boolean horizontal;
    boolean vertical;
    /**
     * Wall-clock time of the latest down event, in milliseconds.
     */
    long touchDownTime;
    /**
     * Becomes true once a move passes dragThreshold; on release it separates a fling or snap from
     * a tap.
     */
    boolean dragging;
    /**
     * While true, move and up events are consumed unchanged until the next down clears it;
     * resetPress sets it, and an empty gallery sets it on every touch event.
     */
    boolean longPressTriggered;
    private final long longPressTimeout;
    /**
     * Set by the first sized onLayout; before that addItem stores items without laying them out.
     */
    private boolean laidOut;
    private Bitmap background;
    /**
     * Backing drawn behind unselected cells, and a fallback behind the selected one.
     */
    private Bitmap placeholderBitmap;
    private Bitmap selectedPlaceholderBitmap;
    /**
     * Image given to items added with a null bitmap.
     */
    private Bitmap defaultBitmap;
    /**
     * Drawn over each cell's bottom strip (touchBounds) when overlayInset is set.
     */
    private Bitmap overlayBitmap;
    private Bitmap indicatorBitmap;
    private Bitmap activeIndicatorBitmap;
    /**
     * Fills the whole visible area when there is no usable background and showPlaceholder is set.
     */
    private Paint placeholderPaint;
    /**
     * Plain fill behind cells, selected or not, when showPlaceholder is set and no placeholder
     * bitmap applies.
     */
    private Paint selectedPlaceholderPaint;
    /**
     * Left null; Canvas.drawBitmap accepts a null paint.
     */
    private Paint bitmapPaint;
    /**
     * Fill for the overlay strip when no overlayBitmap is usable.
     */
    private Paint highlightPaint;
    private Paint indicatorPaint;
    private Paint activeIndicatorPaint;
    /**
     * Used both to measure and cut captions and to draw unselected ones.
     */
    private Paint captionPaint;
    private Paint selectedCaptionPaint;
    /**
     * By default the same object as the caption and indicator paints, so its density scaling in
     * onLayout reaches them until setCaptionPaints replaces the caption paints.
     */
    private Paint textPaint;
    /**
     * Told the visible width and height on each size change.
     */
    private ImageGalleryScrollChangeListener sizeListener;
    /**
     * Told the list position of the first visible item after a tap or snap.
     */
    private ImageGalleryScrollListener positionListener;
    /**
     * Together with tiltMatrix, when both are non-null, tilts the drawn items 45 degrees around
     * the X axis about the view centre.
     */
    private Camera camera;
    private Matrix tiltMatrix;
    /**
     * Enables plain paint fills where placeholder bitmaps are missing.
     */
    private boolean showPlaceholder;
    /**
     * Background target when fitBackground is false: scaled to cover the view with the bitmap's
     * aspect ratio, centred, possibly overhanging the edges.
     */
    private Rect backgroundRect;
    /**
     * Geometry of cell 0; every cell copies its size, and scrollBy shifts it with the items so
     * layouts after a scroll line up with the scrolled content.
     */
    private Rect itemTemplateRect;
    /**
     * Margins from a cell's edge to the area the image is fitted into.
     */
    private Rect imageInset;
    /**
     * Left, right and bottom margins plus its height define a strip at the bottom of each cell.
     */
    private Rect overlayInset;
    /**
     * Same scheme as overlayInset, for the caption strip (clipBounds).
     */
    private Rect captionMargin;
    /**
     * Rectangle of the first page-indicator dot; onDraw shifts it to each dot and back.
     */
    private Rect indicatorRect;
    /**
     * Scratch rectangle for the selected image, shrunk by highlightInset.
     */
    private Rect selectedRect;
    /**
     * Gaps between cells, in dp until the first sized layout and pixels after; autoSpacing may
     * overwrite them.
     */
    private int verticalSpacing;
    int horizontalSpacing;
    /**
     * Grid shape; a zero count stops layout and drawing of items, and itemsPerPage must stay rows
     * * columns.
     */
    private int rows;
    private int columns;
    private int itemsPerPage;
    /**
     * Fed the drag distance during moves and started on release; its listener is bound to this
     * view.
     */
    com.vellatro.utility.FlingScroller scroller;
    /**
     * Pages needed for the items, rounded up: 13 items on a 2 x 3 grid give 3.
     */
    private int pageCount;
    private int indicatorSpacing;
    /**
     * How many indicator dots fit across the view; later dots are all drawn at the last fitting
     * slot.
     */
    private int indicatorVisibleCount;
    /**
     * Inset of the selected image on each side, and how far its caption is raised.
     */
    private int highlightInset;
    private DisplayMetrics displayMetrics;
    /**
     * Visible part of the view in its own coordinates, taken at each size change; used for
     * clipping and as the layout origin.
     */
    Rect visibleRect;
    /**
     * Sum of move deltas since the scroller's last recordStart.
     */
    private int totalDrag;
    /**
     * Total scroll distance; grows as content moves left or up, since every shift is subtracted
     * from it.
     */
    int scrollOffset;
    Point downPoint;
    private Point movePoint;
    int currentPage;
    /**
     * Point the last applied drag delta was measured to; it stays put while moves are under the
     * threshold, so small moves add up from the down point.
     */
    private Point lastPoint;
    /**
     * List position of the selected item, or -1 for none.
     */
    int selectedIndex;
    /**
     * Raw list of ImageGalleryItem in grid order; getItems hands out this same list.
     */
    ArrayList items;
    /**
     * Pixels a move must exceed before dragging starts: 30 at construction, then the cell width.
     */
    private int dragThreshold;
    /**
     * Busy flags; addItem, removeItem and indexOf spin while either is set.
     */
    private boolean adding;
    private boolean removing;
    private ImageGalleryItemClickListener clickListener;
    ImageGalleryItemLongClickListener stateListener;
    /**
     * Created on the constructing thread, so longPressTask runs on that thread's looper.
     */
    Handler handler;
    /**
     * Posted with a 500 ms delay on each down and removed on a normal up.
     */
    Runnable longPressTask;

    /**
     * Both constructors must set the same final and helper fields before initDefaults;
     * displayMetrics is read later by positionText and onLayout.
     */
    public ImageGalleryView(Context context)
    {
        super(context);
        longPressTimeout = 500L;
        dragThreshold = 30;
        handler = new Handler();
        longPressTask = new ImageGalleryViewSettler(this);
        displayMetrics = context.getResources().getDisplayMetrics();
        initDefaults();
    }

    /**
     * Same setup as the one-argument constructor; attrs are passed only to View.
     */
    public ImageGalleryView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        longPressTimeout = 500L;
        dragThreshold = 30;
        handler = new Handler();
        longPressTask = new ImageGalleryViewSettler(this);
        displayMetrics = context.getResources().getDisplayMetrics();
        initDefaults();
    }

    /**
     * Scans in list order and returns the first item whose current, already-scrolled bounds
     * contain the point; Rect.contains excludes the right and bottom edges, and no hit or a null
     * list gives -1.
     */
    private int indexAt(int x, int y)
    {
        if (items != null)
            for (int k = 0; k < items.size(); k++)
            {
                ImageGalleryItem item = (ImageGalleryItem)items.get(k);
                if (item.bounds.contains(x, y))
                    return k;
            }
        return -1;
    }

    /**
     * Static bridge so other classes in the package can hit-test through the private method.
     */
    static int indexAt(ImageGalleryView view, int i, int j)
    {
        return view.indexAt(i, j);
    }

    /**
     * Returns the longest prefix of s whose measured width fits the rectangle, dropping one
     * character per pass, or an empty string if not even one character fits. Text exactly as wide
     * as the rectangle passes the first test but leaves the loop unchanged. Null arguments or an
     * empty rectangle return s as is.
     */
    private static String ellipsize(String s, Rect rect, Paint paint) {
        if (s != null && rect != null && rect.width() > 0 && rect.height() > 0 && paint != null) {
            int j = (int)paint.measureText(s);
            if (j >= rect.width())
            {
                // Suffix appended after the cut; it is empty, so the loop stops only when the text
                // fits or is used up.
                String s1 = "";
                String s3;
                for (s3 = s; paint.measureText(s3) > (float)rect.width() && s3.length() - s1.length() > 0; s3 = s.substring(0, s3.length() - 1 - s1.length()));
                // Length of the kept prefix; zero means nothing fitted and s3 is already empty.
                int i = s3.length() - s1.length();
                if (i > 0) {
                    String s2 = s3.substring(0, i);
                    s3 = (new StringBuilder(String.valueOf(s2))).append(s1).toString();
                }
                s = s3;
            }
        }
        return s;
    }

    /**
     * Writes into rect1 the largest rectangle with the bitmap's aspect ratio that fits inside
     * rect, centred: a 200 x 100 bitmap in a 100 x 100 rect gives 100 x 50, so rect1 is rect inset
     * 25 at top and bottom. A null bitmap copies rect; a null rect or rect1 leaves rect1
     * untouched.
     */
    private static void fitCentered(Bitmap bitmap,
                                    Rect rect,
                                    Rect rect1)
    {
        if (rect != null && rect1 != null)
        {
            if (bitmap != null)
            {
                int i = bitmap.getWidth();
                int j = bitmap.getHeight();
                float f = (float)j / (float)i;
                float f1 = (float)i / (float)j;
                int k = rect.width();
                int l = rect.height();
                int i1 = i;
                int j1 = j;
                // Width differs: scale to the target width, then fall back to the target height if
                // that overflows.
                if (i != k)
                {
                    j1 = (int)((float)k * f);
                    if (j1 > l)
                    {
                        i1 = (int)((float)l * f1);
                        j1 = l;
                    }
                    else
                    {
                        i1 = k;
                    }
                }
                else if (j != l)
                {
                    // Width already matches but height differs: scale to the target height,
                    // falling back to the width.
                    i1 = (int)((float)l * f1);
                    if (i1 > k)
                    {
                        j1 = (int)((float)k * f);
                        i1 = k;
                    }
                    else
                    {
                        j1 = l;
                    }
                }
                // Right and bottom subtract the same half gap as left and top, so an odd gap
                // leaves the result one pixel wider or taller than the computed size.
                rect1.left = rect.left + (k - i1) / 2;
                rect1.right = rect.right - (k - i1) / 2;
                rect1.top = rect.top + (l - j1) / 2;
                rect1.bottom = rect.bottom - (l - j1) / 2;
            }
            else
            {
                rect1.left = rect.left;
                rect1.right = rect.right;
                rect1.top = rect.top;
                rect1.bottom = rect.bottom;
            }
        }
    }

    /**
     * Shifts the rectangle along the scroll axis only, horizontal tested first; a null rectangle
     * is ignored.
     */
    private void offsetRect(Rect rect, int i)
    {
        if (rect != null)
        {
            if (horizontal)
            {
                rect.left = i + rect.left;
                rect.right = i + rect.right;
                return;
            }

            if (vertical)
            {
                rect.top = i + rect.top;
                rect.bottom = i + rect.bottom;
            }
        }
    }

    /**
     * Sets the item's cell rectangle and the image, overlay and caption rectangles derived from
     * it. Position 0 rebuilds itemTemplateRect from visibleRect and the grid, so item 0 must be
     * laid out before the others for their positions to match; later positions add page, column
     * and row steps to the template. Does nothing before visibleRect has width or with a zero
     * grid.
     */
    private void layoutItem(ImageGalleryItem item, int i)
    {
        if (item != null && visibleRect.width() > 0 && rows > 0 && columns > 0)
        {
            if (i == 0) {

                // Without setInsets the template starts empty and the branches below size it from
                // the view.
                if (itemTemplateRect == null)
                    itemTemplateRect = new Rect(0, 0, 0, 0);

                if (autoSpacing) {
                    // Even gap around template-sized cells: a 320 px view, 90 px cells and 3
                    // columns give (320 - 270) / 4 = 12, so cells start at 12, 114 and 216.
                    int j = (visibleRect.width() - itemTemplateRect.width() * columns) / (columns + 1);
                    if (j <= 0) {
                        // Not enough room: fall back to the fixed-spacing formula for this axis.
                        itemTemplateRect.right = (visibleRect.width() - horizontalSpacing) / columns;
                        itemTemplateRect.left = itemTemplateRect.right - (itemTemplateRect.right - horizontalSpacing);
                    } else {
                        // Keep the template width and move it to the computed gap.
                        horizontalSpacing = j;
                        int i2 = itemTemplateRect.width();
                        itemTemplateRect.left = horizontalSpacing;
                        itemTemplateRect.right = i2 + itemTemplateRect.left;
                    }
                    if ((j = (visibleRect.height() - itemTemplateRect.height() * rows) / (rows + 1)) <= 0) {
                        itemTemplateRect.bottom = (visibleRect.height() - verticalSpacing) / rows;
                        itemTemplateRect.top = itemTemplateRect.bottom - (itemTemplateRect.bottom - verticalSpacing);
                    } else {
                        verticalSpacing = j;
                        int i2 = itemTemplateRect.height();
                        itemTemplateRect.top = verticalSpacing;
                        itemTemplateRect.bottom = i2 + itemTemplateRect.top;
                    }

                } else {
                    // Left works out to horizontalSpacing and right to (width - spacing) /
                    // columns; for 320 px, 5 px spacing and 3 columns the template spans 5 to 105,
                    // a 100 px cell with a 105 px stride and a 5 px right margin.
                    itemTemplateRect.right = (visibleRect.width() - horizontalSpacing) / columns;
                    itemTemplateRect.left = itemTemplateRect.right - (itemTemplateRect.right - horizontalSpacing);
                    itemTemplateRect.bottom = (visibleRect.height() - verticalSpacing) / rows;
                    itemTemplateRect.top = itemTemplateRect.bottom - (itemTemplateRect.bottom - verticalSpacing);
                    // Only this branch ties the drag threshold to the cell width.
                    dragThreshold = itemTemplateRect.width();
                }
            }

            // Item 0 takes the template as is, relying on assignGridCell having put it at page 0,
            // row 0, column 0.
            if (i == 0) {
                item.bounds.left = itemTemplateRect.left;
                item.bounds.right = item.bounds.left + itemTemplateRect.width();
                item.bounds.top = itemTemplateRect.top;
                item.bounds.bottom = item.bounds.top + itemTemplateRect.height();

            } else if (items != null && i > 0 && i < items.size()) {
                // Pages are laid out side by side (horizontal) or stacked (vertical).
                int j = visibleRect.width() * item.state.offset;
                // Page offsets along both axes; only the one matching the scroll axis is kept
                // below.
                int l = item.state.offset * visibleRect.height();
                int i1 = 0;
                // Horizontal keeps the page offset in x and none in y; vertical moves it to y.
                if (!horizontal) {
                    if (vertical) {
                        j = 0;
                        i1 = l;
                    } else {
                        i1 = l;
                    }
                }
                // Example: horizontal, 320 px view, template left 5, width 100, spacing 5; page 1,
                // column 2 starts at 320 + 5 + 2 * 105 = 535.
                item.bounds.left = j + itemTemplateRect.left + item.state.index * (itemTemplateRect.width() + horizontalSpacing);
                item.bounds.right = item.bounds.left + itemTemplateRect.width();
                item.bounds.top = i1 + itemTemplateRect.top + item.state.anchor * (itemTemplateRect.height() + verticalSpacing);
                item.bounds.bottom = item.bounds.top + itemTemplateRect.height();
            }
            // labelBounds is the cell shrunk by imageInset; the image is then fitted, centred,
            // inside it.
            if (imageInset != null) {
                item.labelBounds.left = item.bounds.left + imageInset.left;
                item.labelBounds.top = item.bounds.top + imageInset.top;
                item.labelBounds.right = item.bounds.right - imageInset.right;
                item.labelBounds.bottom = item.bounds.bottom - imageInset.bottom;
                fitCentered(item.image, item.labelBounds, item.imageBounds);

            } else {
                item.labelBounds.left = item.bounds.left;
                item.labelBounds.right = item.bounds.right;
                item.labelBounds.top = item.bounds.top;
                item.labelBounds.bottom = item.bounds.bottom;
                fitCentered(item.image, item.labelBounds, item.imageBounds);
            }
            // touchBounds, clipBounds and position exist only if the matching inset was already
            // set when addItem created the item.
            if (overlayInset != null)
            {
                item.touchBounds.left = item.bounds.left + overlayInset.left;
                item.touchBounds.right = item.bounds.right - overlayInset.right;
                item.touchBounds.bottom = item.bounds.bottom - overlayInset.bottom;
                // Top comes from the bottom minus the inset's height, so the strip height stays
                // fixed however tall the cell is.
                item.touchBounds.top = item.touchBounds.bottom - overlayInset.height();
            }
            if (captionMargin != null) {
                item.clipBounds.left = item.bounds.left + captionMargin.left;
                item.clipBounds.right = item.bounds.right - captionMargin.right;
                item.clipBounds.bottom = item.bounds.bottom - captionMargin.bottom;
                item.clipBounds.top = item.clipBounds.bottom - captionMargin.height();
                // Start the caption at the strip's bottom-left; positionText centres it only when
                // it is narrower than the strip.
                item.position.x = item.clipBounds.left;
                item.position.y = item.clipBounds.bottom;
                // The caption is rebuilt from the title at every layout, so a change of cell width
                // re-cuts it.
                item.caption = ellipsize(item.title, item.clipBounds, captionPaint);
                positionText(item.caption, item.clipBounds, captionPaint, item.position);
            }
        }
    }

    /**
     * Moves point to the baseline for drawing s centred in rect. Text narrower than the rect is
     * centred horizontally, and an odd leftover adds one density unit: 11 px spare at density 2
     * gives left + 5 + 2. Wider text keeps point.x. The baseline sits half the spare height above
     * the bottom, so a 40 px strip with 20 px text puts it 10 px up; text under 2 px tall sits on
     * the bottom.
     */
    private void positionText(String s, Rect rect, Paint paint, Point point)
    {
        if (s != null && rect != null && paint != null && point != null)
        {
            android.graphics.Paint.FontMetrics fontmetrics = paint.getFontMetrics();
            // Text height from the font metrics, rounded up; ascent is negative, so the difference
            // is positive.
            int i = (int)Math.ceil(fontmetrics.descent - fontmetrics.ascent);
            int j = (int)paint.measureText(s);
            if (j < rect.width())
            {
                int k = rect.width() - j;
                point.x = rect.left + k / 2;
                if (k % 2 > 0)
                {
                    point.x = (int)((float)point.x + displayMetrics.density);
                }
            }

            if (i >= 2)
            {
                point.y = rect.bottom - (rect.height() - i) / 2;
            }
            else
            {
                point.y = rect.bottom;
            }
        }
    }

    /**
     * Converts a list position to zero-based page, row and column, stored in item.state.offset,
     * anchor and index. It works on position + 1 and then corrects the one-based remainder: on a 2
     * x 3 grid position 2 gives remainder 3, row 1 column 0, corrected to row 0 column 2; position
     * 5 gives remainder 0 and becomes page 0, row 1, column 2.
     */
    private void assignGridCell(ImageGalleryItem item, int i)
    {
        // The second test reduces to item.state != null; itemsPerPage is positive whenever rows
        // and columns are.
        if (item != null && (item == null || item.state != null) && rows > 0 && columns > 0) {
            int n = i + 1;
            int page = n / itemsPerPage;
            int k = n % itemsPerPage;
            int row = k / columns;
            int column = k % columns;
            // Remainder 0 means the last cell of the previous page.
            if (n > 0 && k == 0) {
                page--;
                row = rows - 1;
                column = columns - 1;
            } else if (row > 0 && column == 0) {
                row--;
                column = columns - 1;
            } else {
                // Otherwise the remainder's column is one past the real one.
                column = column - 1;
            }
            item.state.offset = page;
            item.state.anchor = row;
            item.state.index = column;
        }
    }

    /**
     * Moves the template and every item's rectangles and caption point by i along the scroll axis,
     * positive meaning right or down. Callers keep scrollOffset in step themselves by subtracting
     * i. An empty list moves nothing, not even the template.
     */
    final void scrollBy(int i)
    {
        if (items.size() > 0) {
            offsetRect(itemTemplateRect, i);

            for (int j = 0; j < items.size(); j++) {
                ImageGalleryItem item = (ImageGalleryItem)items.get(j);
                offsetRect(item.bounds, i);
                offsetRect(item.labelBounds, i);
                offsetRect(item.imageBounds, i);
                offsetRect(item.touchBounds, i);
                offsetRect(item.clipBounds, i);
                // The caption point is a Point, so it is shifted by hand on the same axis.
                Point point = item.position;
                if (point != null) {
                    if (horizontal) {
                        point.x = i + point.x;
                    } else if (vertical) {
                        point.y = i + point.y;
                    }
                }
            }
        }
    }

    /**
     * Sets every field to its default; spacings and highlightInset are in dp here and become
     * pixels at the first sized layout. Called only from the constructors.
     */
    private void initDefaults()
    {
        if (items == null)
        {
            items = new ArrayList();
            // Overwritten to -1 below, so a new view has no selection.
            selectedIndex = 0;
        }
        scroller = new com.vellatro.utility.FlingScroller();
        scroller.setListener(new ImageGalleryViewScrollListener(this));
        bitmapPaint = null;
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        // -1 is opaque white as an ARGB int.
        textPaint.setColor(-1);
        placeholderPaint = new Paint();
        // Opaque dark grey, the value of Color.DKGRAY.
        placeholderPaint.setColor(-12303292);
        selectedPlaceholderPaint = new Paint();
        // Opaque grey, the value of Color.GRAY.
        selectedPlaceholderPaint.setColor(-7829368);
        highlightPaint = null;
        // Indicator and caption paints start as the textPaint object itself, so a change to one
        // reaches all three.
        indicatorPaint = textPaint;
        activeIndicatorPaint = new Paint();
        // Opaque black.
        activeIndicatorPaint.setColor(-16777216);
        captionPaint = textPaint;
        selectedCaptionPaint = textPaint;
        background = null;
        selectedPlaceholderBitmap = null;
        defaultBitmap = null;
        overlayBitmap = null;
        indicatorBitmap = null;
        activeIndicatorBitmap = null;
        visibleRect = new Rect(0, 0, 0, 0);
        backgroundRect = new Rect(0, 0, 0, 0);
        itemTemplateRect = null;
        imageInset = null;
        captionMargin = null;
        indicatorRect = null;
        selectedRect = new Rect(0, 0, 0, 0);
        downPoint = null;
        lastPoint = null;
        movePoint = null;
        // A 1 x 1 grid: one item per page.
        rows = 1;
        columns = 1;
        itemsPerPage = rows * columns;
        verticalSpacing = 5;
        horizontalSpacing = 5;
        indicatorSpacing = 5;
        indicatorVisibleCount = 0;
        selectedIndex = -1;
        pageCount = 0;
        currentPage = 0;
        highlightInset = 4;
        scrollOffset = 0;
        stateListener = null;
        fitBackground = true;
        autoSpacing = false;
        snapToItem = false;
        // Horizontal scrolling by default.
        horizontal = true;
        vertical = false;
        textSizeScaled = false;
    }

    /**
     * Static setter that makes onTouchEvent consume moves and the up unchanged until the next
     * down.
     */
    static void resetPress(ImageGalleryView v)
    {
        v.longPressTriggered = true;
    }

    /**
     * Reports the list position of the first item, in list order, that starts at or after the
     * start of visibleRect or straddles it. Reports 0 when nothing matches or items is null, and
     * does nothing without a positionListener.
     */
    final void notifyFirstVisible()
    {
        int i = 0;
        if (positionListener != null)
        {
            if (items != null)
            {
                for (int j = 0; j < items.size(); j++)
                {
                    ImageGalleryItem item = (ImageGalleryItem)items.get(j);
                    // An item without bounds ends the search.
                    if (item.bounds == null)
                        break;
                    if (vertical)
                    {
                        if (item.bounds.top >= visibleRect.top || item.bounds.top < visibleRect.top && item.bounds.bottom > visibleRect.top)
                        {
                            i = j;
                            break;
                        }
                    }
                    else if (horizontal && (item.bounds.left >= visibleRect.left || item.bounds.left < visibleRect.left && item.bounds.right > visibleRect.left))
                    {
                        i = j;
                        break;
                    }
                }
            }

            positionListener.onScroll(i);
        }
    }

    /**
     * When scrolling horizontally, returns the list position of the item at the right end of the
     * last page: the last item of its last complete row, or the last item when that page has no
     * complete row. On a 2 x 3 grid with 10 items the last page holds 6 to 9 and the result is 8;
     * with 8 items it is 7. Vertical scrolling or a zero grid gives -1.
     */
    final int lastVisibleIndex()
    {
        if (horizontal && rows > 0 && columns > 0)
        {
            // Number of full pages.
            int i = items.size() / (rows * columns);
            // Complete rows on the last, partial page.
            int j = items.size() % (rows * columns) / columns;
            return j > 0 ? i * (rows * columns) + j * columns - 1 : i * (rows * columns) + (items.size() % (rows * columns)) - 1;
        } else
        {
            return -1;
        }
    }

    /**
     * Scales the background to cover the view while keeping its aspect ratio and centres it, so
     * edges may fall outside: a 400 x 200 bitmap in a 320 x 480 view becomes 960 x 480 with left
     * -320. Needs a background and a laid-out view, and invalidates when it runs.
     */
    private void updateBackgroundRect()
    {
        if (background != null && visibleRect.width() > 0 && visibleRect.height() > 0)
        {
            int i = background.getWidth();
            int j = background.getHeight();
            float f = (float)i / (float)j;
            float f1 = (float)j / (float)i;
            if (i != visibleRect.width())
            {
                i = visibleRect.width();
                j = (int)((float)i * f1);
                if (j < visibleRect.height())
                {
                    j = visibleRect.height();
                    i = (int)((float)j * f);
                }
            }
            else if (j != visibleRect.height())
            {
                j = visibleRect.height();
                i = (int)((float)j * f);
                if (i < visibleRect.width())
                {
                    i = visibleRect.width();
                    j = (int)((float)i * f1);
                }
            }
            // Offsets are relative to the view origin and come from visibleRect's size only.
            backgroundRect.left = (visibleRect.width() - i) / 2;
            backgroundRect.top = (visibleRect.height() - j) / 2;
            backgroundRect.right = i + backgroundRect.left;
            backgroundRect.bottom = j + backgroundRect.top;
            invalidate();
        }
    }

    /**
     * Returns true when the list is empty or the content sits out of range: the first item starts
     * past the leading limit, or starts before it while the end item falls short of the trailing
     * limit. Both limits are the visible edges inset by horizontalSpacing on either axis; the end
     * item is lastVisibleIndex's result horizontally and the last list item vertically.
     */
    static boolean isFlinging(ImageGalleryView view)
    {
        boolean flag;
        if (view.items.size() <= 0)
        {
            flag = true;
        }
        else
        {
            if (view.horizontal)
            {
                ImageGalleryItem item = (ImageGalleryItem)view.items.get(0);
                int i = view.lastVisibleIndex();
                // A -1 result falls back to the last list item.
                int j = i < 0 ? view.items.size() - 1 : i;
                ImageGalleryItem imagegalleryitem1 = (ImageGalleryItem)view.items.get(j);
                int k = view.visibleRect.left + view.horizontalSpacing;
                int l = view.visibleRect.right - view.horizontalSpacing;
                if (item.bounds.left > k)
                    return true;
                if (item.bounds.left < k && imagegalleryitem1.bounds.right < l)
                    return true;
            }
            else if (view.vertical)
            {
                ImageGalleryItem item = (ImageGalleryItem)view.items.get(0);
                ImageGalleryItem imagegalleryitem1 = (ImageGalleryItem)view.items.get(view.items.size() - 1);
                int i = view.visibleRect.top + view.horizontalSpacing;
                int j = view.visibleRect.bottom - view.horizontalSpacing;
                if (item.bounds.top > i)
                    return true;
                if (item.bounds.top < i && imagegalleryitem1.bounds.bottom < j)
                    return true;
            }
            flag = false;
        }
        return flag;
    }

    /**
     * Appends an item built from the arguments and returns itemId unchanged, not the list
     * position. The item gets its grid cell and placeholder rectangles at once, but real geometry
     * only if the view is already laid out; otherwise the next sized onLayout computes it.
     * pageCount and the indicator position are updated here.
     */
    public final int addItem(Bitmap itemImage, String itemTitle, String itemUrl, int itemId)
    {
        int index;
        int j;
        int k;
        // Spin until no other add or remove is in progress.
        if (adding)
        {
            // Each wait loop only spins; the counter just wraps past 65535.
            k = 0;
            while (adding)
                if (++k > 65535)
                    k = 0;
        }

        if (removing)
        {
            k = 0;
            while (removing)
                if (++k > 65535)
                    k = 0;
        }

        adding = true;
        ImageGalleryItem item = new ImageGalleryItem(this);
        // A null image falls back to defaultBitmap, which may itself be null.
        if (itemImage != null)
            item.image = itemImage;
        else
            item.image = defaultBitmap;

        item.title = itemTitle;
        item.url = itemUrl;
        item.state = new ImageGalleryState(this);
        // The grid cell comes from the list size before insertion, which is the new item'itemTitle
        // position.
        assignGridCell(item, items.size());
        // The caller'itemTitle id is stored separately from the list position. It is what the method
        // returns and what indexOf and findItem look up.
        item.id = itemId;
        // These rectangles are only placeholders until layoutItem overwrites them once the view
        // has a size.
        if (itemTemplateRect != null)
            item.bounds = new Rect(itemTemplateRect);
        else
            item.bounds = new Rect(0, 0, 0, 0);
        if (imageInset != null)
        {
            item.labelBounds = new Rect(imageInset);
            item.imageBounds = new Rect(imageInset);
        }
        else
        {
            item.labelBounds = new Rect(0, 0, 0, 0);
            item.imageBounds = new Rect(0, 0, 0, 0);
        }
        // The overlay strip, caption strip and caption point exist only if their insets are set at
        // this moment.
        if (overlayInset != null)
            item.touchBounds = new Rect(overlayInset);

        if (captionMargin != null)
        {
            item.clipBounds = new Rect(captionMargin);
            item.position = new Point();
        }

        index = items.size();
        // Appended at the end, so the cell assigned from the old size matches its position.
        items.add(items.size(), item);
        k = rows * columns;
        // Compares pages before and after, both rounded up: with 6 per page, going from 5 to 6
        // items stays on 1 page and recomputes the count, while 6 to 7 takes the else branch and
        // adds a page.
        if (k <= 0 || (index + k - 1) / k == (items.size() + k - 1) / k)
        {
            // A zero grid gives 0 pages.
            pageCount = k > 0 ? (items.size() + k - 1) / k : 0;
            if (indicatorRect != null)
            {
                j = indicatorRect.left;
                if (pageCount <= 0)
                {
                    // No pages: centre a single dot.
                    indicatorRect.left = (visibleRect.width() - indicatorRect.width()) / 2;
                    k = indicatorRect.left - j;
                    indicatorRect.right = k + indicatorRect.right;
                }
                else
                {
                    // Centre a row of pageCount dots, which spans count * (width + spacing) -
                    // spacing: 4 dots of 10 px with 5 px gaps in 320 px start at (320 - 55) / 2 =
                    // 132. Right moves by the same amount, keeping the dot width.
                    indicatorRect.left = (visibleRect.width() - (indicatorRect.width() + indicatorSpacing) * pageCount + indicatorSpacing) / 2;
                    k = indicatorRect.left - j;
                    indicatorRect.right = k + indicatorRect.right;
                }
            }
        }
        else
        {
            pageCount = 1 + pageCount;
            if (indicatorRect != null)
            {
                j = indicatorRect.left;
                indicatorRect.left = (visibleRect.width() - (indicatorRect.width() + indicatorSpacing) * pageCount + indicatorSpacing) / 2;
                k = indicatorRect.left - j;
                indicatorRect.right = k + indicatorRect.right;
            }
        }

        if (laidOut)
        {
            // Positions after 0 are measured from the template, which scrollBy keeps in step with
            // the content, so the new item lines up with the current scroll.
            layoutItem(item, -1 + items.size());
            postInvalidate();
        }

        adding = false;

        int index1 = item.id;
        return index1;
    }

    /**
     * Takes effect the next time item 0 is laid out.
     */
    public final void enableAutoSpacing()
    {
        autoSpacing = true;
    }

    /**
     * Removes the item at list position index, recounts pages, moves the selection to position 0
     * and recomputes cells and geometry for every item from index on, since each has moved back
     * one cell. An invalid index or empty list changes nothing.
     */
    public final void removeItem(int index)
    {
        int j;
        if (removing)
        {
            j = 0;
            while (removing)
                if (++j > 65535)
                    j = 0;
        }

        if (adding)
        {
            j = 0;
            while (adding)
                if (++j > 65535)
                    j = 0;
        }

        removing = true;
        if (items.size() <= 0)
        {
            removing = false;
        }
        else
        {
            if (index >= 0 && index < items.size())
            {
                items.remove(index);

                // Pages rounded up: 7 items on a 2 x 3 grid give 1 + 1 = 2.
                int k = rows * columns;
                j = items.size() / k;
                pageCount = items.size() % k > 0 ? j + 1 : j;
                selectedIndex = 0;
                for (int l = index; l < items.size(); l++)
                {
                    ImageGalleryItem item = (ImageGalleryItem)items.get(l);
                    // Items without bounds are skipped; relaying position 0 also rebuilds the
                    // template.
                    if (item.bounds != null)
                    {
                        assignGridCell(item, l);
                        layoutItem(item, l);
                    }
                }

                removing = false;
                postInvalidate();
            }
            else removing = false;
        }
    }

    /**
     * Sets the grid shape and gaps, clamping negatives to 0; a zero row or column count stops
     * layout and drawing of items. Gaps count as dp until the first sized layout scales them.
     * Existing items keep their cells and rectangles until the next sized onLayout.
     */
    public final void setGrid(int rowCount, int columnCount, int verticalGap, int horizontalGap)
    {
        if (rowCount > 0)
            rows = rowCount;
        else rows = 0;
        if (columnCount > 0)
            columns = columnCount;
        else columns = 0;
        itemsPerPage = rows * columns;
        if (verticalGap >= 0)
            verticalSpacing = verticalGap;
        else verticalSpacing = 0;
        if (horizontalGap >= 0)
            horizontalSpacing = horizontalGap;
        else
            horizontalSpacing = 0;
    }

    /**
     * Replaces the image of the first item whose id equals itemId and refits it into the item's
     * label rectangle; no match does nothing. A null image makes fitCentered fill the label
     * rectangle, and onDraw then skips the image.
     */
    public final void updateItem(Bitmap itemImage, int itemId)
    {
        if (items.size() > 0)
        {
            int j;
            for (j = 0; j < items.size(); j++)
                if (((ImageGalleryItem)items.get(j)).id == itemId)
                    break;

            if (j >= items.size()) {
                j = -1;
            }
            if (j >= 0 && j < items.size())
            {
                ImageGalleryItem item = (ImageGalleryItem)items.get(j);
                item.image = itemImage;
                fitCentered(item.image, item.labelBounds, item.imageBounds);
                postInvalidate();
            }
        }
    }

    /**
     * Also clears the overlay and both indicator bitmaps, so onDraw falls back to highlightPaint
     * and the indicator paints for them.
     */
    public final void setPlaceholders(Bitmap placeholder, Bitmap selectedPlaceholder, Bitmap defaultImage)
    {
        placeholderBitmap = placeholder;
        selectedPlaceholderBitmap = selectedPlaceholder;
        defaultBitmap = defaultImage;
        overlayBitmap = null;
        indicatorBitmap = null;
        activeIndicatorBitmap = null;
    }

    /**
     * Before the first layout visibleRect is empty, so updateBackgroundRect waits for onLayout.
     */
    public final void setBackgroundBitmap(Bitmap bitmap, boolean fit)
    {
        background = bitmap;
        fitBackground = fit;
        updateBackgroundRect();
    }

    /**
     * Copies the given paints, so later changes by the caller do not reach the gallery; the copies
     * are not density-scaled by onLayout, unlike the default textPaint. Captions already laid out
     * keep their old cut until they are laid out or set again.
     */
    public final void setCaptionPaints(Paint normal, Paint selected)
    {
        if (normal != null)
        {
            captionPaint = new Paint(normal);
            captionPaint.setAntiAlias(true);
        }
        if (selected != null)
        {
            selectedCaptionPaint = new Paint(selected);
            selectedCaptionPaint.setAntiAlias(true);
        }
    }

    /**
     * Copies the rectangles, and a null argument keeps the current value; the template also resets
     * dragThreshold to its width. New values apply from the next layout of each item.
     */
    public final void setInsets(Rect itemTemplate, Rect imageMargins, Rect captionMargins)
    {
        if (itemTemplate != null)
        {
            itemTemplateRect = new Rect(itemTemplate);
            dragThreshold = itemTemplateRect.width();
        }
        if (imageMargins != null)
            imageInset = new Rect(imageMargins);

        if (captionMargins != null)
            captionMargin = new Rect(captionMargins);
    }

    public final void setOnItemClickListener(ImageGalleryItemClickListener listener)
    {
        clickListener = listener;
    }

    public final void setStateListener(ImageGalleryItemLongClickListener listener)
    {
        stateListener = listener;
    }

    public final void setPositionListener(ImageGalleryScrollListener listener)
    {
        positionListener = listener;
    }

    public final void setSizeListener(ImageGalleryScrollChangeListener listener)
    {
        sizeListener = listener;
    }

    /**
     * Sets the title of the item at list position index and cuts and centres it in the current
     * caption strip again; null or whitespace-only text is ignored.
     */
    public final void setCaption(String captionText, int index)
    {
        if (captionText != null && (captionText == null || captionText.trim().length() > 0))
        {
            if (items.size() > 0)
            {
                if (index >= 0 && index < items.size())
                {
                    ImageGalleryItem item = (ImageGalleryItem)items.get(index);
                    item.title = captionText;
                    item.caption = ellipsize(item.title, item.clipBounds, captionPaint);
                    positionText(item.caption, item.clipBounds, captionPaint, item.position);
                }
            }
        }
    }

    /**
     * False does nothing, leaving any earlier background in place. setBackgroundColor(0) installs
     * a colour drawable, so getBackground() has one to make fully transparent.
     */
    public final void setTransparent(boolean transparent)
    {
        if (transparent) {
            setBackgroundColor(0);
            getBackground().setAlpha(0);
            invalidate();
        }
    }

    public final int getItemCount()
    {
        return items.size();
    }

    /**
     * Removes every item and scrolls back to the start.
     */
    public final void clear()
    {
        // Rectangles are not shifted back; with no items nothing is drawn, and laying out the next
        // first item rebuilds the template.
        items.clear();
        // Zero pages also skips the indicator loop in onDraw.
        pageCount = 0;
        selectedIndex = -1;
        scrollOffset = 0;
        postInvalidate();
    }

    /**
     * Removes the first item whose id equals i and returns the list position it had, or -1 when no
     * item matches or the list is empty. Otherwise it works like removeItem, including the
     * selection reset and relayout of later items.
     */
    public final int indexOf(int i)
    {
        int k;
        if (removing)
        {
            k = 0;
            while (removing)
                if (++k > 65535)
                    k = 0;
        }

        if (adding)
        {
            k = 0;
            while (adding)
                if (++k > 65535)
                    k = 0;
        }

        // Takes the removing flag, so addItem and removeItem wait while it runs.
        removing = true;
        if (items.size() <= 0)
        {
            removing = false;
        }
        else
        {
            int i1;
            int j1;
            int k1;
            int l1;
            for (i1 = 0; i1 < items.size(); i1++)
            {
                if (((ImageGalleryItem)items.get(i1)).id == i)
                {
                    break;
                }
            }
            if (i1 >= items.size())
                i1 = -1;

            if (i1 >= 0 && i1 < items.size())
            {
                items.remove(i1);
                j1 = rows * columns;
                k1 = items.size() / j1;
                pageCount = items.size() % j1 > 0 ? k1 + 1 : k1;
                selectedIndex = 0;
                for (l1 = i1; l1 < items.size(); l1++)
                {
                    ImageGalleryItem item = (ImageGalleryItem)items.get(l1);
                    if (item.bounds != null)
                    {
                        assignGridCell(item, l1);
                        layoutItem(item, l1);
                    }
                }

                removing = false;
                postInvalidate();
                return i1;
            }
            else
            {
                removing = false;
            }
        }
        return -1;
    }

    /**
     * Replaces title, image and url of the item at list position index. The caption strip is first
     * rebuilt from the item's current bounds when all the needed rectangles exist, then the title
     * is cut and centred again and the image refitted. Out-of-range positions do nothing.
     */
    public final void updateItem(Bitmap itemImage, String itemTitle, String itemUrl, int index)
    {
        if (items.size() > 0)
            if (index >= 0 && index < items.size())
            {
                ImageGalleryItem item = (ImageGalleryItem)items.get(index);
                item.title = itemTitle;
                if (item.bounds != null && item.clipBounds != null && captionMargin != null && item.position != null)
                {
                    item.clipBounds.left = item.bounds.left + captionMargin.left;
                    item.clipBounds.right = item.bounds.right - captionMargin.right;
                    item.clipBounds.bottom = item.bounds.bottom - captionMargin.bottom;
                    item.clipBounds.top = item.clipBounds.bottom - captionMargin.height();
                    item.position.x = item.clipBounds.left;
                    item.position.y = item.clipBounds.bottom;
                }
                item.caption = ellipsize(item.title, item.clipBounds, captionPaint);
                positionText(item.caption, item.clipBounds, captionPaint, item.position);

                item.image = itemImage;
                fitCentered(item.image, item.labelBounds, item.imageBounds);
                item.url = itemUrl;
                postInvalidate();
            }
    }

    /**
     * Chooses the scroll axis and clears the other flag; items are not relaid, so the change shows
     * after the next sized onLayout.
     */
    public final void setVertical(boolean isVertical)
    {
        vertical = isVertical;

        if (vertical)
        {
            horizontal = false;
            vertical = true;
        }
        else
        {
            horizontal = true;
            vertical = false;
        }
    }

    /**
     * Returns the live template, not a copy; scrolling shifts it with the content.
     */
    public final Rect getItemRect()
    {
        return itemTemplateRect;
    }

    /**
     * Returns null for a null or empty list or an out-of-range position, including -1.
     */
    public final ImageGalleryItem getItem(int index)
    {
        Object obj = null;
        if (items != null && items.size() > 0 && index >= 0 && index < items.size())
            obj = (ImageGalleryItem)items.get(index);
        return ((ImageGalleryItem) (obj));
    }

    public final int getSelectedIndex()
    {
        return selectedIndex;
    }

    /**
     * Linear search by id; ids are not checked for uniqueness, so the first match in list order
     * wins.
     */
    public final ImageGalleryItem findItem(int itemId)
    {
        if (items.size() > 0) {
            for (int j = 0; j < items.size(); j++) {
                ImageGalleryItem item = (ImageGalleryItem)items.get(j);
                if (item.id == itemId)
                    return item;
            }

            return null;
        }
        else return null;
    }

    /**
     * Returns the live list; changes made through it bypass the page count, grid cells and layout
     * that addItem and removeItem keep.
     */
    public final ArrayList getItems()
    {
        return items;
    }

    /**
     * Pulls scrolled content back into range along the scroll axis. If the first item starts past
     * the leading limit it moves back to that limit; if it starts before the limit while the end
     * item stops short of the trailing limit, the content moves so the end item meets the trailing
     * limit, and moves again if that pushed the first item past the leading limit. Limits are the
     * visible edges inset by the spacing; with snapToItem set the triggers use the view centre
     * instead.
     */
    public final void snapToItem()
    {
        if (items.size() > 0)
        {
            if (horizontal)
            {
                ImageGalleryItem item = (ImageGalleryItem)items.get(0);
                // The item at the right end of the last page marks the end of the content.
                int i = lastVisibleIndex();
                if (i < 0)
                    i = items.size() - 1;

                ImageGalleryItem imagegalleryitem1 = (ImageGalleryItem)items.get(i);
                // Leading and trailing limits; i is reused for the trailing one.
                int j = visibleRect.left + horizontalSpacing;
                i = visibleRect.right - horizontalSpacing;
                if (snapToItem)
                {
                    if (item.bounds.left > visibleRect.centerX())
                    {
                        int i1 = j - item.bounds.left;
                        scrollBy(i1);
                        postInvalidate();
                        scrollOffset = scrollOffset - i1;
                    }
                    else if (item.bounds.left < j && imagegalleryitem1.bounds.right < visibleRect.centerX())
                    {
                        int j1;
                        j1 = i - imagegalleryitem1.bounds.right;
                        scrollOffset = scrollOffset - j1;
                        scrollBy(j1);
                        if (item.bounds.left > j)
                        {
                            int k1;
                            k1 = j - item.bounds.left;
                            scrollOffset = scrollOffset - k1;
                            scrollBy(k1);
                        }
                        postInvalidate();
                    }
                }
                else
                {
                    if (item.bounds.left > j)
                    {
                        // Negative shift: a first item at left 40 with a 5 px limit moves by -35,
                        // and scrollOffset grows by 35.
                        int l = j - item.bounds.left;
                        scrollBy(l);
                        postInvalidate();
                        scrollOffset = scrollOffset - l;
                    }
                    else if (item.bounds.left < j && imagegalleryitem1.bounds.right < i)
                    {
                        int i1;
                        // Positive shift bringing the end item to the trailing limit: right edge
                        // 250 in a 320 px view with 5 px spacing moves by 65.
                        i1 = i - imagegalleryitem1.bounds.right;
                        scrollOffset = scrollOffset - i1;
                        scrollBy(i1);
                        // Content narrower than the view overshoots the start, so align the first
                        // item to the leading limit instead.
                        if (item.bounds.left > j)
                        {
                            int j1;
                            j1 = j - item.bounds.left;
                            scrollOffset = scrollOffset - j1;
                            scrollBy(j1);
                        }

                        postInvalidate();
                    }
                }
            }
            else if (vertical)
            {
                ImageGalleryItem imagegalleryitem2 = (ImageGalleryItem)items.get(0);
                ImageGalleryItem imagegalleryitem4 = (ImageGalleryItem)items.get(items.size() - 1);
                // Vertical limits use verticalSpacing, and the last list item marks the end.
                int k = visibleRect.top + verticalSpacing;
                int i2 = visibleRect.bottom - verticalSpacing;
                if (snapToItem)
                {
                    if (imagegalleryitem2.bounds.top > visibleRect.centerY())
                    {
                        int l1 = k - imagegalleryitem2.bounds.top;
                        scrollOffset = scrollOffset - l1;
                        scrollBy(l1);
                        postInvalidate();
                    }
                    else if (imagegalleryitem2.bounds.top < k && imagegalleryitem4.bounds.bottom < visibleRect.centerY())
                    {
                        int k2 = i2 - imagegalleryitem4.bounds.bottom;
                        scrollOffset = scrollOffset - k2;
                        scrollBy(k2);
                        if (imagegalleryitem2.bounds.top > k)
                        {
                            int k1;
                            k1 = k - imagegalleryitem2.bounds.top;
                            scrollOffset = scrollOffset - k1;
                            scrollBy(k1);
                        }
                        postInvalidate();
                    }
                }
                else if (imagegalleryitem2.bounds.top > k)
                {
                    int i3 = k - imagegalleryitem2.bounds.top;
                    scrollOffset = scrollOffset - i3;
                    scrollBy(i3);
                    postInvalidate();
                }
                else if (imagegalleryitem2.bounds.top < k && imagegalleryitem4.bounds.bottom < i2)
                {
                    int j3;
                    j3 = i2 - imagegalleryitem4.bounds.bottom;
                    scrollOffset = scrollOffset - j3;
                    scrollBy(j3);
                    if (imagegalleryitem2.bounds.top > k)
                    {
                        int l2;
                        l2 = k - imagegalleryitem2.bounds.top;
                        scrollOffset = scrollOffset - l2;
                        scrollBy(l2);
                    }
                    postInvalidate();
                }
            }
        }
    }

    /**
     * Draws, clipped to visibleRect, the background or a placeholder fill, then each cell's
     * backing, image, overlay strip and caption in list order, then the page indicators. Items are
     * drawn at their stored, already-scrolled rectangles; the canvas is tilted only when camera
     * and tiltMatrix are both set.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        int i = 0;
        super.onDraw(canvas);
        if (visibleRect != null)
        {
            canvas.clipRect(visibleRect);
            if (background != null && !background.isRecycled())
            {
                // fitBackground stretches to the view; otherwise backgroundRect keeps the aspect
                // ratio and the clip trims its overhang.
                if (fitBackground)
                    canvas.drawBitmap(background, null, visibleRect, bitmapPaint);
                else
                    canvas.drawBitmap(background, null, backgroundRect, bitmapPaint);
            }
            else if (showPlaceholder && placeholderPaint != null)
            {
                canvas.drawRect(visibleRect, placeholderPaint);
            }

            // Items and indicators need at least one item and a non-empty grid.
            if (items.size() > 0 && rows > 0 && columns > 0)
            {
                // The tilt matrix is rebuilt every frame and centred on the view by moving the
                // centre to the origin before the rotation and back after it.
                if (tiltMatrix != null && camera != null)
                {
                    camera.save();
                    camera.rotateX(45F);
                    camera.getMatrix(tiltMatrix);
                    camera.restore();
                    tiltMatrix.preTranslate(-visibleRect.width() / 2, -visibleRect.height() / 2);
                    tiltMatrix.postTranslate(visibleRect.width() / 2, visibleRect.height() / 2);
                    canvas.concat(tiltMatrix);
                }

                if (items != null)
                {
                    for (int j = 0; j < items.size(); j++)
                    {
                        ImageGalleryItem item = (ImageGalleryItem)items.get(j);

                        // Skip items outside the visible area; stop once no later item can be visible.
                        if (horizontal)
                        {
                            // Wholly left of the view: skip it, since later items may still be
                            // visible.
                            if (item.bounds.right < visibleRect.left)
                                continue;
                            // Past the right edge: a column-0 item ends the loop, because every
                            // later item in list order starts at or right of it; for other columns
                            // the next row may start back inside the view, so the loop goes on.
                            if (item.bounds.left > visibleRect.right)
                            {
                                if (item.state.index != 0)
                                    continue;
                                break;
                            }
                        }
                        else if (vertical)
                        {
                            if (item.bounds.bottom < visibleRect.top)
                                continue;
                            // Below the view: an item in the last row ends the loop, since later
                            // items belong to later pages further down; items in earlier rows only
                            // skip.
                            if (item.bounds.top > visibleRect.bottom)
                            {
                                if (item.state.anchor == rows - 1)
                                    break;
                                continue;
                            }
                        }

                        // Cell backing: the selected cell prefers selectedPlaceholderBitmap, then
                        // the plain fill, then placeholderBitmap; other cells use
                        // placeholderBitmap or the fill. Both fills use selectedPlaceholderPaint.
                        if (j == selectedIndex)
                        {
                            if (selectedPlaceholderBitmap != null && !selectedPlaceholderBitmap.isRecycled())
                                canvas.drawBitmap(selectedPlaceholderBitmap, null, item.bounds, bitmapPaint);
                            else if (showPlaceholder && selectedPlaceholderPaint != null)
                                canvas.drawRect(item.bounds, selectedPlaceholderPaint);
                            else if (placeholderBitmap != null && !placeholderBitmap.isRecycled())
                                canvas.drawBitmap(placeholderBitmap, null, item.bounds, bitmapPaint);
                            else if (showPlaceholder && selectedPlaceholderPaint != null)
                                canvas.drawRect(item.bounds, selectedPlaceholderPaint);
                        }
                        else if (placeholderBitmap != null && !placeholderBitmap.isRecycled())
                        {
                            canvas.drawBitmap(placeholderBitmap, null, item.bounds, bitmapPaint);
                        }
                        else if (showPlaceholder && selectedPlaceholderPaint != null)
                        {
                            canvas.drawRect(item.bounds, selectedPlaceholderPaint);
                        }

                        if (item != null)
                        {
                            if (item.imageBounds != null && item.image != null && !item.image.isRecycled())
                            {
                                // The selected image is drawn inset by highlightInset on every
                                // side, 8 px at density 2 from the 4 dp default.
                                if (j == selectedIndex)
                                {
                                    selectedRect.left = item.imageBounds.left + highlightInset;
                                    selectedRect.top = item.imageBounds.top + highlightInset;
                                    selectedRect.right = item.imageBounds.right - highlightInset;
                                    selectedRect.bottom = item.imageBounds.bottom - highlightInset;
                                    canvas.drawBitmap(item.image, null, selectedRect, bitmapPaint);
                                }
                                else
                                {
                                    canvas.drawBitmap(item.image, null, item.imageBounds, bitmapPaint);
                                }
                            }

                            // The overlay strip uses overlayBitmap, else highlightPaint, and is
                            // skipped when neither is usable.
                            if (overlayInset != null)
                            {
                                if (overlayBitmap != null && !overlayBitmap.isRecycled())
                                    canvas.drawBitmap(overlayBitmap, null, item.touchBounds, bitmapPaint);
                                else if (highlightPaint != null)
                                    canvas.drawRect(item.touchBounds, highlightPaint);
                            }
                            if (item.position != null && item.caption != null)
                            {
                                // The selected caption is raised by highlightInset and drawn with
                                // its own paint.
                                if (j == selectedIndex)
                                    canvas.drawText(item.caption, item.position.x, item.position.y - highlightInset, selectedCaptionPaint);
                                else
                                    canvas.drawText(item.caption, item.position.x, item.position.y, captionPaint);
                            }
                        }
                    }

                    // Indicators are drawn inside the item block, so they follow the tilt and
                    // vanish with an empty gallery or zero grid.
                    if (indicatorRect != null)
                    {
                        int j1 = indicatorRect.width();
                        while (i < pageCount)
                        {
                            // Dot i sits i steps of width + spacing from the first; from
                            // indicatorVisibleCount on every dot lands on the last slot, so with 4
                            // visible 10 px dots and 5 px gaps, dots 4 and up all sit at offset
                            // 45.
                            int l1 = (indicatorSpacing + j1) * i;
                            if (i >= indicatorVisibleCount)
                                l1 = (indicatorSpacing + j1) * (indicatorVisibleCount - 1);
                            // offsetRect steps along the scroll axis, so in vertical mode the dots
                            // run downwards.
                            offsetRect(indicatorRect, l1);
                            if (i == currentPage)
                            {
                                if (activeIndicatorBitmap != null && !activeIndicatorBitmap.isRecycled())
                                    canvas.drawBitmap(activeIndicatorBitmap, null, indicatorRect, bitmapPaint);
                                else if (activeIndicatorPaint != null)
                                    canvas.drawRect(indicatorRect, activeIndicatorPaint);
                            }
                            else if (indicatorBitmap != null && !indicatorBitmap.isRecycled())
                                canvas.drawBitmap(indicatorBitmap, null, indicatorRect, bitmapPaint);
                            else if (indicatorPaint != null)
                                canvas.drawRect(indicatorRect, indicatorPaint);
                            // Shift back so indicatorRect keeps the first dot's position for the
                            // next frame and for addItem's re-centring.
                            offsetRect(indicatorRect, -l1);
                            i++;
                        }
                    }
                }
            }
        }
    }

    /**
     * On each size change records the visible area, scales dp values once, places the indicators,
     * lays out every item from position 0, scrolls so the selected item starts at the leading
     * spacing and then snaps into range. Calls without a size change do nothing, so items keep
     * their scrolled positions.
     */
    @Override
    protected void onLayout(boolean sizeChanged, int i, int j, int k, int l)
    {
        if (sizeChanged) {
            getLocalVisibleRect(visibleRect);
            if (sizeListener != null)
                sizeListener.onScrollChanged(visibleRect.width(), visibleRect.height());

            // Overwritten by updateBackgroundRect when a background exists; otherwise it stays the
            // visible rectangle.
            getLocalVisibleRect(backgroundRect);
            updateBackgroundRect();
            // Spacing and text size are in dp until first layout. The sizeChanged stops repeated layouts
            // from scaling them again.
            if (!textSizeScaled) {
                // At density 2 a 5 dp gap becomes 10 px and the 4 dp highlight inset 8 px; the
                // casts drop fractions.
                textPaint.setTextSize(textPaint.getTextSize() * displayMetrics.density);
                verticalSpacing = (int)((float)verticalSpacing * displayMetrics.density);
                horizontalSpacing = (int)((float)horizontalSpacing * displayMetrics.density);
                indicatorSpacing = (int)((float)indicatorSpacing * displayMetrics.density);
                highlightInset = (int)((float)highlightInset * displayMetrics.density);
                textSizeScaled = true;
            }
            if (indicatorRect != null && indicatorRect.width() > 0 && indicatorRect.height() > 0)
            {
                // Dots that fit: (width - spacing) / (dot + spacing), so 10 px dots with 5 px gaps
                // in 320 px give 315 / 15 = 21.
                indicatorVisibleCount = (visibleRect.width() - indicatorSpacing) / (indicatorRect.width() + indicatorSpacing);
                int i1 = indicatorRect.left;
                if (pageCount <= 0)
                {
                    indicatorRect.left = (visibleRect.width() - indicatorRect.width()) / 2;
                    k = indicatorRect.left - i1;
                    indicatorRect.right = k + indicatorRect.right;
                }
                else {
                    indicatorRect.left = (visibleRect.width() - (indicatorRect.width() + indicatorSpacing) * pageCount + indicatorSpacing) / 2;
                    k = indicatorRect.left - i1;
                    indicatorRect.right = k + indicatorRect.right;
                }
            }
            // Item 0 is laid out first, rebuilding the template from scratch, so all positions
            // here are unscrolled.
            if (items != null) {
                for (int j1 = 0; j1 < items.size(); j1++) {
                    ImageGalleryItem item = (ImageGalleryItem)items.get(j1);
                    assignGridCell(item, j1);
                    layoutItem(item, j1);
                }
            }
            // From here on addItem lays out new items at once.
            laidOut = true;
            ImageGalleryItem imagegalleryitem1 = getItem(selectedIndex);
            if (imagegalleryitem1 != null) {
                if (vertical)
                {
                    // scrollOffset is assigned, not added to, because the layout above dropped the
                    // earlier scroll: a selected item at left 325 with 5 px spacing gives 320, and
                    // shifting by -320 brings it to the start.
                    scrollOffset = imagegalleryitem1.bounds.top - verticalSpacing;
                    scrollBy(-scrollOffset);
                }
                else
                {
                    scrollOffset = imagegalleryitem1.bounds.left - horizontalSpacing;
                    scrollBy(-scrollOffset);
                }

                // Pulls the content back when the jump overshot the end of the grid.
                snapToItem();
            }
        }
    }

    /**
     * Does nothing; scrolling here moves the stored rectangles instead.
     */
    @Override
    protected void onScrollChanged(int i, int j, int k, int l)
    {
    }

    /**
     * Handles down, move, up and cancel (action codes 0, 2, 1 and 3); other action values go to
     * View. A down selects the touched cell; moves past dragThreshold scroll the content and feed
     * the scroller; an up either starts a fling, or may fire a click and then snaps and reports
     * the first visible item.
     */
    @Override
    public boolean onTouchEvent(MotionEvent touchEvent) {
        boolean flag;
        if (items.size() <= 0) {
            // With no items, touches only record the down point and post the long-press task, and
            // every event falls through to View.
            longPressTriggered = true;
            if (touchEvent.getAction() == 0) {
                dragging = false;
                if (downPoint == null)
                    downPoint = new Point((int)touchEvent.getX(), (int)touchEvent.getY());
                else
                {
                    downPoint.x = (int)touchEvent.getX();
                    downPoint.y = (int)touchEvent.getY();
                }
                touchDownTime = System.currentTimeMillis();
                handler.postDelayed(longPressTask, 500L);
            }
            flag = super.onTouchEvent(touchEvent);
        } else {
            int i = touchEvent.getAction();
            // Cancel is consumed without other changes.
            if (i == 3) {
                flag = true;
            } else if (i == 0) {
                int k;
                totalDrag = 0;
                longPressTriggered = false;
                dragging = false;
                // A new touch halts any fling and settles the content before a drag begins.
                scroller.stop();
                snapToItem();
                if (downPoint == null)
                    downPoint = new Point((int)touchEvent.getX(), (int)touchEvent.getY());
                else
                {
                    downPoint.x = (int)touchEvent.getX();
                    downPoint.y = (int)touchEvent.getY();
                }
                if (lastPoint == null)
                    lastPoint = new Point();

                lastPoint.x = downPoint.x;
                lastPoint.y = downPoint.y;
                // A hit selects the cell at once and redraws; a miss keeps the old selection.
                k = indexAt(downPoint.x, downPoint.y);
                if (k >= 0 && selectedIndex != k) {
                    selectedIndex = k;
                    invalidate();
                }

                touchDownTime = System.currentTimeMillis();
                // Moves do not remove this task; only a normal up does.
                handler.postDelayed(longPressTask, 500L);
                scroller.recordStart();
                flag = true;
            } else if (i == 2) {
                // Once longPressTriggered is set, moves are consumed unchanged.
                if (longPressTriggered)
                {
                    flag = true;
                }
                else
                {
                    int k;
                    if (movePoint == null)
                        movePoint = new Point();

                    movePoint.x = (int)touchEvent.getX();
                    movePoint.y = (int)touchEvent.getY();

                    // Delta along the scroll axis from lastPoint, positive when the finger moves
                    // right or down.
                    if (horizontal) {
                        k = movePoint.x - lastPoint.x;
                    } else if (vertical) {
                        k = movePoint.y - lastPoint.y;
                    } else {
                        k = 0;
                    }
                    // Small movements are ignored until a drag has started.
                    if (!dragging && k > -dragThreshold && k < dragThreshold) {
                        flag = true;
                    } else {
                        // Once dragging, every move applies its full delta, however small.
                        scrollBy(k);
                        lastPoint.x = movePoint.x;
                        lastPoint.y = movePoint.y;
                        // Kept opposite to the shift, as in snapToItem.
                        scrollOffset = scrollOffset - k;
                        totalDrag = k + totalDrag;
                        // Page is whole view widths (heights when vertical) scrolled past. For
                        // example, 650 px offset in a 320 px view is page 2.
                        currentPage = scrollOffset / (vertical ? visibleRect.height() : visibleRect.width());
                        // Set after the first applied delta, which disables the threshold test for
                        // the rest of the gesture.
                        dragging = true;
                        // The scroller gets the distance gathered since its last recordStart; when
                        // it does not report stop, the window restarts with totalDrag cleared.
                        scroller.setDistance(totalDrag);
                        scroller.recordStop();
                        if (!scroller.shouldStop()) {
                            totalDrag = 0;
                            scroller.recordStart();
                        }

                        invalidate();
                        flag = true;
                    }
                }
            } else if (i == 1) {
                // After a long press the up is consumed and longPressTask is not removed.
                if (longPressTriggered)
                {
                    flag = true;
                }
                else
                {
                    handler.removeCallbacks(longPressTask);
                    // A drag released while the scroller reports stop calls scroller.start();
                    // every other up takes the tap and snap path below.
                    if (dragging && scroller.shouldStop()) {
                        scroller.start();
                        flag = true;
                    } else {
                        if (!dragging) {
                            int l = indexAt((int)touchEvent.getX(), (int)touchEvent.getY());
                            // A click needs no drag, a hit on the currently selected cell, which
                            // the down normally set, and a listener.
                            if (l >= 0 && l < items.size() && selectedIndex == l && clickListener != null)
                                clickListener.onItemClick((ImageGalleryItem)items.get(selectedIndex), selectedIndex);
                        }
                        // Snap and report even after a plain tap, so content left out of range by
                        // a drag is pulled back.
                        snapToItem();
                        notifyFirstVisible();
                        flag = true;
                    }
                }
            } else {
                flag = super.onTouchEvent(touchEvent);
            }
        }
        return flag;
    }
}
