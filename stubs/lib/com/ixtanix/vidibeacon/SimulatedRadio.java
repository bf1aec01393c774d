// Stands in for the maker's beacon library (com.ixtanix.vidibeacon), which is not served: the BLE radio
// is a device, so advertisements are put on the air here by a run.
package com.ixtanix.vidibeacon;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The advertisements currently on the air. Each scan cycle of BeaconManager receives them.
 */
public class SimulatedRadio {
	private static final Map<String, Beacon> onAir = new LinkedHashMap<String, Beacon>();

	private SimulatedRadio() {
	}

	/**
	 * Starts (or updates) the advertisement of a beacon, received with the given RSSI; txPower is
	 * the RSSI the beacon gives at 1 m.
	 */
	public static synchronized void advertise(String uuid, int major, int minor, int rssi, int txPower) {
		Beacon b = new Beacon(Identifier.parse(uuid), Identifier.parse(major + ""), Identifier.parse(minor + ""), rssi, txPower);
		onAir.put(key(uuid, major, minor), b);
	}

	/** Stops the advertisement of a beacon. */
	public static synchronized void stopAdvertising(String uuid, int major, int minor) {
		onAir.remove(key(uuid, major, minor));
	}

	static synchronized List<Beacon> receive() {
		return new ArrayList<Beacon>(onAir.values());
	}

	private static String key(String uuid, int major, int minor) {
		return uuid.toLowerCase(Locale.US) + "_" + major + "_" + minor;
	}
}
