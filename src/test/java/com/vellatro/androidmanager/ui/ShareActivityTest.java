/*
 * Robolectric tests hand AndroidManagerShareActivity the intents another app would send and check
 * the outcome of each: the activity it starts and its extras, the result it returns, the toast it
 * shows and whether it finishes. Helpers build each intent and drive the activity through setup(),
 * and Robolectric's shadows expose the started intents, results and toasts afterwards. Test files
 * are written at the external storage root, and their extension picks the case. A nested
 * ContentProvider answers media addresses with file paths, and the reflection, looper and key
 * helpers come from the home activity tests.
 */
package com.vellatro.androidmanager.ui;

import static com.vellatro.androidmanager.ui.MainActivityTest.field;
import static com.vellatro.androidmanager.ui.MainActivityTest.idle;
import static com.vellatro.androidmanager.ui.MainActivityTest.key;
import static com.vellatro.androidmanager.ui.MainActivityTest.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import com.vellatro.a.shortcut.ZipManagerView;
import com.vellatro.androidmanager.R;
import com.vellatro.filebrowser.PathCallback;
import com.vellatro.internetexplorer.ui.InternetExplorerActivity;
import com.vellatro.mediaplayer.ui.MediaPlayerActivity;
import com.vellatro.mediaplayer.ui.Players;
import com.vellatro.photomanager.ui.PhotoViewerActivity;
import com.vellatro.stubs.ShadowMediaCoderEngine;
import com.vellatro.utility.BitmapCache;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Job 5: each kind of intent AndroidManagerShareActivity handles. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {

	static File file(String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Each file gets 2048 zero bytes, so it exists and is not empty; its name's extension
			// decides the case under test.
			out.write(new byte[2048]);
		}
		return file;
	}

	public static AndroidManagerShareActivity share(String action, Uri data, String type) {
		Intent intent = new Intent(action);
		intent.setClass(RuntimeEnvironment.getApplication(), AndroidManagerShareActivity.class);
		// setDataAndType sets both values at once because Intent.setData clears the type and
		// setType clears the data; a null type leaves the activity only the URI to go by.
		intent.setDataAndType(data, type);
		return Robolectric.buildActivity(AndroidManagerShareActivity.class, intent).setup().get();
	}

	static Intent started(Activity activity, Class<?> target) {
		// Each call takes the next intent off the shadow's queue of started activities, so two
		// calls see two successive starts.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(target.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void viewAudioPlaysInThePlayerAndItsExitFinishes() throws Exception {
		File song = file("song.mp3");
		AndroidManagerShareActivity activity = share(Intent.ACTION_VIEW, Uri.fromFile(song), "audio/mpeg");
		Intent play = started(activity, MediaPlayerActivity.class);
		// The player receives the file path under the mediaFilePpath extra, and the share activity
		// stays open while it plays.
		assertEquals(song.getPath(), play.getStringExtra("mediaFilePpath"));
		assertFalse(activity.isFinishing());

		// Decoding is switched on in the engine shadow before the player is built from the same
		// intent the share activity sent.
		ShadowMediaCoderEngine.setDecoding(true);
		MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, play).setup().get();
		idle(2000);
		assertTrue(Players.played(player) > 0);
		// Leaving the player with Back must also finish the share activity, after a short idle.
		player.onBackPressed();
		idle(100);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void viewImageOpensThePhotoViewer() throws Exception {
		File photo = file("photo.png");
		AndroidManagerShareActivity activity = share(Intent.ACTION_VIEW, Uri.fromFile(photo), "image/png");
		Intent viewer = started(activity, PhotoViewerActivity.class);
		// A single image reaches the viewer as a one-path list, and the share activity finishes at
		// once, unlike the audio case.
		assertEquals(Arrays.asList(photo.getPath()), viewer.getStringArrayListExtra("PhotoPathList"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void viewZipOpensTheZipScreen() throws Exception {
		File zip = new File(Environment.getExternalStorageDirectory(), "pack.zip");
		// A real archive with one text entry is written so the zip screen has a valid file to
		// open.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("inside.txt"));
			out.write("text".getBytes());
			out.closeEntry();
		}
		AndroidManagerShareActivity activity = share(Intent.ACTION_VIEW, Uri.fromFile(zip),
				"application/x-zip-compressed");
		// After a second of looper time, the zip screen's overlay is visible and the share
		// activity is still open; Back then finishes it.
		idle(1000);
		assertEquals(View.VISIBLE, ((ZipManagerView) field(activity, "zipViewer")).getOverlayView().getVisibility());
		assertFalse(activity.isFinishing());
		key(activity, KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void viewHtmlFileAndHttpLinkOpenTheBrowser() throws Exception {
		File page = file("page.html");
		AndroidManagerShareActivity activity = share(Intent.ACTION_VIEW, Uri.fromFile(page), "text/html");
		assertEquals("file://" + page.getPath(), started(activity, InternetExplorerActivity.class).getStringExtra("file"));
		assertTrue(activity.isFinishing());

		activity = share(Intent.ACTION_VIEW, Uri.parse("http://localhost/index.html"), null);
		assertEquals("http://localhost/index.html", started(activity, InternetExplorerActivity.class).getStringExtra("url"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void viewFolderOpensTheFileManagerWithAppHome() throws Exception {
		// The wallpaper helper supplies a real folder plus a wallpaper to load, so opening the
		// folder shows the file manager inside the share activity with the 48-wide image cached.
		File folder = MainActivityTest.customWallpaper();
		AndroidManagerShareActivity activity = share(Intent.ACTION_VIEW, Uri.fromFile(folder), null);
		assertFalse(activity.isFinishing());
		assertEquals(48, BitmapCache.getInstance().getCurrentBitmap().getWidth());
		key(activity, KeyEvent.KEYCODE_MENU);
		assertEquals(View.VISIBLE, activity.popUpMenu.getVisibility());
		// The popup's first entry starts the home activity with launch mode 1001 and closes the
		// share activity.
		tapMenu(activity.popUpMenu, 0);
		assertEquals(1001, started(activity, AndroidManagerActivity.class).getIntExtra("Launch_mode", 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void missingFileShowsFileNotExist() {
		AndroidManagerShareActivity activity = share(Intent.ACTION_VIEW,
				Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "missing.bin")), null);
		assertEquals(activity.getString(R.string.file_not_exist), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	/** The media provider: an image's DATA column is the file of its last path segment. */
	public static class MediaProvider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Each query returns one row for the requested projection, holding the path under external
		 * storage named by the URI's last segment. For example, .../images/media/one.jpg gives
		 * <storage>/one.jpg, the file the send test wrote. Selection, arguments and order are
		 * ignored.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {new File(Environment.getExternalStorageDirectory(), uri.getLastPathSegment()).getPath()});
			return cursor;
		}
		/**
		 * The remaining operations report nothing: no type, no inserted row and zero rows changed.
		 */
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	static AndroidManagerShareActivity sendImages(Uri... images) {
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setClass(RuntimeEnvironment.getApplication(), AndroidManagerShareActivity.class);
		intent.setType("image/jpeg");
		// putParcelableArrayListExtra takes an ArrayList, and the list keeps the given order,
		// which the viewer's path list must match.
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>(Arrays.asList(images)));
		return Robolectric.buildActivity(AndroidManagerShareActivity.class, intent).setup().get();
	}

	@Test
	public void sendMultipleImagesOpenTheViewer() throws Exception {
		File first = file("one.jpg");
		File second = file("two.jpg");
		// File URIs map straight to their paths, in the order they were sent.
		AndroidManagerShareActivity activity = sendImages(Uri.fromFile(first), Uri.fromFile(second));
		assertEquals(Arrays.asList(first.getPath(), second.getPath()),
				started(activity, PhotoViewerActivity.class).getStringArrayListExtra("PhotoPathList"));
		assertTrue(activity.isFinishing());

		// A gallery shares media addresses: the viewer gets their files. Another provider's
		// address names no file, so nothing opens and the failure shows.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		activity = sendImages(Uri.parse("content://media/external/images/media/one.jpg"),
				Uri.parse("content://media/external/images/media/two.jpg"));
		assertEquals(Arrays.asList(first.getPath(), second.getPath()),
				started(activity, PhotoViewerActivity.class).getStringArrayListExtra("PhotoPathList"));
		// An address under any other authority has no provider here, so nothing starts and the
		// file_open_fail toast shows.
		activity = sendImages(Uri.parse("content://com.example.photos/one.jpg"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.file_open_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void getContentReturnsThePickedFileAndBackCancels() throws Exception {
		File picked = file("picked.txt");
		AndroidManagerShareActivity activity = share(Intent.ACTION_GET_CONTENT, null, "*/*");
		assertEquals(View.VISIBLE, activity.fileChooser.getVisibility());
		assertFalse((Boolean) field(activity.fileChooser, "galleryMode"));
		((PathCallback) field(activity.fileChooser, "callback")).onPathChanged(picked.getName(), picked.getParent());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(Uri.parse("file://" + picked.getPath()), shadowOf(activity).getResultIntent().getData());
		assertNull(shadowOf(activity).getResultIntent().getType());
		assertTrue(activity.isFinishing());

		// An image type switches the chooser to gallery mode, and Back cancels the request with
		// RESULT_CANCELED.
		activity = share(Intent.ACTION_GET_CONTENT, null, "image/*");
		assertTrue((Boolean) field(activity.fileChooser, "galleryMode"));
		key(activity, KeyEvent.KEYCODE_BACK);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anyOtherIntentShowsFileOpenFail() throws Exception {
		// A PDF is a type the activity does not handle, so the file_open_fail toast shows and it
		// finishes.
		AndroidManagerShareActivity activity = share(Intent.ACTION_VIEW, Uri.fromFile(file("paper.pdf")),
				"application/pdf");
		assertEquals(activity.getString(R.string.file_open_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// So does a media address that no row answers.
		activity = share(Intent.ACTION_VIEW, Uri.parse("content://media/external/video/media/1"), "video/mp4");
		assertTrue(activity.isFinishing());
	}
}
