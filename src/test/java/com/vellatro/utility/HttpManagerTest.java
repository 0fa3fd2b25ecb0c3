/*
 * Serves one fixed body from a loopback HTTP server and downloads it through the HttpManager
 * singleton. The server's handler blocks on a latch, so the first download stays pending while the
 * same url is enqueued a second time. Once the latch opens, the test waits for the completion
 * callback and compares the saved file with the body. It then interrupts the manager's download
 * thread and checks that only downloadThread is cleared. The manager is released and the server
 * stopped on every path.
 */
package com.vellatro.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void enqueueDownloadWritesTheFileAndReportsCompletion() throws Exception {
		final byte[] body = "downloaded page".getBytes("UTF-8");
		final CountDownLatch serve = new CountDownLatch(1);
		// Port 0 lets the system pick a free port, read back when the url is built. A backlog of 0
		// takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) {
				try {
					// Holds the response, for up to 10 seconds, until the duplicate enqueue has
					// been tried.
					serve.await(10, TimeUnit.SECONDS);
					// The declared length equals the body, so the response has a fixed length
					// rather than chunks.
					exchange.sendResponseHeaders(200, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		server.start();
		HttpManager manager = HttpManager.getInstance();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/page.txt";
			String saveDir = folder.getRoot().getPath() + "/saved";
			// Written on the callback thread and read only after done.await. The latch's countDown
			// makes these writes visible to the test thread.
			final String[] completed = new String[3];
			final CountDownLatch done = new CountDownLatch(1);
			DownloadListener2 listener = new DownloadListener2() {
				public void onComplete(String url, String dir, String fileName) {
					completed[0] = url;
					completed[1] = dir;
					completed[2] = fileName;
					done.countDown();
				}
			};
			// With no file name given, the completion is expected to report page.txt, the url's
			// last path segment.
			assertEquals(ResultCode.ESuccess, manager.enqueueDownload(url, saveDir, null, null, listener, null));
			// The same url while it is still queued is refused.
			assertEquals(ResultCode.ETaskExist, manager.enqueueDownload(url, saveDir, null, null, listener, null));
			serve.countDown();

			assertTrue(done.await(10, TimeUnit.SECONDS));
			assertEquals(url, completed[0]);
			assertEquals("page.txt", completed[2]);
			assertEquals("downloaded page", new String(Files.readAllBytes(new File(completed[1], completed[2]).toPath()), "UTF-8"));

			// An interrupted download thread clears its own field, not the request thread's.
			RequestThread requests = new RequestThread();
			// A fresh RequestThread is planted so that a later identity check can show the
			// interrupted download thread left this field alone.
			manager.requestThread = requests;
			// The thread is kept in a local variable because the field it comes from is expected
			// to become null.
			Thread downloads = manager.downloadThread;
			// Interrupts up to 100 times, 50 ms apart, so the wait lasts about 5 seconds at most.
			// It stops as soon as downloadThread reads null.
			for (int i = 0; i < 100 && manager.downloadThread != null; i++) {
				downloads.interrupt();
				Thread.sleep(50);
			}
			assertNull(manager.downloadThread);
			assertSame(requests, manager.requestThread);
		} finally {
			manager.release();
			server.stop(0);
		}
	}
}
