/*
 * Checks what the SDK sends to a local content server and what it does with the answers:
 * notification scripts, detection hits and device reports that carry the location only once it is
 * permitted, and QR codes that send a hit or fetch or sync contexts. reqData and showQRCode poll
 * through SdkTestSupport.waitFor, which runs the main looper between checks.
 */
package com.ixtanix.android.vdarsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;

import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.engine.ShadowVDARSDKEngineJNI;
import stubs.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteReportsTest {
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

	/**
	 * Waits until the server has received a request of this type, then returns the reqData object
	 * of the first one. Later requests of the same type are never read, so each check sees the
	 * first request of its type.
	 */
	private JSONObject reqData(String type) {
		SdkTestSupport.waitFor(() -> !server.received(type).isEmpty());
		return (JSONObject) server.received(type).get(0).get("reqData");
	}

	/** Gives a camera frame showing a QR code to the SDK until the engine has processed it. */
	private void showQRCode(String data, final double time) throws Exception {
		byte[] nv21 = CameraToCodesTest.frameWithQRCode(data, 320, 240);
		final VDARFrame f = new VDARFrame(320, 240, nv21.length, VDARFrame.VDARFrameFormat.DirectFormat, false);
		f.setStandardBuffer(nv21);
		// Feeds the frame until the engine's last frame time equals time, then waits until the
		// engine no longer locks that frame's source. A time equal to the previous frame's would
		// count as already seen, so the frame would never be fed; callers therefore pass a new
		// time each call, such as 1, 2 and 3.
		SdkTestSupport.waitFor(() -> {
			ShadowVDARSDKEngineJNI.Vision v = ShadowVDARSDKEngineJNI.vision();
			if (v.lastFrameTime != time) {
				sdk.processNewImageFrame(f, time);
				return false;
			}
			return !v.lastFrameSource.isLocked();
		});
	}

	/**
	 * A TreeSet makes comparisons independent of the order and of duplicates in getAllContextIDs.
	 */
	private TreeSet<String> contextIDs() {
		TreeSet<String> ids = new TreeSet<String>();
		for (Object id : sdk.getAllContextIDs())
			ids.add(id.toString());
		return ids;
	}

	@Test
	public void aRemoteNotificationRunsTheServersScript() {
		sdk.processNotification("welcome", true);
		SdkTestSupport.waitFor(() -> !ShadowVDARSDKEngineJNI.PROCESSED_NOTIFICATIONS.isEmpty());
		// The first processed notification pairs its name with the script the server returned for
		// it.
		assertArrayEquals(new String[] {"welcome", "showNotification(\"Welcome to the museum\");\n"},
				ShadowVDARSDKEngineJNI.PROCESSED_NOTIFICATIONS.get(0));
	}

	@Test
	public void hitsAndReportsReachTheServerWithTheLocationOnceAllowed() {
		Activity activity = (Activity) VDARSDKController.getAndroidActivity();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.8606);
		fix.setLongitude(2.3376);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(fix);
		PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
		// An empty requested list leaves the SDK without the location permission for the first
		// hit.
		info.requestedPermissions = new String[0];
		PlatformHelper.sendDetectionHit("museum-a");
		assertEquals("museum-a", reqData("17").get("publicID"));
		// Both lookups read the same first request, so the hit went out without a location.
		assertNull("no location without the permission", reqData("17").get("latitude"));

		// Once the permission is granted, requests carry the location.
		info.requestedPermissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION};
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

		final AtomicReference<Object> report = new AtomicReference<>();
		// The observer receives the server's answer, whose result here is report-1.
		VDARRemoteController.getInstance().sendDeviceReport(sdk.generateDeviceReport(null, "Unable to start the camera"),
				(o, data) -> report.set(((VDARRemoteController.ObserverUpdateInfo) data).getResult()));
		SdkTestSupport.waitFor(() -> report.get() != null);
		assertEquals("report-1", report.get());
		assertTrue(((String) reqData("22").get("report")).startsWith("Error detail: Unable to start the camera\n"));
		assertEquals(48.8606, (Double) reqData("22").get("latitude"), 1e-9);
		assertEquals(2.3376, (Double) reqData("22").get("longitude"), 1e-9);
	}

	@Test
	public void aQRCodeSendsItsHitAndSpecialCodesFetchOrSyncContexts() throws Exception {
		sdk.setEnableCodesRecognition(true);
		showQRCode("https://museum.example/poster", 1);
		SdkTestSupport.waitFor(() -> !server.received("23").isEmpty());
		// A plain URL code reaches the server as a request carrying that url.
		assertEquals("https://museum.example/poster", ((JSONObject) server.received("23").get(0).get("reqData")).get("url"));

		showQRCode(ShadowVDARSDKEngineJNI.SPECIAL_CODE_PREFIX + "mdl/park-a", 2);
		SdkTestSupport.waitFor(() -> contextIDs().contains("park-a"));

		showQRCode(ShadowVDARSDKEngineJNI.SPECIAL_CODE_PREFIX + "tsc/museum", 3);
		// The set must become exactly museum-a and museum-b, so park-a from the previous code is
		// gone after this sync.
		SdkTestSupport.waitFor(() -> contextIDs().equals(new TreeSet<String>(Arrays.asList("museum-a", "museum-b"))));
	}
}
