// Stands in for the maker's beacon library (com.ixtanix.vidibeacon), which is not served.
package com.ixtanix.vidibeacon.powersave;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.ixtanix.vidibeacon.BeaconManager;

/**
 * Puts the beacon manager in background mode when none of the application's activities is
 * resumed, and back in foreground mode when one resumes.
 */
public class BackgroundPowerSaver implements Application.ActivityLifecycleCallbacks {
	private final BeaconManager beaconManager;
	private int activeActivityCount = 0;

	public BackgroundPowerSaver(Context context) {
		beaconManager = BeaconManager.getInstanceForApplication(context);
		((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		activeActivityCount = Math.max(activeActivityCount, 0) + 1;
		beaconManager.setBackgroundMode(false);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		activeActivityCount--;
		if (activeActivityCount < 1)
			beaconManager.setBackgroundMode(true);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
