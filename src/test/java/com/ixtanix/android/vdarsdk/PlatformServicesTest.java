/*
 * Robolectric tests for PlatformHelper's device services. They check the device and app
 * information the engine asks for, alerts and vibration, and the timers and callbacks that must
 * reach the engine on its rendering thread. The JNI shadow records each callback's arguments and
 * whether it ran on the rendering thread, and the tests wait on those records.
 */
package com.ixtanix.android.vdarsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;

import java.util.Locale;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import stubs.engine.ShadowVDARSDKEngineJNI;
import stubs.engine.ShadowVDARSDKEngineJNI.Callback;

@RunWith(RobolectricTestRunner.class)
public class PlatformServicesTest {

	@Test
	public void deviceAndAppInfoComeFromTheDevice() {
		SdkTestSupport.startSDK();
		Context app = VDARSDKController.getAndroidActivity();
		assertEquals(app.getPackageName(), PlatformHelper.getAppID());
		assertEquals(Locale.getDefault().getLanguage(), PlatformHelper.getPhoneLanguage());
		ShadowBuild.setManufacturer("acme");
		ShadowBuild.setModel("Phone 1");
		// The manufacturer is capitalised and joined to the model: "acme" and "Phone 1" give
		// "Acme/Phone 1".
		assertEquals("Acme/Phone 1", PlatformHelper.getDeviceModel());
		String uuid = PlatformHelper.getDeviceUUID();
		// Parsing and printing again gives the same string, so the ID is a UUID in canonical form;
		// the second call returns it unchanged.
		assertEquals(uuid, UUID.fromString(uuid).toString());
		assertEquals(uuid, PlatformHelper.getDeviceUUID());
		// Without an AR view there is no display size.
		assertEquals(-1, PlatformHelper.getDisplayWidth());
	}

	@Test
	public void alertsAndVibrationReachTheUser() {
		SdkTestSupport.startSDK();
		PlatformHelper.showAlert("Model downloaded", "Test mode");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Model downloaded", shadowOf(dialog).getMessage().toString());
		assertEquals("Test mode", shadowOf(dialog).getTitle().toString());

		PlatformHelper.vibrate();
		Vibrator v = (Vibrator) VDARSDKController.getAndroidActivity().getSystemService(Context.VIBRATOR_SERVICE);
		// One vibration of 300 ms.
		assertEquals(300, shadowOf(v).getMilliseconds());
	}

	@Test
	public void timersAndRenderingThreadCallbacksReachTheEngineOnItsRenderingThread() throws Exception {
		SdkTestSupport.startSDK();
		long once = ShadowVDARSDKEngineJNI.newCallback("once");
		// The returned timer ID comes back to the callback with the value 42, on the rendering
		// thread.
		int id = PlatformHelper.scheduleTimer(once, 42, 10, false);
		Callback c = ShadowVDARSDKEngineJNI.callback(once);
		assertTrue(c.awaitCalls(1, 5000));
		assertArrayEquals(new Object[] {(long) id, 42L}, c.calls.get(0));
		assertTrue(c.onRenderingThread.get(0));

		long repeated = ShadowVDARSDKEngineJNI.newCallback("repeated");
		int id2 = PlatformHelper.scheduleTimer(repeated, 7, 10, true);
		Callback r = ShadowVDARSDKEngineJNI.callback(repeated);
		assertTrue(r.awaitCalls(3, 5000));
		PlatformHelper.unscheduleTimer(id2);
		// The 50 ms let a firing already under way finish; after that the count must not move for
		// 100 ms.
		Thread.sleep(50);
		int n = r.calls.size();
		Thread.sleep(100);
		assertEquals(n, r.calls.size());

		long callback = ShadowVDARSDKEngineJNI.newCallback("callback");
		// The two int arguments reach the engine as longs, 1L and 2L.
		PlatformHelper.runJNICallbackInRenderingThread(callback, 1, 2);
		long block = ShadowVDARSDKEngineJNI.newCallback("block");
		PlatformHelper.runJNIBlockInRenderingThread(block);
		assertTrue(ShadowVDARSDKEngineJNI.callback(callback).awaitCalls(1, 5000));
		assertArrayEquals(new Object[] {1L, 2L}, ShadowVDARSDKEngineJNI.callback(callback).calls.get(0));
		assertTrue(ShadowVDARSDKEngineJNI.callback(block).awaitCalls(1, 5000));
		assertTrue(ShadowVDARSDKEngineJNI.callback(block).onRenderingThread.get(0));
	}
}
