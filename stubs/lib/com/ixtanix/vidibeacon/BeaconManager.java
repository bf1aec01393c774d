// Stands in for the maker's beacon library (com.ixtanix.vidibeacon), which is not served. Scans receive
// the advertisements of SimulatedRadio instead of a BLE radio.
package com.ixtanix.vidibeacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Ranges and monitors regions in scan cycles on the main thread: a scan of scanPeriod ms, then a
 * pause of betweenScanPeriod ms, with foreground or background periods. At the end of each scan,
 * monitored regions are entered (a matching beacon was received) or left (none for
 * REGION_EXIT_PERIOD ms), then each ranged region is told the matching beacons.
 */
public class BeaconManager {
	/** A region is left when no matching beacon was received for this long. */
	private static final long REGION_EXIT_PERIOD = 10000L;

	private static BeaconManager instance;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BeaconConsumer> consumers = new ArrayList<BeaconConsumer>();
	private final List<Region> rangedRegions = new ArrayList<Region>();
	/** Monitored regions and when a matching beacon was last received (null: outside). */
	private final Map<Region, Long> monitoredRegions = new LinkedHashMap<Region, Long>();
	private RangeNotifier rangeNotifier;
	private MonitorNotifier monitorNotifier;
	private long foregroundScanPeriod = 1100L, foregroundBetweenScanPeriod = 0L;
	private long backgroundScanPeriod = 10000L, backgroundBetweenScanPeriod = 300000L;
	private boolean backgroundMode = false;
	private boolean cycling = false;

	private final Runnable scanCycle = new Runnable() {
		public void run() {
			cycling = false;
			endOfScan();
			scheduleScan(betweenScanPeriod());
		}
	};

	private BeaconManager(Context context) {
		this.context = context;
	}

	/** One manager per application. */
	public static synchronized BeaconManager getInstanceForApplication(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app)
			instance = new BeaconManager(app);
		return instance;
	}

	/** Binds the consumer to the beacon service; onBeaconServiceConnect follows on the main thread. */
	public void bind(final BeaconConsumer consumer) {
		synchronized (consumers) {
			if (consumers.contains(consumer))
				return;
			consumers.add(consumer);
		}
		handler.post(new Runnable() {
			public void run() {
				consumer.onBeaconServiceConnect();
			}
		});
	}

	/** Unbinds the consumer; with none left, ranging and monitoring stop. */
	public void unbind(BeaconConsumer consumer) {
		synchronized (consumers) {
			consumers.remove(consumer);
			if (consumers.isEmpty()) {
				rangedRegions.clear();
				monitoredRegions.clear();
				handler.removeCallbacks(scanCycle);
				cycling = false;
			}
		}
	}

	/**
	 * Tells whether Bluetooth is on; throws BleNotAvailableException when the device has no
	 * Bluetooth LE.
	 */
	public boolean checkAvailability() throws BleNotAvailableException {
		if (Build.VERSION.SDK_INT < 18 || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			throw new BleNotAvailableException("Bluetooth LE not supported by this device");
		BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		return adapter != null && adapter.isEnabled();
	}

	public void setRangeNotifier(RangeNotifier notifier) {
		rangeNotifier = notifier;
	}

	public void setMonitorNotifier(MonitorNotifier notifier) {
		monitorNotifier = notifier;
	}

	public void startRangingBeaconsInRegion(Region region) throws RemoteException {
		checkBound();
		if (!rangedRegions.contains(region))
			rangedRegions.add(region);
		scheduleScan(0);
	}

	public void stopRangingBeaconsInRegion(Region region) throws RemoteException {
		checkBound();
		rangedRegions.remove(region);
	}

	public void startMonitoringBeaconsInRegion(Region region) throws RemoteException {
		checkBound();
		if (!monitoredRegions.containsKey(region))
			monitoredRegions.put(region, null);
		scheduleScan(0);
	}

	public void stopMonitoringBeaconsInRegion(Region region) throws RemoteException {
		checkBound();
		monitoredRegions.remove(region);
	}

	public void setForegroundScanPeriod(long p) {
		foregroundScanPeriod = p;
	}

	public void setForegroundBetweenScanPeriod(long p) {
		foregroundBetweenScanPeriod = p;
	}

	public void setBackgroundScanPeriod(long p) {
		backgroundScanPeriod = p;
	}

	public void setBackgroundBetweenScanPeriod(long p) {
		backgroundBetweenScanPeriod = p;
	}

	/** The periods of the new mode apply from the next scan cycle. */
	public void setBackgroundMode(boolean backgroundMode) {
		this.backgroundMode = backgroundMode;
	}

	public boolean isBackgroundMode() {
		return backgroundMode;
	}

	private void checkBound() throws RemoteException {
		synchronized (consumers) {
			if (consumers.isEmpty())
				throw new RemoteException("The BeaconManager is not bound to the service. Call bind and wait for onBeaconServiceConnect.");
		}
	}

	/** Starts a scan after the given pause unless one is under way or nothing is watched. */
	private void scheduleScan(long pause) {
		if (cycling || (rangedRegions.isEmpty() && monitoredRegions.isEmpty()))
			return;
		cycling = true;
		handler.postDelayed(scanCycle, pause + (backgroundMode ? backgroundScanPeriod : foregroundScanPeriod));
	}

	private long betweenScanPeriod() {
		return backgroundMode ? backgroundBetweenScanPeriod : foregroundBetweenScanPeriod;
	}

	private void endOfScan() {
		List<Beacon> received = SimulatedRadio.receive();
		long now = System.currentTimeMillis();
		for (Region r : new ArrayList<Region>(monitoredRegions.keySet())) {
			Long lastSeen = monitoredRegions.get(r);
			if (!matching(received, r).isEmpty()) {
				monitoredRegions.put(r, now);
				if (lastSeen == null && monitorNotifier != null) {
					monitorNotifier.didEnterRegion(r);
					monitorNotifier.didDetermineStateForRegion(MonitorNotifier.INSIDE, r);
				}
			} else if (lastSeen != null && now - lastSeen > REGION_EXIT_PERIOD) {
				monitoredRegions.put(r, null);
				if (monitorNotifier != null) {
					monitorNotifier.didExitRegion(r);
					monitorNotifier.didDetermineStateForRegion(MonitorNotifier.OUTSIDE, r);
				}
			}
		}
		for (Region r : new ArrayList<Region>(rangedRegions)) {
			if (rangeNotifier != null)
				rangeNotifier.didRangeBeaconsInRegion(matching(received, r), r);
		}
	}

	private static List<Beacon> matching(List<Beacon> beacons, Region region) {
		List<Beacon> l = new ArrayList<Beacon>();
		for (Beacon b : beacons)
			if (region.matchesBeacon(b))
				l.add(b);
		return l;
	}
}
