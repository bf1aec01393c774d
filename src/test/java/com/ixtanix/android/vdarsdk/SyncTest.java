/*
 * Checks syncing contexts by tag priors against a local content server. The server serves a
 * temporary copy of the test content, which tests edit to drop contexts or change API keys.
 * startSync clears the shared result slot and starts a sync with the field observer, which keeps
 * only the completed update; sync waits for that update. Tests then compare fetched and installed
 * context IDs, progress reports, errors and the vision sensor's state.
 */
package com.ixtanix.android.vdarsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observer;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.engine.ShadowVDARSDKEngineJNI;
import stubs.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Path content;
	private ContentServer server;
	private VDARSDKController sdk;
	/**
	 * Holds the last completed update; it is a one-element array so the lambda observer can write
	 * it.
	 */
	private final VDARRemoteController.ObserverUpdateInfo[] result = new VDARRemoteController.ObserverUpdateInfo[1];
	private final Observer observer = (o, data) -> {
		if (((VDARRemoteController.ObserverUpdateInfo) data).isCompleted())
			result[0] = (VDARRemoteController.ObserverUpdateInfo) data;
	};

	@Before
	public void setUp() throws Exception {
		// The server serves a copy of the content, which the tests change.
		content = tmp.getRoot().toPath();
		Path src = Paths.get("src/test/resources/content");
		try (Stream<Path> files = Files.walk(src)) {
			// The walk starts with src itself, which skip(1) drops because the temporary root
			// already exists. The walk lists each folder before its files, so Files.copy creates
			// the folder before anything is copied into it.
			for (Path p : (Iterable<Path>) files.skip(1)::iterator)
				Files.copy(p, content.resolve(src.relativize(p).toString()));
		}
		server = ContentServer.start(content.toFile());
		sdk = SdkTestSupport.startSDK();
		VDARRemoteController.getInstance().setUseRemoteTestServer(true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private boolean startSync(String tag) {
		result[0] = null;
		// Returns false when a sync is already running, as the first test checks.
		return VDARRemoteController.getInstance().syncRemoteContextsAsynchronouslyWithPriors(
				new ArrayList<VDARPrior>(Arrays.asList(new VDARTagPrior(tag))), observer);
	}

	private VDARRemoteController.ObserverUpdateInfo sync(String tag) {
		assertTrue(startSync(tag));
		SdkTestSupport.waitFor(() -> result[0] != null);
		return result[0];
	}

	private TreeSet<String> contextIDs() {
		TreeSet<String> ids = new TreeSet<String>();
		for (Object id : sdk.getAllContextIDs())
			ids.add(id.toString());
		return ids;
	}

	@Test
	public void syncInstallsTaggedContextsAndRemovesDroppedOnes() throws Exception {
		final List<Float> progress = new CopyOnWriteArrayList<Float>();
		final List<String> folders = new CopyOnWriteArrayList<String>();
		VDARRemoteController.getInstance().addProgressListener((controller, p, recognition, folder) -> {
			progress.add(p);
			folders.add(folder);
		});

		assertTrue(startSync("museum"));
		assertFalse("a second sync while one runs", startSync("park"));
		SdkTestSupport.waitFor(() -> result[0] != null);
		assertNull(result[0].getError());
		assertEquals(new TreeSet<String>(Arrays.asList("museum-a", "museum-b")),
				new TreeSet<String>(result[0].getFetchedContexts()));
		assertEquals(new TreeSet<String>(Arrays.asList("museum-a", "museum-b")), contextIDs());
		assertEquals("Museum entrance", sdk.getContext("museum-a").getName());
		// The last progress is 100 and the first is below it, so progress was also reported before
		// the end.
		assertEquals(100f, progress.get(progress.size() - 1), 0);
		assertTrue(progress.get(0) < 100);
		assertTrue(folders.contains("Museum"));
		// The vision sensor, stopped and blocked for the sync, runs again.
		assertFalse(ShadowVDARSDKEngineJNI.vision().blocked);
		assertTrue(ShadowVDARSDKEngineJNI.vision().started);

		// The server drops museum-b; museum-a is up to date and is not fetched again.
		Files.walk(content.resolve("contexts/museum-b")).sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
		VDARRemoteController.ObserverUpdateInfo second = sync("museum");
		assertNull(second.getError());
		assertTrue(second.getFetchedContexts().isEmpty());
		assertEquals(new TreeSet<String>(Arrays.asList("museum-a")), contextIDs());
	}

	@Test
	public void aPriorIsRebuiltFromItsData() {
		VDARTagPrior prior = new VDARTagPrior("museum");
		assertEquals(prior, VDARPrior.constructPriorFromJSON(new JSONObject(prior.getPriorData())));
	}

	@Test
	public void eachNotificationReportsItsOwnMomentEvenWhenTheUIThreadIsBusy() throws Exception {
		final List<VDARRemoteController.ObserverUpdateInfo> infos = new ArrayList<VDARRemoteController.ObserverUpdateInfo>();
		assertTrue(VDARRemoteController.getInstance().syncRemoteContextsAsynchronouslyWithPriors(new ArrayList<VDARPrior>(
				Arrays.asList(new VDARTagPrior("museum"), new VDARTagPrior("park"))), (o, data) -> infos.add((VDARRemoteController.ObserverUpdateInfo) data)));
		// The main looper is held until the sync is done: its tasks are cleared then.
		for (int round = 0; !VDARRemoteController.getInstance().taskPRC.isEmpty(); round++) {
			assertTrue("timed out", round < 1000);
			Thread.sleep(10);
		}
		SdkTestSupport.waitFor(() -> !infos.isEmpty());
		assertTrue(infos.size() > 1);
		// Though delivered late, each update keeps its own state: only one is completed, and it is
		// the last.
		assertEquals(1, infos.stream().filter(VDARRemoteController.ObserverUpdateInfo::isCompleted).count());
		assertTrue(infos.get(infos.size() - 1).isCompleted());
		// Three contexts: museum gives museum-a and museum-b, park gives museum-b and park-a, and
		// museum-b counts once.
		assertEquals(3, infos.get(infos.size() - 1).getFetchedContexts().size());
	}

	@Test
	public void unknownTagLeavesNoContextAndServerErrorIsReported() throws Exception {
		// The sync of an unknown tag is started by the observer of a sync that completes.
		final List<String> afterPark = new CopyOnWriteArrayList<String>();
		assertTrue(VDARRemoteController.getInstance().syncRemoteContextsAsynchronouslyWithPriors(
				new ArrayList<VDARPrior>(Arrays.asList(new VDARTagPrior("park"))), (o, data) -> {
					// Only the completed update of the park sync starts the next sync, and only
					// once.
					if (((VDARRemoteController.ObserverUpdateInfo) data).isCompleted() && afterPark.isEmpty()) {
						afterPark.addAll(contextIDs());
						assertTrue(startSync("no-such-tag"));
					}
				}));
		SdkTestSupport.waitFor(() -> result[0] != null);
		// contextIDs is a TreeSet, so the list is in sorted order.
		assertEquals(Arrays.asList("museum-b", "park-a"), afterPark);
		VDARRemoteController.ObserverUpdateInfo info = result[0];
		assertNull(info.getError());
		assertTrue(info.getFetchedContexts().isEmpty());
		// The unknown tag removes the contexts that park installed.
		assertTrue(contextIDs().isEmpty());

		// Files.write truncates, so apikeys in the served copy then holds only another-key.
		Files.write(content.resolve("apikeys"), "another-key\n".getBytes());
		info = sync("park");
		assertEquals("Unknown API key", info.getError());
		assertTrue(contextIDs().isEmpty());
	}
}
