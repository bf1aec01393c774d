/*
 * Plays like CustomVideoViewBeforeJB; the constructor also sets SYSTEM_UI_FLAG_FULLSCREEN, so the
 * status bar is hidden while the view is shown.
 */
package com.ixtanix.android.vdarsdk;

import android.content.Context;
import android.view.View;

/**
 * Video view used by MoviePlayerActivity from Jelly Bean on. It plays like
 * {@link CustomVideoViewBeforeJB} and also hides the status bar while shown, which needs the
 * Jelly Bean flag SYSTEM_UI_FLAG_FULLSCREEN.
 */
public class CustomVideoViewJellyBeans extends CustomVideoViewBeforeJB {

	public CustomVideoViewJellyBeans(Context context) {
		super(context);
		setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
	}
}
