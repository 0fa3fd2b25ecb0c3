/*
 * A Robolectric test drives a SMITViewManager through horizontal page switches between three plain
 * views. Recording listeners collect every view reported as selected or hidden, so each step can
 * be checked by list position. The pages are laid out first, then one is shown directly and others
 * are reached by animated switches, each finished by advancing the main looper's clock. At the
 * end, pages are added by explicit id with addPage.
 */
package com.vellatro.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SMITViewManagerTest {

	@Test
	public void pageSwitchMakesTheItemCurrentAndTellsBothListeners() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SMITViewManager manager = new SMITViewManager(activity);
		manager.setScrollType(ScrollType.HORIZONTALSCROLL);
		View[] pages = { new View(activity), new View(activity), new View(activity) };
		for (View page : pages) {
			manager.addItem(page);
		}
		final List<View> selected = new ArrayList<View>();
		final List<View> hidden = new ArrayList<View>();
		manager.setSelectListener(new ViewCallback() {
			public void onViewProcessed(View view) { selected.add(view); }
		});
		manager.setHideListener(new ViewActionListener() {
			public void onViewAction(View view) { hidden.add(view); }
		});
		activity.setContentView(manager);
		// Runs the work that setContentView queued on the main looper, so the pages are attached
		// before any switch.
		shadowOf(Looper.getMainLooper()).idle();

		manager.showItem(0);
		// showItem reports its page to the select listener at once, making it entry 0.
		assertSame(pages[0], selected.get(0));
		assertTrue(manager.isItemShown(0));
		assertFalse(manager.isItemShown(2));

		assertTrue(manager.scrollToId(2));
		// A second switch is refused while the transition runs.
		assertFalse(manager.scrollToId(1));
		// Advancing the fake clock by two seconds lets the running transition finish; the checks
		// below rely on it ending within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertSame(pages[2], selected.get(1));
		assertSame(pages[0], hidden.get(0));
		// Here getCurrentId gives back the same number that was passed to scrollToId.
		assertEquals(2, manager.getCurrentId());
		assertTrue(manager.isItemShown(2));
		assertFalse(manager.isItemShown(0));
		// The incoming page ends where it belongs and the outgoing one is hidden.
		assertEquals(0, pages[2].getScrollX());
		assertEquals(View.INVISIBLE, pages[0].getVisibility());

		// setCurrentPage takes a list index; back to the first page.
		assertTrue(manager.setCurrentPage(1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, manager.getCurrentId());
		assertEquals(0, pages[1].getScrollX());
		// Entry 1 of the hide list is the page left by this second switch, pages[2].
		assertSame(pages[2], hidden.get(1));

		// A page whose id sits below the last one goes in between, hidden and not shown.
		manager.addPage(new View(activity), null, 5, null, false);
		manager.addPage(new View(activity), null, 4, null, false);
		assertFalse(manager.isItemShown(4));
	}
}
