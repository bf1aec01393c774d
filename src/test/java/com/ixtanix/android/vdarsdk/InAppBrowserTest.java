/*
 * Opens URLs from the SDK. openURLInInternalBrowser and PlatformHelper.openURL start
 * VDARModalWebView or an app's subclass, or hand the URL to the system browser. Each test reads
 * the started intent through nextStarted and builds the activity from it with Robolectric. It then
 * inspects the loaded URL, the JavaScript bridge, the toolbar, the file-access settings and link
 * handling.
 */
package com.ixtanix.android.vdarsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InAppBrowserTest {

	/** An app's own browser activity. */
	public static class AppWebView extends VDARModalWebView {
	}

	private static Intent nextStarted() {
		// The main looper is idled first, so a start posted to it has happened before the next
		// intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((Activity) VDARSDKController.getAndroidActivity()).getNextStartedActivity();
	}

	@Test
	public void openURLInInternalBrowserShowsThePageWithTheBridge() throws Exception {
		VDARSDKController sdk = SdkTestSupport.startSDK();
		sdk.openURLInInternalBrowser(new URL("http://service.example/page.html"));
		Intent intent = nextStarted();
		assertEquals(VDARModalWebView.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://service.example/page.html", intent.getDataString());

		VDARModalWebView browser = Robolectric.buildActivity(VDARModalWebView.class, intent).setup().get();
		assertEquals("http://service.example/page.html", shadowOf(browser.webView).getLastLoadedUrl());
		VDARJavascriptInterface bridge = (VDARJavascriptInterface) shadowOf(browser.webView).getJavascriptInterface("vdarsdk");
		// The bridge reports API version 4 to the page.
		assertEquals(4, bridge.getAPIVersion());
		bridge.closeBrowser();
		// closeBrowser, called from the page's side, must finish the hosting activity.
		assertTrue(browser.isFinishing());
	}

	@Test
	public void openURLHonoursTheCustomClassTheToolbarFlagAndTheBrowserPath() {
		VDARSDKController sdk = SdkTestSupport.startSDK();
		sdk.setCustomWebviewActivityClass(AppWebView.class);
		PlatformHelper.openURL("page.html", true, true, true, "/models/m1");
		Intent intent = nextStarted();
		assertEquals(AppWebView.class.getName(), intent.getComponent().getClassName());

		AppWebView browser = Robolectric.buildActivity(AppWebView.class, intent).setup().get();
		assertEquals("file:///models/m1/page.html", shadowOf(browser.webView).getLastLoadedUrl());
		assertEquals(1, ((ViewGroup) browser.webView.getParent()).getChildCount());
		// the scripts of a local page reach neither other local files nor other origins
		assertFalse(browser.webView.getSettings().getAllowFileAccessFromFileURLs());
		assertFalse(browser.webView.getSettings().getAllowUniversalAccessFromFileURLs());
	}

	@Test
	public void theToolbarClosesTheBrowser() {
		SdkTestSupport.startSDK();
		PlatformHelper.openURL("http://service.example/", true, false, true, "");
		VDARModalWebView browser = Robolectric.buildActivity(VDARModalWebView.class, nextStarted()).setup().get();
		// With the third flag false, the web view's parent holds a toolbar as its first child, and
		// the toolbar's first child is the close button.
		ViewGroup toolbar = (ViewGroup) ((ViewGroup) browser.webView.getParent()).getChildAt(0);
		Button close = (Button) toolbar.getChildAt(0);
		close.performClick();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void aTappedLinkIsLoadedOnceByTheView() {
		SdkTestSupport.startSDK();
		PlatformHelper.openURL("http://service.example/", true, false, true, "");
		VDARModalWebView browser = Robolectric.buildActivity(VDARModalWebView.class, nextStarted()).setup().get();
		// false lets the web view load the link itself, and the last URL loaded by code stays the
		// start page, so the link is not loaded a second time.
		assertFalse(browser.webView.getWebViewClient().shouldOverrideUrlLoading(browser.webView, "http://service.example/next.html"));
		assertEquals("http://service.example/", shadowOf(browser.webView).getLastLoadedUrl());
	}

	@Test
	public void aLinkMarkedExternalLeavesForTheSystemBrowser() {
		SdkTestSupport.startSDK();
		PlatformHelper.openURL("http://service.example/", true, false, true, "");
		VDARModalWebView browser = Robolectric.buildActivity(VDARModalWebView.class, nextStarted()).setup().get();
		// The "external" prefix is removed: the browser finishes and the next intent carries the
		// plain http URL.
		assertTrue(browser.webView.getWebViewClient().shouldOverrideUrlLoading(browser.webView, "externalhttp://service.example/x"));
		assertTrue(browser.isFinishing());
		assertEquals("http://service.example/x", nextStarted().getDataString());
	}

	@Test
	public void openURLOutsideGoesToTheSystemBrowser() {
		SdkTestSupport.startSDK();
		// With the second flag false no internal browser is used, and a null path is accepted.
		PlatformHelper.openURL("http://service.example/", false, false, true, null);
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://service.example/", intent.getDataString());
		// The intent has no component, so the system chooses the app that views the URL.
		assertNull(intent.getComponent());
	}
}
