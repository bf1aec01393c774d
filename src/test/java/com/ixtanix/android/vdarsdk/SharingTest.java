/*
 * Checks how PlatformHelper.share and shareImage turn share requests into started activities: a
 * chooser through VDARFacebookShareActivity for Facebook, the internal web view for Twitter,
 * refusal for other share types, and a chooser or a media store insert for images. Each test
 * starts the SDK and reads started activities from the SDK's activity, idling the main looper
 * first so starts posted there are recorded.
 */
package com.ixtanix.android.vdarsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;

import com.ixtanix.android.vdarsdk.jni.ShareType;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {

	/**
	 * Returns null when no activity was started, which anotherShareTypeIsRefused relies on.
	 */
	private static Intent nextStarted(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static Activity app() {
		return (Activity) VDARSDKController.getAndroidActivity();
	}

	@Test
	public void facebookShareHandsMessageAndURLToTheShareIntent() {
		SdkTestSupport.startSDK();
		assertTrue(PlatformHelper.share(ShareType.SHARE_BY_FACEBOOK.swigValue(), "Look", "http://service.example/x", null));
		Intent intent = nextStarted(app());
		assertEquals(VDARFacebookShareActivity.class.getName(), intent.getComponent().getClassName());

		// The share activity is built from the intent it was given, as Android would launch it, so
		// the chooser it starts can be read.
		Activity shareActivity = Robolectric.buildActivity(VDARFacebookShareActivity.class, intent).setup().get();
		Intent chooser = nextStarted(shareActivity);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Message and URL are joined by a single space.
		assertEquals("Look http://service.example/x", send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(shareActivity.isFinishing());
	}

	@Test
	public void twitterShareOpensTheSocialPageInTheInternalBrowser() {
		SdkTestSupport.startSDK();
		assertTrue(PlatformHelper.share(ShareType.SHARE_BY_TWITTER.swigValue(), "Look at \"A & B\"", "http://service.example/x?a=1&b=2", null));
		Intent intent = nextStarted(app());
		assertEquals(VDARModalWebView.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getDataString().startsWith("http://social.example/socialCallback.php?startSocial&params="));
		// The page gets the whole message as one parameter holding valid JSON.
		JSONObject params = (JSONObject) JSONValue.parse(intent.getData().getQueryParameter("params"));
		// Quotes and ampersands survive both the URL encoding and the JSON unchanged.
		assertEquals("Look at \"A & B\" http://service.example/x?a=1&b=2", params.get("defaultMessage"));
		assertEquals("tweet", params.get("action"));
	}

	@Test
	public void anotherShareTypeIsRefused() {
		SdkTestSupport.startSDK();
		// Email is refused for text sharing, though shareImage below accepts it.
		assertFalse(PlatformHelper.share(ShareType.SHARE_BY_EMAIL.swigValue(), "Look", "http://service.example/x", null));
		assertNull(nextStarted(app()));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shareImageSharesOrSavesTheFile() throws Exception {
		SdkTestSupport.startSDK();
		File file = new File(app().getFilesDir(), "shot.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}

		// The chooser's title is in the phone's language.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.JAPAN);
		Intent chooser;
		// The default locale is restored in finally, so a failed assertion does not leave later
		// tests in Japanese.
		try {
			assertTrue(PlatformHelper.shareImage(ShareType.SHARE_BY_EMAIL.swigValue(), file.getAbsolutePath()));
			chooser = nextStarted(app());
		} finally {
			Locale.setDefault(locale);
		}
		assertEquals("画像をシェアする", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", send.getType());
		// The image is shared as a file URI of its absolute path.
		assertEquals("file://" + file.getAbsolutePath(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

		assertTrue(PlatformHelper.shareImage(ShareType.SHARE_BY_SAVING_INTO_PHONE.swigValue(), file.getAbsolutePath()));
		// Saving into the phone inserts into the external images table; get(0) is the first insert
		// of this test.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(app().getContentResolver()).getInsertStatements().get(0).getUri());
	}
}
