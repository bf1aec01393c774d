// Stands in for Google Play services (com.google.android.gms, not served here), reached by reflection
// from VDARSDKController: the availability check and its error dialog.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Play services are available when their package is installed and enabled on the device.
 */
public final class GooglePlayServicesUtil {
	private static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	private static final int SUCCESS = 0;
	private static final int SERVICE_MISSING = 1;
	private static final int SERVICE_DISABLED = 3;

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
			// Only SUCCESS, SERVICE_MISSING and SERVICE_DISABLED come from this stub. The library
			// also checks the installed version and can return other codes, such as
			// SERVICE_VERSION_UPDATE_REQUIRED, which it also counts as recoverable.
			return info.applicationInfo != null && !info.applicationInfo.enabled ? SERVICE_DISABLED : SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return SERVICE_MISSING;
		}
	}

	/** Missing or disabled services can be installed or enabled by the user. */
	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode == SERVICE_MISSING || errorCode == SERVICE_DISABLED;
	}

	/** A dialog offering to get (or enable) Play services; null for other codes. */
	public static Dialog getErrorDialog(int errorCode, final Activity activity, final int requestCode) {
		if (!isUserRecoverableError(errorCode))
			return null;
		final Intent intent = errorCode == SERVICE_MISSING
				? new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GOOGLE_PLAY_SERVICES_PACKAGE))
				: new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + GOOGLE_PLAY_SERVICES_PACKAGE));
		return new AlertDialog.Builder(activity)
				.setMessage(errorCode == SERVICE_MISSING ? "This app needs Google Play services, which are missing from your device."
						: "This app needs Google Play services, which are disabled on your device.")
				.setPositiveButton(errorCode == SERVICE_MISSING ? "Get Google Play services" : "Enable Google Play services",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								activity.startActivityForResult(intent, requestCode);
							}
						})
				.create();
	}
}
