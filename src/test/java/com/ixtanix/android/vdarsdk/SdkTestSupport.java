/*
 * Holds shared helpers that start one SDK per test activity and poll conditions while running the
 * Robolectric main looper.
 */
package com.ixtanix.android.vdarsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Starts the SDK as an app does and waits, running the main looper, for what the SDK does on other threads.
 */
final class SdkTestSupport {

	private SdkTestSupport() {
	}

	/** Starts the SDK in a new activity and waits until the engine is loaded. */
	static VDARSDKController startSDK() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final VDARSDKController sdk = VDARSDKController.startSDK(activity,
				activity.getFilesDir().getAbsolutePath() + "/vdar", "test-api-key");
		waitFor(sdk::isLoaded);
		// startSDK keeps the first controller of the JVM; later tests give it their own activity
		sdk.setActivity(activity);
		return sdk;
	}

	/** Runs the main looper until the condition holds; fails after about ten seconds. */
	static void waitFor(BooleanSupplier condition) {
		// Counted in rounds: under Robolectric the clock of this package stands still
		for (int round = 0; !condition.getAsBoolean(); round++) {
			// 1000 rounds with a 10 ms sleep give the ten seconds, not counting the time spent
			// idling the looper.
			assertTrue("timed out", round < 1000);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			}
			catch (InterruptedException e) {
				// An interrupt is restored rather than thrown; later sleeps then return at once,
				// so the loop still ends through the round limit.
				Thread.currentThread().interrupt();
			}
		}
		// A last idle delivers tasks posted in the round where the condition became true, before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
