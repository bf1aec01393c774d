/*
 * Builds a vertical LinearLayout holding an optional toolbar with a Close button that finishes the
 * activity, then the VDARWebView. It loads the intent's data URL once the layout is set. The web
 * view is destroyed before the activity in onDestroy.
 */
package com.ixtanix.android.vdarsdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Activity of the internal browser, started by the SDK with ACTION_VIEW, the URL as data and the extras
 * "hideToolbar" and "internalBrowserPath" (relative URLs resolve against it). It shows a
 * {@link VDARWebView} under a toolbar with a close button, unless "hideToolbar" is set. Apps may extend
 * it and pass their class to {@link VDARSDKController#setCustomWebviewActivityClass(Class)}.
 */
public class VDARModalWebView extends Activity {

	/**
	 * The browser's view, created in onCreate.
	 */
	protected VDARWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		if (!getIntent().getBooleanExtra("hideToolbar", false)) {
			LinearLayout toolbar = new LinearLayout(this);
			toolbar.setGravity(Gravity.END);
			Button closeButton = new Button(this);
			closeButton.setText("Close");
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			toolbar.addView(closeButton);
			linearLayout.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		webView = new VDARWebView(getIntent(), this);
		// A height of 0 with weight 1 makes the web view fill all the space below the toolbar.
		linearLayout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(linearLayout);

		// The URL is loaded only after setContentView, once the web view is in the layout.
		webView.checkUpdateURLAndLayout(getIntent().getDataString(), true);
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
