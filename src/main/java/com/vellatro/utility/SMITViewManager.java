/*
 * Manages a stack of child items, each an AnchorInfo wrapping either a plain View or a nested
 * SMITViewManager, and keeps one of them as the current item. addPage and addManagerItem pick an
 * id and pass the item to insertItem, which adds the child at the matching list position and lays
 * it out once visibleRect has a size. onLayout recomputes visibleRect, the per-step distance and
 * every item's bounds. scrollToId and setCurrentPage set nextItem and targetId, and scheduleScroll
 * places the incoming item one page away and posts scrollTask. stepTransition,
 * isTransitionFinished and finishTransition then move both items, test for the end and hand over
 * the current item, while the idle flag stops a second transition from starting.
 */
package com.vellatro.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewGroup that stacks child items (plain views or nested managers) and transitions between one
 * shown item and the next by stepping scroll offsets or alpha on a Handler loop. Items are kept in
 * an ArrayList ordered by their id.
 */
public class SMITViewManager extends ViewGroup {
    /**
     * Null until the first insert. insertItem keeps it sorted ascending by AnchorInfo.id, so a
     * list position and an id differ once ids are given out of order; indexOfId maps an id to its
     * position.
     */
    private ArrayList items;

	public SMITViewManager(Context context) {
		super(context);
		// Stored because onLayout scales stepSize by the screen density.
		displayMetrics = context.getResources().getDisplayMetrics();
		initialize();
	}

	public SMITViewManager(Context context, AttributeSet attrs) {
		super(context, attrs);
		displayMetrics = context.getResources().getDisplayMetrics();
		initialize();
	}

	/**
	 * Number of steps a page-wide transition is split into on frames that are not tall portrait
	 * ones; onLayout uses 4 for those. For example, a width of 800 gives a stepSize of 100.
	 */
	private final int segmentDivisor = 8;
	/**
	 * Delay in milliseconds passed to handler.postDelayed before scrollTask runs.
	 */
	final int frameDelay = 40;

	/**
	 * Insert an item keeping the list sorted by id
	 * @name insertItem
	 */
	private void insertItem(AnchorInfo anchor) {
		if (anchor == null) {
			return;
		}
		if (items != null) {
            boolean added = false;
			for (int i = 0; i < items.size(); i++) {
				// The new item goes before the first item with a larger id, and equal ids land
				// after existing ones. For example, ids [0, 2, 5] plus id 3 puts it at index 2.
				// Passing i to addView keeps the child order in step with the list order. An item
				// inserted in the middle is made INVISIBLE and does not become current.
				if (anchor.id < ((AnchorInfo) items.get(i)).id) {
					items.add(i, anchor);
                    if (anchor.anchorView != null) {
                        addView(anchor.anchorView, i);
                        anchor.anchorView.setVisibility(INVISIBLE);
                    }
                    else if (anchor.manager != null) {
                        addView(anchor.manager, i);
                        anchor.manager.setVisibility(INVISIBLE);
                    }
                    added = true;
					break;
				}
			}
            // An item appended at the end, because its id is the largest so far, becomes the
            // current item and keeps its view's visibility.
            if (!added) {
                items.add(anchor);
                if (anchor.anchorView != null) {
                    addView(anchor.anchorView);
                }
                else if (anchor.manager != null) {
                    addView(anchor.manager);
                }
                currentId = anchor.id;
                currentItem = anchor;
            }
		}
		else {
			// The first item creates the list and is current from the start.
			items = new ArrayList();
			items.add(anchor);
            if (anchor.anchorView != null) {
                addView(anchor.anchorView);
            }
            else if (anchor.manager != null) {
                addView(anchor.manager);
            }
            currentId = anchor.id;
            currentItem = anchor;
		}
		// fixed marks an item as shown, so only an item that became current gets it;
		// finishTransition clears it on the outgoing item and showItem on every other item.
		anchor.fixed = (anchor == currentItem);
		// itemCount counts inserts. removeItem decrements it and compares it with 1 to detect that
		// the last item is going.
		itemCount++;
		// Before the first layout visibleRect is 0x0, so the item is laid out later by onLayout
		// instead.
		if (visibleRect != null && visibleRect.width() > 0 && visibleRect.height() > 0 && items != null) {
			layoutItem(anchor);
		}
	}
	
	private static void applyAlpha(AnchorInfo anchor, float visibility) {
		// Returns at once for a null item, an item with neither a view nor a manager, or a zero
		// step.
		if (anchor == null || (anchor.anchorView == null && anchor.manager == null) || visibility == 0) {
			return;
		}
		// No alpha change is applied to the item here
		if (anchor.anchorView == null) {
			SMITViewManager manager = anchor.manager;
		}
	}
	
	/**
	 * Shifts an item's content by direction pixels on x. scrollShift accumulates the total shift,
	 * which scheduleScroll, showItem and layoutItem read back, and bounds move opposite to the
	 * content scroll so they keep describing where the content now appears.
	 */
	private static void scrollHorizontal(AnchorInfo anchor, int direction) {
		// A zero direction returns early, so scrollShift and bounds stay untouched.
		if (anchor == null || (anchor.anchorView == null && anchor.manager == null) || direction == 0) {
			return;
		}
		if (anchor.anchorView != null) {
			anchor.anchorView.scrollBy(direction, 0);
		}
		else if (anchor.manager != null) {
			anchor.manager.scrollBy(direction, 0);
		}
		anchor.scrollShift += direction;
		// scrollBy with a positive x moves the content left. For example, a direction of 100 moves
		// bounds.left from 0 to -100 and scrollShift from 0 to 100.
		anchor.bounds.left -= direction;
		anchor.bounds.right -= direction;
	}

	/**
	 * Check whether the running transition has reached its end
	 * @name isTransitionFinished
	 */
	static boolean isTransitionFinished(SMITViewManager manager) {
		// Starts as true, so with neither a current nor a next item there is nothing to run and
		// the transition counts as finished.
		boolean finished = true;
		if (manager.currentItem != null || manager.nextItem != null) {
			if (manager.transitionType == ScrollType.HORIZONTALSCROLL) {
				// Scroll transitions end once scrollOffset reaches the page size. For example, a
				// width of 800 with a stepSize of 100 finishes after the eighth step. The diagonal
				// type also compares against width, because its steps and scrollShift are counted
				// on x.
				if (manager.scrollOffset >= manager.visibleRect.width()) {
					return finished;
				}
			}
			else if (manager.transitionType == ScrollType.VERTICALSCROLL) {
				if (manager.scrollOffset >= manager.visibleRect.height()) {
					return finished;
				}
			}
			else if (manager.transitionType == ScrollType.DIAGONALSCROLL) {
				if (manager.scrollOffset >= manager.visibleRect.width()) {
					return finished;
				}
			}
			else if (manager.transitionType == ScrollType.FADEOUTIN && manager.nextItem != null) {
				View view = null;
				if (manager.nextItem.anchorView != null) {
					view = manager.nextItem.anchorView;
				}
				else if (manager.nextItem.manager != null) {
					view = manager.nextItem.manager;
				}
				if (view != null && view.getAlpha() >= manager.nextItem.offset) {
					return finished;
				}
			}
			// Reached by every case that did not return early, including a fade with no nextItem.
			finished = false;
		}
		return finished;
	}

	/**
	 * Advance the running transition by one step
	 * @name stepTransition
	 */
	static void stepTransition(SMITViewManager manager) {
		// The direction comes from comparing ids. Moving to a larger id scrolls the content by
		// +stepSize, so both items move left or up; a smaller id moves them the other way. Both
		// items move by the same amount, so the incoming item stays one page beside the outgoing
		// one.
		if (manager.currentItem != null || manager.nextItem != null) {
			if (manager.transitionType == ScrollType.HORIZONTALSCROLL) {
				// scrollOffset grows even when targetId equals currentId; in that case neither
				// item moves.
				manager.scrollOffset += manager.stepSize;
				if (manager.targetId > manager.currentId) {
					scrollHorizontal(manager.currentItem, manager.stepSize);
					scrollHorizontal(manager.nextItem, manager.stepSize);
				}
				else if (manager.targetId < manager.currentId) {
					scrollHorizontal(manager.currentItem, -manager.stepSize);
					scrollHorizontal(manager.nextItem, -manager.stepSize);
				}
			}
			else if (manager.transitionType == ScrollType.VERTICALSCROLL) {
				manager.scrollOffset += manager.stepSize;
				if (manager.targetId > manager.currentId) {
					scrollVertical(manager.currentItem, manager.stepSize);
					scrollVertical(manager.nextItem, manager.stepSize);
				}
				else if (manager.targetId < manager.currentId) {
					scrollVertical(manager.currentItem, -manager.stepSize);
					scrollVertical(manager.nextItem, -manager.stepSize);
				}
			}
			else if (manager.transitionType == ScrollType.DIAGONALSCROLL) {
				manager.scrollOffset += manager.stepSize;
				if (manager.targetId > manager.currentId) {
					manager.scrollDiagonal(manager.currentItem, manager.stepSize);
					manager.scrollDiagonal(manager.nextItem, manager.stepSize);
				}
				else if (manager.targetId < manager.currentId) {
					manager.scrollDiagonal(manager.currentItem, -manager.stepSize);
					manager.scrollDiagonal(manager.nextItem, -manager.stepSize);
				}
			}
			else if (manager.transitionType == ScrollType.FADEOUTIN) {
				// The outgoing item gets a negative step and the incoming one a positive step.
				applyAlpha(manager.currentItem, -manager.fadeStep);
				applyAlpha(manager.nextItem, manager.fadeStep);
			}
		}
	}

	/**
	 * Computes anchor.bounds in this manager's coordinates from the visibleRect size, the item's
	 * margins and size in anchorTarget, its alignment and its dirty flag, then lays the child out
	 * there. It returns without effect until visibleRect has a size.
	 */
	private void layoutItem(AnchorInfo anchor) {
		if (visibleRect == null || visibleRect.width() <= 0 || visibleRect.height() <= 0 || items == null) {
			return;
		}
		View parent = null;
		if (anchor.anchorView != null) {
			parent = anchor.anchorView;
		}
		else if (anchor.manager != null) {
			parent = anchor.manager;
		}
		if (parent == null) {
			return;
		}
		// bounds are created on first layout; the scroll helpers also write to them, so they must
		// exist before any transition.
		if (anchor.bounds == null) {
			anchor.bounds = new Rect(0, 0, 0, 0);
		}
		// scrollShift != 0 means a transition left this item scrolled; scrollTo(0, 0) clears both axes
		// at once.
		if (anchor.measured == true && anchor.scrollShift != 0) {
			// Undo the leftover scroll and reset the bounds
			if (anchor.scrollShift != 0) {
				if (anchor.anchorView != null) {
					anchor.anchorView.scrollTo(0, 0);
				}
				else if (anchor.manager != null) {
					anchor.manager.scrollTo(0, 0);
				}
			}
			// After a leftover scroll is undone, the bounds fill visibleRect minus the margins,
			// whatever the item's alignment.
			anchor.scrollShift = 0;
			if (anchor.anchorTarget != null) {
				anchor.bounds.left = anchor.anchorTarget.leftMargin;
				anchor.bounds.top = anchor.anchorTarget.topMargin;
				anchor.bounds.right = visibleRect.width() - anchor.anchorTarget.rightMargin;
				anchor.bounds.bottom = visibleRect.height() - anchor.anchorTarget.bottomMargin;
			}
			else {
				anchor.bounds.left = 0;
				anchor.bounds.top = 0;
				anchor.bounds.right = visibleRect.width();
				anchor.bounds.bottom = visibleRect.height();
			}
		}
		else {
			//Fix the rect of the anchors
			if (anchor.alignment == Alignment.ALIGNLEFT || anchor.alignment == Alignment.ALIGNTOP) {
				// ALIGNLEFT and ALIGNTOP share one rule. With dirty set, the item stretches to the
				// right margin; otherwise it uses anchorTarget.width. For example, with a width of
				// 800, leftMargin 10, rightMargin 20 and width 100, dirty gives 10..780 and not
				// dirty gives 10..110.
				if (anchor.anchorTarget != null) {
					if (anchor.dirty) {
						anchor.bounds.left = anchor.anchorTarget.leftMargin;
						anchor.bounds.top = anchor.anchorTarget.topMargin;
						anchor.bounds.right = visibleRect.width() - anchor.anchorTarget.rightMargin;
						anchor.bounds.bottom = anchor.anchorTarget.topMargin + anchor.anchorTarget.height;
					}
					else {
						anchor.bounds.left = anchor.anchorTarget.leftMargin;
						anchor.bounds.top = anchor.anchorTarget.topMargin;
						anchor.bounds.right = anchor.anchorTarget.leftMargin + anchor.anchorTarget.width;
						anchor.bounds.bottom = anchor.anchorTarget.topMargin + anchor.anchorTarget.height;
					}
				}
			}
			else if (anchor.alignment == Alignment.ALIGNRIGHT) {
				if (anchor.anchorTarget != null) {
					if (anchor.dirty) {
						// Right alignment measures from the right edge: 800 - 20 - 100 gives
						// 680..780 in the example above. With dirty set, the bottom extends to
						// visibleRect.bottom minus bottomMargin.
						anchor.bounds.left = visibleRect.width() - anchor.anchorTarget.rightMargin - anchor.anchorTarget.width;
						anchor.bounds.top = anchor.anchorTarget.topMargin;
						anchor.bounds.right = visibleRect.width() - anchor.anchorTarget.rightMargin;
						anchor.bounds.bottom = visibleRect.bottom - anchor.anchorTarget.bottomMargin;
					}
					else {
						anchor.bounds.left = visibleRect.width() - anchor.anchorTarget.rightMargin - anchor.anchorTarget.width;
						anchor.bounds.top = anchor.anchorTarget.topMargin;
						anchor.bounds.right = visibleRect.width() - anchor.anchorTarget.rightMargin;
						anchor.bounds.bottom = anchor.anchorTarget.topMargin + anchor.anchorTarget.height;
					}
				}
			}
			else if (anchor.alignment == Alignment.ALIGNTOPRIGHT) {
				if (anchor.anchorTarget != null) {
					if (anchor.dirty) {
						anchor.bounds.left = visibleRect.width() - anchor.anchorTarget.rightMargin - anchor.anchorTarget.width;
						anchor.bounds.top = anchor.anchorTarget.topMargin;
						anchor.bounds.right = visibleRect.width() - anchor.anchorTarget.rightMargin;
						anchor.bounds.bottom = visibleRect.bottom - anchor.anchorTarget.bottomMargin;
					}
					else {
						anchor.bounds.left = visibleRect.width() - anchor.anchorTarget.rightMargin - anchor.anchorTarget.width;
						anchor.bounds.top = anchor.anchorTarget.topMargin;
						anchor.bounds.right = visibleRect.width() - anchor.anchorTarget.rightMargin;
						anchor.bounds.bottom = anchor.bounds.top + anchor.anchorTarget.height;
					}
				}
			}
			else if (anchor.alignment == Alignment.ALIGNCENTERRIGHT) {
				if (anchor.anchorTarget != null) {
					if (anchor.dirty) {
						anchor.bounds.left = visibleRect.width() - anchor.anchorTarget.rightMargin - anchor.anchorTarget.width;
						anchor.bounds.right = visibleRect.width() - anchor.anchorTarget.rightMargin;
						// When the item is at least as tall as the visible area, it spans between
						// the margins; otherwise it is centred. For example, a height of 600 with
						// an item of 200 gives a top of 200 and a bottom of 400.
						if (visibleRect.height() <= anchor.anchorTarget.height) {
							anchor.bounds.top = visibleRect.top + anchor.anchorTarget.topMargin;
							anchor.bounds.bottom = visibleRect.bottom - anchor.anchorTarget.bottomMargin;
						}
						else {
							anchor.bounds.top = (visibleRect.height() - anchor.anchorTarget.height) / 2;
							anchor.bounds.bottom = anchor.bounds.top + anchor.anchorTarget.height;
						}
					}
					else {
						anchor.bounds.left = visibleRect.width() - anchor.anchorTarget.rightMargin - anchor.anchorTarget.width;
						anchor.bounds.top = (visibleRect.height() - anchor.anchorTarget.height) / 2;
						anchor.bounds.right = visibleRect.width() - anchor.anchorTarget.rightMargin;
						anchor.bounds.bottom = anchor.bounds.top + anchor.anchorTarget.height;
					}
				}
			}
			else if (anchor.alignment == Alignment.ALIGNBOTTOMRIGHT) {
				if (anchor.anchorTarget != null) {
					if (anchor.dirty) {
						anchor.bounds.left = visibleRect.width() - anchor.anchorTarget.rightMargin - anchor.anchorTarget.width;
						anchor.bounds.top = anchor.anchorTarget.topMargin;
						anchor.bounds.right = visibleRect.width() - anchor.anchorTarget.rightMargin;
						anchor.bounds.bottom = visibleRect.bottom - anchor.anchorTarget.bottomMargin;
					}
					else {
						// The bottom edge is fixed first and the top is measured up from it by the
						// item height.
						anchor.bounds.left = visibleRect.width() - anchor.anchorTarget.rightMargin - anchor.anchorTarget.width;
						anchor.bounds.right = visibleRect.width() - anchor.anchorTarget.rightMargin;
						anchor.bounds.bottom = visibleRect.bottom - anchor.anchorTarget.bottomMargin;
						anchor.bounds.top = anchor.bounds.bottom - anchor.anchorTarget.height;
					}
				}
			}
			else if (anchor.alignment == Alignment.ALIGNBOTTOM) {
				if (anchor.anchorTarget != null) {
					if (anchor.dirty) {
						anchor.bounds.left = anchor.anchorTarget.leftMargin;
						// With dirty set, the item spans from the left margin to the right margin
						// along the bottom; otherwise it keeps its own width from the left margin.
						anchor.bounds.top = visibleRect.height() - anchor.anchorTarget.bottomMargin - anchor.anchorTarget.height;
						anchor.bounds.right = visibleRect.width() - anchor.anchorTarget.rightMargin;
						anchor.bounds.bottom = visibleRect.height() - anchor.anchorTarget.bottomMargin;
					}
					else {
						anchor.bounds.left = anchor.anchorTarget.leftMargin;
						anchor.bounds.right = anchor.anchorTarget.leftMargin + anchor.anchorTarget.width;
						anchor.bounds.bottom = visibleRect.height() - anchor.anchorTarget.bottomMargin;
						anchor.bounds.top = anchor.bounds.bottom - anchor.anchorTarget.height;
					}
				}
			}
			else if (anchor.alignment == Alignment.ALIGNCENTER) {
				if (anchor.anchorTarget != null) {
					// Equal gaps are placed on both sides, with the far edge taken from the full
					// size. For example, a width of 801 and an item of 100 give leftRight 350 and
					// a right edge of 451, so an odd leftover pixel widens the item.
					int leftRight = (visibleRect.width() - anchor.anchorTarget.width) / 2;
					int topBottom = (visibleRect.height() - anchor.anchorTarget.height) / 2;
					anchor.bounds.left = leftRight;
					anchor.bounds.top = topBottom;
					anchor.bounds.right = visibleRect.width() - leftRight;
					anchor.bounds.bottom = visibleRect.height() - topBottom;
				}
			}
			else if (anchor.alignment == Alignment.ALIGNMATCHPARENT) {
				// Match-parent ignores dirty; without margins the item covers the whole of
				// visibleRect.
				if (anchor.anchorTarget != null) {
					anchor.bounds.left = anchor.anchorTarget.leftMargin;
					anchor.bounds.top = anchor.anchorTarget.topMargin;
					anchor.bounds.right = visibleRect.width() - anchor.anchorTarget.rightMargin;
					anchor.bounds.bottom = visibleRect.height() - anchor.anchorTarget.bottomMargin;
				}
                else {
                    anchor.bounds.left = 0;
                    anchor.bounds.top = 0;
                    anchor.bounds.right = visibleRect.width();
                    anchor.bounds.bottom = visibleRect.height();
                }
			}
			else if (anchor.alignment == Alignment.ALIGNFILLPARENT) {
				// Fill-parent ignores any margins. An alignment that matches no branch leaves
				// bounds as they were before.
				anchor.bounds.left = 0;
				anchor.bounds.top = 0;
				anchor.bounds.right = visibleRect.width();
				anchor.bounds.bottom = visibleRect.height();
			}
			anchor.boundsUpdated();
		}
		// The child is laid out at the stored bounds, and the listener receives the child together
		// with the current visibleRect.
		parent.layout(anchor.bounds.left, anchor.bounds.top, anchor.bounds.right, anchor.bounds.bottom);
		if (layoutListener != null) {
			layoutListener.onViewScrolled(parent, visibleRect.left, visibleRect.top, visibleRect.right, visibleRect.bottom);
		}
	}

	/**
	 * Vertical counterpart of scrollHorizontal; it also accumulates the shift in scrollShift.
	 */
	static void scrollVertical(AnchorInfo anchor, int direction) {
		if (anchor == null || (anchor.anchorView == null && anchor.manager == null) || direction == 0) {
			return;
		}
		if (anchor.anchorView != null) {
			anchor.anchorView.scrollBy(0, direction);
		}
		else if (anchor.manager != null) {
			anchor.manager.scrollBy(0, direction);
		}
		anchor.scrollShift += direction;
		// Vertical moves shift top and bottom against the content, the same way scrollHorizontal
		// shifts left and right.
		anchor.bounds.top -= direction;
		anchor.bounds.bottom -= direction;
	}

	private ViewScrollListener layoutListener;

	private DisplayMetrics displayMetrics;

	/**
	 * The backgroundBitmap if any to be added to the view
	 * @name backgroundBitmap
	 */
	private Bitmap backgroundBitmap;
	private Paint fillPaint;
	private Rect bitmapRect;
    private com.vellatro.utility.LayoutParams defaultMargins;
    private ViewCallback selectListener;

	/**
	 * Pixels moved per transition step. initialize sets 10 and onLayout replaces it.
	 */
	int stepSize;
	/**
	 * Total distance travelled in the running transition. scheduleScroll and finishTransition
	 * reset it to 0.
	 */
	int scrollOffset;
	AnchorInfo currentItem;
	AnchorInfo nextItem;
	int currentId;
	/**
	 * Compared with currentId to choose the scroll direction; finishTransition copies it into
	 * currentId.
	 */
	int targetId;		
	/**
	 * Filled by getLocalVisibleRect in onLayout. Every size used by layout, scrolling and drawing
	 * comes from it.
	 */
	Rect visibleRect;
	private Rect visibleDisplayFrame;
	/**
	 * Height divided by width, used by scrollDiagonal to turn an x step into a y step.
	 */
	private float aspectRatio;
	ScrollType transitionType;
	/**
	 * Alpha change per step for FADEOUTIN.
	 */
	float fadeStep;
	private int itemCount;
    private boolean transparentBackground;
    private boolean fitBitmap;
	/**
	 * false while a transition is running. scrollToId and setCurrentPage refuse to start while it
	 * is false, and onLayout forces the transition to finish.
	 */
	private boolean idle;
	Handler handler;
	Runnable scrollTask;
	private ViewActionListener hideListener;

	private void initialize() 
	{
        items = null;
		// The no-argument Handler binds to the Looper of the thread that builds the view, so
		// scrollTask runs on that thread.
		this.handler = new Handler();
		this.scrollTask = new ViewRefreshTask(this);
		this.backgroundBitmap = null;
		this.fillPaint = new Paint();
		// Dark gray is drawn by onDraw whenever there is no usable background bitmap.
		this.fillPaint.setColor(Color.DKGRAY);
		this.visibleDisplayFrame = new Rect(0, 0, 0, 0);
		this.visibleRect = new Rect(0, 0, 0, 0);
		this.bitmapRect = new Rect(0, 0, 0, 0);
        this.defaultMargins = new com.vellatro.utility.LayoutParams();
		this.currentItem = null;
		this.nextItem = null;
		this.aspectRatio = 1;
		this.transitionType = ScrollType.HORIZONTALSCROLL;
		this.scrollOffset = 0;
		this.stepSize = 10;
		this.fadeStep = 0.05f;
		this.itemCount = 0;
		// -1 means no current item; ids assigned by addPage are never negative.
		this.currentId = -1;
        this.transparentBackground = false;
        this.fitBitmap = true;
		this.idle = true;
		// A ViewGroup skips onDraw by default; clearing this flag lets the background be drawn.
		setWillNotDraw(false);
	}

	public final int getCurrentId() {
		return currentId;
	}

	/**
	 * A linear scan that returns the list position of the id, or -1 when the id is absent or there
	 * are no items.
	 */
	public final int indexOfId(int id)
	{
		if (items != null)
		{
            AnchorInfo item;
			for (int i = 0; i < items.size(); i++)
			{
                item = (AnchorInfo) items.get(i);
				if (item.id == id)
				{
					return i;
				}
			}
		}
		return -1;
	}

	final void scrollDiagonal(AnchorInfo anchor, int direction) {
		if (anchor == null || (anchor.anchorView == null && anchor.manager == null) || direction == 0) {
			return;
		}
		// The cast truncates toward zero. For example, with an aspectRatio of 0.75 (800x600), a
		// direction of 100 gives 75 and a direction of -25 gives -18.
		int directionV = (int)((float)direction * aspectRatio);
		if (anchor.anchorView != null) {
			anchor.anchorView.scrollBy(direction, directionV);
		}
		else if (anchor.manager != null) {
			anchor.manager.scrollBy(direction, directionV);
		}
		// Only the x component is accumulated in scrollShift, which matches the width-based
		// checks elsewhere.
		anchor.scrollShift += direction;
		anchor.bounds.left -= direction;
		anchor.bounds.right -= direction;
		anchor.bounds.top -= directionV;
		anchor.bounds.bottom -= directionV;
	}

	/**
	 * Computes a rect that covers visibleRect, keeps the bitmap's proportions and is centred. For
	 * example, a 400x300 bitmap on an 800x480 area scales to 800x600, with x 0 and y -60.
	 */
	private void updateBitmapRect()
	{
		if (backgroundBitmap == null || this.visibleRect.width() <= 0 || this.visibleRect.height() <= 0) 
		{
			return;
		}
		int bmpWidth = backgroundBitmap.getWidth();
		int bmpHeight = backgroundBitmap.getHeight(); 
		float width = (float)bmpWidth / (float)bmpHeight;
		float height = (float)bmpHeight / (float)bmpWidth;
		int newWidth = bmpWidth;
		int newHeight = bmpHeight;
		if (bmpWidth != this.visibleRect.width()) {
			newWidth = this.visibleRect.width(); 
			newHeight = (int)((float)newWidth * height); 
			if (newHeight < this.visibleRect.height()) 
			{
				newHeight = this.visibleRect.height();
				newWidth = (int)((float)newHeight * width); 
			}
		}
		else if (bmpHeight != this.visibleRect.height()) {
			newHeight = this.visibleRect.height();
			newWidth = (int)((float)newHeight * width);
			if (newWidth < this.visibleRect.width()) {
				newWidth = this.visibleRect.width();
				newHeight = (int)((float)newWidth * height);
			}
		}
		// Negative offsets mean the scaled bitmap overflows. onDraw clips to visibleRect when it
		// draws with bitmapRect.
		int x = (this.visibleRect.width() - newWidth) / 2;
		int y = (this.visibleRect.height() - newHeight) / 2;

		bitmapRect.left = x;
		bitmapRect.top = y;
		bitmapRect.right = newWidth + bitmapRect.left; 
		bitmapRect.bottom = newHeight + bitmapRect.top; 
        invalidate();
	}
	
	/**
	 * Schedule a view scrolling animation
	 * @name scheduleScroll
	 */
	private void scheduleScroll()
	{
		// A transition needs both an outgoing and an incoming item.
		if (currentItem == null || nextItem == null) {
			return;
		}

		if (currentItem != null || nextItem != null) {
			scrollOffset = 0;
			idle = false;
			if (transitionType == ScrollType.HORIZONTALSCROLL)
			{
				if (targetId > currentId) 
				{
					// Moving forward, the incoming item is placed one page to the right, so
					// scrollShift becomes -width. For example, with a width of 800 and a shift of
					// 0, the step is -800; eight steps of +100 then bring it back to 0. An item
					// whose shift is already negative is left where it is.
					if (nextItem.scrollShift >= 0) {	
						scrollHorizontal(nextItem, -(nextItem.scrollShift + visibleRect.width()));
					}
				}
				else if (targetId < currentId) 
				{
					if (nextItem.scrollShift <= 0) {
						// Moving backward, scrollShift becomes +width, so the item starts one page
						// to the left. For example, a shift of 0 becomes +800.
						scrollHorizontal(nextItem, -nextItem.scrollShift + visibleRect.width());
					}
				}
			}
			else if (transitionType == ScrollType.VERTICALSCROLL)
			{
				if (targetId > currentId) 
				{
					if (nextItem.scrollShift >= 0) {
						scrollVertical(nextItem, -(nextItem.scrollShift + visibleRect.height()));
					}
				}
				else if (targetId < currentId) 
				{
					if (nextItem.scrollShift <= 0) {
						scrollVertical(nextItem, -nextItem.scrollShift + visibleRect.height());
					}
				}
			}
			else if (transitionType == ScrollType.DIAGONALSCROLL)
			{
				if (targetId > currentId) 
				{
					if (nextItem.scrollShift >= 0) {
						scrollDiagonal(nextItem, -(nextItem.scrollShift + visibleRect.width()));
					}
				}
				else if (targetId < currentId) 
				{
					if (nextItem.scrollShift <= 0) {
						scrollDiagonal(nextItem, -nextItem.scrollShift + visibleRect.width());
					}
				}
			}
			else if (transitionType == ScrollType.FADEOUTIN)
			{
				if (nextItem.anchorView != null) {
					// The incoming item's current alpha is passed negated as the step.
					applyAlpha(nextItem, -nextItem.anchorView.getAlpha());
				}
				else if (nextItem.manager != null) {
					applyAlpha(nextItem, -nextItem.manager.getAlpha());
				}
			}
		}
		// Only one post is made here, and idle stays false until finishTransition, removeItem or
		// onLayout sets it again.
		handler.postDelayed(scrollTask, frameDelay);
	}

	/**
	 * Scroll the images to their final position
	 * @name finishTransition
	 */
	final void finishTransition()
	{
		if (currentItem != null || nextItem != null)
		{
			if (transitionType == ScrollType.HORIZONTALSCROLL) {
				// Trims any overshoot past one page by moving both items back by the excess. For
				// example, an offset of 850 on a width of 800 moves both items by 50 against the
				// transition direction.
				if (scrollOffset > visibleRect.width()) {
					int direction = scrollOffset - visibleRect.width();
					if (targetId > currentId) {
						scrollHorizontal(nextItem, -direction);
						scrollHorizontal(currentItem, -direction);
					}
					else if (targetId < currentId) {
						scrollHorizontal(nextItem, direction);
						scrollHorizontal(currentItem, direction);
					}
				}
			}
			else if (transitionType == ScrollType.VERTICALSCROLL) {
				if (scrollOffset > visibleRect.height()) {
					int direction = scrollOffset - visibleRect.height();
					if (targetId > currentId) {
						scrollVertical(nextItem, -direction);
						scrollVertical(currentItem, -direction);
					}
					else if (targetId < currentId) {
						scrollVertical(nextItem, direction);
						scrollVertical(currentItem, direction);
					}
				}
			}
			else if (transitionType == ScrollType.DIAGONALSCROLL) {
				if (scrollOffset > visibleRect.width()) {
					int direction = scrollOffset - visibleRect.width();
					if (targetId > currentId) {
						scrollDiagonal(nextItem, -direction);
						scrollDiagonal(currentItem, -direction);
					}
					else if (targetId < currentId) {
						scrollDiagonal(nextItem, direction);
						scrollDiagonal(currentItem, direction);
					}
				}
			}
			else if (transitionType == ScrollType.FADEOUTIN) {
				View parent = null;
				if (nextItem != null) {
					if (nextItem.anchorView != null) {
						parent = nextItem.anchorView;
					}
					else if (nextItem.manager != null) {
						parent = nextItem.manager;
					}
					if (parent != null) {
						final float currentAlpha = parent.getAlpha();
						// A fade that went past the incoming item's saved alpha is clamped to it,
						// and the outgoing item is set to its own saved alpha.
						if (currentAlpha > nextItem.offset) {
							parent.setAlpha(nextItem.offset);
							if (currentItem.anchorView != null) {
								parent = currentItem.anchorView;
							}
							else if (currentItem.manager != null) {
								parent = currentItem.manager;
							}
							if (parent != null) {
								parent.setAlpha(currentItem.offset);
							}
						}
					}
				}
			}
			// The outgoing item is hidden, loses its shown mark and is reported to hideListener.
			if (currentItem != null) {
				if (currentItem.anchorView != null) {
					currentItem.anchorView.setVisibility(INVISIBLE);
				}
				else if (currentItem.manager != null) {
					currentItem.manager.setVisibility(INVISIBLE);				
				}
				currentItem.fixed = false;
				if (hideListener != null) {
					if (currentItem.anchorView != null) {
						hideListener.onViewAction(currentItem.anchorView);
					}
					else if (currentItem.manager != null) {
						hideListener.onViewAction(currentItem.manager);
					}
				}
			}
			// selectListener receives the item that is becoming current.
			if (nextItem != null && selectListener != null) {
				if (nextItem.anchorView != null) {
					selectListener.onViewProcessed(nextItem.anchorView);
				}
				else if (nextItem.manager != null) {
					selectListener.onViewProcessed(nextItem.manager);
				}
			}
			scrollOffset = 0;
			idle = true;
			// nextItem is not cleared, so after this it points at the same item as currentItem.
			currentId = targetId;
			currentItem = nextItem;
		}
	}

    /**
     * Adds a plain view and returns its id, or -1 for a null view. The view takes the id given
     * when no item holds it; otherwise, or for a negative id, the id is one more than the last
     * item's id, wrapping to 0 at 0xffff, and 0 for the first item.
     */
    public final int addPage(View view, com.vellatro.utility.LayoutParams margins, int width, Alignment alignment, boolean dirty) {
        int result = -1;
		if (view != null) {
			AnchorInfo anchor = new AnchorInfo(this);
			anchor.anchorView = view;
			// offset records the view's alpha at add time; fades use it as the target alpha.
			anchor.offset = view.getAlpha();
			if (margins != null) {
				anchor.anchorTarget = new com.vellatro.utility.LayoutParams(margins);
				anchor.alignment = alignment;
				anchor.dirty = dirty;
			}
			else {
				// Without margins the item fills the parent, and the alignment and dirty arguments
				// are not used.
				anchor.alignment = Alignment.ALIGNFILLPARENT;
			}

			if (items != null && items.size() > 0) {
				// The candidate is one more than the last, which is also the largest, id. For
				// example, a last id of 4 gives 5, and 0xfffe gives 0xffff, which wraps to 0.
				result = ((AnchorInfo) items.get(items.size() - 1)).id + 1;
				if (result >= 0xffff) { result = 0; }
			}
			// width is the requested id. With ids [0, 1], width 7 gives 7, width 1 (taken) gives
			// 2, and width -1 gives 2. With no items, width -1 gives 0.
			if (result < 0 || (width >= 0 && indexOfId(width) < 0)) {
				anchor.id = Math.max(width, 0);
			}
			else {
				anchor.id = result;
			}
			insertItem(anchor);
            result = anchor.id;
		}
        return result;
	}

    /**
     * Nested-manager variant of addPage. With margins, the item is always laid out as dirty
     * (stretched between the margins).
     */
    public final int addManagerItem(SMITViewManager manager, com.vellatro.utility.LayoutParams margins, int width, Alignment alignment) {
        int result = -1;
		if (manager != null) {
			AnchorInfo anchor = new AnchorInfo(this);
			anchor.manager = manager;
			if (margins != null) {
				anchor.anchorTarget = new com.vellatro.utility.LayoutParams(margins);
				anchor.alignment = alignment;
				anchor.dirty = true;
			}
			else {
				anchor.alignment = Alignment.ALIGNFILLPARENT;
			}
			if (items != null && items.size() > 0) {
				result = ((AnchorInfo) items.get(items.size() - 1)).id + 1;
				if (result >= 0xffff) { result = 0; }
			}
			// With no items the id is width exactly as passed, with no clamping to 0; otherwise
			// width is ignored and the id follows the last one.
			if (result < 0) {
				anchor.id = width;
			}
			else {
				anchor.id = result;
			}
			insertItem(anchor);
            result = anchor.id;
		}
        return result;
	}
	
	/**
	 * Set the backgroundBitmap to be displayed.
	 * @name setBackgroundBitmap
	 */
	public final void setBackgroundBitmap(Bitmap backgroundBitmap, boolean fitBitmap)
	{
		this.backgroundBitmap = backgroundBitmap;
        this.fitBitmap = fitBitmap;
		// Has no effect until visibleRect has a size; onLayout calls it again after measuring.
		updateBitmapRect();
	}

	/**
	 * Attach a child view filling the parent
	 * @name addItem
	 */
	public final void addItem(View view)
	{
		// Without an id of its own, the item takes the last id + 1 (0 for the first item).
		addPage(view, null, -1, null, false);
	}
	
	/**
	 * Attach a child view in a simple way using margins
	 * @name addChild
	 */
	public final void addChild(View view, com.vellatro.utility.LayoutParams margins, Alignment alignment, boolean dirty)
	{
		// The id is assigned automatically as the last id plus one.
		addPage(view, margins, -1, alignment, dirty);	
	}	

	/**
	 * Attach a child view filling the parent, using 0 as id when there are no items yet
	 * @name prependItem
	 */
	public final void prependItem(View view)
	{
		// Makes the same call as addItem, so the item takes the next id and goes to the end of the
		// list.
		addPage(view, null, -1, null, false);
	}	

	/**
	 * Set the type of transition to be used when scrolling transforms are drawn
	 * @name setScrollType
	 */
	public final void setScrollType(ScrollType scrollType)
	{
		// onLayout derives stepSize from this type, so a change reaches the step distance only
		// after the next layout with changed set.
		this.transitionType = scrollType;
	}

	/**
	 * Set the callback listener for the layout calls
	 * @name setLayoutListener
	 */
	public final void setLayoutListener(ViewScrollListener layoutListener)
	{
		this.layoutListener = layoutListener;
	}

	/**
	 * Set the callback listener for hiding a sub-item
	 * @name setHideListener
	 */
	public final void setHideListener(ViewActionListener hideListener)
	{
		this.hideListener = hideListener;
	}

	/**
	 * Set the callback listener for selecting a sub-item
	 * @name setSelectListener
	 */
	public final void setSelectListener(ViewCallback selectListener)
	{
		this.selectListener = selectListener;
	}

	/**
	 * Set if we need a transparent background
	 * @name setTransparentBackground
	 */
	public final void setTransparentBackground(boolean bTransparent)
	{
		this.transparentBackground = bTransparent;
		if (bTransparent) {
			this.setBackgroundColor(Color.TRANSPARENT);
			// setBackgroundColor installs a colour drawable, which getBackground then returns; its
			// alpha is also set to 0. Passing false only clears the flag.
			this.getBackground().setAlpha(0);
			invalidate();
		}
	}	

	/**
	 * Remove an attached view
	 * @name removeItem
	 */
	public final void removeItem(View view)
	{
		if (view == null || items == null) { return; }
        AnchorInfo info;
        int index = 0;
        int matchedIndex = -1;
        AnchorInfo matchedInfo = null;
        // Matches by identity against either the plain view or the nested manager.
        while (index < items.size()) {
            info = (AnchorInfo) items.get(index);
            if (info.anchorView == view || info.manager == view) {
                matchedIndex = index;
                matchedInfo = info;
                break;
            }
            index++;
        }
		if (matchedIndex >= 0) {
			int itemToRemoveIndex = indexOfId(matchedInfo.id);
			if (itemToRemoveIndex >= 0) {
				AnchorInfo itemToRemove = (AnchorInfo) items.get(itemToRemoveIndex);
				// Removing an item that takes part in a transition cancels the pending scrollTask
				// and marks the manager idle.
				if (itemToRemove == currentItem || itemToRemove == nextItem) {
					handler.removeCallbacks(scrollTask);
					idle = true;
				}
                if (itemToRemove == currentItem) {
                    // The current fields are cleared only when this was the last item.
                    if ((itemCount - 1) == 0) {
                        currentId = -1;
                        targetId = -1;
                        currentItem = null;
                    }
                }
                else if (itemToRemove == nextItem) {
                    targetId = -1;
                    nextItem = null;
                }
                if (itemToRemove.anchorView != null) {
                    removeView(itemToRemove.anchorView);
                }
                if (itemToRemove.manager != null) {
                    removeView(itemToRemove.manager);
                }
				itemCount--;
				// The list entry goes last, after the child view has been detached.
				items.remove(itemToRemoveIndex);
			}
		}
	}

	public final int getItemCount()
	{
		// Counts list entries, not itemCount.
		return (items != null ? items.size() : 0);
	}

	public final boolean isItemShown(int id) {
		boolean shown = false;
		if (items != null) {
			final int index = indexOfId(id);
			if (index >= 0) {
				// The current id always counts as shown; other items use fixed, which scrollToId,
				// setCurrentPage and showItem set.
				if (id == currentId) {
					shown = true;
				}
				else {
					shown = ((AnchorInfo) items.get(index)).fixed;
				}
			}
		}
		return shown;
	}

	/**
	 * Returns the matching item's id rather than its list position, or -1.
	 */
	public final int indexOfPage(View view) {
		AnchorInfo anchor;

		if (view != null && items != null) {
			for (int index = 0; index < items.size(); index++) {
				anchor = (AnchorInfo) items.get(index);
				if (anchor.anchorView != null && anchor.anchorView == view) {
					return anchor.id;
				}
				if (anchor.manager != null && anchor.manager == view) {
					return anchor.id;
				}
			}
		}
		return -1;
	}

	/**
	 * index is a list position. It is turned into an id and shown at once, without a transition.
	 */
	public final void setCurrentId(int index) {
		if (items == null || items.size() <= 0) {
			return;
		}
		if (index >= 0 && index < items.size()) {
			int id = ((AnchorInfo) items.get(index)).id;
			showItem(id);
		}
	}

	public final View getView(int id) {
		AnchorInfo anchor;

		if (items != null) {
			for (int index = 0; index < items.size(); index++) {
				anchor = (AnchorInfo) items.get(index);
				if (anchor.id == id) {
					if (anchor.anchorView != null) {
						return anchor.anchorView;
					}
					else if (anchor.manager != null) {
						return anchor.manager;
					}
					// An item with neither a view nor a manager stops the search and yields null.
					break;
				}
			}
		}
		return null;
	}

	/**
	 * Switches to the item at once: it is shown and made current, and every other item is hidden
	 * and unmarked.
	 */
	public final void showItem(int id) {

		if (items == null) {
			return;
		}

        AnchorInfo anchor;
		int index = indexOfId(id);
		if (index >= 0) {
			for (int i = 0; i < items.size(); i++) {
				anchor = (AnchorInfo) items.get(i);
				if (i == index) {
					if (anchor.anchorView != null) {
						anchor.anchorView.setVisibility(VISIBLE);
						anchor.fixed = true;
					}
					else if (anchor.manager != null) {
						anchor.manager.setVisibility(VISIBLE);
						anchor.fixed = true;
					}
					currentId = id;
					currentItem = anchor;
					// A leftover scroll from an interrupted transition is undone on the item being
					// shown.
					if (anchor.scrollShift != 0) {
						if (transitionType == ScrollType.HORIZONTALSCROLL) {
                            // nextItem is shifted by the new current item's scrollShift, not its
                            // own; scrollHorizontal ignores a null nextItem.
                            scrollHorizontal(nextItem, -anchor.scrollShift);
                            scrollHorizontal(currentItem, -anchor.scrollShift);
						}
						else if (transitionType == ScrollType.VERTICALSCROLL) {
                            scrollVertical(nextItem, -anchor.scrollShift);
                            scrollVertical(currentItem, -anchor.scrollShift);
						}
						else if (transitionType == ScrollType.DIAGONALSCROLL) {
                            scrollDiagonal(nextItem, -anchor.scrollShift);
                            scrollDiagonal(currentItem, -anchor.scrollShift);
						}
					}
					else if (anchor.offset != 1) {
                        View view = null;
						if (anchor.anchorView != null) {
							view = anchor.anchorView;
						}
						else if (anchor.manager != null) {
							view = anchor.manager;
						}
						if (view != null) {
							view.setAlpha(1.0f);
						}
					}
				}
				else {
					if (anchor.anchorView != null) {
						anchor.anchorView.setVisibility(INVISIBLE);
						anchor.fixed = false;
					}
					else if (anchor.manager != null) {
						anchor.manager.setVisibility(INVISIBLE);
						anchor.fixed = false;
					}
				}
			}
			// hideListener receives nextItem, and selectListener the newly current item.
			if (hideListener != null && nextItem != null) {
				if (nextItem.anchorView != null) {
					hideListener.onViewAction(nextItem.anchorView);
				}
				else if (nextItem.manager != null) {
					hideListener.onViewAction(nextItem.manager);
				}
			}
            if (selectListener != null && currentItem != null) {
                if (currentItem.anchorView != null) {
                    selectListener.onViewProcessed(currentItem.anchorView);
                }
                else if (currentItem.manager != null) {
                    selectListener.onViewProcessed(currentItem.manager);
                }
            }
		}
	}

    public final void selectItemByView(View view) {

        if (items == null) {
            return;
        }

        AnchorInfo anchor;
        int index = 0;
        int matchedIndex = -1;
        AnchorInfo matchedInfo = null;
        // Matches by identity against the plain view or the nested manager.
        while (index < items.size()) {
            anchor = (AnchorInfo) items.get(index);
            if ((anchor.anchorView == view) || (anchor.manager == view)) {
                matchedIndex = index;
                matchedInfo = anchor;
                break;
            }
            index++;
        }

        if ((matchedIndex >= 0) && (matchedInfo != null)) {
            int id = matchedInfo.id;
            // The result of scrollToId is not passed back, so a refused transition is silent.
            scrollToId(id);
        }
    }

	/**
	 * Scroll the view to the next image with the id provided.
	 * @name scrollToId
	 */
	public final boolean scrollToId(int id)
	{
		// A running transition or an empty manager refuses the request.
		if (!idle || items == null || items.size() <= 0) { return false; }
		if (id == currentId) { return false; }
		final int index = indexOfId(id);
		if (index < 0) { return false; }

		AnchorInfo anchor = (AnchorInfo) items.get(index);
		nextItem = anchor;
        // The item is made visible before scheduleScroll moves it off-screen to its start
        // position.
        if (anchor.anchorView != null) {
            nextItem.anchorView.setVisibility(VISIBLE);
        }
        else if (anchor.manager != null) {
            nextItem.manager.setVisibility(VISIBLE);
        }
        anchor.fixed = true; //Mark it as shown while it scrolls in
        targetId = id;
        scheduleScroll();
        return true;
    }

	/**
	 * Scroll the view to the image at the index provided.
	 * @name setCurrentPage
	 */
	public final boolean setCurrentPage(int index)
	{
		if (!idle || items == null || items.size() <= 0) { return false; }

		if (index < 0 || index >= items.size()) { return false; }

		AnchorInfo anchor = (AnchorInfo) items.get(index);
		nextItem = anchor;
		// index is a list position; selecting the current item returns false.
		if (nextItem.id == currentId) { return false; }
		if (anchor.anchorView != null) {
			nextItem.anchorView.setVisibility(VISIBLE);
		}
		else if (anchor.manager != null) {
			nextItem.manager.setVisibility(VISIBLE);
		}
        anchor.fixed = true; //Mark it as shown while it scrolls in
        targetId = nextItem.id;
        scheduleScroll();
        return true;
    }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Nothing is drawn while invisible or in transparent mode.
		if ((getVisibility() == INVISIBLE) || transparentBackground) { return; }

		if (visibleRect != null && backgroundBitmap != null && !backgroundBitmap.isRecycled())
		{
            if (fitBitmap) {
                // With fitBitmap set, the bitmap stretches to visibleRect without keeping
                // proportions; otherwise it uses the cover rect from updateBitmapRect, clipped to
                // the visible area.
                canvas.drawBitmap(backgroundBitmap, null, visibleRect, null);
            }
            else {
                canvas.clipRect(visibleRect);
                canvas.drawBitmap(backgroundBitmap, null, bitmapRect, null);
            }
		}
		else 
		{
			if (fillPaint != null)
			{
				// The fallback fill covers visibleRect with the dark gray paint.
				canvas.drawRect(visibleRect, fillPaint);
			}
		}
	}

    /**
     * The override has an empty body, so the superclass handler is not called.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    }

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Work is done only when this view's size or position changed.
		if (!changed) { return; }

		getWindowVisibleDisplayFrame(visibleDisplayFrame);
		getLocalVisibleRect(visibleRect);
		// bitmapRect starts as the visible rect; updateBitmapRect overwrites it when a bitmap is
		// set.
		getLocalVisibleRect(bitmapRect);

		// A layout during a transition jumps straight to its end, because every item is about to
		// be repositioned.
		if (!idle) {
			idle = true;
			handler.removeCallbacks(scrollTask);
			finishTransition();
		}

		updateBitmapRect();

		int divisor = segmentDivisor;
		// Tall portrait frames use 4 steps. For example, 1080x1920 passes both tests (1080 < 2880
		// and 1920 >= 1620).
		if ((visibleDisplayFrame.width() < ((visibleDisplayFrame.height() * 3) / 2)) &&
			(visibleDisplayFrame.height() >= ((visibleDisplayFrame.width() * 3) / 2)))
		{
			divisor = 4;
		}

		// This density-scaled value is the one that remains for FADEOUTIN, because the branches
		// below replace it only for scroll types.
		stepSize = (int) (stepSize * displayMetrics.density);
		int width = visibleRect.width();
		int height = visibleRect.height();
		if (transitionType == ScrollType.HORIZONTALSCROLL || transitionType == ScrollType.DIAGONALSCROLL) {
			// A width that divides evenly gives equal steps. For example, 800 / 8 gives 100; a
			// width of 810 gives a single step of 810.
			if (width % divisor == 0) {
				stepSize = width / divisor;
			}
			else {
				stepSize = width;
			}
		}
		else if (transitionType == ScrollType.VERTICALSCROLL) {
			if (height % divisor == 0) {
				stepSize = height / divisor;
			}
			else {
				stepSize = height;
			}
		}
		if (width > 0 && height > 0) {
			// Recomputed here so that diagonal steps follow the current shape of the visible area.
			aspectRatio = (float)height / (float)width;
			if (visibleRect != null && visibleRect.width() > 0 && visibleRect.height() > 0 && items != null) {
				AnchorInfo anchor;
				for (int index = 0; index < items.size(); index++) {
					anchor = (AnchorInfo) items.get(index);
					// Items without an alignment, or without any child, are skipped.
					if (anchor.alignment == null) {
						continue;
					}
					if (anchor.anchorView == null && anchor.manager == null) {
						continue;
					}
					layoutItem(anchor);
				}
			}
		}

		if (layoutListener != null) {
			// The listener receives this manager and its new visible rect after all items have
			// been placed.
			layoutListener.onViewScrolled(this, visibleRect.left, visibleRect.top, visibleRect.right, visibleRect.bottom);
		}
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch while visible and does no gesture handling, so transitions start
        // only from method calls.
        return (getVisibility() == VISIBLE);
    }
}
