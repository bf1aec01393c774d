/*
 * Fires the shadowed engine's callbacks directly and checks what the SDK passes on to receivers
 * and to a Java pose filter. The first test installs a zipped package holding only the metadata
 * entry so the engine knows "museum". It then fires context, rendering-state and exit events and
 * compares the ordered event log. The second test gives the SDK a pose filter that records its
 * calls and overwrites the homography correction, then runs one tracked pose through the engine.
 */
package com.ixtanix.android.vdarsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ixtanix.android.vdarsdk.jni.ContextController;
import com.ixtanix.android.vdarsdk.jni.RenderingState;
import com.ixtanix.android.vdarsdk.jni.VDARJavaPoseFilter;
import com.ixtanix.android.vdarsdk.jni.VDARMatrix3x3;
import com.ixtanix.android.vdarsdk.jni.VDARMatrix4x4;

import java.io.File;
import java.io.FileOutputStream;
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
public class EngineEventsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void engineEventsReachTheReceivers() throws Exception {
		VDARSDKController sdk = SdkTestSupport.startSDK();
		File zip = tmp.newFile("museum.dat");
		// The metadata entry gives the display name "Museum", which is why the events below read
		// "enter Museum" although the id is "museum".
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry(ShadowVDARSDKEngineJNI.CONTEXT_METADATA_FILE));
			out.write(ShadowVDARSDKEngineJNI.contextMetadata("Museum", "", 1714564800L, new ArrayList<String>(), ""));
		}
		ContextController.getInstance().addContext(zip.getAbsolutePath(), "museum");
		// Receivers may be invoked off the test thread, so a copy-on-write list records the
		// events.
		final List<String> events = new CopyOnWriteArrayList<String>();
		sdk.registerEventReceiver(new VDARSDKControllerEventReceiver() {
			public void onCodesRecognized(ArrayList<VDARCode> codes) {}
			public void onFatalError(String errorMessage) {}
			public void onPresentAnnotations() { events.add("present"); }
			public void onAnnotationsHidden() { events.add("hidden"); }
			public void onTrackingStarted(int width, int height) { events.add("tracking " + width + "x" + height); }
			public void onEnterContext(VDARContext context) { events.add("enter " + context.getName()); }
			public void onExitContext(VDARContext context) { events.add("exit " + context.getName()); }
		});

		ShadowVDARSDKEngineJNI.fireEnterContext("museum");
		// An id with no installed context produces no event, which is why the expected log holds a
		// single enter.
		ShadowVDARSDKEngineJNI.fireEnterContext("not-installed");
		// Only the tracking-started state carries a size, which arrives as "tracking 640x480". The
		// zeros given for the other states go unused.
		ShadowVDARSDKEngineJNI.fireRenderingState(RenderingState.RENDERING_TRACKING_STARTED, 640, 480);
		ShadowVDARSDKEngineJNI.fireRenderingState(RenderingState.RENDERING_FULL, 0, 0);
		ShadowVDARSDKEngineJNI.fireRenderingState(RenderingState.RENDERING_EMPTY, 0, 0);
		ShadowVDARSDKEngineJNI.fireExitContext("museum");
		// No wait comes before this check, so every event must reach the receiver synchronously
		// and in the order it was fired.
		assertEquals(Arrays.asList("enter Museum", "tracking 640x480", "present", "hidden", "exit Museum"), events);
	}

	@Test
	public void theEngineRunsThePoseFilterGivenToTheSDK() {
		VDARSDKController sdk = SdkTestSupport.startSDK();
		final List<String> calls = new CopyOnWriteArrayList<String>();
		// A row-major 3x3 matrix that doubles x and y with no translation, so it is easy to tell
		// apart from the measured matrix below.
		final float[] corrected = {2, 0, 0, 0, 2, 0, 0, 0, 1};
		sdk.setPoseFilter(new VDARJavaPoseFilter() {
			public void filterPoseNormal(VDARMatrix4x4 pose) {
				calls.add("filter");
			}
			public float predictHomography(VDARMatrix3x3 current, VDARMatrix3x3 predicted, float scale, double time) {
				calls.add("predict " + time);
				// This value is expected back unchanged as trackPose's result.
				return 0.5f;
			}
			public void correctHomographyPrediction(VDARMatrix3x3 predicted, VDARMatrix3x3 correction, double time) {
				calls.add("correct " + time);
				// Writing into the correction argument is how the filter answers. The test later
				// finds exactly these values in the aggregator's homography.
				correction.setFromRowMajorArray(corrected);
			}
			public void reset() {
				calls.add("reset");
			}
		});

		float[] pose = new float[16];
		// The measured homography carries a translation of 5 in x and y. The final check shows the
		// engine replaced it with the filter's correction.
		float[] measured = {1, 0, 5, 0, 1, 5, 0, 0, 1};
		assertEquals(0.5f, ShadowVDARSDKEngineJNI.trackPose(pose, measured, 1f, 2.0), 0f);
		// The filter runs first, then prediction, then correction, and the time 2.0 passed to
		// trackPose reaches both homography calls.
		assertEquals(Arrays.asList("filter", "predict 2.0", "correct 2.0"), calls);
		assertArrayEquals(corrected, ShadowVDARSDKEngineJNI.matrix(ShadowVDARSDKEngineJNI.aggregator().homography), 0f);
	}
}
