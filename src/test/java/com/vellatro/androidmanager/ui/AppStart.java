/*
 * Launches AndroidManagerActivity under Robolectric with native graphics and notes whether
 * view-manager item 0 (the splash) is shown. It then advances the main looper three seconds and
 * draws the decor view into a bitmap saved as target/screen.png. Last, it prints the home grid's
 * state and tile titles, read through a private field.
 */
package com.vellatro.androidmanager.ui;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.vellatro.uicontrol.ImageGalleryItem;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches AndroidManagerActivity in Robolectric, runs past the splash, saves
 * the window to target/screen.png and prints what it shows. Run by `mvn -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		AndroidManagerActivity activity = Robolectric.buildActivity(AndroidManagerActivity.class).setup().get();
		// Read right after setup, before the looper is advanced, so it reports what the first
		// frame shows.
		boolean splash = activity.viewManager.isItemShown(0);
		// Runs the main-looper messages that fall due within three seconds of the paused clock,
		// including delayed ones such as the splash timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		View window = activity.getWindow().getDecorView();
		// Sized from the laid-out decor view; a zero width or height would make createBitmap
		// throw.
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		File file = new File("target/screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument has no effect here.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// mainMenu is private, so setAccessible is needed before the field can be read.
		Field field = AndroidManagerActivity.class.getDeclaredField("mainMenu");
		field.setAccessible(true);
		MainViewController home = (MainViewController) field.get(activity);
		StringBuilder tiles = new StringBuilder();
		for (Object item : home.galleryView.getItems()) {
			// The separator is added only once a title is already written, giving "A, B, C" with
			// no leading comma.
			tiles.append(tiles.length() > 0 ? ", " : "").append(((ImageGalleryItem) item).title);
		}
		System.out.println("AndroidManagerActivity: " + (splash ? "the splash, then " : "")
				+ "the home grid (" + (activity.viewManager.isItemShown(1) ? "shown" : "not shown")
				+ ") with " + home.galleryView.getItemCount() + " tiles: " + tiles);
		System.out.println("Screenshot " + screen.getWidth() + "x" + screen.getHeight() + ": " + file);
	}
}
