/*
 * Uses Robolectric and a stub engine to check that the platform helpers read display size and
 * density from the AR view, and that renderToImage writes the view into a PNG. It also checks that
 * touches become engine events and that frame grabs call engine callbacks back with a texture. The
 * last test runs tasks on the view's GL thread and checks the fallback thread once the view is
 * detached.
 */
package com.ixtanix.android.vdarsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixtanix.android.vdarsdk.jni.EventType;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.engine.ShadowVDARSDKEngineJNI;
import stubs.engine.ShadowVDARSDKEngineJNI.Callback;
import stubs.engine.ShadowVDARSDKEngineJNI.EventState;
import stubs.engine.ShadowVDARSDKEngineJNI.Texture;

/**
 * Native graphics mode gives real bitmap encoding and decoding, and the PNG size checks depend on
 * it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ARViewServicesTest {

	/** An activity of the app with an AR view as its layout, laid out. */
	private static VDARAnnotationView arView() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VDARAnnotationView view = new VDARAnnotationView(activity);
		activity.setContentView(view);
		// Idling the main looper runs the layout pass, so the view returned has a nonzero size.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return view;
	}

	/** Replaces the view in its activity's layout, so it is detached. */
	private static void removeView(VDARAnnotationView view) {
		Activity activity = (Activity) view.getContext();
		// Replacing the content view detaches the AR view, and the later checks depend on this to
		// make the services fall back.
		activity.setContentView(new View(activity));
	}

	@Test
	public void displayServicesReadTheViewAndRenderToImageWritesIt() throws Exception {
		SdkTestSupport.startSDK();
		VDARAnnotationView view = arView();
		assertTrue(view.getWidth() > 0);
		assertEquals(view.getWidth(), PlatformHelper.getDisplayWidth());
		assertEquals(view.getHeight(), PlatformHelper.getDisplayHeight());
		// The density compared is xdpi cut down to an int.
		assertEquals((int) view.getResources().getDisplayMetrics().xdpi, PlatformHelper.getDisplayPPI());

		view.renderer.onSurfaceCreated(null, null);
		// The surface callbacks are driven by hand with null GL objects, and 64x48 becomes the
		// render size checked below.
		view.renderer.onSurfaceChanged(null, 64, 48);
		// Counting frames before and after shows that renderToImage drew at least one frame.
		long frames = ShadowVDARSDKEngineJNI.RENDERED_FRAMES.get();
		File file = new File(view.getContext().getCacheDir(), "view.png");
		assertTrue(PlatformHelper.renderToImage(file.getPath()));
		assertTrue(ShadowVDARSDKEngineJNI.RENDERED_FRAMES.get() > frames);
		byte[] png = Files.readAllBytes(file.toPath());
		Bitmap b = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(64, b.getWidth());
		// The image has the surface's 64x48 size, not the view's size.
		assertEquals(48, b.getHeight());
	}

	@Test
	public void touchesArePostedToTheEngine() {
		SdkTestSupport.startSDK();
		VDARAnnotationView view = arView();
		List<EventState> events = ShadowVDARSDKEngineJNI.rendering().events;
		// Events left over from startup are cleared, so only the three touches below are counted.
		events.clear();
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 15, 25, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 15, 25, 0));

		assertEquals(3, events.size());
		assertEquals(EventType.TOUCH_BEGAN.swigValue(), events.get(0).type);
		assertEquals(EventType.TOUCH_MOVED.swigValue(), events.get(1).type);
		assertEquals(EventType.TOUCH_ENDED.swigValue(), events.get(2).type);
		// A move carries its position 15,25, then the previous position 10,20 from the down, then
		// the view's width and height.
		assertArrayEquals(new float[] { 15, 25, 10, 20, view.getWidth(), view.getHeight() }, events.get(1).touch, 0);
	}

	@Test
	public void frameGrabbingCallsTheEngineBackWithATexture() throws Exception {
		VDARSDKController sdk = SdkTestSupport.startSDK();
		VDARAnnotationView view = CameraToCodesTest.arViewWithCamera(sdk);
		view.renderer.onSurfaceCreated(null, null);

		// The streaming texture is the live camera texture, with the camera image's transform.
		long streaming = ShadowVDARSDKEngineJNI.newCallback("streaming");
		assertTrue(PlatformHelper.grabStreamingCameraFrame(streaming));
		// newCallback registers a named fake native callback and returns its address. awaitCalls
		// waits up to 5 seconds for one call, and the call's first argument is the texture
		// address.
		Callback c = ShadowVDARSDKEngineJNI.callback(streaming);
		assertTrue(c.awaitCalls(1, 5000));
		Texture live = ShadowVDARSDKEngineJNI.texture((Long) c.calls.get(0)[0]);
		assertNull(live.file);
		assertNotNull(live.transform);

		// Without an AR view the engine is called back at once, with no texture.
		removeView(view);
		long none = ShadowVDARSDKEngineJNI.newCallback("none");
		assertTrue(PlatformHelper.grabStillCameraFrame(none));
		// No wait is needed here, because the call arrives before grabStillCameraFrame returns,
		// and its texture address is 0.
		assertEquals(0L, ShadowVDARSDKEngineJNI.callback(none).calls.get(0)[0]);
	}

	@Test
	public void runInRenderingThreadRunsOnTheViewsThreadWhileItExists() throws Exception {
		VDARSDKController sdk = SdkTestSupport.startSDK();
		// The queue holds two, one for each posted task.
		BlockingQueue<Thread> threads = new ArrayBlockingQueue<Thread>(2);
		VDARAnnotationView view = arView();
		sdk.runInRenderingThread(() -> threads.add(Thread.currentThread()));
		// With the view attached, the task runs on GLSurfaceView's thread, whose name starts with
		// GLThread.
		assertTrue(threads.poll(5, TimeUnit.SECONDS).getName().startsWith("GLThread"));

		removeView(view);
		sdk.runInRenderingThread(() -> threads.add(Thread.currentThread()));
		// Once the view is detached, the task runs on the thread named Fake Rendering Thread
		// instead.
		assertEquals("Fake Rendering Thread", threads.poll(5, TimeUnit.SECONDS).getName());
	}
}
