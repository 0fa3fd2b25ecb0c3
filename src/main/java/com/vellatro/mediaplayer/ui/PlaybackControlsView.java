/*
 * Draws an on-screen playback control bar (seek track, coloured thumb, a row of triangle and bar
 * buttons, and an optional tilted album frame) over a parent player view, and interprets every
 * touch either as a control press or as a drag, pinch or tap on the video area. onLayout computes
 * every hit rectangle and icon anchor in place from the parent's visible rect and the display
 * density. onDraw only reads that geometry plus the pressed, enabled and playing flags, and
 * onTouchEvent changes those flags and calls back into the parent. ACTION_DOWN decides who owns a
 * gesture, ACTION_MOVE drags the thumb, the title or the current entry or steps the zoom, and
 * ACTION_UP performs the pressed action or classifies a tap. State is shared with the parent
 * through package fields such as controlsVisible, playing and seekOffset, and the parent's
 * currentId and zoomScale. All rectangles start at zero size, so a changed layout must run before
 * drawing or hit-testing gives useful results.
 */
package com.vellatro.mediaplayer.ui;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * View owned by a single parent player given to the constructor; during its first changed layout
 * it adds its title and two time labels to that parent as sibling views.
 */
final class PlaybackControlsView extends View
{
    /**
     * Parent that supplies the entry list, visible rect, feature flags, listeners and playback
     * calls; every draw, layout and touch path dereferences it, so it must not be null.
     */
    final MediaPlayer player;
    /**
     * Counts plain taps on the video area outside the bar; ACTION_UP wraps it back to 0 once it
     * reaches 65535 instead of letting it grow, and posts hideRunnable each time it advances.
     */
    int clickCount;
    /**
     * Result of findItemAt at ACTION_DOWN: the mediaCoderId of the entry under the finger, or -1
     * when no layout rectangle was hit. ACTION_UP compares it with a second hit test so that only
     * a release on the same entry counts as a tap on it.
     */
    private int touchedIndex;

    /**
     * Scratch rectangle reused by onDraw for the thin vertical bar drawn beside the
     * double-triangle icons; it is recomputed on every frame and never read by touch code.
     */
    private Rect tickBounds;
    private final int tileGap = 8;
    /**
     * Stroke width for icon bars and the gap between the seek row and buttons; the initial 2 is
     * replaced in onLayout by 4 dp in pixels, e.g. 8 px at density 2.0.
     */
    private int borderWidth = 2;

    private final int hideDelayMs = 500;
    private final int frameDelayMs = 30;

    // Hit-test bounds for each toolbar button area
    private Rect audioButtonBounds;
    /**
     * Like the other button rectangles, filled only during a layout in which the matching player
     * flag is set; until then it stays at 0,0,0,0, and an empty Rect's contains() is false, so the
     * button cannot be pressed.
     */
    private Rect zoomInBounds;
    private Rect zoomOutBounds;
    private Rect deleteBounds;
    private Rect removeBounds;
    /**
     * Created lazily in onLayout only when the parent has a popup menu and never set back to null,
     * so draw and touch code null-check it before use.
     */
    private Rect albumBounds;

    // Seek slider and time label hit areas
    Rect seekThumbBounds;
    /**
     * True while a finger holds the seek thumb; onDraw then fills the thumb with shadowPaint
     * instead of the green, yellow or red state colour.
     */
    boolean seekHandleActive;
    /**
     * Horizontal range the thumb may travel; its width minus the thumb width is what maps onto the
     * whole media duration when converting between pixels and positions.
     */
    Rect seekTrackBounds;
    /**
     * Touch area for the seek row: the track's left and right edges, stretched up to the bar's top
     * and down by two icon units below the track, so taps near the thin track still register.
     */
    private Rect seekTouchBounds;
    /**
     * Grab area for the thumb; every drag or successful seek shifts it by the same dx as
     * seekThumbBounds so the two stay aligned. ACTION_DOWN widens it by 30 px on each side.
     */
    Rect seekHandleTouchBounds;
    /**
     * Fixed at the track's right end; it keeps the zero-time string set in the constructor, since
     * nothing here updates its text.
     */
    TextView rightTimeLabel;
    /**
     * Moves with the thumb and shows the formatted position being dragged to, or 0 and the full
     * duration at the clamped ends.
     */
    TextView leftTimeLabel;

    // Runnable posted after a tap outside the control bar
    Handler handler = new Handler();
    /**
     * One instance is created with this view and the same object is posted again through handler
     * after each counted tap.
     */
    Runnable hideRunnable = new PlayToggleTask(this);
    /**
     * Local play state, not read back from the parent: it picks the thumb colour and the play or
     * pause icon, is toggled by the play button, and is cleared by the delete button or when
     * seekTo returns a negative result.
     */
    boolean playing = true;
    long lastUpdateTime = 0;

    /**
     * Left and right bars of the pause icon, placed by onLayout inside playBounds, each
     * borderWidth wide and two icon units tall.
     */
    private Rect pauseLeftBar;

    private Rect pauseRightBar;

    /**
     * Hit area of the play/pause button; set only during a layout with zoomEnabled.
     */
    private Rect playBounds;

    /**
     * Square of four icon units centred in albumBounds; its centerX anchors the popup menu when
     * the album button is released.
     */
    Rect albumIconBounds;

    /**
     * Two horizontal bars that form the album icon, drawn above and below the icon's vertical
     * middle; created only when a popup menu exists.
     */
    private Rect albumTopBar;
    private Rect albumBottomBar;
    /**
     * Pressed flags: ACTION_DOWN sets at most one for the button under the finger, onDraw uses it
     * to choose activePressedPaint, and ACTION_UP or a changed layout clears it.
     */
    private boolean deletePressed;
    private boolean removePressed;
    private boolean albumPressed;

    /**
     * Square of two icon units centred in deleteBounds and filled red as the delete icon.
     */
    private Rect deleteIconBounds;
    private boolean audioPressed;
    private boolean zoomInPressed;
    private boolean playPressed;
    private boolean zoomOutPressed;
    /**
     * Density source used to turn dp sizes into pixels in the constructor and in onLayout.
     */
    private DisplayMetrics displayMetrics;

    /**
     * Set when ACTION_DOWN lands on the seek area but not on the widened thumb area; ACTION_UP
     * then jumps the thumb straight to the tapped x.
     */
    private boolean touchOnSeek;
    /**
     * Set once a thumb drag has moved by more than 2 px; it makes ACTION_UP commit the seek even
     * when the finger is released outside the bar.
     */
    private boolean seekMoved;
    /**
     * True while the title label is being dragged sideways; the release path snaps its left edge
     * back to padding.
     */
    private boolean titleDragging;
    /**
     * Set by a down inside controlBarBounds so the gesture stays owned by the controls until
     * release; moves and extra pointers are then not applied to the video. Only the ACTION_UP
     * paths clear it, not the down handler.
     */
    private boolean touchInControlBar;
    /**
     * Must be true for ACTION_MOVE to drag or zoom the video; ACTION_DOWN sets it unless a
     * previous gesture still has fingers counted in pointerCount.
     */
    private boolean trackingGesture;
    /**
     * Becomes true once a drag passes its 30 px threshold or a pinch step fires, so ACTION_UP does
     * not treat the gesture as a tap; reset on each tracked down.
     */
    private boolean gestureConsumed;
    boolean gestureMoved;
    /**
     * Cleared on a fresh single-finger down and set when the second finger arrives.
     */
    boolean multiTouch;
    /**
     * When true, onTouchEvent returns false for every event without changing any state.
     */
    boolean touchDisabled;
    /**
     * Finger spread at the last zoom step or pointer change; each move whose spread differs from
     * it by 30 px or more triggers one 0.1 zoom step and, in most cases, becomes the new baseline.
     */
    float pinchDistance;
    /**
     * Last x of the title drag, so each move shifts the label by the delta since the previous
     * event only.
     */
    private int titleDragX;
    /**
     * Last finger position during a thumb drag; created on the first grab and moved only when a
     * step over 2 px is applied, so dx is measured from it.
     */
    private Point seekTouchPoint;
    // Offset between raw screen and view coordinates at the last event
    private Point lastOffset;
    /**
     * Position of the primary finger for pinch distance; on each event it is shifted by the change
     * in the raw-to-view offset so it stays comparable with raw coordinates.
     */
    private Point firstPointer;
    /**
     * Midpoint passed to zoomVideo; set when a second finger lands unless the parent fixes the
     * zoom centre.
     */
    private Point zoomCenter;
    /**
     * Raw screen point at which the last drag step was applied; drag deltas are measured from it,
     * and it moves only when a step is applied.
     */
    private Point lastRawPoint;
    /**
     * Fingers counted for the video gesture: 1 after a tracked down, raised by pointer-down and
     * lowered by pointer-up in the video area, and reset to 0 on release.
     */
    private int pointerCount;
    /**
     * Event time of the tracked down; a release 3000 ms or more later is classified as a long
     * press.
     */
    private long downTime;

    /**
     * Builds every paint, label, rectangle and point up front so draw and touch code find non-null
     * objects before the first layout; sizes stay zero until onLayout. Each if-null guard here
     * sees a field that has not been assigned yet, so every guarded object is created.
     */
    public PlaybackControlsView(MediaPlayer parent, Context context)
    {
        super(context);
        player = parent;
        displayMetrics = context.getResources().getDisplayMetrics();

        playing = true;
        lastUpdateTime = 0;

        if(titleView == null)
        {
            // Title text is 14 dp in pixels, e.g. 28 px at density 2.0, limited to one line, with
            // a software layer like the two time labels.
            titleView = new TextView(getContext());
            titleView.setTextColor(Color.LTGRAY);
            titleView.setTypeface(Typeface.DEFAULT);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14 * displayMetrics.density);
            titleView.setSingleLine(true);
            titleView.setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        if(shadowPaint == null)
        {
            // Translucent fill for the control bar background and the held thumb;
            // updateOverlayColors swaps its colour and alpha with overlayPaint's depending on what
            // lies behind the bar.
            shadowPaint = new Paint();
            shadowPaint.setColor(Color.BLACK);
            shadowPaint.setAlpha(96); //96
        }
        if(overlayPaint == null)
        {
            // Translucent fill for the seek track, contrasting with shadowPaint.
            overlayPaint = new Paint();
            overlayPaint.setColor(Color.LTGRAY);
            overlayPaint.setAlpha(64);//64
        }
        if(normalPaint == null)
        {
            // Idle colour for enabled buttons; the pressed colour below is a darker shade of the
            // same hue.
            normalPaint = new Paint();
            normalPaint.setAntiAlias(true);
            normalPaint.setColor(Color.rgb(40, 81, 87));
        }
        if(activePressedPaint == null)
        {
            // Colour used while a button is held, and behind the remove icon when fullscreen is
            // disabled.
            activePressedPaint = new Paint();
            activePressedPaint.setAntiAlias(true);
            activePressedPaint.setColor(Color.rgb(20, 61, 67));
        }
        if(disabledPaint == null)
        {
            // Half-transparent black for disabled icons; its null check also gates most icon
            // blocks in onDraw.
            disabledPaint = new Paint();
            disabledPaint.setAntiAlias(true);
            disabledPaint.setColor(Color.BLACK);
            disabledPaint.setAlpha(128);
        }
        if(greenPaint == null)
        {
            greenPaint = new Paint();
            greenPaint.setAntiAlias(true);
            greenPaint.setColor(Color.GREEN);
            greenPaint.setAlpha(128);
        }
        // Thumb colour when paused and fill of the pause bars.
        if(yellowPaint == null)
        {
            yellowPaint = new Paint();
            yellowPaint.setColor(Color.YELLOW);
            yellowPaint.setAlpha(128);
        }
        // Thumb colour when stopped or finished and fill of the delete square.
        if(redPaint == null)
        {
            redPaint = new Paint();
            redPaint.setColor(Color.RED);
            redPaint.setAlpha(128);
        }
        // Rectangles and points below are placeholders whose fields onLayout overwrites in place,
        // so these objects are kept for the view's lifetime and are not reallocated on each
        // layout.
        if(titleBounds == null)
        {
            titleBounds = new Rect(0, 0, 0, 0);
        }
        if(controlBarBounds == null)
        {
            controlBarBounds = new Rect(0, 0, 0, 0);
        }
        if(imageBounds == null)
        {
            imageBounds = new Rect(0, 0, 0, 0);
        }
        if(trianglePoint1 == null)
        {
            trianglePoint1 = new Point(0, 0);
        }
        if(trianglePoint2 == null)
        {
            trianglePoint2 = new Point(0, 0);
        }
        if(trianglePoint3 == null)
        {
            trianglePoint3 = new Point(0, 0);
        }
        if(tickBounds == null)
        {
            tickBounds = new Rect(0, 0, 0, 0);
        }
        if(seekTrackBounds == null)
        {
            seekTrackBounds = new Rect(0, 0, 0, 0);
        }
        if(seekTouchBounds == null)
        {
            seekTouchBounds = new Rect(0, 0, 0, 0);
        }
        if(seekHandleTouchBounds == null)
        {
            seekHandleTouchBounds = new Rect(0, 0, 0, 0);
        }

        // Measures the width of the zero-time string with the paint's default text size scaled by
        // density; onLayout gives both time labels exactly this width.
        Paint tempPaint = new Paint();
        tempPaint.setColor(Color.WHITE);
        tempPaint.setTypeface(Typeface.DEFAULT);
        tempPaint.setTextSize(tempPaint.getTextSize() * displayMetrics.density);
        String timeString = MediaPlayer.formatTime(0);
        timeTextWidth = (int)tempPaint.measureText(timeString);

        // Both time labels use 10 dp text and start with the same zero-time string.
        if(rightTimeLabel == null)
        {
            rightTimeLabel = new TextView(getContext());
            rightTimeLabel.setTextColor(Color.LTGRAY);
            rightTimeLabel.setTypeface(Typeface.DEFAULT);
            rightTimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10 *displayMetrics.density);
            rightTimeLabel.setText(timeString);
            rightTimeLabel.setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        if(leftTimeLabel == null)
        {
            leftTimeLabel = new TextView(getContext());
            leftTimeLabel.setTextColor(Color.LTGRAY);
            leftTimeLabel.setTypeface(Typeface.DEFAULT);
            leftTimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10 *displayMetrics.density);
            leftTimeLabel.setText(timeString);
            leftTimeLabel.setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        if(seekThumbBounds == null)
        {
            seekThumbBounds = new Rect(0, 0, 0, 0);
        }
        if(audioButtonBounds == null)
        {
            audioButtonBounds = new Rect(0, 0, 0, 0);
        }
        if(zoomInBounds == null)
        {
            zoomInBounds = new Rect(0, 0, 0, 0);
        }
        if(zoomInPoint == null)
        {
            zoomInPoint = new Point(0, 0);
        }
        if(firstButtonPoint == null)
        {
            firstButtonPoint = new Point(0, 0);
        }
        if(playBounds == null)
        {
            playBounds = new Rect(0, 0, 0, 0);
        }
        if(nextPoint == null)
        {
            nextPoint = new Point(0, 0);
        }
        if(pauseLeftBar == null)
        {
            pauseLeftBar = new Rect(0, 0, 0, 0);
        }
        if(pauseRightBar == null)
        {
            pauseRightBar = new Rect(0, 0, 0, 0);
        }
        if(zoomOutBounds == null)
        {
            zoomOutBounds = new Rect(0, 0, 0, 0);
        }
        if(zoomOutPoint == null)
        {
            zoomOutPoint = new Point(0, 0);
        }
        if(deleteBounds == null)
        {
            deleteBounds = new Rect(0, 0, 0, 0);
        }
        if(deleteIconBounds == null)
        {
            deleteIconBounds = new Rect(0, 0, 0, 0);
        }
        if(removeBounds == null)
        {
            removeBounds = new Rect(0, 0, 0, 0);
        }
        if(removePoint == null)
        {
            removePoint = new Point(0, 0);
        }
    }

    /**
     * Hit-tests a view point against each entry's videoLayout after flipping y, since the layouts
     * are tested with y measured up from the bottom of visibleRect. With a visible height of 1000,
     * a touch at y 100 is tested as y 900. Edges count as inside, and -1 comes back when entries
     * is null or empty or nothing contains the point.
     */
    private int findItemAt(int x, int y)
    {
        if(player.entries != null)
        {
            y = player.visibleRect.height() - y;
            for (int i = 0; i < player.entries.size(); ++i)
            {
                MediaCoderInfo item = (MediaCoderInfo) player.entries.get(i);
                if(item.videoLayout != null && x >= item.videoLayout.left && x <= item.videoLayout.right && y >= item.videoLayout.top && y <= item.videoLayout.bottom)
                {
                    // This returns the entry's mediaCoderId, not its list position. When
                    // rectangles overlap, the first match in list order wins. Entries whose videoLayout
                    // is null can never be hit.
                    return item.mediaCoderId;
                }
            }
        }

        return -1;
    }

    /**
     * Fills the triangle p1, p2, p3 with the given paint and leaves the paint in FILL style; a
     * null paint or point skips drawing without error. A new Path is built per call, so nothing
     * carries between icons.
     */
    private static void drawTriangle(Canvas canvas, Point p1, Point p2, Point p3, Paint paint)
    {
        if(paint == null || p1 == null || p2 == null || p3 == null)
        {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        Path path = new Path();
        path.moveTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p3.x, p3.y);
        path.close();

        canvas.drawPath(path, paint);
    }
    /**
     * Picks bar and track colours by whether the parent reports video at the bar's top edge: over
     * video the bar is black at alpha 96 and the track light grey at alpha 64, otherwise the two
     * pairs swap. postInvalidate schedules the repaint; nothing happens before the paints and bar
     * rectangle exist.
     */
    final void updateOverlayColors()
    {

        if(controlBarBounds == null || shadowPaint == null)
        {
            return;
        }

        if(player.isVideoVisibleAt(controlBarBounds.top))
        {
            shadowPaint.setColor(Color.BLACK);
            shadowPaint.setAlpha(96);
            if(overlayPaint != null)
            {
                overlayPaint.setColor(Color.LTGRAY);
                overlayPaint.setAlpha(64);
            }
        }
        else
        {
            shadowPaint.setColor(Color.LTGRAY);
            shadowPaint.setAlpha(64);
            if(overlayPaint != null)
            {
                overlayPaint.setColor(Color.BLACK);
                overlayPaint.setAlpha(96);
            }
        }

        postInvalidate();
    }

    /**
     * Fits the last frame, drawn at twice its pixel size, between the title and the control bar
     * with 8 px margins, or chooses the tilted layout when the frame is too tall for the space
     * left. It reads titleBounds, controlBarBounds, padding and controlsHeight, so onLayout calls
     * it only after setting them.
     */
    public final void updateImageBounds()
    {
        if(player.lastFrame == null || imageBounds == null)
            return;

        // Frame size in pixels; the two aspect ratios let either side be derived when the other is
        // clamped.
        int resizeWidth = player.lastFrame.getWidth();
        int rsizeHeight = player.lastFrame.getHeight();
        float ratioWidth = ((float)resizeWidth) / rsizeHeight;
        float ratioHeight = ((float)rsizeHeight) / resizeWidth;

        // Upright layout is used when the visible height minus frame height and controls height
        // still exceeds padding. Height 1000, frame height 300, controls 168 and padding 16 give
        // 532 > 16, so upright.
        if((player.visibleRect.height() - rsizeHeight - controlsHeight) > padding)
        {
            tiltedLayout = false;
            // Centres a doubled-width image inside 8 px side margins: visible width 1080 and frame
            // width 400 give left = 8 + (1080 - 16 - 800) / 2 = 140 and right = 940.
            imageBounds.left = player.visibleRect.left + 8 + (player.visibleRect.width() - 16 -  (resizeWidth * 2)) / 2;

            // When the doubled width does not fit, span the full width minus margins and derive
            // half the height from the aspect ratio, so the doubled height set below stays
            // proportional.
            if (imageBounds.left <= player.visibleRect.left)
            {
                imageBounds.left = player.visibleRect.left + 8;
                imageBounds.right = player.visibleRect.right - 8;

                rsizeHeight = (int)(imageBounds.width() * ratioHeight) / 2;
            }
            else
            {
                imageBounds.right = imageBounds.left + (2 * resizeWidth);
            }

            // Centres vertically in the band between the title's bottom and the bar, net of
            // padding and two 8 px margins.
            imageBounds.top = titleBounds.bottom + 8 +  (player.visibleRect.height() - titleBounds.height() - controlBarBounds.height() - padding - 8 - 8 - (rsizeHeight * 2)) / 2;
            imageBounds.bottom = imageBounds.top + (2 * rsizeHeight);
            // If the image would reach into the control bar, pin top and bottom to the available
            // band, recompute the width from that height, and re-centre horizontally.
            if (imageBounds.bottom >= (controlBarBounds.top - 8))
            {
                imageBounds.top = titleBounds.bottom + 8;
                imageBounds.bottom = controlBarBounds.top - 8;

                resizeWidth = (int)(imageBounds.height() * ratioWidth) / 2;
                imageBounds.left = player.visibleRect.left + 8 + (player.visibleRect.width() - 16 -  (resizeWidth * 2)) / 2;
                imageBounds.right = imageBounds.left + (2 * resizeWidth);

                // Still wider than the visible area after shrinking by height: return to full
                // width minus margins and re-centre vertically.
                if (imageBounds.left <= player.visibleRect.left)
                {
                    imageBounds.left = player.visibleRect.left + 8;
                    imageBounds.right = player.visibleRect.right - 8;

                    rsizeHeight = (int)(imageBounds.width() * ratioHeight) / 2;
                    imageBounds.top = titleBounds.bottom + 8 + (player.visibleRect.height() - titleBounds.height() - controlBarBounds.height() - padding - 8 - 8 - (2 * rsizeHeight)) / 2;
                    imageBounds.bottom = imageBounds.top + (2 * rsizeHeight);
                }
            }
        }
        else
        {
            // Tilted layout fits the frame to the full height when the visible area is landscape
            // or square and to the full width when it is portrait, then centres it above the
            // controls; onDraw applies the tilt. A 1920 x 1080 area with a 640 x 480 frame gives
            // 1440 x 1080.
            tiltedLayout = true;
            int imageW, imageH;
            if (player.visibleRect.width() >= player.visibleRect.height())
            {
                imageH = player.visibleRect.height();
                imageW = (int)(imageH * ratioWidth);
            }
            else
            {
                imageW = player.visibleRect.width();
                imageH = (int)(imageW * ratioHeight);
            }

            // Horizontal centring; for the 1440 px wide example in a 1920 px area, left is 240.
            imageBounds.left = player.visibleRect.left + ((player.visibleRect.width() - imageW) / 2);
            imageBounds.top = player.visibleRect.top + padding + ((player.visibleRect.height() - imageH - controlsHeight) / 2);
            imageBounds.right = imageBounds.left + imageW;
            imageBounds.bottom = imageBounds.top + imageH;
        }

    }
    /**
     * Scratch triangle corners shared by every icon in onDraw; each icon rewrites all three before
     * drawing, so nothing carries from one icon to the next.
     */
    private Point trianglePoint1;
    private Point trianglePoint2;
    private Point trianglePoint3;
    /**
     * Top-left anchors of the icons, set in onLayout from the button rectangles and read by onDraw
     * to place triangles and bars.
     */
    private Point zoomInPoint;
    private Point firstButtonPoint;
    private Point nextPoint;
    private Point zoomOutPoint;
    private Point removePoint;
    /**
     * Created lazily on the first tilted draw and then reused every frame.
     */
    private Matrix tiltMatrix;
    private Camera camera;

    /**
     * 8 dp in pixels, set by onLayout; the unit for margins around the title, bar, track and
     * between button slots.
     */
    int padding;
    /**
     * Also 8 dp in pixels; icons are two or four of these units across.
     */
    int iconSize;
    /**
     * Toggled by taps on the video; while false, onDraw paints no controls and every down goes
     * straight to video gesture handling.
     */
    boolean controlsVisible;
    /**
     * Guards the one-time adding of the three labels to the parent in onLayout.
     */
    private boolean viewsAttached;
    /**
     * Thumb distance in pixels from the track's left edge; position = seekOffset / pixelsPerUnit.
     * A changed layout resets it to 0.
     */
    int seekOffset;

    /**
     * Shows or hides the title and both time labels together; INVISIBLE keeps their laid-out
     * positions so they reappear in place. All three labels are dereferenced without null checks.
     */
    public final void setLabelsVisible(boolean visible)
    {
        if(visible)
        {
            titleView.setVisibility(VISIBLE);
            rightTimeLabel.setVisibility(VISIBLE);
            leftTimeLabel.setVisibility(VISIBLE);
        }
        else
        {
            titleView.setVisibility(INVISIBLE);
            rightTimeLabel.setVisibility(INVISIBLE);
            leftTimeLabel.setVisibility(INVISIBLE);
        }
    }
    /**
     * Paints the controls only when the parent shows them, they are visible here and a current
     * entry id exists. Order is album frame, bar background, track, thumb, then buttons left to
     * right, so later shapes cover earlier ones. Geometry comes only from onLayout; this method
     * just picks paints from the enabled, pressed and playing flags.
     */
    @Override
    protected final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (player.showControls && controlsVisible && player.entries != null && player.currentId >= 0 && player.entries.size() > 0)
        {
            MediaCoderInfo coder = player.findEntryById(player.currentId);
            // Icons are two units tall, e.g. 32 px when iconSize is 16.
            int iconSize2 = iconSize * 2;
            // The frame is painted only for audio-only or audio-with-album entries and is skipped
            // when the bitmap is recycled.
            if (coder != null && (coder.mediaType == MediaType.EAudioOnly || coder.mediaType == MediaType.EAudioAndAlbum) && player.lastFrame != null && !player.lastFrame.isRecycled() && imageBounds != null)
            {
                if (tiltedLayout)
                {
                    // save and restore confine the tilt to the frame, so the bar and buttons drawn
                    // afterwards stay flat.
                    canvas.save();
                    if (tiltMatrix == null)
                    {
                        tiltMatrix = new Matrix();
                    }
                    if (camera == null)
                    {
                        camera = new Camera();
                    }
                    if (tiltMatrix != null && camera != null)
                    {
                        // Camera state is saved and restored around the 45 degree X rotation so
                        // each frame starts from the same orientation instead of accumulating
                        // rotations.
                        camera.save();

                        camera.rotateX(45.0f);
                        camera.getMatrix(tiltMatrix);
                        camera.restore();

                        // The pre- and post-translations put the rotation pivot at the horizontal
                        // centre and at the height of the bar's top minus padding, so the image
                        // leans away around the line just above the controls.
                        tiltMatrix.preTranslate(-player.visibleRect.width() / 2, -player.visibleRect.height() + controlBarBounds.height() + padding);
                        tiltMatrix.postTranslate(player.visibleRect.width() / 2, player.visibleRect.height() - controlBarBounds.height() - padding);

                        canvas.concat(tiltMatrix);
                    }

                    canvas.drawBitmap(player.lastFrame, null, imageBounds, null);

                    canvas.restore();
                }
                else
                {
                    canvas.drawBitmap(player.lastFrame, null, imageBounds, null);
                }
            }

            // Bar background goes first so the track, thumb and icons draw over it.
            if (controlBarBounds != null && shadowPaint != null)
            {
                canvas.drawRect(controlBarBounds, shadowPaint);
            }

            if (player.seekEnabled && seekTrackBounds != null && overlayPaint != null)
            {
                canvas.drawRect(seekTrackBounds, overlayPaint);
            }

            // Thumb colour: green while playing, yellow when paused but not stopped or finished,
            // red when stopped or finished, shadowPaint while held; when none applies, as for an
            // entry without status, the thumb is not drawn.
            if (player.seekEnabled && seekThumbBounds != null && greenPaint != null && yellowPaint != null && redPaint != null && disabledPaint != null)
            {
                if (!seekHandleActive)
                {
                    if (playing)
                    {
                        canvas.drawRect(seekThumbBounds, greenPaint);
                    }
                    else if (coder != null && coder.status != null && coder.status.paused && !coder.status.stopped && !coder.status.finished)
                    {
                        canvas.drawRect(seekThumbBounds, yellowPaint);
                    }
                    else if (coder != null && coder.status != null && (coder.status.stopped || coder.status.finished))
                    {
                        canvas.drawRect(seekThumbBounds, redPaint);
                    }
                }
                else
                {
                    canvas.drawRect(seekThumbBounds, shadowPaint);
                }
            }

            // First button: two left-pointing triangles side by side, each with its vertical edge
            // at x and its tip two units to the left at mid-height; the second is shifted two
            // units right, so the icon is four units wide. Its paint follows pauseEnabled and
            // audioPressed.
            if (firstButtonPoint != null && disabledPaint != null && trianglePoint1 != null && trianglePoint2 != null && trianglePoint3 != null)
            {
                trianglePoint1.x = firstButtonPoint.x;
                trianglePoint1.y = firstButtonPoint.y;
                trianglePoint2.x = trianglePoint1.x - iconSize2;
                trianglePoint2.y = trianglePoint1.y + iconSize;
                trianglePoint3.x = trianglePoint1.x;
                trianglePoint3.y = trianglePoint1.y + iconSize2;

                if (player.pauseEnabled)
                {
                    if (!audioPressed)
                    {
                        drawTriangle(canvas, trianglePoint1, trianglePoint2, trianglePoint3, normalPaint);
                    }
                    else
                    {
                        drawTriangle(canvas, trianglePoint1, trianglePoint2, trianglePoint3, activePressedPaint);
                    }
                }
                else
                {
                    drawTriangle(canvas, trianglePoint1, trianglePoint2, trianglePoint3, disabledPaint);
                }
                // Second triangle of the first icon, two units to the right of the first.
                trianglePoint1.x = firstButtonPoint.x + iconSize2;
                trianglePoint1.y = firstButtonPoint.y;
                trianglePoint2.x = trianglePoint1.x - iconSize2;
                trianglePoint2.y = trianglePoint1.y + iconSize;
                trianglePoint3.x = trianglePoint1.x;
                trianglePoint3.y = trianglePoint1.y + iconSize2;

                if (player.pauseEnabled)
                {
                    if (!audioPressed)
                    {
                        drawTriangle(canvas, trianglePoint1, trianglePoint2, trianglePoint3, normalPaint);
                    }
                    else
                    {
                        drawTriangle(canvas, trianglePoint1, trianglePoint2, trianglePoint3, activePressedPaint);
                    }
                }
                else
                {
                    drawTriangle(canvas, trianglePoint1, trianglePoint2, trianglePoint3, disabledPaint);
                }
            }

            // Second button: a borderWidth bar at the left plus two left-pointing triangles each
            // narrowed by borderWidth, the second starting where the first's vertical edge is.
            // tickBounds is rewritten here for this bar.
            if (player.rotateEnabled && zoomInBounds != null && zoomInPoint != null && disabledPaint != null && trianglePoint1 != null && trianglePoint2 != null && trianglePoint3 != null)
            {
                trianglePoint1.x = zoomInPoint.x;
                trianglePoint1.y = zoomInPoint.y;
                trianglePoint2.x = (trianglePoint1.x - iconSize2 + borderWidth);
                trianglePoint2.y = trianglePoint1.y + iconSize;
                trianglePoint3.x = trianglePoint1.x;
                trianglePoint3.y = trianglePoint1.y + iconSize2;
                tickBounds.left = trianglePoint2.x - borderWidth;
                tickBounds.top = trianglePoint1.y;
                tickBounds.right = trianglePoint2.x;
                tickBounds.bottom = trianglePoint3.y;

                if (player.rotateEnabled)
                {
                    if (!zoomInPressed)
                    {
                        canvas.drawRect(tickBounds, normalPaint);
                        drawTriangle(canvas, trianglePoint1, trianglePoint2, trianglePoint3, normalPaint);
                    }
                    else
                    {
                        canvas.drawRect(tickBounds, activePressedPaint);
                        drawTriangle(canvas, trianglePoint1, trianglePoint2, trianglePoint3, activePressedPaint);
                    }
                }
                else
                {
                    canvas.drawRect(tickBounds, disabledPaint);
                    drawTriangle(canvas, trianglePoint1, trianglePoint2, trianglePoint3, disabledPaint);
                }
                // Second triangle of the icon, its tip touching the first triangle's vertical
                // edge.
                trianglePoint1.x = zoomInPoint.x + iconSize2 - borderWidth;
                trianglePoint1.y = zoomInPoint.y;
                trianglePoint2.x = (trianglePoint1.x - iconSize2 + borderWidth);
                trianglePoint2.y = trianglePoint1.y + iconSize;
                trianglePoint3.x = trianglePoint1.x;
                trianglePoint3.y = trianglePoint1.y + iconSize2;

                if (player.rotateEnabled)
                {
                    if (!zoomInPressed)
                    {
                        drawTriangle(canvas, trianglePoint1, trianglePoint2, trianglePoint3, normalPaint);
                    }
                    else
                    {
                        drawTriangle(canvas, trianglePoint1, trianglePoint2, trianglePoint3, activePressedPaint);
                    }
                }
                else
                {
                    drawTriangle(canvas, trianglePoint1, trianglePoint2, trianglePoint3, disabledPaint);
                }
            }

            // Third button: a green right-pointing triangle when not playing, otherwise two yellow
            // pause bars. Both need zoomEnabled because that flag decides whether onLayout placed
            // playBounds and these anchors.
            if (player.zoomEnabled && !playing && playBounds != null)
            {
                if (nextPoint != null && greenPaint != null && disabledPaint != null && trianglePoint1 != null && trianglePoint2 != null && trianglePoint3 != null)
                {
                    trianglePoint1.x = nextPoint.x;
                    trianglePoint1.y = nextPoint.y;
                    trianglePoint2.x = trianglePoint1.x + iconSize2;
                    trianglePoint2.y = trianglePoint1.y + iconSize;
                    trianglePoint3.x = trianglePoint1.x;
                    trianglePoint3.y = trianglePoint1.y + iconSize2;

                    if ((!playPressed))
                    {
                        drawTriangle(canvas, trianglePoint1, trianglePoint2, trianglePoint3, greenPaint);
                    }
                    else
                    {
                        drawTriangle(canvas, trianglePoint1, trianglePoint2, trianglePoint3, activePressedPaint);
                    }
                }
            }
            else if (player.zoomEnabled && playBounds != null && pauseLeftBar != null && pauseRightBar != null && yellowPaint != null && disabledPaint != null)
            {
                if (!playPressed)
                {
                    canvas.drawRect(pauseLeftBar, yellowPaint);
                    canvas.drawRect(pauseRightBar, yellowPaint);
                }
                else
                {
                    canvas.drawRect(pauseLeftBar, activePressedPaint);
                    canvas.drawRect(pauseRightBar, activePressedPaint);
                }
            }

            // Fourth button mirrors the second: two right-pointing triangles followed by a
            // borderWidth bar at the second triangle's tip.
            if (player.zoomOutEnabled && zoomOutBounds != null && zoomOutPoint != null && disabledPaint != null && trianglePoint1 != null && trianglePoint2 != null && trianglePoint3 != null)
            {
                trianglePoint1.x = zoomOutPoint.x;
                trianglePoint1.y = zoomOutPoint.y;
                trianglePoint2.x = trianglePoint1.x + iconSize2 - borderWidth;
                trianglePoint2.y = trianglePoint1.y + iconSize;
                trianglePoint3.x = trianglePoint1.x;
                trianglePoint3.y = trianglePoint1.y + iconSize2;

                if (player.zoomOutEnabled)
                {
                    if (!zoomOutPressed)
                    {
                        drawTriangle(canvas, trianglePoint1, trianglePoint2, trianglePoint3, normalPaint);
                    }
                    else
                    {
                        drawTriangle(canvas, trianglePoint1, trianglePoint2, trianglePoint3, activePressedPaint);
                    }
                }
                else
                {
                    drawTriangle(canvas, trianglePoint1, trianglePoint2, trianglePoint3, disabledPaint);
                }

                // Second triangle starts at the first one's tip, and tickBounds becomes the bar
                // just to its right.
                trianglePoint1.x = zoomOutPoint.x + iconSize2 - borderWidth;
                trianglePoint1.y = zoomOutPoint.y;
                trianglePoint2.x = trianglePoint1.x - borderWidth + iconSize2;
                trianglePoint2.y = trianglePoint1.y + iconSize;
                trianglePoint3.x = trianglePoint1.x;
                trianglePoint3.y = trianglePoint1.y + iconSize2;
                tickBounds.left = trianglePoint2.x;
                tickBounds.top = trianglePoint1.y;
                tickBounds.right = trianglePoint2.x + borderWidth;
                tickBounds.bottom = trianglePoint3.y;

                if (player.zoomOutEnabled)
                {
                    if (!zoomOutPressed)
                    {
                        canvas.drawRect(tickBounds, normalPaint);
                        drawTriangle(canvas, trianglePoint1, trianglePoint2, trianglePoint3, normalPaint);
                    }
                    else
                    {
                        canvas.drawRect(tickBounds, activePressedPaint);
                        drawTriangle(canvas, trianglePoint1, trianglePoint2, trianglePoint3, activePressedPaint);
                    }
                }
                else
                {
                    drawTriangle(canvas, trianglePoint1, trianglePoint2, trianglePoint3, disabledPaint);
                }
            }

            // Delete button: a filled red square, shown only when infoEnabled, with the pressed
            // colour while held.
            if (player.infoEnabled && deleteIconBounds != null && redPaint != null && disabledPaint != null)
            {
                if (!deletePressed)
                {
                    canvas.drawRect(deleteIconBounds, redPaint);
                }
                else
                {
                    canvas.drawRect(deleteIconBounds, activePressedPaint);
                }
            }

            // Remove button: two right-pointing triangles, the second two units to the right. With
            // fullscreenEnabled false, the whole button rectangle is filled with
            // activePressedPaint behind grey triangles.
            if (removePoint != null && disabledPaint != null && trianglePoint1 != null && trianglePoint2 != null && trianglePoint3 != null)
            {
                trianglePoint1.x = removePoint.x;
                trianglePoint1.y = removePoint.y;
                trianglePoint2.x = trianglePoint1.x + iconSize2;
                trianglePoint2.y = trianglePoint1.y + iconSize;
                trianglePoint3.x = trianglePoint1.x;
                trianglePoint3.y = trianglePoint1.y + iconSize2;

                if (player.fullscreenEnabled)
                {
                    if (!removePressed)
                    {
                        drawTriangle(canvas, trianglePoint1, trianglePoint2, trianglePoint3, normalPaint);
                    }
                    else
                    {
                        drawTriangle(canvas, trianglePoint1, trianglePoint2, trianglePoint3, activePressedPaint);
                    }
                }
                else
                {
                    canvas.drawRect(removeBounds, activePressedPaint);
                    drawTriangle(canvas, trianglePoint1, trianglePoint2, trianglePoint3, disabledPaint);
                }

                // Second triangle of the remove icon.
                trianglePoint1.x = removePoint.x + iconSize2;
                trianglePoint1.y = removePoint.y;
                trianglePoint2.x = trianglePoint1.x + iconSize2;
                trianglePoint2.y = trianglePoint1.y + iconSize;
                trianglePoint3.x = trianglePoint1.x;
                trianglePoint3.y = trianglePoint1.y + iconSize2;

                if (player.fullscreenEnabled)
                {
                    if (!removePressed)
                    {
                        drawTriangle(canvas, trianglePoint1, trianglePoint2, trianglePoint3, normalPaint);
                    }
                    else
                    {
                        drawTriangle(canvas, trianglePoint1, trianglePoint2, trianglePoint3, activePressedPaint);
                    }
                }
                else
                {
                    drawTriangle(canvas, trianglePoint1, trianglePoint2, trianglePoint3, disabledPaint);
                }
            }

            // Album button: two horizontal bars, drawn only when the album rectangles were created
            // for a popup menu.
            if (albumIconBounds != null && albumTopBar != null && albumBottomBar != null)
            {
                if (!albumPressed)
                {
                    canvas.drawRect(albumTopBar, normalPaint);
                    canvas.drawRect(albumBottomBar, normalPaint);
                }
                else
                {
                    canvas.drawRect(albumTopBar, activePressedPaint);
                    canvas.drawRect(albumBottomBar, activePressedPaint);
                }
            }
        }
    }

    /**
     * Background of the control bar, inset by padding from the left, right and bottom of the
     * visible area; downs inside it belong to the controls, and updateOverlayColors samples its
     * top edge.
     */
    Rect controlBarBounds;
    private Paint shadowPaint;
    private Paint overlayPaint;

    /**
     * Destination rectangle for the album frame, written by updateImageBounds.
     */
    private Rect imageBounds;
    /**
     * Chosen by updateImageBounds; makes onDraw apply the camera tilt to the frame.
     */
    private boolean tiltedLayout;
    /**
     * Bar height from onLayout, also used by updateImageBounds to decide the upright or tilted
     * layout.
     */
    private int controlsHeight;
    private Paint normalPaint;
    private Paint activePressedPaint;
    private Paint disabledPaint;
    private Paint redPaint;
    private Paint yellowPaint;
    private Paint greenPaint;

    /**
     * Label across the top; dragging moves its left edge with the finger, and release puts the
     * left edge back at padding.
     */
    TextView titleView;
    private Rect titleBounds;
    /**
     * Pixel width given to each time label, measured once in the constructor.
     */
    private int timeTextWidth;

    /**
     * Recomputes all control geometry when the bounds change, sizing from the parent's visibleRect
     * rather than this view's own left, top, right and bottom. It also clears every pressed and
     * seek flag and resets seekOffset and, with seek enabled, the thumb to the start of the track,
     * so a layout change during a gesture drops that gesture and the thumb shows the start until
     * the next seek.
     */
    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        if (changed)
        {
            // The labels are added once; the popup menu, capture dialog view and info panel are
            // then removed and re-added so they come after the labels in the parent's child order,
            // which ViewGroup draws later, on top.
            if(!viewsAttached)
            {
                viewsAttached = true;
                player.addView(titleView);
                player.addView(rightTimeLabel);
                player.addView(leftTimeLabel);
                if (player.popupMenu != null)
                {
                    player.removeView(player.popupMenu);
                    player.addView(player.popupMenu);               
                }
                if (player.captureDialog != null)
                {
                    player.removeView(player.captureDialog.getViewManager());
                    player.addView(player.captureDialog.getViewManager());               
                }
                if (player.infoPanel != null)
                {
                    player.removeView(player.infoPanel.getView());
                    player.addView(player.infoPanel.getView());               
                }            
            } 
            // Flag reset happens before the size check, so it takes effect even for a zero-size
            // visible area.
            touchOnSeek = false;
            seekHandleActive = false;
            audioPressed = false;
            zoomInPressed = false;
            playPressed = false;
            zoomOutPressed = false;
            deletePressed = false;
            removePressed = false;
            albumPressed = false;
            int clientWidth = player.visibleRect.width();
            int clientHeight = player.visibleRect.height();
            seekOffset = 0;
            // With a zero-size visible area every rectangle keeps its previous values.
            if (clientWidth > 0 && clientHeight > 0)
            {
                // Dp sizes in pixels: at density 2.0, padding and iconSize are 16 and borderWidth
                // is 8.
                padding = (int)(8*displayMetrics.density);   
                iconSize = (int)(8*displayMetrics.density);
                borderWidth = (int)(4*displayMetrics.density);
                int iconSize2 = iconSize * 2;
                int iconSize4 = iconSize * 4;
                // Title sits in the top strip of four padding units; titleBounds starts at y 0, so
                // a touch above the label's top still starts a title drag.
                titleView.layout(padding, padding, clientWidth - padding, padding * 4);
                titleBounds.left = padding;
                titleBounds.top = 0;
                titleBounds.right = clientWidth - padding;
                titleBounds.bottom = padding * 4;  

                // With the seek row, height is 4 paddings + borderWidth + 6 icon units, e.g. 64 +
                // 8 + 96 = 168 px at density 2.0; without it, 3 paddings + 4 icon units = 112 px.
                if (player.seekEnabled)
                    controlsHeight = padding + padding + borderWidth + iconSize2 + padding + iconSize4 + padding;
                else
                    controlsHeight = padding + padding + iconSize4 + padding;

                controlBarBounds.left = padding;
                controlBarBounds.right = clientWidth - padding;
                controlBarBounds.bottom = clientHeight - padding;
                // The bar grows upward from one padding above the visible bottom.
                controlBarBounds.top = controlBarBounds.bottom - controlsHeight;

                int leftBase = 0, topBase = 0;
                int bottomBase = 0;

                // topBase places the button row below the seek row and its gap when seek is
                // enabled, otherwise one padding below the bar's top.
                if (player.seekEnabled)
                {
                    leftBase = controlBarBounds.left + padding;
                    topBase = controlBarBounds.top + padding + padding + borderWidth + iconSize2;  
                    bottomBase = controlBarBounds.bottom - padding;
                }
                else
                {
                    leftBase = controlBarBounds.left + padding;
                    topBase = controlBarBounds.top + padding;
                    bottomBase = controlBarBounds.bottom - padding;
                }
                // Placed here because it needs the freshly computed titleBounds, controlBarBounds,
                // padding and controlsHeight.
                updateImageBounds();

                if (player.seekEnabled)
                {
                    // Track runs from leftBase to two paddings inside the visible right edge, one
                    // padding tall, two paddings below the bar's top.
                    seekTrackBounds.left = leftBase;
                    seekTrackBounds.top = controlBarBounds.top + padding + padding;
                    seekTrackBounds.right = clientWidth - padding - padding;
                    seekTrackBounds.bottom = seekTrackBounds.top + padding;

                    // Seek touch area spans the track's width from the bar's top to two icon units
                    // below the track.
                    seekTouchBounds.left = seekTrackBounds.left;
                    seekTouchBounds.top = controlBarBounds.top;
                    seekTouchBounds.right = seekTrackBounds.right;
                    seekTouchBounds.bottom = seekTrackBounds.bottom + iconSize2;

                    // Right label sits under the track's right end; the left label is placed above
                    // the track's left end and later moves with the thumb.
                    rightTimeLabel.layout(seekTrackBounds.right - timeTextWidth, seekTrackBounds.bottom, seekTrackBounds.right, seekTrackBounds.bottom + borderWidth + padding);
                    // Thumb grab area starts at x = padding, is two icon units wide and covers the
                    // same height as the seek touch area.
                    seekHandleTouchBounds.left = padding;
                    seekHandleTouchBounds.top = controlBarBounds.top;
                    seekHandleTouchBounds.right = seekHandleTouchBounds.left + iconSize2;
                    seekHandleTouchBounds.bottom = seekTrackBounds.bottom + iconSize2;
                    leftTimeLabel.layout(seekTrackBounds.left, controlBarBounds.top, seekTrackBounds.left + timeTextWidth, seekTrackBounds.top - borderWidth);

                    // Thumb starts at the track's left edge, two paddings wide and as tall as the
                    // track, matching seekOffset 0.
                    seekThumbBounds.left = seekTrackBounds.left;
                    seekThumbBounds.top = seekTrackBounds.top;
                    seekThumbBounds.right = seekThumbBounds.left + (padding + padding);
                    seekThumbBounds.bottom = seekTrackBounds.bottom;
                }

                // layout buttons

                int buttonCount = player.popupMenu == null? 6: 7;
                // Album rectangles are created only with a popup menu, matching the seven-slot
                // count; without a menu six slots are used.
                if (player.popupMenu != null)
                {
                    if (albumBounds == null)
                    {
                        albumBounds = new Rect(0, 0, 0, 0);
                    }
                    if (albumIconBounds == null)
                    {
                        albumIconBounds = new Rect(0, 0, 0, 0);
                    }
                    if (albumTopBar == null)
                    {
                        albumTopBar = new Rect(0, 0, 0, 0);
                    }
                    if (albumBottomBar == null)
                    {
                        albumBottomBar = new Rect(0, 0, 0, 0);
                    }
                }
                // Equal-width slots with one padding between and around them. Visible width 1080
                // and padding 16 give a 1048 px bar, and with six slots (1048 - 16 * 7) / 6 = 156
                // px each; starting at leftBase, the last slot ends one padding inside the bar.
                int buttonWidth = (controlBarBounds.width() - padding * (buttonCount + 1)) / buttonCount;

                int buttonLeft = leftBase;
                int buttonTop = topBase;
                int buttonBottom = bottomBase;
                audioButtonBounds.left = buttonLeft;
                audioButtonBounds.top = buttonTop;
                audioButtonBounds.right = audioButtonBounds.left + buttonWidth;
                audioButtonBounds.bottom = buttonBottom;
                // Anchor is the vertical edge of the first left-pointing triangle, two units in
                // from a centred four-unit icon, with the icon centred vertically at two units
                // tall.
                firstButtonPoint.x = audioButtonBounds.left + iconSize2 + (audioButtonBounds.width() - iconSize4) / 2;
                firstButtonPoint.y = audioButtonBounds.top + ((audioButtonBounds.height() - iconSize2) / 2);

                // buttonLeft advances by a full slot even when the next button is disabled, so
                // each button keeps a fixed slot and a disabled one leaves a gap.
                buttonLeft += buttonWidth + padding;
                if (player.rotateEnabled)
                {
                    zoomInBounds.left = buttonLeft;
                    zoomInBounds.top = buttonTop;
                    zoomInBounds.right = zoomInBounds.left + buttonWidth;
                    zoomInBounds.bottom = buttonBottom;
                    // Centres an icon assumed four units plus three border widths wide, then adds
                    // two borders and two units to reach the first triangle's vertical edge.
                    zoomInPoint.x = zoomInBounds.left + (zoomInBounds.width() - iconSize4 - borderWidth - borderWidth - borderWidth) / 2 + borderWidth + borderWidth + iconSize2;
                    zoomInPoint.y = zoomInBounds.top + ((zoomInBounds.height() - iconSize2) / 2);
                }

                buttonLeft += buttonWidth + padding;
                if (player.zoomEnabled)
                {
                    playBounds.left = buttonLeft;
                    playBounds.top = buttonTop;
                    playBounds.right = playBounds.left + buttonWidth;
                    playBounds.bottom = buttonBottom;
                    // Play triangle and pause bars share a two-unit box centred horizontally in
                    // the slot; vertically they reuse the first icon's y.
                    nextPoint.x = playBounds.left + ((playBounds.width() - iconSize2) / 2);
                    nextPoint.y = firstButtonPoint.y;

                    pauseLeftBar.left = nextPoint.x;
                    pauseLeftBar.top = nextPoint.y;
                    pauseLeftBar.right = pauseLeftBar.left + borderWidth;
                    pauseLeftBar.bottom = pauseLeftBar.top + iconSize2;
                    // Right pause bar ends at the box's right edge, leaving two units minus two
                    // borders between the bars.
                    pauseRightBar.right = nextPoint.x + iconSize2;
                    pauseRightBar.left = pauseRightBar.right - borderWidth;
                    pauseRightBar.top = pauseLeftBar.top;
                    pauseRightBar.bottom = pauseLeftBar.bottom;
                }

                buttonLeft += buttonWidth + padding;
                if (player.zoomOutEnabled)
                {
                    zoomOutBounds.left = buttonLeft;
                    zoomOutBounds.top = buttonTop;
                    zoomOutBounds.right = zoomOutBounds.left + buttonWidth;
                    zoomOutBounds.bottom = buttonBottom;
                    // Anchor is the left edge of the first right-pointing triangle of the fourth
                    // icon.
                    zoomOutPoint.x = zoomOutBounds.left + ((zoomOutBounds.width() - iconSize4 + borderWidth) / 2);
                    zoomOutPoint.y = zoomOutBounds.top + ((zoomOutBounds.height() - iconSize2) / 2);
                }

                buttonLeft += buttonWidth + padding;
                // Remove slot is laid out regardless of fullscreenEnabled, which only changes its
                // paint and whether it can be pressed.
                removeBounds.left = buttonLeft;
                removeBounds.top = buttonTop;
                removeBounds.right = removeBounds.left + buttonWidth;
                removeBounds.bottom = buttonBottom;
                removePoint.x = removeBounds.left + ((removeBounds.width() - iconSize4) / 2);
                removePoint.y = removeBounds.top + ((removeBounds.height() - iconSize2) / 2);

                buttonLeft += buttonWidth + padding;
                if (player.infoEnabled)
                {
                    deleteBounds.left = buttonLeft;
                    deleteBounds.top = buttonTop;
                    deleteBounds.right = deleteBounds.left + buttonWidth;
                    deleteBounds.bottom = buttonBottom;                    

                    // Delete icon is a two-unit square centred in its slot.
                    deleteIconBounds.left = deleteBounds.left + ((deleteBounds.width() - iconSize2) / 2);
                    deleteIconBounds.top = deleteBounds.top + ((deleteBounds.height() - iconSize2) / 2);
                    deleteIconBounds.right = deleteIconBounds.left + iconSize2;
                    deleteIconBounds.bottom = deleteIconBounds.top + iconSize2;
                }

                buttonLeft += buttonWidth + padding;
                // Seventh slot; these rectangles exist once a popup menu was present at this or an
                // earlier layout.
                if (albumBounds != null && albumIconBounds != null && albumTopBar != null && albumBottomBar != null)
                {
                    albumBounds.left = buttonLeft;
                    albumBounds.top = buttonTop;
                    albumBounds.right = albumBounds.left + buttonWidth;
                    albumBounds.bottom = buttonBottom;

                    albumIconBounds.left = albumBounds.left + ((albumBounds.width() - iconSize4) / 2);
                    albumIconBounds.top = albumBounds.top + ((albumBounds.height() - iconSize4) / 2);
                    albumIconBounds.right = albumIconBounds.left + iconSize4;
                    albumIconBounds.bottom = albumIconBounds.top + iconSize4;

                    // Top bar sits two borders above the icon's middle and the bottom bar one
                    // border below it, each one border thick and inset one border from the sides.
                    albumTopBar.left = albumIconBounds.left + borderWidth;
                    albumTopBar.top = albumIconBounds.top + iconSize2 - borderWidth - borderWidth;
                    albumTopBar.right = albumIconBounds.right - borderWidth;
                    albumTopBar.bottom = albumTopBar.top + borderWidth;

                    albumBottomBar.left = albumTopBar.left;
                    albumBottomBar.top = albumIconBounds.top + iconSize2 + borderWidth;
                    albumBottomBar.right = albumTopBar.right;
                    albumBottomBar.bottom = albumBottomBar.top + borderWidth;
                }
            }
        }
    }

    /**
     * Handles all pointers in one state machine: DOWN decides whether the gesture belongs to a
     * control, the title or the video; MOVE drags the thumb, title or current entry or steps the
     * zoom; UP runs the pressed action or classifies a tap; POINTER_DOWN and POINTER_UP keep the
     * pinch baseline. Returns false when touchDisabled or when there are no entries, except that
     * pointer-down and unlisted actions such as cancel return true.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        boolean handled = true;
        // Masking removes the pointer index bits, so POINTER_DOWN and POINTER_UP match for any
        // finger.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (touchDisabled)
        {
            handled = false;
        }
        else if (action == MotionEvent.ACTION_DOWN)
        {
            if (player.entries != null && player.entries.size() > 0)
            {
                gestureConsumed = false;
                // The parent is notified of every down on a non-empty list before anything is
                // hit-tested.
                player.onControlsTouched();
                if (player.showControls && controlsVisible)
                {
                    // A down that arrives while an earlier gesture still has fingers counted ends
                    // tracking and returns without touching the other flags.
                    if (pointerCount > 0)
                    {
                        trackingGesture = false;
                        return handled;
                    }
                    // Fresh gesture: every pressed and seek flag is cleared before hit-testing.
                    trackingGesture = true;
                    titleDragging = false;
                    touchOnSeek = false;
                    seekHandleActive = false;
                    audioPressed = false;
                    zoomInPressed = false;
                    playPressed = false;
                    zoomOutPressed = false;
                    deletePressed = false;
                    removePressed = false;
                    albumPressed = false;
                    seekMoved = false;
                    // Hit-test order matters: the title strip is tested before the bar, and inside
                    // the bar the widened thumb area wins over the track, which wins over the
                    // buttons from left to right, each button gated by its feature flag where one
                    // is checked.
                    if (titleBounds != null && titleBounds.contains((int) event.getX(), (int) event.getY()))
                    {
                        titleDragging = true;
                        titleDragX = (int) event.getX();
                    }
                    else if (controlBarBounds != null && controlBarBounds.contains((int) event.getX(), (int) event.getY()))
                    {
                        touchInControlBar = true;
                        // The seek handle accepts touches slightly wider than its bounds
                        if (seekHandleTouchBounds != null && seekTouchBounds != null && seekHandleTouchBounds.left - 30 <= (int) event.getX()
                                && seekHandleTouchBounds.right + 30 >= (int) event.getX() && seekTouchBounds.top <= (int) event.getY()
                                && seekTouchBounds.bottom >= (int) event.getY())
                        {
                            // The down position becomes the base for incremental thumb moves.
                            seekHandleActive = true;
                            if (seekTouchPoint == null)
                            {
                                seekTouchPoint = new Point(0, 0);
                            }
                            seekTouchPoint.x = (int) event.getX();
                            seekTouchPoint.y = (int) event.getY();
                            postInvalidate();
                        }
                        else if (seekTouchBounds != null && seekTouchBounds.contains((int) event.getX(), (int) event.getY()))
                        {
                            touchOnSeek = true;
                        }
                        else if (player.pauseEnabled && audioButtonBounds != null && audioButtonBounds.contains((int) event.getX(), (int) event.getY()))
                        {
                            audioPressed = true;
                            postInvalidate();
                        }
                        else if (player.rotateEnabled && zoomInBounds != null && zoomInBounds.contains((int) event.getX(), (int) event.getY()))
                        {
                            zoomInPressed = true;
                            postInvalidate();
                        }
                        else if (playBounds != null && playBounds.contains((int) event.getX(), (int) event.getY()))
                        {
                            // The play button is checked without a feature flag; playBounds stays
                            // empty until a layout with zoomEnabled, so it cannot be hit before
                            // that.
                            playPressed = true;
                            postInvalidate();
                        }
                        else if (player.zoomOutEnabled && zoomOutBounds != null && zoomOutBounds.contains((int) event.getX(), (int) event.getY()))
                        {
                            zoomOutPressed = true;
                            postInvalidate();
                        }
                        else if (deleteBounds != null && deleteBounds.contains((int) event.getX(), (int) event.getY()))
                        {
                            deletePressed = true;
                            postInvalidate();
                        }
                        else if (player.fullscreenEnabled && removeBounds != null && removeBounds.contains((int) event.getX(), (int) event.getY()))
                        {
                            removePressed = true;
                            postInvalidate();
                        }
                        else if (albumBounds != null && albumBounds.contains((int) event.getX(), (int) event.getY()))
                        {
                            albumPressed = true;
                            postInvalidate();
                        }
                    }
                }
                // Video gesture setup runs when controls are hidden or the down missed the bar.
                if (!controlsVisible || !touchInControlBar)
                {
                    trackingGesture = true;
                    // With one entry it becomes current immediately; with several, the entry under
                    // the finger is remembered for comparison on release.
                    if (player.entries.size() == 1)
                    {
                        player.currentId = ((MediaCoderInfo) player.entries.get(0)).mediaCoderId;
                    }
                    else
                    {
                        touchedIndex = findItemAt((int) event.getX(), (int) event.getY());
                    }
                    // Starts a one-finger gesture: pinch baseline cleared, primary finger recorded
                    // in view coordinates, and the down time kept for long-press detection.
                    pointerCount = 1;
                    pinchDistance = 0.0F;
                    multiTouch = false;
                    if (lastOffset == null)
                    {
                        lastOffset = new Point(0, 0);
                    }
                    if (firstPointer == null)
                    {
                        firstPointer = new Point(0, 0);
                    }
                    if (zoomCenter == null)
                    {
                        zoomCenter = new Point(0, 0);
                    }
                    firstPointer.x = (int) event.getX();
                    firstPointer.y = (int) event.getY();
                    downTime = event.getEventTime();
                }
                if (lastRawPoint == null)
                {
                    lastRawPoint = new Point(0, 0);
                }
                // Drag deltas use raw screen coordinates, which do not depend on where this view
                // is.
                lastRawPoint.x = (int) event.getRawX();
                lastRawPoint.y = (int) event.getRawY();
            }
            else
            {
                handled = false;
            }
        }
        else if (action == MotionEvent.ACTION_MOVE)
        {
            if (player.entries != null && player.entries.size() > 0)
            {
                // Only the label's left edge follows the finger while the right edge stays put, so
                // the label's area grows or shrinks as it is dragged.
                if (controlsVisible && titleDragging)
                {
                    titleView.layout(titleView.getLeft() + (int) event.getX() - titleDragX, titleView.getTop(), titleView.getRight(),
                            titleView.getBottom());
                    titleDragX = (int) event.getX();
                    postInvalidate();
                }
                MediaCoderInfo coder = player.findEntryById(player.currentId);
                // Thumb drag is ignored while the current entry is paused, stopped or finished, or
                // when no entry matches currentId; an entry whose status is null can still be
                // dragged.
                if (controlsVisible && touchInControlBar && seekHandleActive)
                {
                    if (coder != null && coder.status != null ? coder.status.paused || coder.status.stopped || coder.status.finished : coder == null)
                    {
                        return handled;
                    }
                    // Moves of 2 px or less are dropped without moving the base point, so small
                    // motions add up until one passes the threshold.
                    int dx = (int) event.getX() - seekTouchPoint.x;
                    if (Math.abs(dx) > 2)
                    {
                        // Clamp dx so the thumb stays within the track; at either end the label
                        // shows 0 or the full duration.
                        if (seekThumbBounds.left + dx < seekTrackBounds.left)
                        {
                            dx = seekTrackBounds.left - seekThumbBounds.left;
                            leftTimeLabel.setText(MediaPlayer.formatTime(0));
                        }
                        else if (seekThumbBounds.right + dx > seekTrackBounds.right)
                        {
                            dx = seekTrackBounds.right - seekThumbBounds.right;
                            long duration = player.getTotalTime(player.currentId);
                            leftTimeLabel.setText(MediaPlayer.formatTime(duration));
                        }
                        else
                        {
                            long duration = player.getTotalTime(player.currentId);
                            // pixelsPerUnit spreads the duration over the track width minus the
                            // thumb width: 868 free px over 60,000,000 units give about 1.4467e-5,
                            // so seekOffset 434 shows 30,000,000. The label uses seekOffset before
                            // this move's dx is added; a zero duration makes pixelsPerUnit
                            // infinite and the position 0.
                            float pixelsPerUnit = (float) (seekTrackBounds.width() - seekThumbBounds.width()) / duration;
                            long position = (long) (seekOffset / pixelsPerUnit);
                            leftTimeLabel.setText(MediaPlayer.formatTime(position));
                        }
                        // Thumb, grab area, left label and seekOffset all shift by the same dx,
                        // keeping seekOffset equal to the thumb's distance from the track start.
                        seekMoved = true;
                        seekOffset += dx;
                        seekHandleTouchBounds.left += dx;
                        seekHandleTouchBounds.right += dx;
                        leftTimeLabel.layout(leftTimeLabel.getLeft() + dx, leftTimeLabel.getTop(), leftTimeLabel.getRight() + dx, leftTimeLabel.getBottom());
                        seekThumbBounds.left += dx;
                        seekThumbBounds.right += dx;
                        seekTouchPoint.x = (int) event.getX();
                        seekTouchPoint.y = (int) event.getY();
                        postInvalidate();
                    }
                }
                // Video gestures need a tracked down outside the title and bar, and a current
                // entry id.
                if (!titleDragging && !touchInControlBar && trackingGesture && player.currentId >= 0)
                {
                    if (pointerCount <= 1)
                    {
                        // Single finger drag moves the current entry
                        if (player.dragEnabled && !gestureConsumed)
                        {
                            // The first step must exceed 30 px on either axis and then marks the
                            // gesture consumed so release is not a tap; later steps over 2 px
                            // apply immediately. dy is last minus current, so upward finger motion
                            // gives a positive value.
                            int dx = (int) event.getRawX() - lastRawPoint.x;
                            int dy = lastRawPoint.y - (int) event.getRawY();
                            if (Math.abs(dx) > 30 || Math.abs(dy) > 30)
                            {
                                gestureConsumed = true;
                                gestureMoved = true;
                                player.offsetVideo(player.currentId, dx, dy);
                                lastRawPoint.x = (int) event.getRawX();
                                lastRawPoint.y = (int) event.getRawY();
                            }
                        }
                        else if (player.dragEnabled && gestureConsumed)
                        {
                            int dx = (int) event.getRawX() - lastRawPoint.x;
                            int dy = lastRawPoint.y - (int) event.getRawY();
                            if (Math.abs(dx) > 2 || Math.abs(dy) > 2)
                            {
                                player.offsetVideo(player.currentId, dx, dy);
                                lastRawPoint.x = (int) event.getRawX();
                                lastRawPoint.y = (int) event.getRawY();
                            }
                        }
                    }
                    else if (player.pinchZoomEnabled)
                    {
                        // Pinch zoom in steps of 0.1 for every 30 pixels of distance change
                        int offsetX = (int) (event.getRawX() - event.getX());
                        // The raw-to-view offset is recomputed per event, and firstPointer shifts
                        // by how much it changed since the last event, keeping the first finger in
                        // raw space.
                        int offsetY = (int) (event.getRawY() - event.getY());
                        firstPointer.x += offsetX - lastOffset.x;
                        firstPointer.y += offsetY - lastOffset.y;
                        float distance;
                        // Spread between the finger at index 1, converted to raw, and
                        // firstPointer; with one pointer left it uses the current raw position
                        // instead.
                        if (event.getPointerCount() > 1)
                        {
                            distance = (float) Math.sqrt((event.getX(1) + offsetX - firstPointer.x) * (event.getX(1) + offsetX - firstPointer.x)
                                    + (event.getY(1) + offsetY - firstPointer.y) * (event.getY(1) + offsetY - firstPointer.y));
                        }
                        else
                        {
                            distance = (float) Math.sqrt((event.getRawX() - firstPointer.x) * (event.getRawX() - firstPointer.x)
                                    + (event.getRawY() - firstPointer.y) * (event.getRawY() - firstPointer.y));
                        }
                        // At most one 0.1 step per event, and the baseline jumps to the new
                        // spread, so a 95 px widening in one event still zooms only once. Zooming
                        // in stops once zoomScale reaches 10.0.
                        if (distance - pinchDistance >= 30.0F)
                        {
                            if (player.zoomScale < 10.0F)
                            {
                                gestureConsumed = true;
                                gestureMoved = true;
                                pinchDistance = distance;
                                // zoomVideo receives the new scale, and zoomScale is updated right
                                // after it.
                                player.zoomVideo(player.currentId, player.zoomScale + 0.1F, zoomCenter);
                                player.zoomScale = player.zoomScale + 0.1F;
                            }
                        }
                        else if (distance - pinchDistance <= -30.0F && player.zoomScale - 0.1F > 0.1F)
                        {
                            // Zooming out needs the scale to stay above 0.1 after the step, so 1.0
                            // can step to 0.9 but 0.15 cannot. With a custom layout and
                            // sizeAdjustListener the baseline is not moved, so each later event
                            // past the threshold steps again, and at 0.7 or below the method
                            // returns before zooming, leaving lastOffset unchanged.
                            gestureConsumed = true;
                            gestureMoved = true;
                            if (player.customLayout && player.sizeAdjustListener != null)
                            {
                                if (player.zoomScale <= 0.7F)
                                {
                                    return handled;
                                }
                            }
                            else
                            {
                                pinchDistance = distance;
                            }
                            player.zoomVideo(player.currentId, player.zoomScale - 0.1F, zoomCenter);
                            player.zoomScale = player.zoomScale - 0.1F;
                        }
                        // This event's offset is kept so the next move shifts firstPointer by only
                        // the difference.
                        lastOffset.x = offsetX;
                        lastOffset.y = offsetY;
                    }
                }
            }
            else
            {
                handled = false;
            }
        }
        else if (action == MotionEvent.ACTION_UP)
        {
            if (player.entries != null && player.entries.size() > 0)
            {
                // Title release puts the label's left edge back at padding and ends the gesture;
                // no control or tap logic runs for it.
                if (controlsVisible && titleDragging)
                {
                    titleDragging = false;
                    titleView.layout(padding, titleView.getTop(), titleView.getRight(), titleView.getBottom());
                    postInvalidate();
                    pointerCount = 0;
                    touchInControlBar = false;
                    player.onControlsTouched();
                }
                else
                {
                    // A control-bar release acts only when the finger ends inside the bar or the
                    // thumb was dragged; otherwise just the set pressed flag is cleared and
                    // nothing runs.
                    if (controlsVisible && touchInControlBar)
                    {
                        if (controlBarBounds != null && (seekMoved || controlBarBounds.contains((int) event.getX(), (int) event.getY())))
                        {
                            touchInControlBar = false;
                            MediaCoderInfo coder = player.findEntryById(player.currentId);
                            // Thumb drag commit: the thumb is released first, and a paused,
                            // stopped or finished entry or a missing one ends the gesture without
                            // seeking.
                            if (seekMoved)
                            {
                                seekHandleActive = false;
                                postInvalidate();
                                if (coder != null && coder.status != null)
                                {
                                    if (coder.status.paused || coder.status.stopped || coder.status.finished)
                                    {
                                        pointerCount = 0;
                                        touchInControlBar = false;
                                        player.onControlsTouched();
                                        return handled;
                                    }
                                }
                                else if (coder == null)
                                {
                                    pointerCount = 0;
                                    touchInControlBar = false;
                                    player.onControlsTouched();
                                    return handled;
                                }
                                // The offset converts back to a position with the same
                                // pixelsPerUnit as the drag; a negative seekTo result marks
                                // playback as not playing.
                                long duration = player.getTotalTime(player.currentId);
                                float pixelsPerUnit = (float) (seekTrackBounds.width() - seekThumbBounds.width()) / duration;
                                long position = (long) (seekOffset / pixelsPerUnit);
                                if (player.seekTo(player.currentId, position) < 0)
                                {
                                    playing = false;
                                }
                            }
                            else if (touchOnSeek && seekTouchBounds.contains((int) event.getX(), (int) event.getY()))
                            {
                                // Track tap puts the thumb's left edge under the finger: with the
                                // track at x 32, a tap at 466 gives seekOffset 434. seekOffset
                                // takes the new value before seekTo; the thumb, grab area and
                                // label move only when seekTo returns 0 or more.
                                if (coder != null && coder.status != null)
                                {
                                    if (coder.status.paused || coder.status.stopped || coder.status.finished)
                                    {
                                        pointerCount = 0;
                                        touchInControlBar = false;
                                        player.onControlsTouched();
                                        return handled;
                                    }
                                }
                                else if (coder == null)
                                {
                                    pointerCount = 0;
                                    touchInControlBar = false;
                                    player.onControlsTouched();
                                    return handled;
                                }
                                long duration = player.getTotalTime(player.currentId);
                                float pixelsPerUnit = (float) (seekTrackBounds.width() - seekThumbBounds.width()) / duration;
                                int previousOffset = seekOffset;
                                seekOffset = (int) event.getX() - seekTrackBounds.left;
                                long position = (long) (seekOffset / pixelsPerUnit);
                                if (player.seekTo(player.currentId, position) >= 0)
                                {
                                    int dx = seekOffset - previousOffset;
                                    seekHandleTouchBounds.left += dx;
                                    seekHandleTouchBounds.right += dx;
                                    leftTimeLabel.layout(leftTimeLabel.getLeft() + dx, leftTimeLabel.getTop(), leftTimeLabel.getRight() + dx, leftTimeLabel.getBottom());
                                    seekThumbBounds.left += dx;
                                    seekThumbBounds.right += dx;
                                }
                                else
                                {
                                    playing = false;
                                }
                                postInvalidate();
                            }
                            else if (audioPressed && audioButtonBounds.contains((int) event.getX(), (int) event.getY()))
                            {
                                // Releasing on the first button notifies layoutListener with the
                                // current id; with no listener only the redraw happens.
                                audioPressed = false;
                                postInvalidate();
                                if (player.layoutListener != null)
                                {
                                    player.layoutListener.onPositionChanged(player.currentId);
                                }
                            }
                            else if (zoomInPressed && zoomInBounds.contains((int) event.getX(), (int) event.getY()))
                            {
                                // While playing, steps back 10,000,000 position units, not below
                                // 0, and converts the result back to pixels. With about 1.4467e-5
                                // px per unit and seekOffset 434, the position goes from about
                                // 30,000,000 to 20,000,000 and seekOffset to 289; when not playing
                                // only the redraw happens.
                                zoomInPressed = false;
                                if (playing)
                                {
                                    long duration = player.getTotalTime(player.currentId);
                                    float pixelsPerUnit = (float) (seekTrackBounds.width() - seekThumbBounds.width()) / duration;
                                    int previousOffset = seekOffset;
                                    long position = Math.max(0L, (long) (seekOffset / pixelsPerUnit) - 10000000L);
                                    seekOffset = (int) (pixelsPerUnit * position);
                                    if (player.seekTo(player.currentId, position) >= 0)
                                    {
                                        int dx = seekOffset - previousOffset;
                                        seekHandleTouchBounds.left += dx;
                                        seekHandleTouchBounds.right += dx;
                                        leftTimeLabel.layout(leftTimeLabel.getLeft() + dx, leftTimeLabel.getTop(), leftTimeLabel.getRight() + dx, leftTimeLabel.getBottom());
                                        seekThumbBounds.left += dx;
                                        seekThumbBounds.right += dx;
                                    }
                                }
                                postInvalidate();
                            }
                            else if (playPressed && playBounds.contains((int) event.getX(), (int) event.getY()))
                            {
                                // Toggles playback: pauses when playing; otherwise a finished
                                // entry is first reset (image entries) or stopped (others) and
                                // then resumed.
                                playPressed = false;
                                if (playing)
                                {
                                    player.pausePlayback(player.currentId);
                                    playing = false;
                                }
                                else
                                {
                                    if (coder != null && coder.status != null && coder.status.finished)
                                    {
                                        if (coder.mediaType == MediaType.EImage)
                                        {
                                            player.resetTimeState(player.currentId);
                                        }
                                        else
                                        {
                                            player.stopPlayback(player.currentId);
                                        }
                                    }
                                    player.resumePlayback(player.currentId);
                                    playing = true;
                                }
                                postInvalidate();
                            }
                            else if (zoomOutPressed && zoomOutBounds.contains((int) event.getX(), (int) event.getY()))
                            {
                                // Mirrors the step back: forward 10,000,000 units, e.g. from
                                // 30,000,000 to 40,000,000, moving seekOffset from 434 to about
                                // 578, with no clamp to the duration.
                                zoomOutPressed = false;
                                if (playing)
                                {
                                    long duration = player.getTotalTime(player.currentId);
                                    float pixelsPerUnit = (float) (seekTrackBounds.width() - seekThumbBounds.width()) / duration;
                                    int previousOffset = seekOffset;
                                    long position = (long) (seekOffset / pixelsPerUnit) + 10000000L;
                                    seekOffset = (int) (pixelsPerUnit * position);
                                    if (player.seekTo(player.currentId, position) >= 0)
                                    {
                                        int dx = seekOffset - previousOffset;
                                        seekHandleTouchBounds.left += dx;
                                        seekHandleTouchBounds.right += dx;
                                        leftTimeLabel.layout(leftTimeLabel.getLeft() + dx, leftTimeLabel.getTop(), leftTimeLabel.getRight() + dx, leftTimeLabel.getBottom());
                                        seekThumbBounds.left += dx;
                                        seekThumbBounds.right += dx;
                                    }
                                }
                                postInvalidate();
                            }
                            else if (deletePressed && deleteBounds.contains((int) event.getX(), (int) event.getY()))
                            {
                                // Before stopping, the entry's handler receives a new status for
                                // the current id with buffering set; playback is then stopped and
                                // playing cleared.
                                deletePressed = false;
                                MediaCoderInfo entry = player.findEntryById(player.currentId);
                                if (entry != null && entry.handler != null)
                                {
                                    MediaCoderStatus stopEvent = new MediaCoderStatus(player);
                                    stopEvent.mediaCoderId = player.currentId;
                                    stopEvent.buffering = true;
                                    entry.handler.onStatusChanged(stopEvent);
                                }
                                player.stopPlayback(player.currentId);
                                playing = false;
                                postInvalidate();
                            }
                            else if (removePressed && removeBounds.contains((int) event.getX(), (int) event.getY()))
                            {
                                // Releasing on the remove button notifies scrollListener with the
                                // current id.
                                removePressed = false;
                                postInvalidate();
                                if (player.scrollListener != null)
                                {
                                    player.scrollListener.onIndexChanged(player.currentId);
                                }
                            }
                            else if (albumPressed && albumBounds != null && albumBounds.contains((int) event.getX(), (int) event.getY()))
                            {
                                // Opens the popup at the album icon's centre x and at the bar's
                                // top minus the menu's content height.
                                albumPressed = false;
                                postInvalidate();
                                if (player.popupMenu != null)
                                {
                                    player.popupMenu.showAt(albumIconBounds.centerX(), controlBarBounds.top - player.popupMenu.getContentHeight());
                                }
                            }
                            else if (seekHandleActive)
                            {
                                // Release inside the bar but off the pressed button: the flag that
                                // is set is cleared with no action.
                                seekHandleActive = false;
                                postInvalidate();
                            }
                            else if (audioPressed)
                            {
                                audioPressed = false;
                                postInvalidate();
                            }
                            else if (zoomInPressed)
                            {
                                zoomInPressed = false;
                                postInvalidate();
                            }
                            else if (playPressed)
                            {
                                playPressed = false;
                                postInvalidate();
                            }
                            else if (zoomOutPressed)
                            {
                                zoomOutPressed = false;
                                postInvalidate();
                            }
                            else if (deletePressed)
                            {
                                deletePressed = false;
                                postInvalidate();
                            }
                            else if (removePressed)
                            {
                                removePressed = false;
                                postInvalidate();
                            }
                            else if (albumPressed)
                            {
                                albumPressed = false;
                                postInvalidate();
                            }
                        }
                        else if (seekMoved)
                        {
                            // Release outside the bar with no thumb drag only clears the flag that
                            // was set.
                            seekHandleActive = false;
                            postInvalidate();
                        }
                        else if (seekHandleActive)
                        {
                            seekHandleActive = false;
                            postInvalidate();
                        }
                        else if (audioPressed)
                        {
                            audioPressed = false;
                            postInvalidate();
                        }
                        else if (zoomInPressed)
                        {
                            zoomInPressed = false;
                            postInvalidate();
                        }
                        else if (playPressed)
                        {
                            playPressed = false;
                            postInvalidate();
                        }
                        else if (zoomOutPressed)
                        {
                            zoomOutPressed = false;
                            postInvalidate();
                        }
                        else if (deletePressed)
                        {
                            deletePressed = false;
                            postInvalidate();
                        }
                        else if (removePressed)
                        {
                            removePressed = false;
                            postInvalidate();
                        }
                        else if (albumPressed)
                        {
                            albumPressed = false;
                            postInvalidate();
                        }
                    }
                    else if (!controlsVisible || !titleDragging && !touchInControlBar)
                    {
                        // A release not inside the visible bar with no drag or zoom counts as a
                        // plain tap: the counter advances, hideRunnable is posted 500 ms later,
                        // and the method returns here, skipping the entry handling below.
                        if (!(controlsVisible && controlBarBounds != null && controlBarBounds.contains((int) event.getX(), (int) event.getY())) && !gestureConsumed)
                        {
                            pointerCount = 0;
                            touchInControlBar = false;
                            player.onControlsTouched();
                            // Counter wraps to 0 once it reaches 65535.
                            if (clickCount >= 65535)
                            {
                                clickCount = 0;
                            }
                            else
                            {
                                clickCount++;
                            }
                            handler.postDelayed(hideRunnable, 500L);
                            return handled;
                        }
                        // With several entries, the release must hit the same entry as the down; a
                        // different entry becomes current, and a repeat tap on the current one is
                        // classified by press length.
                        if (player.entries.size() > 1)
                        {
                            int actionIndex = event.getActionIndex();
                            int index = findItemAt((int) event.getX(actionIndex), (int) event.getY(actionIndex));
                            if (touchedIndex >= 0 && index >= 0 && touchedIndex == index)
                            {
                                if (player.currentId != index)
                                {
                                    player.currentId = index;
                                }
                                else if (!gestureConsumed)
                                {
                                    // A press of 3000 ms or more counts as a long press.
                                    if (event.getEventTime() - downTime >= 3000L)
                                    {
                                        if (player.gestureTracker != null)
                                        {
                                            PlaybackMarker listener = player.gestureTracker;
                                            int id = player.currentId;
                                        }
                                    }
                                    else if (player.tapListener != null)
                                    {
                                        TouchMarker listener = player.tapListener;
                                        int id = player.currentId;
                                    }
                                    else if (player.showControls && !player.controlsLocked)
                                    {
                                        // Toggling the controls also pauses or resumes the
                                        // engine's play-state scan, and recolours the bar when
                                        // showing it.
                                        controlsVisible = !controlsVisible;
                                        setLabelsVisible(controlsVisible);
                                        if (!controlsVisible)
                                        {
                                            player.engine.pausePlayStateScan();
                                        }
                                        else
                                        {
                                            player.engine.resumePlayStateScan();
                                            updateOverlayColors();
                                        }
                                        postInvalidate();
                                    }
                                    else
                                    {
                                        player.onSingleTap();
                                    }
                                }
                            }
                        }
                        else if (player.entries.size() == 1 && !gestureConsumed)
                        {
                            // Same classification for a single entry without the same-entry check;
                            // a long press without gestureTracker falls through to the tapListener
                            // check.
                            if (event.getEventTime() - downTime >= 3000L)
                            {
                                if (player.gestureTracker != null)
                                {
                                    PlaybackMarker listener = player.gestureTracker;
                                    int id = player.currentId;
                                }
                                else if (player.tapListener != null)
                                {
                                    TouchMarker listener = player.tapListener;
                                    int id = player.currentId;
                                }
                            }
                            else if (player.tapListener != null)
                            {
                                TouchMarker listener = player.tapListener;
                                int id = player.currentId;
                            }
                            else if (player.showControls && !player.controlsLocked)
                            {
                                // Same toggle as for several entries: hide pauses the scan, show
                                // resumes it and recolours the bar.
                                controlsVisible = !controlsVisible;
                                setLabelsVisible(controlsVisible);
                                if (!controlsVisible)
                                {
                                    player.engine.pausePlayStateScan();
                                }
                                else
                                {
                                    player.engine.resumePlayStateScan();
                                    updateOverlayColors();
                                }
                                postInvalidate();
                            }
                            else
                            {
                                player.onSingleTap();
                            }
                        }
                    }
                    // Each non-title release that does not return early resets the gesture and
                    // notifies the parent.
                    pointerCount = 0;
                    touchInControlBar = false;
                    player.onControlsTouched();
                }
            }
            else
            {
                handled = false;
            }
        }
        else if (action == MotionEvent.ACTION_POINTER_DOWN)
        {
            // Extra fingers count only when the gesture is not on the controls. On the second
            // finger the pinch baseline becomes the raw distance between the first and new
            // fingers, and the zoom centre their midpoint.
            if (player.entries != null && player.entries.size() > 0
                    && (!controlsVisible || controlBarBounds == null || !controlBarBounds.contains((int) event.getX(), (int) event.getY())) && !touchInControlBar)
            {
                pointerCount++;
                if (pointerCount == 2)
                {
                    int actionIndex = event.getActionIndex();
                    if (actionIndex >= 0 && actionIndex < event.getPointerCount())
                    {
                        int offsetX = (int) (event.getRawX() - event.getX());
                        int offsetY = (int) (event.getRawY() - event.getY());
                        int secondX = (int) event.getX(actionIndex) + offsetX;
                        int secondY = (int) event.getY(actionIndex) + offsetY;
                        multiTouch = true;
                        firstPointer.x += offsetX - lastOffset.x;
                        firstPointer.y += offsetY - lastOffset.y;
                        if (firstPointer != null)
                        {
                            pinchDistance = (float) Math.sqrt((firstPointer.x - secondX) * (firstPointer.x - secondX) + (firstPointer.y - secondY) * (firstPointer.y - secondY));
                        }
                        if (zoomCenter != null && !player.fixedZoomCenter)
                        {
                            zoomCenter.x = (secondX - firstPointer.x) / 2 + firstPointer.x;
                            zoomCenter.y = (secondY - firstPointer.y) / 2 + firstPointer.y;
                            // The centre's y is flipped against the display height, e.g. 900 on a
                            // 2400 px display becomes 1500; with fixedZoomCenter the centre is
                            // left unchanged.
                            zoomCenter.y = player.context.getResources().getDisplayMetrics().heightPixels - zoomCenter.y;
                        }
                        lastOffset.x = offsetX;
                        lastOffset.y = offsetY;
                    }
                }
            }
        }
        else if (action == MotionEvent.ACTION_POINTER_UP)
        {
            if (player.entries != null && player.entries.size() > 0)
            {
                // Pointer lifts during a video gesture move the drag and pinch references to a
                // finger still down, so later deltas are measured from it.
                if (!(controlsVisible && controlBarBounds != null && controlBarBounds.contains((int) event.getX(), (int) event.getY())) && !touchInControlBar)
                {
                    int offsetX = (int) (event.getRawX() - event.getX());
                    int offsetY = (int) (event.getRawY() - event.getY());
                    if (pointerCount <= 2)
                    {
                        int actionIndex = event.getActionIndex();
                        // When the first finger lifts, firstPointer and the drag origin move to
                        // the remaining finger's raw position.
                        if (actionIndex == 0)
                        {
                            if (event.getPointerCount() < 2)
                            {
                                return handled;
                            }
                            int pointerId = event.getPointerId(1);
                            if (pointerId >= 0 && pointerId < event.getPointerCount())
                            {
                                firstPointer.x = (int) event.getX(pointerId) + offsetX;
                                firstPointer.y = (int) event.getY(pointerId) + offsetY;
                                lastRawPoint.x = firstPointer.x;
                                lastRawPoint.y = firstPointer.y;
                                lastOffset.x = offsetX;
                                lastOffset.y = offsetY;
                            }
                        }
                        else if (actionIndex == 1)
                        {
                            // When the second finger lifts, only the drag origin resets, to the
                            // event's primary position in raw coordinates.
                            lastRawPoint.x = (int) event.getX() + offsetX;
                            lastRawPoint.y = (int) event.getY() + offsetY;
                        }
                    }
                    else if (event.getPointerCount() > 2)
                    {
                        // With three or more fingers, the baseline and zoom centre are rebuilt
                        // from the two fingers that remain, and the drag origin moves to the
                        // third.
                        int actionIndex = event.getActionIndex();
                        if (actionIndex == 0)
                        {
                            if (event.getPointerCount() < 2)
                            {
                                return handled;
                            }
                            int pointerId = event.getPointerId(1);
                            if (pointerId >= 0 && pointerId < event.getPointerCount())
                            {
                                firstPointer.x = (int) event.getX(pointerId) + offsetX;
                                firstPointer.y = (int) event.getY(pointerId) + offsetY;
                            }
                            if (event.getPointerCount() < 3)
                            {
                                return handled;
                            }
                            int thirdPointerId = event.getPointerId(2);
                            if (thirdPointerId >= 0 && thirdPointerId < event.getPointerCount())
                            {
                                int otherX = (int) event.getX(thirdPointerId) + offsetX;
                                int otherY = (int) event.getY(thirdPointerId) + offsetY;
                                firstPointer.x += offsetX - lastOffset.x;
                                firstPointer.y += offsetY - lastOffset.y;
                                if (firstPointer != null)
                                {
                                    pinchDistance = (float) Math.sqrt((firstPointer.x - otherX) * (firstPointer.x - otherX) + (firstPointer.y - otherY) * (firstPointer.y - otherY));
                                }
                                if (zoomCenter != null && !player.fixedZoomCenter)
                                {
                                    zoomCenter.x = (otherX - firstPointer.x) / 2 + firstPointer.x;
                                    zoomCenter.y = (otherY - firstPointer.y) / 2 + firstPointer.y;
                                }
                                lastRawPoint.x = (int) event.getX(thirdPointerId) + offsetX;
                                lastRawPoint.y = (int) event.getY(thirdPointerId) + offsetY;
                            }
                        }
                        else if (actionIndex == 1)
                        {
                            // Second finger lifting among three or more: the baseline is rebuilt
                            // from the first and third fingers.
                            if (event.getPointerCount() <= 0)
                            {
                                return handled;
                            }
                            int pointerId = event.getPointerId(0);
                            if (pointerId >= 0 && pointerId < event.getPointerCount())
                            {
                                int otherX = (int) event.getX(pointerId) + offsetX;
                                int otherY = (int) event.getY(pointerId) + offsetY;
                                firstPointer.x += offsetX - lastOffset.x;
                                firstPointer.y += offsetY - lastOffset.y;
                                if (firstPointer != null)
                                {
                                    pinchDistance = (float) Math.sqrt((firstPointer.x - otherX) * (firstPointer.x - otherX) + (firstPointer.y - otherY) * (firstPointer.y - otherY));
                                }
                                if (zoomCenter != null && !player.fixedZoomCenter)
                                {
                                    zoomCenter.x = (otherX - firstPointer.x) / 2 + firstPointer.x;
                                    zoomCenter.y = (otherY - firstPointer.y) / 2 + firstPointer.y;
                                }
                            }
                            if (event.getPointerCount() < 3)
                            {
                                return handled;
                            }
                            int thirdPointerId = event.getPointerId(2);
                            if (thirdPointerId >= 0 && thirdPointerId < event.getPointerCount())
                            {
                                lastRawPoint.x = (int) event.getX(thirdPointerId) + offsetX;
                                lastRawPoint.y = (int) event.getY(thirdPointerId) + offsetY;
                            }
                        }
                    }
                    // The offset is saved and the count lowered for each lift that does not return
                    // early.
                    lastOffset.x = offsetX;
                    lastOffset.y = offsetY;
                    pointerCount--;
                }
            }
            else
            {
                handled = false;
            }
        }
        // Cancel and other unlisted actions reach here with handled still true.
        return handled;
    }
}
