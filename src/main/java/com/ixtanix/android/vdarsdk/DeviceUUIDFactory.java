/*
 * The first construction in a process reads the UUID from the private preferences file, or creates
 * a random one and commits it there. Later constructions reuse the static value. getDeviceUuid
 * therefore returns null until some instance has been built.
 */
package com.ixtanix.android.vdarsdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Gives one UUID per installation of the application, kept in its preferences across starts.
 */
class DeviceUUIDFactory {

	private static final String PREFS_FILE = "vdarsdk_device_id";
	private static final String PREFS_DEVICE_ID = "device_id";

	private static UUID uuid;

	DeviceUUIDFactory(Context context) {
		// The class lock makes concurrent first constructions agree on one UUID and write it only
		// once.
		synchronized (DeviceUUIDFactory.class) {
			if (uuid == null) {
				SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
				String id = prefs.getString(PREFS_DEVICE_ID, null);
				if (id != null) {
					uuid = UUID.fromString(id);
				}
				else {
					uuid = UUID.randomUUID();
					prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
				}
			}
		}
	}

	UUID getDeviceUuid() {
		return uuid;
	}
}
