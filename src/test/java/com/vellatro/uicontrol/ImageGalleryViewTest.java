/*
 * Builds a home-screen style grid inside a live Robolectric Activity, fills it with six tiles
 * carrying ids 10 to 15, and drives it with synthetic touches aimed at each tile's centre. A quick
 * down and up must reach the click listener. A press held past 500 ms must reach the long-click
 * listener, and its release must not click. The test then checks that tile 12 can no longer be
 * found by id and that the tile with id 13 now holds the cell tile 12 had.
 */
package com.vellatro.uicontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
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
public class ImageGalleryViewTest {

	/**
	 * Both event times are the current uptime, so a down sent right before an up reads as a tap
	 * with no delay. The event goes straight to onTouchEvent, without passing through the view
	 * hierarchy's dispatch.
	 */
	private static void touch(ImageGalleryView view, int action, Rect at) {
		long now = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(now, now, action, at.centerX(), at.centerY(), 0));
	}

	// The home grid as MainViewController builds it: tiles with ids, tapped and held.
	@Test
	public void tilesAreLaidOutByPositionFoundByIdAndTouchesReachTheListeners() throws Exception {
		// setup() takes the Activity through create, start and resume, so the grid is attached to
		// a live window once it is set as the content view.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageGalleryView grid = new ImageGalleryView(activity);
		grid.setTransparent(true);
		grid.setGrid(3, 2, 10, 10);
		grid.enableAutoSpacing();
		grid.setVertical(false);
		grid.setInsets(new Rect(0, 0, 90, 90), new Rect(10, 10, 10, 30), new Rect(10, 0, 10, 12));
		grid.setCaptionPaints(new Paint(), new Paint());
		activity.setContentView(grid);
		// Runs the pending main-looper work so the attached grid has been measured and laid out
		// before tiles are added and their bounds are read.
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// Ids run from 10, so position p holds id 10 + p: position 1 is id 11 and position 2 is id
		// 12, as the assertions below expect.
		for (int id = 10; id < 16; id++)
			grid.addItem(icon, "tile " + id, null, id);
		final List<ImageGalleryItem> clicked = new ArrayList<ImageGalleryItem>();
		final List<ImageGalleryItem> held = new ArrayList<ImageGalleryItem>();
		grid.setOnItemClickListener(new ImageGalleryItemClickListener() {
			public void onItemClick(ImageGalleryItem item, int index) { clicked.add(item); }
		});
		grid.setStateListener(new ImageGalleryItemLongClickListener() {
			public void onItemLongClick(ImageGalleryItem item, int index) { held.add(item); }
		});

		// The Rects are copied, so the snapshots stay fixed even if the item's own Rect is later
		// changed in place. The final equality check depends on this.
		Rect second = new Rect(grid.getItem(1).bounds);
		Rect third = new Rect(grid.getItem(2).bounds);
		// Three rows of two: the third tile starts the second row.
		assertTrue(third.top > second.bottom && third.left < second.left);
		touch(grid, MotionEvent.ACTION_DOWN, second);
		touch(grid, MotionEvent.ACTION_UP, second);
		assertEquals(1, clicked.size());
		assertEquals(11, clicked.get(0).id);

		// A press held 500 ms (the check reads the wall clock) reports the tile; the release is
		// then ignored.
		touch(grid, MotionEvent.ACTION_DOWN, third);
		Thread.sleep(500);
		// The real sleep covers the wall-clock check. idleFor moves the looper's clock 600 ms
		// ahead, so work posted with a delay also runs before the release.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		touch(grid, MotionEvent.ACTION_UP, third);
		assertEquals(12, held.get(0).id);
		// Still one click: the long-pressed release added nothing.
		assertEquals(1, clicked.size());

		// Removing by id gives the old position; the next tile moves into its cell.
		assertEquals(2, grid.indexOf(12));
		assertNull(grid.findItem(12));
		assertSame(grid.getItem(2), grid.findItem(13));
		// Tile 13 now sits at position 2, in exactly the bounds tile 12 had before.
		assertEquals(third, grid.getItem(2).bounds);
	}
}
