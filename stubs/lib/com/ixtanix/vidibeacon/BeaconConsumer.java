// Stands in for the maker's beacon library (com.ixtanix.vidibeacon), which is not served.
package com.ixtanix.vidibeacon;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * An object bound to the beacon service through BeaconManager.bind.
 */
public interface BeaconConsumer {
	void onBeaconServiceConnect();
	Context getApplicationContext();
	void unbindService(ServiceConnection connection);
	boolean bindService(Intent intent, ServiceConnection connection, int mode);
}
