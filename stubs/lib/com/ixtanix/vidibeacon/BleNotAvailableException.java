// Stands in for the maker's beacon library (com.ixtanix.vidibeacon), which is not served.
package com.ixtanix.vidibeacon;

/**
 * Thrown when the device has no Bluetooth LE.
 */
public class BleNotAvailableException extends RuntimeException {
	public BleNotAvailableException(String message) {
		super(message);
	}
}
