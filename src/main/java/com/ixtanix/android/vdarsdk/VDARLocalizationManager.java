/*
 * Needs the SDK's activity and either the fine or the coarse location permission. It then walks
 * the last known fixes of the enabled providers and keeps the one isBetter prefers.
 */
package com.ixtanix.android.vdarsdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/**
 * Gives the best recent location fix known to the device's location providers.
 */
public class VDARLocalizationManager {

	/** A fix older than this is less trusted than a newer one, whatever their accuracy. */
	private static final long RECENT_FIX_MS = 2 * 60 * 1000;

	/**
	 * @return the best recent location estimate, or <code>null</code> if there is none or the
	 *         location permission is missing.
	 */
	public Location getCurrentBestLocationEstimate() {
		Context context = VDARSDKController.getAndroidActivity();
		if (context == null
				|| (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
			return null;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			Location l;
			try {
				l = manager.getLastKnownLocation(provider);
			}
			catch (SecurityException e) {
				// A provider that refuses access is skipped instead of ending the search.
				continue;
			}
			if (l != null && isBetter(l, best)) {
				best = l;
			}
		}
		return best;
	}

	/**
	 * A fix newer by more than two minutes always wins, and one older by more than two minutes
	 * always loses. Inside that window, only a fix with a smaller accuracy radius wins. Example:
	 * best at 0 s with 10 m; a fix at 180 s wins on age alone, while a fix at 60 s with 20 m
	 * loses.
	 */
	private static boolean isBetter(Location l, Location best) {
		if (best == null) {
			return true;
		}
		long delta = l.getTime() - best.getTime();
		if (delta > RECENT_FIX_MS) {
			return true;
		}
		if (delta < -RECENT_FIX_MS) {
			return false;
		}
		// Inside the window, a fix without accuracy never replaces the best one, and a fix with
		// accuracy replaces one that has none.
		return l.hasAccuracy() && (!best.hasAccuracy() || l.getAccuracy() < best.getAccuracy());
	}
}
