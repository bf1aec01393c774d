/*
 * Works with contexts installed from local zip packages: listing their ids, reading their
 * metadata, previewing them and processing a notification. install writes a zip holding a page and
 * a metadata entry built by the shadowed engine, then registers it under an id through
 * ContextController. The tests then check what the SDK reports for those ids, including error and
 * null cases for preview.
 */
package com.ixtanix.android.vdarsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixtanix.android.vdarsdk.jni.ContextController;
import com.ixtanix.android.vdarsdk.jni.StringVector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.engine.ShadowVDARSDKEngineJNI;

@RunWith(RobolectricTestRunner.class)
public class LocalContextsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Installs a context package as the SDK's download does: a page and the metadata file, zipped. */
	private void install(String id, String name, long lastUpdated) throws IOException {
		File zip = tmp.newFile(id + ".dat");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("index.html"));
			out.write("<html></html>".getBytes("UTF-8"));
			out.putNextEntry(new ZipEntry(ShadowVDARSDKEngineJNI.CONTEXT_METADATA_FILE));
			out.write(ShadowVDARSDKEngineJNI.contextMetadata(name, "About " + name, lastUpdated,
					Arrays.asList("guide.txt", "map.png"), "http://service.example/" + id + ".png"));
		}
		// addContext returns true on success, so a failed install stops the test here rather than
		// at a later lookup.
		assertTrue(ContextController.getInstance().addContext(zip.getAbsolutePath(), id));
	}

	@Test
	public void installedContextsAreListedReadAndPreviewed() throws Exception {
		VDARSDKController sdk = SdkTestSupport.startSDK();
		// Contexts already present are counted first, so the expected totals add 2 to whatever was
		// installed before.
		long before = sdk.getNbModelsInDB();
		install("museum", "Museum", 1714564800L);
		install("park", "Park", 1714564900L);

		StringVector ids = sdk.getAllContextIDs();
		assertEquals(before + 2, ids.size());
		assertEquals(before + 2, sdk.getNbModelsInDB());
		List<Object> idList = new ArrayList<Object>();
		// StringVector is iterated and copied into a list so containsAll can check both ids
		// whatever their order.
		for (Object id : ids) {
			idList.add(id);
		}
		assertTrue(idList.containsAll(Arrays.asList("museum", "park")));

		VDARContext c = sdk.getContext("museum");
		assertEquals("museum", c.getRemoteID());
		assertEquals("Museum", c.getName());
		assertEquals("About Museum", c.getDescription());
		// The metadata stores seconds, and the date holds milliseconds: 1714564800 becomes
		// 1714564800000.
		assertEquals(1714564800000L, c.getLastModifiedDate().getTime());
		assertEquals(Arrays.asList("guide.txt", "map.png"), c.getContextFiles());
		assertNull(sdk.getContext("unknown"));

		final List<Object> results = new CopyOnWriteArrayList<Object>();
		// The callback data is the error or null, so "null" marks a successful preview.
		sdk.previewContext("museum", (o, data) -> results.add(String.valueOf(data)));
		SdkTestSupport.waitFor(() -> results.size() == 1);
		assertEquals("null", results.get(0));
		assertEquals("museum", ShadowVDARSDKEngineJNI.contextController().previewed);

		sdk.previewContext("unknown", (o, data) -> results.add(String.valueOf(data)));
		SdkTestSupport.waitFor(() -> results.size() == 2);
		// An unknown id reports the message "Unable to load context" instead of previewing.
		assertEquals("Unable to load context", results.get(1));

		// A null id answers at once, since no wait comes before the check, and leaves the engine's
		// previewed id null although museum was previewed before.
		sdk.previewContext(null, (o, data) -> results.add(String.valueOf(data)));
		assertEquals("null", results.get(2));
		assertNull(ShadowVDARSDKEngineJNI.contextController().previewed);
	}

	@Test
	public void localNotificationLoadsItsContextAndFiresItsTouchEvents() throws Exception {
		VDARSDKController sdk = SdkTestSupport.startSDK();
		install("offer", "Offer", 1714564800L);
		sdk.processNotification("offer", false);
		// The notification is handled asynchronously, so the test waits until the engine has fired
		// the context's touch events, by which time the context must also have been loaded.
		SdkTestSupport.waitFor(() -> ShadowVDARSDKEngineJNI.contextController().notificationTouchEvents.contains("offer"));
		assertTrue(ShadowVDARSDKEngineJNI.contextController().loaded.contains("offer"));
	}
}
