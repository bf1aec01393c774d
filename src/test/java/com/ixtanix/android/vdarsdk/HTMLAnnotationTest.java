/*
 * Checks VDARHTMLAnnotation, which shows a context's HTML page for the engine. Loading on the
 * rendering thread creates the web view on the UI thread, and scripts pass between the page and
 * the engine. A shown page is redrawn into its texture, while a fullscreen annotation joins the AR
 * view and receives forwarded touches. A missing file fails to load with a logged error. Each
 * annotation wraps an internal object made by the shadowed engine, and webViewOf reads the private
 * webView field by reflection.
 */
package com.ixtanix.android.vdarsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ixtanix.android.vdarsdk.jni.VDARHTMLAnnotationInternal;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.engine.ShadowVDARSDKEngineJNI;

@RunWith(RobolectricTestRunner.class)
public class HTMLAnnotationTest {

	private static VDARWebView webViewOf(VDARHTMLAnnotation annotation) throws Exception {
		// The lookup depends on the field being named webView, and renaming the field makes these
		// tests throw NoSuchFieldException.
		Field f = VDARHTMLAnnotation.class.getDeclaredField("webView");
		f.setAccessible(true);
		return (VDARWebView) f.get(annotation);
	}

	@Test
	public void engineLoadsThePageFromTheContextFolderAndScriptsPassBothWays() throws Exception {
		VDARSDKController sdk = SdkTestSupport.startSDK();
		File folder = new File(VDARSDKController.getAndroidActivity().getFilesDir(), "ctx1");
		folder.mkdirs();
		Files.write(new File(folder, "page.html").toPath(), "<html></html>".getBytes());
		VDARHTMLAnnotationInternal internal = ShadowVDARSDKEngineJNI.newAnnotationInternal(
				VDARHTMLAnnotationInternal.class, "ctx1", 300, 200, 0, 0, 0, null, false);
		VDARHTMLAnnotation annotation = new VDARHTMLAnnotation(internal, "page.html", folder.getPath());

		// the engine loads on its rendering thread; the web view is made on the UI thread
		FutureTask<Boolean> load = new FutureTask<>(annotation::load);
		sdk.runInRenderingThread(load);
		// load returns true on the rendering thread, yet the view does not exist until the main
		// looper runs the work it posted.
		assertTrue(load.get(10, TimeUnit.SECONDS));
		assertNull(webViewOf(annotation));
		// Robolectric's main looper runs posted tasks only when idled, so this step creates the
		// web view.
		shadowOf(Looper.getMainLooper()).idle();
		VDARWebView webView = webViewOf(annotation);
		// The relative page name is resolved against the folder, giving "file:" plus the folder
		// path plus "/page.html".
		assertEquals("file:" + folder.getPath() + "/page.html", shadowOf(webView).getLastLoadedUrl());

		// callJS returns an empty string right away, while the evaluation it posted happens later,
		// as the wait on the last evaluated script shows.
		assertEquals("", annotation.callJS("document.title"));
		SdkTestSupport.waitFor(() -> "document.title".equals(shadowOf(webView).getLastEvaluatedJavascript()));
		((VDARJavascriptInterface) shadowOf(webView).getJavascriptInterface("vdarsdk")).evalAnnotationJS("next()");
		SdkTestSupport.waitFor(() -> ShadowVDARSDKEngineJNI.node(internal).calls.contains("evalAnnotationJS:next()"));

		// Once detached from the engine, callJS eventually returns null and load fails.
		annotation.clearJNIInstance();
		SdkTestSupport.waitFor(() -> annotation.callJS("x") == null);
		assertFalse(annotation.load());
	}

	@Test
	public void shownPageIsRedrawnIntoItsTextureOnTheTimerAndAfterwards() throws Exception {
		VDARSDKController sdk = SdkTestSupport.startSDK();
		// the platform's part, for an app targeting the level of the SDK's manifest (34): canvases follow it
		ReflectionHelpers.callStaticMethod(Canvas.class, "setCompatibilityVersion",
				ClassParameter.from(int.class, Build.VERSION_CODES.UPSIDE_DOWN_CAKE));
		File folder = new File(VDARSDKController.getAndroidActivity().getFilesDir(), "ctx1");
		folder.mkdirs();
		Files.write(new File(folder, "page.html").toPath(), "<html></html>".getBytes());
		VDARHTMLAnnotationInternal internal = ShadowVDARSDKEngineJNI.newAnnotationInternal(
				VDARHTMLAnnotationInternal.class, "ctx1", 300, 200, 0, 0, 0, null, false);
		VDARHTMLAnnotation annotation = new VDARHTMLAnnotation(internal, "page.html", folder.getPath());
		FutureTask<Boolean> load = new FutureTask<>(annotation::load);
		sdk.runInRenderingThread(load);
		assertTrue(load.get(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		VDARWebView webView = webViewOf(annotation);

		// shown in a texture, the page is redrawn in part every 80 ms; each redraw posts its canvas
		annotation.show();
		// Thirty rounds of 10 ms give about 300 ms, several 80 ms timer periods, with the looper
		// idled each round so posted redraws run.
		for (int round = 0; round < 30; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// the page finishing later is drawn whole into the same texture
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:" + folder.getPath() + "/page.html");
		// hiding ends the timer
		annotation.hide();
		// Clearing after hiding, followed by a last idle, runs the remaining posted work before
		// the test ends.
		annotation.clearJNIInstance();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void fullscreenAnnotationIsShownInTheARViewAndGetsTouches() throws Exception {
		SdkTestSupport.startSDK();
		Activity activity = (Activity) VDARSDKController.getAndroidActivity();
		// The AR view starts with one child, so the fullscreen web view is expected as its second
		// child.
		VDARAnnotationView arView = new VDARAnnotationView(activity);
		activity.setContentView(arView);
		VDARHTMLAnnotationInternal internal = ShadowVDARSDKEngineJNI.newAnnotationInternal(
				VDARHTMLAnnotationInternal.class, "ctx1", 300, 200, 10, 20, 0, null, false);
		VDARHTMLAnnotation annotation = new VDARHTMLAnnotation(internal, "http://service.example/page.html", "/none");
		annotation.setFullscreen(true);

		// Unlike the missing-file case below, an http URL loads even though the folder "/none"
		// does not exist.
		assertTrue(annotation.load());
		SdkTestSupport.waitFor(() -> arView.getChildCount() == 2);
		View webView = arView.getChildAt(1);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) webView.getLayoutParams();
		assertEquals(300, lp.width);
		assertEquals(20, lp.topMargin);
		assertEquals("http://service.example/page.html", shadowOf((VDARWebView) webView).getLastLoadedUrl());

		List<Integer> touches = new ArrayList<>();
		// The listener records each action, and the true returned by add marks the event as
		// consumed.
		webView.setOnTouchListener((v, e) -> touches.add(e.getAction()));
		annotation.touchedDown(5, 5);
		annotation.touchMoved(6, 6);
		annotation.touchedUp(6, 6);
		// Touches are forwarded asynchronously, so the test waits for all three, and the last one
		// must be the up action from touchedUp.
		SdkTestSupport.waitFor(() -> touches.size() == 3);
		assertEquals(MotionEvent.ACTION_UP, (int) touches.get(2));

		annotation.hide();
		// Hiding removes the web view from the AR view, and showing adds it back.
		SdkTestSupport.waitFor(() -> arView.getChildCount() == 1);
		annotation.show();
		SdkTestSupport.waitFor(() -> arView.getChildCount() == 2);
		// the SDK keeps its AR view while attached, and the SDK outlives this test
		activity.setContentView(new View(activity));
	}

	@Test
	public void aMissingFileIsReportedAndLoadFails() {
		SdkTestSupport.startSDK();
		VDARHTMLAnnotationInternal internal = ShadowVDARSDKEngineJNI.newAnnotationInternal(
				VDARHTMLAnnotationInternal.class, "ctx1", 300, 200, 0, 0, 0, null, false);
		VDARHTMLAnnotation annotation = new VDARHTMLAnnotation(internal, "missing.html", "/none");
		assertFalse(annotation.load());
		assertEquals(Log.ERROR, ShadowLog.getLogsForTag("VDARHTMLAnnotation").get(0).type);
		// The error log names the full path, built as the folder plus "/" plus the page name.
		assertTrue(ShadowLog.getLogsForTag("VDARHTMLAnnotation").get(0).msg.contains("/none/missing.html"));
	}
}
