/*
 * Fetches remote contexts through VDARRemoteController from a local content server. A known id
 * installs a context whose metadata comes from the server, while an unknown id reports a 404 error
 * and installs nothing. A fetch that cannot create its temporary file fails without blocking a
 * later sync by tag. The fetch helper turns the asynchronous call into a blocking one by waiting
 * for the completed update.
 */
package com.ixtanix.android.vdarsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class FetchContextTest {
	private ContentServer server;
	private VDARSDKController sdk;

	@Before
	public void setUp() throws Exception {
		server = ContentServer.start(new File("src/test/resources/content"));
		sdk = SdkTestSupport.startSDK();
		VDARRemoteController.getInstance().setUseRemoteTestServer(true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private VDARRemoteController.ObserverUpdateInfo fetch(String id) {
		final AtomicReference<VDARRemoteController.ObserverUpdateInfo> done = new AtomicReference<>();
		VDARRemoteController.getInstance().fetchRemoteModelAsynchronously(id, (o, data) -> {
			if (((VDARRemoteController.ObserverUpdateInfo) data).isCompleted())
				done.set((VDARRemoteController.ObserverUpdateInfo) data);
		});
		SdkTestSupport.waitFor(() -> done.get() != null);
		return done.get();
	}

	@Test
	public void fetchInstallsTheContextAndAnUnknownIDReportsAnError() {
		VDARRemoteController.ObserverUpdateInfo info = fetch("park-a");
		assertNull(info.getError());
		assertEquals(Arrays.asList("park-a"), info.getFetchedContexts());
		VDARContext context = sdk.getContext("park-a");
		assertEquals("Park gate", context.getName());
		assertEquals("The sign at the park gate", context.getDescription());
		// The date is compared as milliseconds since the epoch, exactly as the context returns it.
		assertEquals(1719835200000L, context.getLastModifiedDate().getTime());
		// Two lookups of the same id must give VDARContext objects that are equal and have the
		// same hash code, or the set lookup fails.
		assertTrue(new HashSet<VDARContext>(Arrays.asList(context)).contains(sdk.getContext("park-a")));

		info = fetch("no-such-context");
		// The error text itself serves as the failure message, so a mismatch shows what was
		// actually reported.
		assertTrue(info.getError(), info.getError().contains("404"));
		assertTrue(info.getFetchedContexts().isEmpty());
		assertNull(sdk.getContext("no-such-context"));
	}

	@Test
	public void aFetchWithoutTemporaryFileReportsAnErrorAndLetsLaterSyncsComplete() throws Exception {
		// delete clears whatever is at the temporary path, and createNewFile then puts a regular
		// file there, so the fetch has no usable place for its download.
		File temp = VDARSDKController.getAndroidActivity().getExternalFilesDir("remoteTemp");
		temp.delete();
		assertTrue(temp.createNewFile());
		assertTrue(fetch("park-a").getError().contains("temporary file"));
		// The file is removed before the sync so its download can proceed. The sync's success then
		// shows the failed fetch left nothing that blocks later syncs.
		temp.delete();

		final AtomicReference<VDARRemoteController.ObserverUpdateInfo> done = new AtomicReference<>();
		// The call returns true when the sync has started. The "park" tag prior is enough to bring
		// in park-a, as the final name check shows.
		assertTrue(VDARRemoteController.getInstance().syncRemoteContextsAsynchronouslyWithPriors(
				new ArrayList<VDARPrior>(Arrays.asList(new VDARTagPrior("park"))), (o, data) -> {
					if (((VDARRemoteController.ObserverUpdateInfo) data).isCompleted())
						done.set((VDARRemoteController.ObserverUpdateInfo) data);
				}));
		SdkTestSupport.waitFor(() -> done.get() != null);
		assertNull(done.get().getError());
		assertEquals("Park gate", sdk.getContext("park-a").getName());
	}
}
