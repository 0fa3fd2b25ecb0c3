/*
 * Tests scrolling, flinging, overscroll and row touches of a list built with 60 px rows and filled
 * with placeholder text items. Each touch is sent straight to onTouchEvent at x = 100. Moves are
 * spaced in time by advancing the main looper, so the list sees a real drag speed. The scroll
 * offset is read back through position(), which derives it from the first cell in rows. Every test
 * starts from a fresh Activity and list.
 */
package com.vellatro.uicontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SAListViewTest {

	// Built as TopBarController.buildUi builds its list: 60 px rows in a 320x470 window.
	private static SAListView list(int items) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SAListView list = new SAListView(activity);
		// The first Rect makes each row 60 px tall. position() and the touch rows chosen below
		// depend on that height.
		list.setRowRects(new Rect(0, 0, 380, 60), null, new Rect(10, 2, 360, 17), null, new Rect(10, 36, 280, 55), null);
		list.setScrollArea(40, 50);
		list.enableScrollbar();
		list.setTextEditable(false, false, true);
		list.setRightMargins();
		list.setSeparatorHeight();
		list.setTextPaints(new Paint(), new Paint(), new Paint(), new Paint(), new Paint(), new Paint());
		list.enablePlaceholders();
		for (int i = 0; i < items; i++)
			list.addItem(null, "item " + i, "sub " + i, null, null);
		activity.setContentView(list);
		// Runs the first layout so rows exists before any test reads rows.get(0).
		idle(0);
		return list;
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	// How far the content has moved up: 0 when item 0 sits at the top.
	private static int position(SAListView list) {
		SAListViewCell first = (SAListViewCell)list.rows.get(0);
		// Expects rows.get(0) to be the topmost visible cell and every row to be the same height.
		// For example, a first cell with index 3 and top -20 gives 3 * 60 + 20 = 200.
		return first.index * first.bounds.height() - first.bounds.top;
	}

	private static void touch(SAListView list, int action, int y) {
		long now = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
	}

	/**
	 * Sends a down at fromY, then one move for every 40 px until toY. Each move is preceded by
	 * msPerStep of looper time, so the list sees 40 px per msPerStep. The distance must be a
	 * multiple of 40, or y never equals toY + step and the loop never ends. From 400 to 200 the
	 * moves land at 360, 320, 280, 240 and 200.
	 */
	private static void drag(SAListView list, int fromY, int toY, long msPerStep) {
		touch(list, MotionEvent.ACTION_DOWN, fromY);
		int step = toY > fromY ? 40 : -40;
		for (int y = fromY + step; y != toY + step; y += step) {
			idle(msPerStep);
			touch(list, MotionEvent.ACTION_MOVE, y);
		}
	}

	@Test
	public void fastDragFlingsOnAfterTheReleaseAndStops() {
		// The drag covers 200 px at 10 ms per 40 px, which is 4 px per ms.
		SAListView list = list(100);
		drag(list, 400, 200, 10);
		int released = position(list);
		// The content tracks the finger exactly while it is down: a 200 px drag gives an offset of
		// 200.
		assertEquals(200, released);
		touch(list, MotionEvent.ACTION_UP, 200);
		idle(100);
		int flinging = position(list);
		assertTrue(flinging > released);
		// The offset must keep growing after the first 100 ms, then hold still for a further
		// second, which shows the fling has ended.
		idle(3000);
		int stopped = position(list);
		assertTrue(stopped > flinging);
		idle(1000);
		assertEquals(stopped, position(list));
	}

	@Test
	public void slowDragOrPauseBeforeReleaseDoesNotFling() {
		SAListView list = list(100);
		// 300 ms per 40 px step is slow enough that the release adds no movement, so the offset
		// stays at the dragged 200.
		drag(list, 400, 200, 300);
		touch(list, MotionEvent.ACTION_UP, 200);
		idle(2000);
		assertEquals(200, position(list));

		// The second drag starts from the offset of 200 left by the first, so 200 more px gives
		// 400. The 300 ms pause before the release must cancel the fling that the fast steps would
		// start.
		drag(list, 400, 200, 10);
		idle(300);
		touch(list, MotionEvent.ACTION_UP, 200);
		idle(2000);
		assertEquals(400, position(list));
	}

	@Test
	public void flingPastTheFirstItemStopsAndSnapsBack() {
		SAListView list = list(100);
		// Dragging down 200 px from the top pulls the content past item 0.
		drag(list, 100, 300, 10);
		assertTrue(list.isOverScrolled());
		touch(list, MotionEvent.ACTION_UP, 300);
		idle(2000);
		// After the release, the list must settle back to offset 0 and leave the overscrolled
		// state.
		assertEquals(0, position(list));
		assertFalse(list.isOverScrolled());
	}

	@Test
	public void tapClicksOutsideSelectModeMarksInsideAndLongPressReportsTheRow() throws Exception {
		SAListView list = list(20);
		final List<SAListViewCell> clicked = new ArrayList<SAListViewCell>();
		final List<SAListViewCell> held = new ArrayList<SAListViewCell>();
		list.setItemClickListener(new SAListViewItemClickListener() {
			public void onItemClick(SAListViewCell cell) { clicked.add(cell); }
		});
		list.setSelectListener(new SAListViewSelectionListener() {
			public void onSelect(SAListViewCell cell) { held.add(cell); }
		});
		// At offset 0, rows span 0–59, 60–119 and 120–179, so y = 90 hits the row with index 1, y
		// = 150 hits "item 2" and y = 30 hits index 0.
		touch(list, MotionEvent.ACTION_DOWN, 90);
		touch(list, MotionEvent.ACTION_UP, 90);
		assertEquals(1, clicked.size());
		assertEquals(1, clicked.get(0).index);

		list.enterSelectMode();
		touch(list, MotionEvent.ACTION_DOWN, 150);
		touch(list, MotionEvent.ACTION_UP, 150);
		// In select mode the tap marks the row; the click listener gets nothing.
		assertEquals(1, clicked.size());
		assertEquals(1, list.getSelectedItems().size());
		assertEquals("item 2", ((SAListViewStyle)list.getSelectedItems().get(0)).title);
		list.reverseSelection();
		// Of 20 items one is marked, so reversing the selection leaves 19 marked.
		assertEquals(19, list.getSelectedItems().size());
		list.exitSelectMode();
		// Outside select mode getSelectedItems answers null, not an empty list.
		assertNull(list.getSelectedItems());

		// A press held 500 ms (the check reads the wall clock) reports its row; the release then
		// clicks nothing.
		touch(list, MotionEvent.ACTION_DOWN, 30);
		Thread.sleep(500);
		idle(600);
		touch(list, MotionEvent.ACTION_UP, 30);
		assertEquals(1, held.size());
		assertEquals(0, held.get(0).index);
		assertEquals(1, clicked.size());

		// A press that the parent cancels reports no row.
		touch(list, MotionEvent.ACTION_DOWN, 30);
		touch(list, MotionEvent.ACTION_CANCEL, 30);
		// The sleep and idle wait longer than the successful long press above did, so a missed
		// cancel would show up as a second held row.
		Thread.sleep(500);
		idle(600);
		assertEquals(1, held.size());
	}
}
