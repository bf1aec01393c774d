/*
 * A WebView that turns on JavaScript, file access, zoom and on-disk caches, and screens every
 * navigated URL through checkUpdateURLAndLayout. An internal WebViewClient is always installed. A
 * client set by callers is only stored, and the internal one forwards callbacks to it. After each
 * page load, injected script wraps the 'vdarsdk' bridge with callback-queue helpers. When an HTML
 * annotation is attached, script evaluation, internal URL opening and closing go to that
 * annotation instead of this view or its Activity.
 */
package com.ixtanix.android.vdarsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewConfiguration;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.net.URL;

public class VDARWebView extends WebView {

	/**
	 * Delay used by destroy(): the platform zoom controls timeout plus 1000 ms.
	 */
	private final long ZOOM_CONTROLS_TIMEOUT = ViewConfiguration
			.getZoomControlsTimeout() + 1000;
	private final Handler mPrivateHandler = new Handler();

	private static final String TAG = "VDARWebView";

	private String internalBrowserPath;

	private Runnable mZoomControlRunnable;

	private WebViewClient externalWebClient = null;

	private VDARHTMLAnnotation htmlAnnot = null;

	private class InternalCustomWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String currentUrl) {

			// A null result means the URL began with 'external' or 'js-frame' and was already
			// handled, so returning true cancels the load.
			if (checkUpdateURLAndLayout(currentUrl, false) == null)
				return true;

			if (externalWebClient != null)
				return externalWebClient.shouldOverrideUrlLoading(view,
						currentUrl);
			else
				return super.shouldOverrideUrlLoading(view, currentUrl);

		}

		@Override
		public void onPageFinished(WebView view, String currentUrl) {
			// Rebinds getPhoneLanguage and getUserLocalization to push the callback into an array
			// that is reset on every page load. They then pass the bridge a string naming that
			// callback, e.g. the first becomes 'window.vdarsdkcallbacks_android[0]'.
			String js = "window.vdarsdkcallbacks_android=[];";
			js += "vdarsdk.getPhoneLanguage = function(callback) {window.vdarsdkcallbacks_android.push(callback); vdarsdk.getPhoneLanguageCallbackString('window.vdarsdkcallbacks_android['+(window.vdarsdkcallbacks_android.length-1)+']');};";
			js += "vdarsdk.getUserLocalization = function(callback) {window.vdarsdkcallbacks_android.push(callback); vdarsdk.getUserLocalizationCallbackString('window.vdarsdkcallbacks_android['+(window.vdarsdkcallbacks_android.length-1)+']');};";
			executeJS(js);
			if (externalWebClient != null)
				externalWebClient.onPageFinished(view, currentUrl);
			else
				super.onPageFinished(view, currentUrl);

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (externalWebClient != null)
				externalWebClient.onPageStarted(view, url, favicon);
			else
				super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			if (externalWebClient != null)
				externalWebClient.onReceivedError(view, errorCode, description,
						failingUrl);
			else
				super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	/**
	 * Returns null when the URL was consumed here, otherwise the possibly rewritten URL, which is
	 * also loaded when loadPage is true. loadPage is unboxed, so it must not be null. A null url
	 * is returned unchanged.
	 */
	public String checkUpdateURLAndLayout(String url, Boolean loadPage) {

		if (url == null)
			return url;

		if (url.length() > 8
				&& url.toLowerCase().substring(0, 8).equals("external")) {
			if (getContext() instanceof Activity) {
				((Activity) getContext()).finish();
			}

			String externalUrl = url.substring(8, url.length());

			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(externalUrl));
			VDARSDKController.getAndroidActivity().startActivity(
					browserIntent);
			return null;
		}

		if (url.length() > 8
				&& url.toLowerCase().substring(0, 8).equals("js-frame")) {
			VDARSDKController.log(Log.VERBOSE, TAG,
					"JS call successfully aborted by browser");
			return null;
		}

		URL urlObject = null;

		try {

			urlObject = new URL(url);

		} catch (Exception e) {

		}

		// Not a valid URL: resolve it relative to the internal browser path
		if (urlObject == null) {

			try {

				url = "file://" + internalBrowserPath + "/" + url;

				urlObject = new URL(url);

			} catch (Exception e) {

			}
		}

		if (loadPage)
			this.loadUrl(url);
		return url;
	}

	public VDARWebView(Context context, AttributeSet attrs) {
		this(null, context);
	}

	public VDARWebView(Context context) {
		this(null, context);
	}

	VDARWebView(Context context, VDARHTMLAnnotation htmlAnnot) {
		this(null, context);
		this.htmlAnnot = htmlAnnot;
	}

	void evalAnnotationJS(String js) {
		if (htmlAnnot != null) {
			htmlAnnot.evalAnnotationJS(js);
		}
	}

	void openInternalURL(final String url) {
		if (htmlAnnot != null) {
			htmlAnnot.openInternalURL(url);
		} else {
			if (!Looper.getMainLooper().equals(Looper.myLooper())) {
				VDARSDKController.runOnUiThread(new Runnable() {
					public void run() {
						VDARWebView.this.loadUrl(url);
					}
				});
			} else {
				loadUrl(url);
			}
		}
	}

	@SuppressLint("NewApi")
	public VDARWebView(Intent internalBrowserIntent, Context context) {
		super(context);

		// CookieSyncManager.getInstance throws until createInstance has run, so the first view
		// created makes and starts the shared manager.
		try {
			CookieSyncManager.getInstance();
		} catch (Exception e) {
			CookieSyncManager.createInstance(context);
			CookieSyncManager.getInstance().startSync();
		}

		// The intent must carry extras, and its 'internalBrowserPath' value becomes the base for
		// relative URLs.
		if (internalBrowserIntent != null) {
			Bundle bundle = internalBrowserIntent.getExtras();
			internalBrowserPath = bundle.getString("internalBrowserPath");
		} else {
			this.internalBrowserPath = "";
		}

		this.getSettings().setJavaScriptEnabled(true);
		this.getSettings().setAllowFileAccess(true);
		this.getSettings().setLoadWithOverviewMode(true);
		this.getSettings().setUseWideViewPort(true);

		this.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		this.setScrollbarFadingEnabled(true);

		this.getSettings().setAppCacheEnabled(true);
		this.getSettings().setBuiltInZoomControls(true);
		this.getSettings().setSupportZoom(true);

		this.getSettings().setDomStorageEnabled(true);
		this.getSettings().setAllowFileAccess(true);
		this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			this.getSettings().setAllowFileAccessFromFileURLs(false);
			this.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}

		File appCache = new File(PlatformHelper.getCachePathForModel(null)
				+ "/appCache");

		if (!appCache.exists())
			appCache.mkdirs();

		File dbCache = new File(PlatformHelper.getCachePathForModel(null)
				+ "/dbCache");

		if (!dbCache.exists())
			dbCache.mkdirs();

		this.getSettings().setDatabaseEnabled(true);
		this.getSettings().setDatabasePath(dbCache.getAbsolutePath());

		getSettings().setAppCacheEnabled(true);
		getSettings().setAppCachePath(appCache.getAbsolutePath());
		getSettings().setDomStorageEnabled(true);

		// The name 'vdarsdk' must match the object the script injected in onPageFinished calls.
		addJavascriptInterface(new VDARJavascriptInterface(this), "vdarsdk");

		this.clearSslPreferences();

		super.setWebViewClient(new InternalCustomWebViewClient());

	}

	@Override
	public void setWebViewClient(WebViewClient client) {
		this.externalWebClient = client;
	}

	@Override
	protected void onDetachedFromWindow() {
		getSettings().setBuiltInZoomControls(false);
		super.onDetachedFromWindow();
	}

	/**
	 * Uses evaluateJavascript from KitKat on, and a 'javascript:' URL before that. It runs at once
	 * on the main thread and otherwise posts to the view's queue.
	 */
	@SuppressLint("NewApi")
	public void executeJS(final String js) {
		Runnable r = new Runnable() {

			public void run() {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					evaluateJavascript(js, null);
				}

				else {
					loadUrl("javascript:" + js);
				}

			}

		};

		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			r.run();
		} else {
			post(r);
		}

	}

	// Syncs cookies, then destroys the view after a delay
	@Override
	public void destroy() {

		CookieSyncManager.getInstance().sync();

		// A repeated call cancels the pending task, so super.destroy runs once,
		// ZOOM_CONTROLS_TIMEOUT after the last call.
		if (mZoomControlRunnable != null) {
			mPrivateHandler.removeCallbacks(mZoomControlRunnable);
		}
		mZoomControlRunnable = new Runnable() {
			public void run() {
				VDARWebView.super.destroy();
			}
		};
		mPrivateHandler.postDelayed(mZoomControlRunnable,
				ZOOM_CONTROLS_TIMEOUT);

	}

	public void closeBrowser() {
		// Does nothing when an annotation is attached or when the view's context is not an
		// Activity.
		if (htmlAnnot == null) {
			if (getContext() instanceof Activity) {
				((Activity) getContext()).finish();
			}
		}
	}

}
