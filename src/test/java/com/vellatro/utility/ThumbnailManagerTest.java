/*
 * Runs the ThumbnailManager against real files placed in a fresh directory under /storage/sdcard0.
 * The singleton is cleared by reflection before each test, so the manager sees that directory. One
 * test starts the video, audio and image scans together. It waits until each listener has received
 * its null end marker, then checks what was reported and that the photo's thumbnail was cached on
 * disk under a name derived from its path. The other test adds the photo, rotates it through its
 * /sdcard path, removes it, and follows the cached thumbnail. Teardown releases the manager and
 * deletes the files and every directory the setup created.
 */
package com.vellatro.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Media goes under /storage/sdcard0, so the scanners walk /storage/ as on the device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailManagerTest {
	/**
	 * Missing ancestors are kept outermost first, with the test directory last, so teardown can
	 * delete them in reverse, child before parent.
	 */
	private final List<File> created = new ArrayList<File>();
	private File dir;
	private ThumbnailManager manager;

	@Before
	public void setUp() throws Exception {
		// Climbs from /storage/sdcard0 until it reaches an ancestor that exists, inserting each
		// missing directory at the front. If only / exists, the list becomes [/storage,
		// /storage/sdcard0].
		for (File f = new File("/storage/sdcard0"); !f.exists(); f = f.getParentFile()) {
			created.add(0, f);
		}
		// The nanoTime suffix gives each test its own directory name.
		dir = new File("/storage/sdcard0/utility" + System.nanoTime());
		created.add(dir);
		assertTrue(dir.mkdirs());
		// A fresh manager, made after /storage/sdcard0 exists.
		Field instance = ThumbnailManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// The field is static, so the target object passed to set is null.
		instance.set(null, null);
		manager = ThumbnailManager.getInstance();
	}

	@After
	public void tearDown() {
		manager.release();
		// File.delete removes only empty directories, so the files inside the test directory go
		// first. This clears one level, which is all the tests write there.
		for (File f : dir.listFiles()) {
			f.delete();
		}
		for (int i = created.size() - 1; i >= 0; i--) {
			created.get(i).delete();
		}
	}

	/**
	 * Writes length zero bytes. The 70000-byte clip and song are expected among the results, while
	 * the 100-byte tiny.mp4 is not.
	 */
	private static void write(File file, int length) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[length]);
		out.close();
	}

	/** A noisy 300x200 PNG: larger than 1024 bytes and than the 196 pixel thumbnail limit. */
	private File photo() throws Exception {
		// The fixed seed draws the same pixels on every run. ORing in 0xff000000 makes every pixel
		// opaque, and the noise keeps the PNG from compressing below the size the doc comment
		// names.
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		Random random = new Random(1);
		for (int x = 0; x < 300; x++) {
			for (int y = 0; y < 200; y++) {
				bitmap.setPixel(x, y, 0xff000000 | random.nextInt());
			}
		}
		File file = new File(dir, "photo.png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	private File cacheFile(File image) {
		// Slashes in the image path become underscores, and "_0" is appended. For example,
		// /storage/sdcard0/u1/photo.png maps to Album/_storage_sdcard0_u1_photo.png_0 under
		// appDir.
		return new File(manager.appDir + "/Album/" + image.getPath().replace('/', '_') + "_0");
	}

	private static MediaItem find(List<MediaItem> items, String name) {
		for (MediaItem item : items) {
			// Null items are the end-of-scan markers that the listeners also record, so they are
			// skipped.
			if (item != null && name.equals(item.fileName)) {
				return item;
			}
		}
		return null;
	}

	@Test
	public void videoAudioAndImageScansReportTheFilesAndCacheThumbnails() throws Exception {
		write(new File(dir, "clip.mp4"), 70000);
		write(new File(dir, "song.mp3"), 70000);
		write(new File(dir, "tiny.mp4"), 100);
		File photo = photo();
		final List<MediaItem> videos = new ArrayList<MediaItem>();
		final List<MediaItem> songs = new ArrayList<MediaItem>();
		final List<MediaItem> images = new ArrayList<MediaItem>();
		// One count for each scan: each listener counts down when it receives the null that ends
		// its scan.
		final CountDownLatch ended = new CountDownLatch(3);
		manager.setVideoListener(new VideoListener() {
			public void onItemAdded(MediaItem item) {
				videos.add(item);
				if (item == null) ended.countDown();
			}
		});
		manager.setAudioListener(new ScanCallback() {
			public void onScanResult(MediaItem item) {
				songs.add(item);
				if (item == null) ended.countDown();
			}
		});
		manager.addCallback(new ItemListener() {
			public void onItemFound(MediaItem item) {
				images.add(item);
				if (item == null) ended.countDown();
			}
			public void onItemRemoved(MediaItem item) {
			}
			public void onItemChanged(MediaItem item) {
			}
		});
		manager.startVideoScan();
		manager.startAudioScan();
		manager.startImageScan();
		assertTrue("every scan ends", ended.await(20, TimeUnit.SECONDS));

		assertEquals(dir.getPath(), find(videos, "clip.mp4").folder);
		assertEquals(null, find(videos, "tiny.mp4"));
		assertEquals(dir.getPath(), find(songs, "song.mp3").folder);
		MediaItem image = find(images, "photo.png");
		assertNotNull(image.thumbnail);
		assertTrue(cacheFile(photo).isFile());
		// getBitmap must return the very instance delivered with the scanned item, not an equal
		// copy.
		assertSame(image.thumbnail, manager.getBitmap(photo.getPath()));
	}

	@Test
	public void rotateAndRemoveFindTheCachedThumbnail() throws Exception {
		File photo = photo();
		final List<MediaItem> changed = new ArrayList<MediaItem>();
		final List<MediaItem> removed = new ArrayList<MediaItem>();
		manager.addCallback(new ItemListener() {
			public void onItemFound(MediaItem item) {
				changed.add(item);
			}
			public void onItemRemoved(MediaItem item) {
				removed.add(item);
			}
			public void onItemChanged(MediaItem item) {
				changed.add(item);
			}
		});
		manager.addImageFile("photo.png", dir.getPath());
		// changed is read right after the call returns, so the item must already have been
		// reported by then.
		Bitmap thumbnail = changed.get(0).thumbnail;
		assertTrue(cacheFile(photo).isFile());

		// The /sdcard spelling names the same file as /storage/sdcard0.
		manager.rotateAndSave("/sdcard/" + dir.getName() + "/photo.png", 90);
		assertEquals(2, changed.size());
		// A 90 degree turn swaps the thumbnail's width and height.
		assertEquals(thumbnail.getWidth(), changed.get(1).thumbnail.getHeight());
		assertEquals(thumbnail.getHeight(), changed.get(1).thumbnail.getWidth());

		// The index comes from the item first reported, so the same instance must be handed to
		// onItemRemoved and its cache file deleted.
		manager.removeItem(manager.imageItems.indexOf(changed.get(0)));
		assertSame(changed.get(0), removed.get(0));
		assertFalse(cacheFile(photo).exists());
	}
}
