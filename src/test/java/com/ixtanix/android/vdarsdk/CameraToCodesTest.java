/*
 * Tests the camera path end to end under Robolectric: a preview frame with a QR code reaches the
 * code reader and comes out through the event receiver, a still grab comes back as a JPEG file,
 * and pausing the view releases the camera. Shadow classes model a hung camera and a missing
 * camera. The SurfaceView camera is checked for reconnecting after a camera error and for
 * reporting a fatal error once its retries run out. arViewWithCamera is also used by
 * ARViewServicesTest.
 */
package com.ixtanix.android.vdarsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import stubs.engine.ShadowVDARSDKEngineJNI;
import stubs.engine.ShadowVDARSDKEngineJNI.Callback;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraToCodesTest {

	/** A device with one back camera, reporting its focus modes as devices do. */
	static void backCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Registers camera id 0 as back-facing with the shadow camera, so opening that id finds
		// it.
		ShadowCamera.addCameraInfo(0, info);
		Camera c = Camera.open(0);
		Camera.Parameters p = c.getParameters();
		// The focus modes are set as the raw parameter string.
		p.set("focus-mode-values", "auto");
		c.setParameters(p);
		// The camera is released, so the test holds no open camera when the SDK opens its own.
		c.release();
	}

	/** A device whose camera has hung: clearing its frame callback fails. */
	@Implements(Camera.class)
	public static class HungCamera extends ShadowCamera {
		/**
		 * The flag is volatile because the test thread sets it and whichever thread stops the
		 * camera reads it.
		 */
		static volatile boolean hung;

		@Implementation
		protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) {
			// Only clearing the callback fails, so the camera starts and delivers frames normally
			// until it is stopped.
			if (hung && cb == null) {
				throw new RuntimeException("Camera is hung");
			}
			super.setPreviewCallbackWithBuffer(cb);
		}
	}

	/** A device without a usable camera: opening one gives nothing. */
	@Implements(Camera.class)
	public static class NoCamera extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			// Both open overloads return null, so opening by either route finds no camera.
			return null;
		}

		@Implementation
		protected static Camera open(int id) {
			return null;
		}
	}

	/** An app's receiver that keeps the fatal errors the SDK reports. */
	static VDARSDKControllerEventReceiver fatalErrors(final List<String> errors) {
		return new VDARSDKControllerEventReceiver() {
			public void onCodesRecognized(ArrayList<VDARCode> c) {}
			// Only fatal errors are kept; every other event is ignored.
			public void onFatalError(String errorMessage) {
				errors.add(errorMessage);
			}
			public void onPresentAnnotations() {}
			public void onAnnotationsHidden() {}
			public void onTrackingStarted(int width, int height) {}
			public void onEnterContext(VDARContext context) {}
			public void onExitContext(VDARContext context) {}
		};
	}

	/** An NV21 camera frame of the given size: the QR code in the luminance plane, grey chroma. */
	static byte[] frameWithQRCode(String data, int width, int height) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, width, height);
		// NV21 is width*height luminance bytes followed by half as many interleaved chroma bytes;
		// for 640x480 that is 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		// 128 is neutral chroma, which leaves the picture grey; the luminance part is overwritten
		// below.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// A dark module becomes luminance 0 and a light one 255, stored row by row at
				// index y*width+x.
				frame[y * width + x] = (byte) (m.get(x, y) ? 0 : 255);
			}
		}
		return frame;
	}

	/** An activity of the app: the camera sender set on the SDK and an AR view in its layout. */
	static VDARAnnotationView arViewWithCamera(VDARSDKController sdk) throws Exception {
		backCamera();
		// The camera sender is set before the view is created, and it is given null.
		sdk.setImageSender(new DeviceCameraImageSender(null));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VDARAnnotationView view = new VDARAnnotationView(activity);
		activity.setContentView(view);
		// The main looper is not idled here, so the view is not yet laid out; callers drive the
		// renderer themselves.
		return view;
	}

	@Test
	public void previewFramesOfTheARViewsCameraReachTheCodeReader() throws Exception {
		VDARSDKController sdk = SdkTestSupport.startSDK();
		// A concurrent list is used because waitFor reads it while codes may arrive on another
		// thread.
		final List<String> codes = new CopyOnWriteArrayList<String>();
		sdk.registerEventReceiver(new VDARSDKControllerEventReceiver() {
			public void onCodesRecognized(ArrayList<VDARCode> c) {
				codes.add(c.get(0).getCodeData());
			}
			public void onFatalError(String errorMessage) {}
			public void onPresentAnnotations() {}
			public void onAnnotationsHidden() {}
			public void onTrackingStarted(int width, int height) {}
			public void onEnterContext(VDARContext context) {}
			public void onExitContext(VDARContext context) {}
		});
		// Code recognition is switched on before the camera starts.
		sdk.setEnableCodesRecognition(true);
		VDARAnnotationView view = arViewWithCamera(sdk);

		// The rendering thread's part: the surface exists, so the camera opens on its texture.
		view.renderer.onSurfaceCreated(null, null);
		// 640x480 matches the preview frames fed in below.
		view.renderer.onSurfaceChanged(null, 640, 480);
		// getAndroidCamera exists only on DeviceCameraImageSender; any other sender gives null,
		// and the next assertion fails.
		Camera camera = sdk.getImageSender() instanceof DeviceCameraImageSender
				? ((DeviceCameraImageSender) sdk.getImageSender()).getAndroidCamera() : null;
		assertNotNull(camera);
		PlatformHelper.startCamera(false); // the engine asks for the recognition stream
		assertTrue(shadowOf(camera).isPreviewing());

		// Feeds one NV21 frame through the preview callback, the way the camera would.
		shadowOf(camera).invokePreviewCallback(frameWithQRCode("hello camera", 640, 480));
		// Blocks until the receiver has recorded a code.
		SdkTestSupport.waitFor(() -> !codes.isEmpty());
		assertEquals("hello camera", codes.get(0));

		// The view's frame receiver gets the frames: a still frame grab is the next one, as an image.
		long still = ShadowVDARSDKEngineJNI.newCallback("still");
		assertTrue(PlatformHelper.grabStillCameraFrame(still));
		Callback c = ShadowVDARSDKEngineJNI.callback(still);
		// The grab reaches the view on its rendering thread; the camera goes on delivering frames meanwhile.
		for (int frames = 0; !c.awaitCalls(1, 100); frames++) {
			assertTrue("timed out", frames < 50);
			shadowOf(camera).invokePreviewCallback(frameWithQRCode("next", 640, 480));
		}
		// The grabbed texture's file holds a JPEG of the frame, and it is read back to check its
		// size.
		byte[] jpeg = Files.readAllBytes(new File(ShadowVDARSDKEngineJNI.texture((Long) c.calls.get(0)[0]).file).toPath());
		Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(640, frame.getWidth());
		assertEquals(480, frame.getHeight());

		// Pausing the view releases its texture, and the camera with it.
		view.onPause();
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	@Config(shadows = HungCamera.class)
	public void aHungCameraIsStillReleasedWhenTheViewPausesAndANewOneOpensAfter() throws Exception {
		VDARSDKController sdk = SdkTestSupport.startSDK();
		VDARAnnotationView view = arViewWithCamera(sdk);
		view.renderer.onSurfaceCreated(null, null);
		DeviceCameraImageSender sender = (DeviceCameraImageSender) sdk.getImageSender();
		Camera camera = sender.getAndroidCamera();
		assertNotNull(camera);

		// hung is set only around the pause, and finally resets it, so the resume below and later
		// tests get a working camera.
		HungCamera.hung = true;
		try {
			view.onPause();
		} finally {
			HungCamera.hung = false;
		}
		// The camera is still released even though clearing its callback threw.
		assertTrue(shadowOf(camera).isReleased());

		view.onResume();
		// Resuming and creating a new surface opens a fresh camera, which must be a different
		// object from the old one.
		view.renderer.onSurfaceCreated(null, null);
		assertNotNull(sender.getAndroidCamera());
		assertNotSame(camera, sender.getAndroidCamera());
		// Pausing again releases the second camera before the test ends.
		view.onPause();
	}

	/** Plays the part of a device where SurfaceTexture is missing: the camera previews on a SurfaceView. */
	private static Android2Camera surfaceViewCamera() throws Exception {
		// getAndroidActivity needs the SDK to be started first.
		SurfaceView surfaceView = new SurfaceView(VDARSDKController.getAndroidActivity());
		Android2Camera camera = new Android2Camera(surfaceView);
		// No real surface callback fires in the test, so surfaceCreated is called by hand.
		camera.surfaceCreated(surfaceView.getHolder());
		return camera;
	}

	@Test
	public void theSurfaceViewsCameraConnectsAgainAfterACameraError() throws Exception {
		SdkTestSupport.startSDK();
		backCamera();
		Android2Camera sender = surfaceViewCamera();
		// The camera opens in the background, so the test waits until it appears.
		SdkTestSupport.waitFor(() -> sender.getAndroidCamera() != null);
		sender.startImageStream(VDARImageSender.ImageStreamType.RECOGNITION);
		Camera first = sender.getAndroidCamera();
		assertTrue(shadowOf(first).isPreviewing());

		// A server-died error for the first camera must release it and connect a new camera that
		// is previewing.
		sender.onError(Camera.CAMERA_ERROR_SERVER_DIED, first);
		assertTrue(shadowOf(first).isReleased());
		SdkTestSupport.waitFor(() -> sender.getAndroidCamera() != null && shadowOf(sender.getAndroidCamera()).isPreviewing());
		assertNotSame(first, sender.getAndroidCamera());
		// Stops the camera so it does not outlive the test.
		sender.destroyDeviceCamera();
	}

	@Test
	@Config(shadows = NoCamera.class)
	public void withoutAUsableCameraTheSurfaceViewsCameraReportsAFatalErrorAfterItsRetries() throws Exception {
		VDARSDKController sdk = SdkTestSupport.startSDK();
		List<String> errors = new CopyOnWriteArrayList<String>();
		VDARSDKControllerEventReceiver receiver = fatalErrors(errors);
		sdk.registerEventReceiver(receiver);
		Android2Camera sender = surfaceViewCamera();
		// one attempt, then one retry a second, eleven times
		for (int round = 0; errors.isEmpty(); round++) {
			assertTrue("timed out", round < 3000);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// The error is matched by its opening text only.
		assertTrue(errors.get(0).startsWith("Unable to connect to the camera."));
		assertNull(sender.getAndroidCamera());
		// Unregistering keeps this receiver from collecting errors in later tests.
		sdk.unregisterEventReceiver(receiver);
		sender.destroyDeviceCamera();
	}
}
