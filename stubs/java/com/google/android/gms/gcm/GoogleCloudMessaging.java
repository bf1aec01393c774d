// Stands in for Google Cloud Messaging of Google Play services (com.google.android.gms.gcm, not served
// here), reached by reflection from VDARSDKController: registration of the device for senders.
package com.google.android.gms.gcm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * The registration ID of an application for its senders is derived from the application, the
 * senders and this installation's identity; unregistering gives the installation a new identity,
 * so the old IDs are no longer handed out.
 */
public class GoogleCloudMessaging {
	private static GoogleCloudMessaging instance;

	private final Context context;
	private long installation = new SecureRandom().nextLong();

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null)
			instance = new GoogleCloudMessaging(context.getApplicationContext());
		return instance;
	}

	/** Blocking; must not be called on the main thread; needs the network. */
	public synchronized String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0)
			throw new IllegalArgumentException("No senderIds");
		checkNotMainThread();
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network == null || !network.isConnected())
			throw new IOException("SERVICE_NOT_AVAILABLE");
		// The library's register asks Google's servers for the ID. This stub instead computes it
		// on the device as a SHA-256 hash of the package, the senders and the installation, so the
		// same inputs always give the same ID.
		String material = context.getPackageName() + "|" + Arrays.toString(senderIds) + "|" + installation;
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(material.getBytes(StandardCharsets.UTF_8));
			return "APA91b" + Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	/** Blocking; must not be called on the main thread. */
	public synchronized void unregister() throws IOException {
		checkNotMainThread();
		installation = new SecureRandom().nextLong();
	}

	private static void checkNotMainThread() throws IOException {
		if (Looper.myLooper() == Looper.getMainLooper())
			throw new IOException("MAIN_THREAD");
	}
}
