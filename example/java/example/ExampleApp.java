/*
 * Runs the example app end to end under Robolectric. MainActivity starts the SDK, registers itself
 * for SDK events, sets a DeviceCameraImageSender and shows a VDARAnnotationView. Once the SDK has
 * loaded, it syncs the remote contexts tagged "demo" and then turns on code recognition. The test
 * method starts a ContentServer over example/content, registers a back camera with Robolectric,
 * builds the activity and polls until synced is set. It then calls the renderer's surface
 * callbacks itself, so the camera opens, and feeds one preview frame showing a QR code. Finally it
 * polls until onCodesRecognized has stored lastCode.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixtanix.android.vdarsdk.DeviceCameraImageSender;
import com.ixtanix.android.vdarsdk.VDARAnnotationView;
import com.ixtanix.android.vdarsdk.VDARCode;
import com.ixtanix.android.vdarsdk.VDARContext;
import com.ixtanix.android.vdarsdk.VDARPrior;
import com.ixtanix.android.vdarsdk.VDARRemoteController;
import com.ixtanix.android.vdarsdk.VDARSDKController;
import com.ixtanix.android.vdarsdk.VDARSDKControllerEventReceiver;
import com.ixtanix.android.vdarsdk.VDARTagPrior;
import com.ixtanix.android.vdarsdk.jni.StringVector;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import stubs.server.ContentServer;

/**
 * The example app, run under Robolectric: {@link MainActivity} is written as an SDK user writes it; the
 * test method plays Android's part (camera, GL thread) and starts the content-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

	public static class MainActivity extends Activity implements VDARSDKControllerEventReceiver {
		VDARSDKController sdk;
		VDARAnnotationView arView;
		DeviceCameraImageSender camera;
		/**
		 * Set by the first completed sync update and lastCode by the recognition callback; both
		 * are only read by the test through waitFor, which keeps re-reading them.
		 */
		volatile boolean synced;
		volatile String lastCode;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The SDK data folder sits under the app's files directory, so every run of the test
			// uses the activity's own storage.
			sdk = VDARSDKController.startSDK(this, getFilesDir() + "/vdar", "example-api-key");
			sdk.registerEventReceiver(this);
			try {
				camera = new DeviceCameraImageSender(null);
			}
			catch (java.io.IOException e) {
				// A constructor failure is rethrown unchecked, so onCreate fails instead of going
				// on without an image sender.
				throw new RuntimeException(e);
			}
			// The sender must be set before the view's surface is created: the renderer's
			// onSurfaceCreated hands the camera texture to whatever getImageSender returns at that
			// moment.
			sdk.setImageSender(camera);
			arView = new VDARAnnotationView(this);
			setContentView(arView);
			// Runs only after the SDK has loaded, which is when the remote controller and the
			// context list can be used.
			sdk.addNewAfterLoadingTask(() -> {
				System.out.println("SDK version: " + VDARSDKController.getSDKVersion());
				VDARRemoteController.getInstance().setUseRemoteTestServer(true);
				ArrayList<VDARPrior> priors = new ArrayList<>(Arrays.asList(new VDARTagPrior("demo")));
				VDARRemoteController.getInstance().syncRemoteContextsAsynchronouslyWithPriors(priors, (o, data) -> {
					VDARRemoteController.ObserverUpdateInfo info = (VDARRemoteController.ObserverUpdateInfo) data;
					// The observer can be called several times; the completed-and-not-yet-synced
					// check makes the context listing and the enabling of recognition happen once.
					if (info.isCompleted() && !synced) {
						System.out.println("Sync done, error: " + info.getError());
						StringVector ids = sdk.getAllContextIDs();
						for (int i = 0; i < ids.size(); i++) {
							VDARContext c = sdk.getContext(ids.get(i));
							System.out.println("Context " + c.getRemoteID() + ": " + c.getName());
						}
						// Recognition starts only after the sync, so the QR frame the test feeds
						// later is expected to be recognized after synced is set.
						sdk.setEnableCodesRecognition(true);
						synced = true;
					}
				});
			});
		}

		@Override
		protected void onResume() {
			super.onResume();
			sdk.onResume();
			arView.onResume();
		}

		@Override
		protected void onPause() {
			// Pausing runs in the reverse order of onResume: the view first, then the SDK, then
			// the activity.
			arView.onPause();
			sdk.onPause();
			super.onPause();
		}

		@Override
		public void onCodesRecognized(ArrayList<VDARCode> codes) {
			for (VDARCode c : codes) {
				System.out.println("Code recognized: " + c.getCodeData());
				// When one call carries several codes, lastCode keeps the data of the last one.
				lastCode = c.getCodeData();
			}
		}

		@Override
		public void onFatalError(String errorMessage) {
			System.out.println("Fatal error: " + errorMessage);
		}

		@Override
		public void onPresentAnnotations() {
		}

		@Override
		public void onAnnotationsHidden() {
		}

		@Override
		public void onTrackingStarted(int width, int height) {
		}

		@Override
		public void onEnterContext(VDARContext context) {
			System.out.println("Entered " + context.getName());
		}

		@Override
		public void onExitContext(VDARContext context) {
		}
	}

	@Test
	public void run() throws Exception {
		// The server is started before the activity, so the sync queued after SDK loading finds
		// it.
		ContentServer server = ContentServer.start(new File("example/content"));
		// Android's part: a back camera that reports its focus modes
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Robolectric's camera shadow needs this info before Camera.open(0) can return a back
		// camera.
		ShadowCamera.addCameraInfo(0, info);
		Camera c = Camera.open(0);
		Camera.Parameters p = c.getParameters();
		p.set("focus-mode-values", "auto");
		c.setParameters(p);
		// The parameters are set so the camera reports "auto" as a focus mode; the camera is then
		// released so the image sender can open it again.
		c.release();

		// setup drives the activity through create, start and resume, so onCreate has started the
		// SDK when this returns.
		MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> app.synced);
		System.out.println(app.sdk.generateDeviceReport(null, null));

		// The GL thread's part: the surface exists, so the camera opens
		Field f = VDARAnnotationView.class.getDeclaredField("renderer");
		f.setAccessible(true);
		GLSurfaceView.Renderer gl = (GLSurfaceView.Renderer) f.get(app.arView);
		gl.onSurfaceCreated(null, null);
		gl.onSurfaceChanged(null, 640, 480);
		// The camera's part: one preview frame showing a QR code
		shadowOf(app.camera.getAndroidCamera()).invokePreviewCallback(qrFrame("https://example.org/poster", 640, 480));
		waitFor(() -> app.lastCode != null);
		server.stop();
	}

	/** An NV21 frame whose luminance plane shows the QR code. */
	private static byte[] qrFrame(String text, int width, int height) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
		// NV21 size is width*height*3/2; for 640x480 that gives 460800 bytes. Filling with 128
		// leaves the chroma plane neutral grey.
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				frame[y * width + x] = (byte) (x < height && m.get(x, y) ? 0 : 255);
		return frame;
	}

	private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Gives the SDK 20 seconds before the test fails.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// Idling the main looper runs the callbacks posted to it, which would otherwise never
			// execute on the test thread.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
