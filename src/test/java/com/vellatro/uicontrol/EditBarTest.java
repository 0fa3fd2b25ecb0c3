/*
 * Builds an EditBar alone in a bare activity with fixed layout rectangles and long-presses its
 * text field. It then taps the popup's items at computed coordinates. Item 0 must copy the field's
 * text to the clipboard and hide the menu, and item 1 must paste the clipboard back into the
 * field.
 */
package com.vellatro.uicontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditBarTest {

	// The menu shows centred across the bar, its 50 px items in a row.
	private static void tap(EditBar bar, int index) {
		PopUpMenu menu = bar.popUpMenu;
		// Menu left is half the spare width, plus 25 to reach an item's centre, plus 50 per item:
		// a 200 px bar with a 100 px menu puts item 1 at 50 + 25 + 50 = 125.
		int x = (bar.getWidth() - menu.getMenuWidth()) / 2 + 25 + 50 * index;
		long now = SystemClock.uptimeMillis();
		// Events go straight to the menu's onTouchEvent; y 25 lies inside the row of items.
		menu.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 25, 0));
		menu.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 25, 0));
	}

	// The file page's path bar: a long press on its field opens copy/paste, and each item reaches
	// the clipboard.
	@Test
	public void longPressMenuCopiesAndPastesThePath() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EditBar bar = new EditBar(activity);
		bar.setLayoutRects(new Rect(5, 2, 60, 33), new Rect(65, 2, 95, 33), new Rect(100, 4, 0, 4), new Rect(5, 2, 60, 33));
		activity.setContentView(bar);
		// Running the looper lets layout happen, so getWidth is set before tap computes x.
		shadowOf(Looper.getMainLooper()).idle();
		bar.setEditorText("/storage/sdcard0/Music");
		ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);

		bar.editText.performLongClick();
		assertEquals(View.VISIBLE, bar.popUpMenu.getVisibility());
		tap(bar, 0);
		assertEquals("/storage/sdcard0/Music", clipboard.getText().toString());
		assertEquals(View.INVISIBLE, bar.popUpMenu.getVisibility());

		// Setting "x" first makes the paste visibly replace the text with the clipboard's path.
		bar.setEditorText("x");
		bar.editText.performLongClick();
		tap(bar, 1);
		assertEquals("/storage/sdcard0/Music", bar.getText());
		assertEquals("/storage/sdcard0/Music", clipboard.getText().toString());
	}
}
