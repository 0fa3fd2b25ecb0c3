/*
 * Checks the splash on the process's first start and its absence on later starts. The splash is
 * drawn to a bitmap under native graphics and its pixels are counted in three bands: logo, name
 * and description. It is still up at 1.9 s, and by 3 s screen 1 shows and the cached logo is
 * recycled. A second launch in the same process builds no splash.
 */
package com.vellatro.startup.splash;

import static com.vellatro.androidmanager.ui.MainActivityTest.field;
import static com.vellatro.androidmanager.ui.MainActivityTest.idle;
import static com.vellatro.androidmanager.ui.MainActivityTest.launch;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.vellatro.androidmanager.R;
import com.vellatro.androidmanager.ui.AndroidManagerActivity;
import com.vellatro.utility.BitmapCache;
import com.vellatro.utility.SMITViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashScreenTest {

	// Drawn pixels in a band of rows of the splash.
	private static int drawn(Bitmap shot, int top, int bottom) {
		// Counts pixels whose colour value is not 0 (fully transparent) in rows top to bottom-1,
		// across the full width; any count above zero means something was drawn in that band.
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

	// The first start of the process (MainActivityTest checks the Launch_mode start without it).
	@Test
	public void firstStartShowsLogoNameAndDescriptionForTwoSecondsAndASecondStartNone() throws Exception {
		AndroidManagerActivity activity = launch(0);
		SMITViewManager screens = (SMITViewManager) field(activity, "viewManager");
		Bitmap logo = BitmapCache.getInstance().getBitmap(R.drawable.logo);
		// Just short of two seconds, so screen 1 must not be up yet.
		idle(1900);
		assertFalse(screens.isItemShown(1));

		// Logo in the upper part, the name and the description in the lower fifth.
		View view = ((SplashScreen) field(activity, "splashScreen")).getView();
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		int height = shot.getHeight();
		// For a view 470 px high, the bands are rows 94 to 253, then 356 to 375, then 386 to 401.
		assertNotEquals(0, drawn(shot, height / 5, height / 5 + 160));
		assertNotEquals(0, drawn(shot, height * 4 / 5 - 20, height * 4 / 5));
		assertNotEquals(0, drawn(shot, height * 4 / 5 + 10, height * 4 / 5 + 26));

		// This brings the total to 3000 ms after launch.
		idle(1100);
		assertTrue(screens.isItemShown(1));
		// The logo's bitmap from the cache is recycled once the splash is gone.
		assertTrue(logo.isRecycled());

		AndroidManagerActivity second = launch(0);
		assertNull(field(second, "splashScreen"));
		assertTrue(((SMITViewManager) field(second, "viewManager")).isItemShown(1));
	}
}
