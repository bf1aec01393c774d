/*
 * Builds a text/plain ACTION_SEND whose text is the "message" extra, a space and the "url" extra,
 * opens the system chooser, and finishes at once. A missing extra appears as "null" in the shared
 * text.
 */
package com.ixtanix.android.vdarsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity started to share on Facebook, with the extras "message" and "url". No social SDK is bundled,
 * so it hands the message and the URL to Android's share intent, where the user picks the app, and
 * finishes.
 */
public class VDARFacebookShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("message") + " " + getIntent().getStringExtra("url"));
		startActivity(Intent.createChooser(share, null));
		finish();
	}
}
