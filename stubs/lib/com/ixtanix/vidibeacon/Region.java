// Stands in for the maker's beacon library (com.ixtanix.vidibeacon), which is not served.
package com.ixtanix.vidibeacon;

/**
 * Beacons sharing a uuid (id1), major (id2) and minor (id3); a null identifier matches any.
 * Two regions are the same region when their unique ids are equal.
 */
public class Region {
	private final String uniqueId;
	private final Identifier id1, id2, id3;

	public Region(String uniqueId, Identifier id1, Identifier id2, Identifier id3) {
		this.uniqueId = uniqueId;
		this.id1 = id1;
		this.id2 = id2;
		this.id3 = id3;
	}

	public Identifier getId1() {
		return id1;
	}

	public Identifier getId2() {
		return id2;
	}

	public Identifier getId3() {
		return id3;
	}

	boolean matchesBeacon(Beacon b) {
		return (id1 == null || id1.equals(b.getId1())) && (id2 == null || id2.equals(b.getId2()))
				&& (id3 == null || id3.equals(b.getId3()));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Region && ((Region) o).uniqueId.equals(uniqueId);
	}

	@Override
	public int hashCode() {
		return uniqueId.hashCode();
	}
}
