/*
 * Exercises downloading a remote context's thumbnail and attached files from a local content
 * server, and checks that repeated requests are served from the cache. setUp starts the server and
 * the SDK, selects the test server, fetches the "museum-a" model and waits for completion before
 * taking its VDARContext, which every test then uses. The thumbnail and file helpers turn the
 * asynchronous getters into blocking calls by polling an AtomicReference that the callback fills.
 */
package com.ixtanix.android.vdarsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ContextFilesTest {
	private ContentServer server;
	private VDARContext context;

	@Before
	public void setUp() throws Exception {
		// The server must be running before the fetch below, which downloads the model from it.
		server = ContentServer.start(new File("src/test/resources/content"));
		VDARSDKController sdk = SdkTestSupport.startSDK();
		// The tests reach the local server only with this setting on. The last test turns it off
		// to show the server then gets no thumbnail request.
		VDARRemoteController.getInstance().setUseRemoteTestServer(true);
		final AtomicReference<Object> done = new AtomicReference<>();
		VDARRemoteController.getInstance().fetchRemoteModelAsynchronously("museum-a", (o, data) -> {
			// Observers may also receive progress updates, so only the completed one ends the
			// wait.
			if (((VDARRemoteController.ObserverUpdateInfo) data).isCompleted())
				done.set(data);
		});
		SdkTestSupport.waitFor(() -> done.get() != null);
		context = sdk.getContext("museum-a");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Bitmap thumbnail() {
		final AtomicReference<Object> bitmap = new AtomicReference<>();
		// Any non-null callback data ends the wait and is cast to Bitmap, so the test expects the
		// callback to deliver the image itself.
		context.getContextImageThumbnailAsynchronously((o, data) -> bitmap.set(data));
		SdkTestSupport.waitFor(() -> bitmap.get() != null);
		return (Bitmap) bitmap.get();
	}

	private VDARContext.ContextObserverUpdateInfo file(String name) {
		final AtomicReference<VDARContext.ContextObserverUpdateInfo> done = new AtomicReference<>();
		// getContextFile refuses names the context does not list, as checked with "other.txt"
		// below, so a true result means a lookup or download has begun.
		assertTrue(context.getContextFile(name, (o, data) -> {
			if (((VDARContext.ContextObserverUpdateInfo) data).isCompleted())
				done.set((VDARContext.ContextObserverUpdateInfo) data);
		}));
		SdkTestSupport.waitFor(() -> done.get() != null);
		return done.get();
	}

	@Test
	public void thumbnailAndFilesAreDownloadedThenServedFromTheCache() throws Exception {
		assertFalse(context.isContextImageThumbnailDownloaded());
		assertEquals(64, thumbnail().getWidth());
		assertTrue(context.isContextImageThumbnailDownloaded());
		assertEquals(64, thumbnail().getWidth());
		// Two thumbnail calls but a single request recorded by the server show that the second
		// image came from the cache.
		assertEquals(1, server.received("9").size());

		assertEquals("[guide.txt]", context.getContextFiles().toString());
		VDARContext.ContextObserverUpdateInfo info = file("guide.txt");
		assertNull(info.getError());
		assertEquals("Opening hours: 10:00-18:00\n", new String(Files.readAllBytes(Paths.get(info.getDownloadedFilePath()))));
		// The second call returns the same path while the server still records one request for the
		// file, so the file was served from the cache.
		assertEquals(info.getDownloadedFilePath(), file("guide.txt").getDownloadedFilePath());
		assertEquals(1, server.received("27").size());
		// A name missing from the context's file list is refused at once, so the observer is null
		// because no callback is expected.
		assertFalse(context.getContextFile("other.txt", null));
	}

	@Test
	public void theBlockingThumbnailGetterReturnsOnTheUIThread() {
		// Should the getter hang, the interrupt ends its wait after ten seconds
		final Thread ui = Thread.currentThread();
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(10000);
				ui.interrupt();
			}
			catch (InterruptedException e) {
			}
		});
		watchdog.start();
		Bitmap bitmap = context.getContextImageThumbnail();
		// Interrupting the watchdog's sleep makes it leave through the catch without touching the
		// test thread, so later tests are not interrupted.
		watchdog.interrupt();
		assertNotNull(bitmap);
		assertEquals(64, bitmap.getWidth());
	}

	@Test
	public void theProductionServerIsNotAskedForAThumbnailOverPlainHttp() {
		VDARRemoteController.getInstance().setUseRemoteTestServer(false);
		final AtomicReference<Object> done = new AtomicReference<>();
		// The wait uses the observable argument rather than the data, so it ends on any callback
		// even if that callback carries no bitmap.
		context.getContextImageThumbnailAsynchronously((o, data) -> done.set(o));
		SdkTestSupport.waitFor(() -> done.get() != null);
		assertTrue(server.received("9").isEmpty());
	}
}
