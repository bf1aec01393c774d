// Stands in for the maker's beacon library (com.ixtanix.vidibeacon), which is not served.
package com.ixtanix.vidibeacon;

import java.util.Collection;

/**
 * Told, at the end of each scan cycle, the beacons seen in each ranged region.
 */
public interface RangeNotifier {
	void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region);
}
