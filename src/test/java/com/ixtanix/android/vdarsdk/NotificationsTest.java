/*
 * Robolectric tests for push-notification registration and for presenting notifications. A
 * ContentServer stands in for the remote service; writing or emptying its "apikeys" file decides
 * whether it accepts the SDK's requests. setNotificationsSupport starts a registration on the
 * AsyncTask serial executor and setSupport waits for it. The test then checks the tokens sent in
 * request 15 against the registration ID and app version kept in the activity's preferences. A
 * nested activity forces the server's answer to be handled before the registering thread reaches
 * the preferences.
 */
package com.ixtanix.android.vdarsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	/**
	 * Sender ID passed to setNotificationsSupport as it stands.
	 */
	private static final String SENDER = "493817205512";

	@Rule
	public TemporaryFolder content = new TemporaryFolder();

	private ContentServer server;
	private VDARSDKController sdk;
	private Activity activity;

	@Before
	public void start() throws Exception {
		acceptApiKey(true);
		// Serves the temporary folder, so the apikeys file written above governs the answers.
		server = ContentServer.start(content.getRoot());
		sdk = SdkTestSupport.startSDK();
		// Points the SDK at the test server, whose received requests the tests read back.
		VDARRemoteController.getInstance().setUseRemoteTestServer(true);
		activity = (Activity) VDARSDKController.getAndroidActivity();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** The server accepts the SDK's requests only while it knows its API key. */
	private void acceptApiKey(boolean accept) throws Exception {
		// An empty file means the server knows no key and refuses every request.
		Files.write(content.getRoot().toPath().resolve("apikeys"), (accept ? "test-api-key\n" : "").getBytes(StandardCharsets.UTF_8));
	}

	private void installPlayServices() {
		// A package with this name, enabled, is what the SDK finds when it checks for Play
		// services; without it nothing registers.
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		gms.applicationInfo = new ApplicationInfo();
		gms.applicationInfo.packageName = gms.packageName;
		gms.applicationInfo.enabled = true;
		shadowOf(activity.getPackageManager()).installPackage(gms);
	}

	/** Where the SDK keeps the registration ID and the app version it was made for. */
	private SharedPreferences prefs() {
		// The file is named after the activity's class, so switching to another activity switches
		// to an empty preferences file.
		return activity.getSharedPreferences(activity.getClass().getSimpleName(), Context.MODE_PRIVATE);
	}

	private int appVersion() throws Exception {
		return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
	}

	/** The registration IDs sent to the server (request 15), in order. */
	private List<String> sentIds() {
		// Each request 15 carries its registration ID under reqData.token; an empty token means
		// unregistering.
		return server.received("15").stream().map(r -> (String) ((JSONObject) r.get("reqData")).get("token"))
				.collect(Collectors.toList());
	}

	/** Sets the support and waits for the background registration task it started. */
	private void setSupport(boolean enabled) throws InterruptedException {
		sdk.setNotificationsSupport(enabled, SENDER);
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs tasks one at a time in submission order, so this latch opens
		// only after the registration task queued before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void registrationFollowsTheSupportSetting() throws Exception {
		installPlayServices();
		// An ID stored for this app version is sent again instead of registering.
		prefs().edit().putString("registration_id", "stored-id").putInt("appVersion", appVersion()).commit();
		setSupport(true);
		SdkTestSupport.waitFor(() -> sentIds().size() == 1);
		assertEquals("stored-id", sentIds().get(0));
		assertTrue(sdk.isNotificationSupportEnabled());

		// Disabling unregisters: an empty ID is sent and the stored one dropped.
		setSupport(false);
		SdkTestSupport.waitFor(() -> sentIds().size() == 2);
		assertEquals("", sentIds().get(1));
		assertFalse(prefs().contains("registration_id"));

		// A refused ID is not kept, even when the refusal is handled before the registering thread stores the ID.
		acceptApiKey(false);
		// The new activity has its own, empty preferences, so a fresh registration starts, and the
		// server, now without the key, refuses it.
		activity = Robolectric.buildActivity(AnswerBeforeStoreActivity.class).setup().get();
		sdk.setActivity(activity);
		setSupport(true);
		SdkTestSupport.waitFor(() -> sentIds().size() == 3 && !prefs().contains("registration_id"));

		// Registering fails while offline, and can be tried again.
		acceptApiKey(true);
		ConnectivityManager network = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// A null active network makes the SDK see itself offline; the registration then sends
		// nothing, and the count stays at 3.
		shadowOf(network).setActiveNetworkInfo(null);
		setSupport(true);
		assertEquals(3, sentIds().size());
		shadowOf(network).setActiveNetworkInfo(online);

		// Registering for the sender gives a new ID, sent and stored with the app version.
		setSupport(true);
		// The fourth request is the first that registers afresh while the server accepts the key.
		SdkTestSupport.waitFor(() -> sentIds().size() == 4);
		String id = sentIds().get(3);
		assertNotEquals("stored-id", id);
		assertFalse(id.isEmpty());
		assertEquals(id, prefs().getString("registration_id", null));
		assertEquals(appVersion(), prefs().getInt("appVersion", -1));
	}

	/**
	 * An app whose registering thread, once it has built a request (that reads the package manager), reads the
	 * registration preferences only after the server's answer has been handled on the download thread.
	 */
	public static class AnswerBeforeStoreActivity extends Activity {
		/**
		 * Set on an AsyncTask thread once the request has read the package manager; volatile
		 * because pool threads can differ between the write and the read.
		 */
		private static volatile boolean requestBuilt;
		/**
		 * One-shot: once counted down it stays open, and later waits return at once.
		 */
		private static final CountDownLatch answerHandled = new CountDownLatch(1);

		@Override
		public PackageManager getPackageManager() {
			// Only reads on the registering (AsyncTask) threads mark the request as built.
			if (Thread.currentThread().getName().startsWith("AsyncTask"))
				requestBuilt = true;
			return super.getPackageManager();
		}

		@Override
		public SharedPreferences getSharedPreferences(String name, int mode) {
			if (name.equals(getClass().getSimpleName())) {
				// The download thread reading the preferences, to drop the refused ID, releases
				// the registering thread.
				if (Thread.currentThread().getName().startsWith("VDARDownloadApache"))
					answerHandled.countDown();
				else if (requestBuilt && Thread.currentThread().getName().startsWith("AsyncTask"))
					try {
						// The registering thread waits at most 10 s; on timeout it carries on
						// anyway.
						answerHandled.await(10, TimeUnit.SECONDS);
					}
					catch (InterruptedException e) {
						// Restores the interrupt flag that catching the exception cleared.
						Thread.currentThread().interrupt();
					}
			}
			return super.getSharedPreferences(name, mode);
		}
	}

	@Test
	public void withoutPlayServicesNothingChanges() throws Exception {
		boolean enabled = sdk.isNotificationSupportEnabled();
		// Asks for the opposite of the current setting, so any change would show.
		setSupport(!enabled);
		assertEquals(enabled, sdk.isNotificationSupportEnabled());
		// No registration or unregistration was sent.
		assertTrue(server.received("15").isEmpty());
		// The user is offered to get Play services.
		assertNotNull(ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void presentNotificationPostsTheAppsNotificationOrADefaultOne() {
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		// The posted notification carries the title, and its content intent carries the context ID
		// as "nid" with "remote" false.
		PlatformHelper.presentNotification("ctx-1", "New content", "Look around", "Open", true);
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("New content", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
		Intent intent = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals("ctx-1", intent.getStringExtra("nid"));
		assertFalse(intent.getBooleanExtra("remote", true));

		// A second default notification keeps the first one's intent as it was.
		PlatformHelper.presentNotification("ctx-3", "More content", "Look again", "Open", true);
		shadowOf(Looper.getMainLooper()).idle();
		// Each default notification gets its own pending intent, so the first still holds "ctx-1"
		// after the second is posted.
		assertEquals("ctx-3", shadowOf(shadowOf(manager).getAllNotifications().get(1).contentIntent).getSavedIntent().getStringExtra("nid"));
		assertEquals("ctx-1", shadowOf(posted.get(0).contentIntent).getSavedIntent().getStringExtra("nid"));

		final Notification own = new Notification.Builder(activity).setContentTitle("own").build();
		// The factory ignores its arguments and always returns the same notification, which must
		// be posted unchanged.
		sdk.setNotificationFactory((title, message, contextId) -> own);
		try {
			PlatformHelper.presentNotification("ctx-2", "New content", "Look around", "Open", true);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(3, shadowOf(manager).getAllNotifications().size());
			assertSame(own, shadowOf(manager).getAllNotifications().get(2));
		} finally {
			// Reset so later tests see the default notifications again.
			sdk.setNotificationFactory(null);
		}
	}
}
