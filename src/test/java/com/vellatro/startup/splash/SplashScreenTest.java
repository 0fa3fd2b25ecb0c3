package com.vellatro.startup.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.vellatro.androidmanager.R;
import com.vellatro.utility.BitmapCache;
import com.vellatro.utility.SMITViewManager;
import com.vellatro.utility.ViewActionListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashScreenTest {

	// Drawn pixels in a band of rows of the splash.
	private static int drawn(Bitmap shot, int top, int bottom) {
		int count = 0;
		for (int y = top; y < bottom; y++) {
			for (int x = 0; x < shot.getWidth(); x++) {
				if (shot.getPixel(x, y) != 0) {
					count++;
				}
			}
		}
		return count;
	}

	// Put in front of the home grid as AndroidManagerActivity does at the first start.
	@Test
	public void splashShowsLogoNameAndDescriptionThenGivesWayAfterTwoSeconds() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final SMITViewManager manager = new SMITViewManager(activity);
		final SplashScreen splash = new SplashScreen(activity);
		splash.initialize();
		manager.prependItem(splash.getView());
		View home = new View(activity);
		manager.addItem(home);
		manager.setSelectListener(splash);
		final List<View> closed = new ArrayList<View>();
		manager.setHideListener(new ViewActionListener() {
			public void onViewAction(View view) {
				closed.add(view);
				splash.releaseLogo();
			}
		});
		final int[] timeouts = { 0 };
		splash.setCallback(new SplashCallback() {
			public void onTimeout() {
				timeouts[0]++;
				manager.scrollToId(1);
			}
		});
		activity.setContentView(manager);
		manager.showItem(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(0, timeouts[0]);

		// Logo in the upper part, the name and the description in the lower fifth.
		View view = splash.getView();
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		int height = shot.getHeight();
		assertNotEquals(0, drawn(shot, height / 5, height / 5 + 160));
		assertNotEquals(0, drawn(shot, height * 4 / 5 - 20, height * 4 / 5));
		assertNotEquals(0, drawn(shot, height * 4 / 5 + 10, height * 4 / 5 + 26));
		Bitmap logo = BitmapCache.getInstance().getBitmap(R.drawable.logo);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, timeouts[0]);
		assertEquals(1, manager.getCurrentId());
		assertSame(view, closed.get(0));
		assertTrue(logo.isRecycled());
	}
}
