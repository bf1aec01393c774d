/*
 * Follows one SDK from start to pause. While the engine's initialization is held, the SDK is not
 * loaded, cannot save and keeps its after-loading tasks; once the hold is released, the task runs,
 * and onResume and onPause move the application state. The test then checks engine saves, memory
 * releases and the lines of a device report. It starts the SDK itself, not through SdkTestSupport,
 * so the hold can be set first.
 */
package com.ixtanix.android.vdarsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.ixtanix.android.vdarsdk.jni.SDKController;
import com.ixtanix.android.vdarsdk.jni.SDKController.ApplicationState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.engine.ShadowVDARSDKEngineJNI;

@RunWith(RobolectricTestRunner.class)
public class StartLifecycleTest {

	@Test
	public void startLoadsTheEngineAndTheLifecycleMovesItsState() {
		// The engine's load is held, so the SDK can be seen before it is loaded.
		ShadowVDARSDKEngineJNI.holdInitialization();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VDARSDKController sdk = VDARSDKController.startSDK(activity,
				activity.getFilesDir().getAbsolutePath() + "/vdar", "test-api-key");
		final boolean[] ran = new boolean[1];
		sdk.addNewAfterLoadingTask(() -> ran[0] = true);
		assertFalse(sdk.isLoaded());
		assertFalse(sdk.save());
		assertFalse(ran[0]);

		ShadowVDARSDKEngineJNI.releaseInitialization();
		// Waiting on the task rather than on isLoaded shows that queued tasks run once loading
		// ends.
		SdkTestSupport.waitFor(() -> ran[0]);
		assertTrue(sdk.isLoaded());
		assertEquals(ApplicationState.ACTIVE_IN_BACKGROUND, SDKController.getInstance().getCurrentApplicationState());

		sdk.onResume();
		assertEquals(ApplicationState.ACTIVE_IN_FOREGROUND_AR_VIEW_SHOWN,
				SDKController.getInstance().getCurrentApplicationState());
		// Saves are compared with the count read before onPause, so only the save made by onPause
		// is checked.
		long saves = ShadowVDARSDKEngineJNI.sdk().saves.get();
		sdk.onPause();
		assertEquals(ApplicationState.ACTIVE_IN_BACKGROUND, SDKController.getInstance().getCurrentApplicationState());
		assertEquals(saves + 1, ShadowVDARSDKEngineJNI.sdk().saves.get());
		sdk.releaseMemory();
		assertEquals(1, ShadowVDARSDKEngineJNI.sdk().memoryReleases.get());

		Display d = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		String report = sdk.generateDeviceReport(null, "no camera");
		assertTrue(report.contains("Error detail: no camera\n"));
		// The expected size is read from the activity's default display.
		assertTrue(report.contains("Screen size: " + d.getWidth() + "x" + d.getHeight() + "\n"));
		assertTrue(report.contains("Application ID: " + activity.getPackageName() + "\n"));
		assertTrue(report.contains("SDK Version: " + VDARSDKController.getSDKVersion() + "\n"));
	}
}
