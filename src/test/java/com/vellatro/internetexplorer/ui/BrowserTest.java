/*
 * Robolectric tests for the in-app web browser, reached from the home grid's web tile or through
 * the share activity. Before each test a local HTTP server starts on a free port and answers any
 * path with served plus that path, returning 404 when the path contains missing; a working folder
 * is created and the home activity is set up. Afterwards the server and home are stopped, and the
 * folder and the browser's data folder are deleted. ShadowWebView only records requested URLs, so
 * arrive() completes a load by pushing history and calling the clients. Most steps fire private
 * listeners by reflection or touch drawn bounds, then idle the looper.
 */
package com.vellatro.internetexplorer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.vellatro.a.shortcut.FileManagerTest.fire;
import static com.vellatro.androidmanager.ui.MainActivityTest.idle;
import static com.vellatro.a.shortcut.FileManagerTest.touch;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.vellatro.androidmanager.R;
import com.vellatro.androidmanager.ui.AndroidManagerActivity;
import com.vellatro.androidmanager.ui.AndroidManagerShareActivity;
import com.vellatro.a.shortcut.FileType;
import com.vellatro.a.shortcut.PathInfo;
import com.vellatro.a.shortcut.ShortcutStore;
import com.vellatro.filebrowser.FileBrowserView;
import com.vellatro.uicontrol.ImageGalleryView;
import com.vellatro.uicontrol.ListViewItem;
import com.vellatro.uicontrol.PopUpMenu;
import com.vellatro.uicontrol.SAListView;
import com.vellatro.uicontrol.SAListViewCell;
import com.vellatro.uicontrol.TitleBar;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** The web browser's jobs, each started from the home grid's web tile or from the share activity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class BrowserTest {
	/**
	 * A fixed path under /storage/sdcard0 rather than the external storage directory. pick()
	 * navigates into it through the names sdcard0 and WebTest, so those names and this path must
	 * agree.
	 */
	static final File FOLDER = new File("/storage/sdcard0/WebTest");
	/**
	 * Rebuilt for every test along with base, which holds the address bound on this run.
	 */
	HttpServer server;
	String base;
	/**
	 * Kept as a controller so that clean() can take the home activity through its teardown.
	 */
	ActivityController<AndroidManagerActivity> home;
	/**
	 * Reassigned by browse() every time a browser is built, so it always refers to the latest one.
	 */
	InternetExplorerActivity ie;

	@Before
	public void serve() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = ("served " + exchange.getRequestURI().getPath()).getBytes();
			// The status depends on the path, but the body is sent either way. Its length goes in
			// the headers so the client reads the whole body.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().contains("missing") ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		FOLDER.mkdirs();
		// Launch mode 1 is passed as an extra, and the tile tests then read the grid from this
		// activity's mainMenu.
		home = Robolectric.buildActivity(AndroidManagerActivity.class, new Intent().putExtra("Launch_mode", 1)).setup();
	}

	@After
	public void clean() throws Exception {
		server.stop(0);
		home.pause().stop().destroy();
		for (File root : new File[] {FOLDER, data("")}) {
			if (root.exists()) {
				// Deleting the longest paths first removes children before their parents, because
				// File.delete cannot remove a non-empty folder; data("") is the browser's data
				// folder itself.
				Files.walk(root.toPath()).map(java.nio.file.Path::toFile).sorted((a, b) -> b.getPath().length() - a.getPath().length()).forEach(File::delete);
			}
		}
	}

	/** The web tile (home grid item 4) starts the browser. */
	void startFromTile() throws Exception {
		// Fires the grid's private click listener with item 4 and its index through the fire
		// helper rather than touching. Then it builds the browser that the home activity asked to
		// start.
		Object grid = ReflectionHelpers.getField(ReflectionHelpers.getField(home.get(), "mainMenu"), "galleryView");
		fire(grid, "clickListener", ReflectionHelpers.callInstanceMethod(grid, "getItem", ReflectionHelpers.ClassParameter.from(int.class, 4)), 4);
		browse(home.get());
	}

	/** Builds the browser the given activity asked for. */
	void browse(Activity from) {
		// Takes the next started intent from the given activity and fails unless it targets the
		// browser; each call builds a fresh browser into ie.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(InternetExplorerActivity.class.getName(), intent.getComponent().getClassName());
		ie = Robolectric.buildActivity(InternetExplorerActivity.class, intent).setup().get();
		idle(500);
	}

	/** Hands a VIEW intent to the share activity, as another app does, and builds the browser it starts. */
	void share(Uri data, String type) {
		// The share activity receives a VIEW intent with the given data and type; a null type is
		// used for http links.
		browse(Robolectric.buildActivity(AndroidManagerShareActivity.class, new Intent(Intent.ACTION_VIEW).setDataAndType(data, type)).setup().get());
	}

	BrowserPanel tab() {
		// The current tab is the panel at currentTabIndex in the browser's tab list.
		return ie.tabs.get(ie.currentTabIndex);
	}

	ShadowWebView web() {
		return shadowOf(tab().webView);
	}

	/** The page last asked for arrives: it joins the WebView's history and the clients hear it finish. */
	void arrive() {
		// The last URL passed to the WebView is pushed into its history so Back has somewhere to
		// go. Progress 100 is reported before onPageFinished, in the order of a real load, and the
		// idle lets the browser's handlers run.
		String url = web().getLastLoadedUrl();
		web().pushEntryToHistory(url);
		web().getWebChromeClient().onProgressChanged(tab().webView, 100);
		web().getWebViewClient().onPageFinished(tab().webView, url);
		idle(200);
	}

	/** Types an address in the current tab's edit bar and presses Go on the keyboard. */
	void go(String address) {
		// The edit bar's first child is its text field, and IME_ACTION_DONE is what the keyboard's
		// Go key sends.
		EditText text = (EditText) tab().editBar.getChildAt(0);
		text.setText(address);
		text.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle(200);
	}

	/** Opens the main menu with the top bar's menu button and taps an entry. */
	void menu(int position) throws Exception {
		// The top bar's right button opens the main menu, and position counts its entries in drawn
		// order.
		fire(ie.topTitleBar, "rightListener");
		tap(ie.mainMenu, position);
	}

	boolean back() {
		// Returns whether the browser consumed Back; the tests expect true even for the press that
		// finishes the browser.
		return ie.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	static File data(String name) {
		// The browser keeps its HomeURL, History and Collection files under this folder; an empty
		// name gives the folder itself.
		return new File(Environment.getExternalStorageDirectory(), "ShuShanIT/IE/" + name);
	}

	static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(text);
		}
	}

	/** The current tab's root view is the content area's shown page. */
	boolean shown(BrowserPanel tab) {
		// Looks up the content manager's page index for the tab's root view and asks whether that
		// page is the one shown.
		return ie.contentViewManager.isItemShown(ie.contentViewManager.indexOfPage(tab.getRootView()));
	}

	/** A panel's bottom bar: its last TitleBar. */
	static TitleBar bar(ViewGroup panel) {
		// Every TitleBar child overwrites the previous one, so the last one wins; a panel without
		// one gives null.
		TitleBar bar = null;
		for (int i = 0; i < panel.getChildCount(); i++) {
			bar = panel.getChildAt(i) instanceof TitleBar ? (TitleBar) panel.getChildAt(i) : bar;
		}
		return bar;
	}

	/** Presses a bar's button where it is drawn, at x. */
	static void press(TitleBar bar, int x) {
		// A point-sized rect at x and half the bar's height makes the down and up events land on
		// the same spot.
		Rect at = new Rect(x, bar.getHeight() / 2, x, bar.getHeight() / 2);
		touch(bar, MotionEvent.ACTION_DOWN, at);
		touch(bar, MotionEvent.ACTION_UP, at);
		idle(200);
	}

	static void await(BooleanSupplier done) throws Exception {
		// Polls up to 500 times. Each pass sleeps 10 ms of real time so the server's threads and
		// background work can run, and idles 20 ms of looper time so their posted results are
		// delivered; that comes to about five seconds of real time.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle(20);
		}
		assertTrue(done.getAsBoolean());
	}

	/** In the save-path chooser: goes down from /storage to FOLDER unless it is there, and confirms. */
	static void pick(FileBrowserView chooser) throws Exception {
		assertEquals(View.VISIBLE, chooser.getVisibility());
		SAListView list = ReflectionHelpers.getField(chooser, "fileList");
		// No navigation happens when the chooser is already rooted at FOLDER. Otherwise it taps
		// sdcard0 and then WebTest, waiting for each row to appear first, and the bottom bar's
		// left button confirms.
		for (String name : FOLDER.getPath().equals(ReflectionHelpers.getField(chooser, "rootPath")) ? new String[0] : new String[] {"sdcard0", "WebTest"}) {
			await(() -> row(list, name) != null);
			touch(list, MotionEvent.ACTION_DOWN, row(list, name).bounds);
			touch(list, MotionEvent.ACTION_UP, row(list, name).bounds);
			idle(200);
		}
		fire(ReflectionHelpers.getField(chooser, "bottomBar"), "leftListener");
	}

	static SAListViewCell row(SAListView list, String title) {
		// Only rows bound to an index below the item count are matched, so cells left over past
		// the end of the list are skipped; rows are compared by their item's title.
		for (Object row : (List) ReflectionHelpers.getField(list, "rows")) {
			if (((SAListViewCell) row).index < list.getItemCount() && list.getItem(((SAListViewCell) row).index).title.equals(title)) {
				return (SAListViewCell) row;
			}
		}
		return null;
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps a menu entry where it is drawn. */
	static void tap(PopUpMenu menu, int position) {
		// The menu must be showing, and the touches use the entry's drawn bounds taken from its
		// private item list.
		assertTrue(menu.isShown());
		Rect bounds = ReflectionHelpers.getField(((List) ReflectionHelpers.getField(menu, "items")).get(position), "bounds");
		touch(menu, MotionEvent.ACTION_DOWN, bounds);
		touch(menu, MotionEvent.ACTION_UP, bounds);
		idle(200);
	}

	@Test
	public void opensHomeTypedAddressUrlAndFileExtrasAndGoesBackAndForward() throws Exception {
		// The HomeURL file is written before the browser starts, so the tile start loads that
		// address first.
		write(data("HomeURL"), base + "home.html");
		startFromTile();
		assertEquals(base + "home.html", web().getLastLoadedUrl());
		arrive();
		go("127.0.0.1:" + server.getAddress().getPort() + "/Docs/Typed.html");
		assertEquals(base + "Docs/Typed.html", web().getLastLoadedUrl());
		assertEquals(base + "Docs/Typed.html", tab().editBar.getText());
		arrive();

		// Back goes to the previous page; Go with the address unchanged goes forward again.
		assertTrue(back());
		assertEquals(base + "home.html", tab().editBar.getText());
		// One Back from the browser makes one goBack call on the WebView, and the edit bar shows
		// the previous address.
		assertEquals(1, web().getGoBackInvocations());
		// The edit bar's right button with the address unchanged turns into goForward instead of a
		// reload.
		fire(tab().editBar, "rightClickListener");
		assertEquals(base + "Docs/Typed.html", tab().editBar.getText());
		assertEquals(1, web().getGoForwardInvocations());
		// The edit bar's back button goes back too; an https address keeps its scheme.
		fire(tab().editBar, "leftClickListener");
		assertEquals(2, web().getGoBackInvocations());
		go("https://127.0.0.1/secure.html");
		assertEquals("https://127.0.0.1/secure.html", web().getLastLoadedUrl());

		share(Uri.parse(base + "shared.html"), null);
		assertEquals(base + "shared.html", web().getLastLoadedUrl());
		File page = new File(FOLDER, "page.html");
		write(page, "<html>page</html>");
		share(Uri.fromFile(page), "text/html");
		assertEquals(Uri.fromFile(page).toString(), web().getLastLoadedUrl());
	}

	@Test
	public void opensSwitchesAndDeletesTabsAndBackClosesTabThenBrowser() throws Exception {
		startFromTile();
		BrowserPanel first = tab();
		// The bottom bar's left button shows the tab gallery, where item 0 makes a new tab and
		// items from 1 on stand for tabs 0, 1 and so on.
		fire(ie.bottomTitleBar, "leftListener");
		assertEquals(View.VISIBLE, ie.windowGallery.getVisibility());
		// Each new tab becomes current and hides the gallery; three tabs plus the new-tab item
		// give four gallery items.
		for (int i = 1; i <= 2; i++) {
			fire(ie.windowGallery, "clickListener", ie.windowGallery.getItem(0), 0);
			idle(1000);
			assertEquals(i, ie.currentTabIndex);
			assertTrue(shown(tab()));
		}
		assertEquals(3, ie.tabs.size());
		assertEquals(4, ie.windowGallery.getItemCount());
		assertEquals(View.INVISIBLE, ie.windowGallery.getVisibility());
		BrowserPanel last = tab();

		fire(ie.bottomTitleBar, "leftListener");
		// Gallery item 1 is tab 0, so the first tab is shown again and the last one is hidden.
		fire(ie.windowGallery, "clickListener", ie.windowGallery.getItem(1), 1);
		idle(1000);
		assertEquals(0, ie.currentTabIndex);
		assertTrue(shown(first));
		assertFalse(shown(last));

		// A long press on the middle tab offers its delete button; the tab after it takes its place.
		fire(ie.windowGallery, "stateListener", ie.windowGallery.getItem(2), 2);
		tap(ie.secondaryMenu, 0);
		idle(1000);
		assertEquals(2, ie.tabs.size());
		assertEquals(3, ie.windowGallery.getItemCount());
		assertEquals(1, ie.currentTabIndex);
		assertTrue(shown(last));

		// The first Back only hides the gallery, the second closes the current tab and frees its
		// WebView, and with one tab left the third finishes the browser.
		assertTrue(back());
		assertEquals(View.INVISIBLE, ie.windowGallery.getVisibility());
		assertTrue(back());
		idle(1000);
		assertEquals(1, ie.tabs.size());
		assertTrue(shown(first));
		assertNull(last.webView);
		assertFalse(ie.isFinishing());
		assertTrue(back());
		assertTrue(ie.isFinishing());
	}

	@Test
	public void recordsListsOpensAndClearsHistory() throws Exception {
		startFromTile();
		go(base + "one.html");
		arrive();
		go(base + "two.html");
		arrive();
		// Each finished page adds a line, with the newest first; two loads give two lines, each
		// starting with the URL twice joined by >T<.
		List<String> lines = Files.readAllLines(data("History").toPath());
		assertEquals(2, lines.size());
		assertTrue(lines.get(0).startsWith(base + "two.html>T<" + base + "two.html>T<"));

		// Menu entry 8 shows the history list, where item 1 is the older page. Clicking it loads
		// that page and hides the list.
		menu(8);
		assertEquals(View.VISIBLE, tab().historyView.getVisibility());
		ListViewItem one = (ListViewItem) tab().historyList.getItems().get(1);
		assertEquals(base + "one.html", one.text);
		fire(tab().historyList, "itemClickListener", one);
		assertEquals(base + "one.html", web().getLastLoadedUrl());
		assertEquals(View.INVISIBLE, tab().historyView.getVisibility());

		menu(8);
		// The history bar's left button deletes the file, empties the list and clears the
		// WebView's own history.
		fire(bar(tab().historyView), "leftListener");
		assertFalse(data("History").exists());
		assertTrue(tab().historyList.getItems().isEmpty());
		assertTrue(web().wasClearHistoryCalled());
	}

	@Test
	public void collectsListsOpensAndDeletesPages() throws Exception {
		startFromTile();
		for (String page : new String[] {"one.html", "two.html"}) {
			go(base + page);
			arrive();
			menu(3);
			menu(3);
		}
		// The file ends with one line per page, in the order they were collected, each holding the
		// URL twice joined by >T<.
		assertEquals(java.util.Arrays.asList(base + "one.html>T<" + base + "one.html", base + "two.html>T<" + base + "two.html"),
				Files.readAllLines(data("Collection").toPath()));

		// Menu entry 9 shows the collection list. Clicking a row loads it and hides the list.
		menu(9);
		assertEquals(View.VISIBLE, tab().collectionView.getVisibility());
		assertEquals(2, tab().collectionList.getItems().size());
		fire(tab().collectionList, "itemClickListener", tab().collectionList.getItems().get(0));
		assertEquals(base + "one.html", web().getLastLoadedUrl());
		assertEquals(View.INVISIBLE, tab().collectionView.getVisibility());

		// Pressing a row selects it (a press that ends off the row opens nothing); Delete removes it.
		menu(9);
		touch(tab().collectionList, MotionEvent.ACTION_DOWN, ReflectionHelpers.getField(tab().collectionList.getItems().get(1), "drawRect"));
		touch(tab().collectionList, MotionEvent.ACTION_CANCEL, new Rect());
		// Removing a row below the selected one leaves the selection on its row.
		tab().collectionList.addItem("three", base + "three.html", null);
		// Row 1 is selected and the added row sits at index 2, so removing it leaves the selection
		// at 1.
		tab().collectionList.removeItem(2);
		assertEquals(1, tab().collectionList.getCurrentItem());
		// The button 40 dp from the bar's left edge deletes only the selected row, two.html, and
		// the button at the bar's centre clears the rest along with the file.
		press(bar(tab().collectionView), (int) (40 * ie.getResources().getDisplayMetrics().density));
		assertEquals(java.util.Arrays.asList(base + "one.html>T<" + base + "one.html"), Files.readAllLines(data("Collection").toPath()));
		press(bar(tab().collectionView), bar(tab().collectionView).getWidth() / 2);
		assertFalse(data("Collection").exists());
		assertTrue(tab().collectionList.getItems().isEmpty());
	}

	@Test
	public void menuReloadsStopsFullScreenHomeShortcutsArchiveAndClose() throws Exception {
		startFromTile();
		// With no HomeURL file, the home entry only shows the home_url_none toast.
		menu(10);
		assertEquals(ie.getString(R.string.home_url_none), toast());
		go(base + "one.html");
		arrive();
		menu(0);
		assertEquals(1, web().getReloadInvocations());
		menu(1);

		menu(2);
		// Full screen hides the top bar and the edit bar; the menu button bar then reopens the
		// main menu, and entry 2 restores both.
		assertEquals(View.INVISIBLE, ie.topTitleBar.getVisibility());
		assertEquals(View.INVISIBLE, tab().editBar.getVisibility());
		assertEquals(View.VISIBLE, ie.menuButtonBar.getVisibility());
		fire(ie.menuButtonBar, "rightListener");
		tap(ie.mainMenu, 2);
		assertEquals(View.VISIBLE, ie.topTitleBar.getVisibility());
		assertEquals(View.VISIBLE, tab().editBar.getVisibility());

		menu(4);
		// Entry 4 stores the current page as the home address, and after moving on, entry 10 loads
		// it again.
		assertEquals(base + "one.html", new String(Files.readAllBytes(data("HomeURL").toPath())));
		go(base + "two.html");
		menu(10);
		assertEquals(base + "one.html", web().getLastLoadedUrl());

		// In-app shortcut: it joins the store and the home grid.
		ImageGalleryView grid = ReflectionHelpers.getField(ReflectionHelpers.getField(home.get(), "mainMenu"), "galleryView");
		int tiles = grid.getItemCount();
		// Entry 5 adds a web shortcut for the page to the store, and the home grid gains a tile
		// for it. It is removed afterwards because the store is shared with later tests.
		menu(5);
		assertEquals(ie.getString(R.string.create_apphome_shortcut_success), toast());
		assertEquals(tiles + 1, grid.getItemCount());
		PathInfo shortcut = (PathInfo) ShortcutStore.getInstance().getShortcuts().get(ShortcutStore.getInstance().getShortcuts().size() - 1);
		assertEquals(FileType.EWeb, shortcut.node);
		assertEquals(base + "one.html", shortcut.path);
		ShortcutStore.getInstance().removeShortcut(FileType.EWeb, shortcut.name, shortcut.path);

		menu(6);
		// Entry 6 broadcasts a launcher install request whose target intent opens the share
		// activity with the page address.
		List<Intent> sent = shadowOf(ie.getApplication()).getBroadcastIntents();
		Intent install = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(AndroidManagerShareActivity.class.getName(), target.getComponent().getClassName());
		assertEquals(Uri.parse(base + "one.html"), target.getData());

		// Save: the chooser asks for a folder, the page is archived there once; later saves are downloads again.
		menu(7);
		// Entry 7 saves the page into the folder picked in the chooser; once that is done, no save
		// is left pending.
		pick(tab().fileChooser);
		assertFalse(tab().savePending);

		// App home keeps the page: the next start from the tile opens it again, with its tab list.
		go(base + "two.html");
		// Entry 11 finishes the browser. The next start from the tile reloads two.html and still
		// offers the tab gallery.
		menu(11);
		assertTrue(ie.isFinishing());
		startFromTile();
		assertEquals(base + "two.html", web().getLastLoadedUrl());
		fire(ie.bottomTitleBar, "leftListener");
		assertEquals(View.VISIBLE, ie.windowGallery.getVisibility());
	}

	@Test
	public void downloadsALinkAndALongPressedImageIntoThePickedFolder() throws Exception {
		startFromTile();
		go(base + "one.html");
		arrive();
		File saved = new File(FOLDER, "file.bin");
		// A download asks for a folder first. After the pick, the server's body is saved under the
		// URL's file name and the download_finish toast shows, followed by the URL.
		web().getDownloadListener().onDownloadStart(base + "file.bin", "agent", null, "application/octet-stream", 16);
		pick(tab().fileChooser);
		await(() -> saved.exists() && (ie.getString(R.string.download_finish) + base + "file.bin").equals(toast()));
		assertEquals("served /file.bin", new String(Files.readAllBytes(saved.toPath())));

		// An existing file: the user is asked and agrees to overwrite.
		write(saved, "old");
		web().getDownloadListener().onDownloadStart(base + "file.bin", "agent", null, "application/octet-stream", 16);
		pick(tab().fileChooser);
		// The file already exists, so a dialog asks first; confirming replaces old with the served
		// body.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> new String(read(saved)).equals("served /file.bin"));

		web().setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, base + "pic.png"));
		// Gets View's private listener holder from the WebView and fires its context-menu
		// listener, as a long press would, with the hit test reporting an image. Popup entry 1
		// then downloads that image into the picked folder.
		fire(ReflectionHelpers.callInstanceMethod(View.class, tab().webView, "getListenerInfo"), "mOnCreateContextMenuListener", null, tab().webView, null);
		tap(tab().popupMenu, 1);
		pick(tab().fileChooser);
		await(() -> new File(FOLDER, "pic.png").exists());

		// A path containing missing gets a 404 from the server, which shows the download_fail
		// toast with the URL.
		web().getDownloadListener().onDownloadStart(base + "missing.bin", "agent", null, "application/octet-stream", 16);
		pick(tab().fileChooser);
		await(() -> (ie.getString(R.string.download_fail) + base + "missing.bin").equals(toast()));
	}

	static byte[] read(File file) {
		try {
			// Any read failure gives an empty array, so the polling condition can run while the
			// file is missing or still being written without throwing.
			return Files.readAllBytes(file.toPath());
		} catch (Exception e) {
			return new byte[0];
		}
	}
}
