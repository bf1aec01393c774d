/*
 * Checks that QR codes in camera frames reach an event receiver only when code recognition is on
 * and the QR type is among the recognizable code types, and that a special code flips the remote
 * test-server setting. Each test starts the SDK through startWithReceiver, which collects every
 * reported code into the shared codes list. Frames then go through process, which resubmits a
 * frame until the shadowed engine has taken that frame's timestamp and released it.
 */
package com.ixtanix.android.vdarsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.engine.ShadowVDARSDKEngineJNI;

@RunWith(RobolectricTestRunner.class)
public class CodesTest {

	/**
	 * The receiver appends here while the test thread reads, so a copy-on-write list keeps both
	 * sides consistent without locking.
	 */
	private final List<VDARCode> codes = new CopyOnWriteArrayList<VDARCode>();

	private VDARSDKController startWithReceiver() {
		VDARSDKController sdk = SdkTestSupport.startSDK();
		sdk.registerEventReceiver(new VDARSDKControllerEventReceiver() {
			public void onCodesRecognized(ArrayList<VDARCode> c) { codes.addAll(c); }
			public void onFatalError(String errorMessage) {}
			public void onPresentAnnotations() {}
			public void onAnnotationsHidden() {}
			public void onTrackingStarted(int width, int height) {}
			public void onEnterContext(VDARContext context) {}
			public void onExitContext(VDARContext context) {}
		});
		return sdk;
	}

	/** A camera frame (NV21, as the camera sender hands it on) showing a QR code. */
	private static VDARFrame qrFrame(String data) throws Exception {
		// The same 320 by 240 size goes to the image builder and to the frame, so the buffer
		// length the frame declares matches the NV21 data it holds.
		byte[] nv21 = CameraToCodesTest.frameWithQRCode(data, 320, 240);
		VDARFrame f = new VDARFrame(320, 240, nv21.length, VDARFrame.VDARFrameFormat.DirectFormat, false);
		f.setStandardBuffer(nv21);
		return f;
	}

	/** Gives the frame to the SDK, as a camera does, until the engine has processed it. */
	private static void process(final VDARSDKController sdk, final VDARFrame f, final double time) {
		SdkTestSupport.waitFor(() -> {
			ShadowVDARSDKEngineJNI.Vision v = ShadowVDARSDKEngineJNI.vision();
			// The timestamp serves as the frame's identity: until the engine's last frame time
			// equals it, the frame is submitted again and polling goes on. For this reason each
			// call in a test uses a new time, such as 1, 2 and 3.
			if (v.lastFrameTime != time) {
				sdk.processNewImageFrame(f, time);
				return false;
			}
			// Once the time matches, the wait continues until the frame source is unlocked, so the
			// caller asserts only after the engine is done with this frame.
			return !v.lastFrameSource.isLocked();
		});
	}

	@Test
	public void aQRCodeIsReportedOnlyWithRecognitionOnAndQRRecognizable() throws Exception {
		VDARSDKController sdk = startWithReceiver();
		VDARFrame frame = qrFrame("hello codes");
		// The first two frames are refused for different reasons: recognition is off, then it is
		// on but only EAN13 is allowed, so the QR code must not be reported.
		sdk.setEnableCodesRecognition(false);
		process(sdk, frame, 1);
		sdk.setEnableCodesRecognition(true);
		sdk.setRecognizableCode(EnumSet.of(VDARCodeType.VDAR_CODE_TYPE_EAN13));
		process(sdk, frame, 2);
		assertTrue(codes.isEmpty());

		// Adding the QR type is the only change before the third frame, so the single reported
		// code can come only from that frame.
		sdk.setRecognizableCode(EnumSet.of(VDARCodeType.VDAR_CODE_TYPE_QRCODE, VDARCodeType.VDAR_CODE_TYPE_EAN13));
		process(sdk, frame, 3);
		assertEquals(1, codes.size());
		assertEquals("hello codes", codes.get(0).getCodeData());
		assertEquals(VDARCodeType.VDAR_CODE_TYPE_QRCODE, codes.get(0).getCodeType());
		assertFalse(codes.get(0).isSpecialCode());
	}

	@Test
	public void theTestServerSpecialCodeSwitchesServers() throws Exception {
		VDARSDKController sdk = startWithReceiver();
		// The current choice is read first so the test passes whichever server the SDK starts
		// with.
		final boolean testServer = VDARRemoteController.getInstance().isUsingRemoteTestServer();
		sdk.setEnableCodesRecognition(true);
		process(sdk, qrFrame(ShadowVDARSDKEngineJNI.SPECIAL_CODE_PREFIX + "switchtest/token/TEST_MODE_TOKEN_PLACEHOLDER"), 10);
		assertTrue(codes.get(0).isSpecialCode());
		final SharedPreferences settings = VDARSDKController.getAndroidActivity()
				.getSharedPreferences(PlatformHelper.getAppID() + "_sdk_settings", Context.MODE_PRIVATE);
		// The switch reaches the preferences asynchronously. The wait polls the stored flag,
		// defaulting to the old value while it is absent, until it flips, and only then checks the
		// controller.
		SdkTestSupport.waitFor(() -> settings.getBoolean("useTestServer", testServer) != testServer);
		assertEquals(!testServer, VDARRemoteController.getInstance().isUsingRemoteTestServer());
	}
}
