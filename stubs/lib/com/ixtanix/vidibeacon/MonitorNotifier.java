// Stands in for the maker's beacon library (com.ixtanix.vidibeacon), which is not served.
package com.ixtanix.vidibeacon;

/**
 * Told when a monitored region is entered or left.
 */
public interface MonitorNotifier {
	int INSIDE = 1;
	int OUTSIDE = 0;

	void didEnterRegion(Region region);
	void didExitRegion(Region region);
	void didDetermineStateForRegion(int state, Region region);
}
