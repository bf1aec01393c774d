// Stands in for the maker's beacon library (com.ixtanix.vidibeacon), which is not served.
package com.ixtanix.vidibeacon;

import java.util.Locale;

/**
 * One beacon identifier: a UUID or a decimal number (major, minor).
 */
public class Identifier {
	private final String value;

	private Identifier(String value) {
		this.value = value;
	}

	public static Identifier parse(String s) {
		return new Identifier(s.toLowerCase(Locale.US));
	}

	public int toInt() {
		return Integer.parseInt(value);
	}

	@Override
	public String toString() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Identifier && ((Identifier) o).value.equals(value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}
}
