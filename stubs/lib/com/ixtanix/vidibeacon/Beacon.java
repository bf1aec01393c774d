// Stands in for the maker's beacon library (com.ixtanix.vidibeacon), which is not served.
package com.ixtanix.vidibeacon;

/**
 * One received advertisement: identifiers, RSSI and the transmit power (RSSI expected at 1 m).
 */
public class Beacon {
	/** Path-loss exponent of the log-distance model (2 in free space). */
	private static final double PATH_LOSS_EXPONENT = 2.0;

	private final Identifier id1, id2, id3;
	private final int rssi;
	private final int txPower;

	Beacon(Identifier id1, Identifier id2, Identifier id3, int rssi, int txPower) {
		this.id1 = id1;
		this.id2 = id2;
		this.id3 = id3;
		this.rssi = rssi;
		this.txPower = txPower;
	}

	Identifier getId1() {
		return id1;
	}

	Identifier getId2() {
		return id2;
	}

	Identifier getId3() {
		return id3;
	}

	public int getRssi() {
		return rssi;
	}

	/**
	 * Distance in metres by the log-distance path-loss model: rssi = txPower - 10 n log10(d).
	 */
	public double getDistance() {
		return Math.pow(10.0, (txPower - rssi) / (10.0 * PATH_LOSS_EXPONENT));
	}
}
