/*
 * Bridges a native proximity layer to BLE beacon ranging and monitoring. Each sensor is a Region
 * keyed as the lowercased ID followed by "_major_minor". Register, unregister, start and stop
 * calls run on the UI thread. While the beacon service is not yet bound, each of these calls
 * queues work in runnableAfterBind, and onBeaconServiceConnect replays it. Enter, exit and ranging
 * callbacks are moved to the rendering thread, where they update the per-key distance and
 * timestamp maps and push readings to the native object. clearJNIInstance stops scanning, unbinds
 * and detaches the native object.
 */
package com.ixtanix.android.vdarsdk;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import com.ixtanix.android.vdarsdk.jni.ProximityOSLayer_Android;
import com.ixtanix.android.vdarsdk.jni.SDKController;
import com.ixtanix.vidibeacon.Beacon;
import com.ixtanix.vidibeacon.BeaconConsumer;
import com.ixtanix.vidibeacon.BeaconManager;
import com.ixtanix.vidibeacon.BleNotAvailableException;
import com.ixtanix.vidibeacon.Identifier;
import com.ixtanix.vidibeacon.MonitorNotifier;
import com.ixtanix.vidibeacon.RangeNotifier;
import com.ixtanix.vidibeacon.Region;
import com.ixtanix.vidibeacon.powersave.BackgroundPowerSaver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class ProximitySensorOSLayer implements BeaconConsumer {
	private static final String TAG = "ProximitySensorOSLayer";
	
	/**
	 * 60 s; a beacon with no update for this long is treated as gone.
	 */
	private static final long MAX_NON_DETECTED_TIME = 60 * 1000;
	ProximityOSLayer_Android jniAnnotation = null;
	boolean prepared = false;
	private BeaconManager beaconManager;
	private BackgroundPowerSaver backgroundPowerSaver;
	private boolean binded = false;
	/**
	 * Maps each key to its most recent ranged distance.
	 */
	HashMap<String, Float> beaconDistance = new HashMap<String, Float>();
	/**
	 * Maps each key to the System.currentTimeMillis() of region entry or of the latest ranging. A
	 * key must already be here before ranging results for it are stored.
	 */
	HashMap<String, Long> beaconLastUpdate = new HashMap<String, Long>();

	ArrayList<Region> beaconList = new ArrayList<Region>();
	
	/**
	 * Holds work deferred until the service binds. It is guarded by this object's lock and drained
	 * in onBeaconServiceConnect.
	 */
	Queue<Runnable> runnableAfterBind = new LinkedBlockingQueue<Runnable>();
    
	public ProximitySensorOSLayer(ProximityOSLayer_Android jniAnnotation) {
		this.jniAnnotation = jniAnnotation;
		Context context = VDARSDKController.getAndroidActivity().getApplicationContext();

		// The power saver is created only from API 18 (JELLY_BEAN_MR2) on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			backgroundPowerSaver = new BackgroundPowerSaver(context);		
			backgroundPowerSaver.toString();
		}
        beaconManager = BeaconManager.getInstanceForApplication(context);
        // Foreground scans last 6 s with 8 s gaps between them; background scans last 10 s with
        // 300 s gaps.
        beaconManager.setForegroundScanPeriod(6000L);
        beaconManager.setForegroundBetweenScanPeriod(8000L);
        beaconManager.setBackgroundScanPeriod(10000);
        beaconManager.setBackgroundBetweenScanPeriod(300000L);
    	// Starts in background mode only when the SDK reports the app as ACTIVE_IN_BACKGROUND.
    	beaconManager.setBackgroundMode(SDKController.getInstance().getCurrentApplicationState().equals(SDKController.ApplicationState.ACTIVE_IN_BACKGROUND));
	}
	
	public void clearJNIInstance() {
		synchronized (this) {
			stopScanning();
			// Unbinds only if onBeaconServiceConnect has marked the consumer bound. Clearing
			// binded makes later calls queue their work again.
			if (binded) {
				beaconManager.unbind(this);
				binded = false;
			}
			jniAnnotation = null;
		}
	}
	
	public boolean isSupportingBackgroundScan () {
		// Background scanning is reported as supported exactly when BLE is available.
		return isAvailable();
	}
	
	public boolean startScanning() {
		VDARSDKController.runOnUiThread(new Runnable(){
			public void run() {
				synchronized (ProximitySensorOSLayer.this) {
					// When unbound, queues a pass that starts ranging and monitoring every listed
					// region once binding completes, then requests the bind. When already bound,
					// runs that pass right away.
					if (!binded) {			
						VDARSDKController.log(Log.INFO, TAG, "Starting BLE Scanning...");
						runnableAfterBind.add(new Runnable() {
							public void run() {
								if (binded) {
									synchronized (beaconList) {
										for (Region r : beaconList) {
											try {
												beaconManager.startRangingBeaconsInRegion(r);
												beaconManager.startMonitoringBeaconsInRegion(r);
											} catch (RemoteException e) {
												VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
											}
										}
									}
								}
							}
						});
						beaconManager.bind(ProximitySensorOSLayer.this);
					} else {
						synchronized (beaconList) {
							for (Region r : beaconList) {
								try {
									beaconManager.startRangingBeaconsInRegion(r);
									beaconManager.startMonitoringBeaconsInRegion(r);
								} catch (RemoteException e) {
									VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
								}
							}
						}
					}
				}
			}
		});		
		return true;
	}

	public boolean stopScanning() {
		VDARSDKController.runOnUiThread(new Runnable(){
			public void run() {
				synchronized (ProximitySensorOSLayer.this) {
					if (!binded) {
						runnableAfterBind.add(new Runnable() {
							public void run() {
								stopScanning();
							}										
						});
						return;
					}			
				}

				VDARSDKController.log(Log.INFO, TAG, "Stopping BLE Scanning...");
				if (binded) {
					synchronized (beaconList) {
						// Iterates over a copy so entries can be removed from beaconLastUpdate
						// inside the loop. For example, a beacon last stamped 61 000 ms ago is
						// dropped and reported to native code with RSSI -9999 and distance -1.
						for (Map.Entry<String, Long> entry : ((HashMap<String, Long>)beaconLastUpdate.clone()).entrySet()) {
							if (System.currentTimeMillis() - entry.getValue() > MAX_NON_DETECTED_TIME) { 
								beaconDistance.remove(entry.getKey());
								beaconLastUpdate.remove(entry.getKey());
								VDARSDKController.log(Log.INFO, TAG, "Beacon " + entry.getKey() + " proximity: no");
								jniAnnotation.updateSensorData(entry.getKey(), -9999, -1f);
							}
						}
						// Every listed region then stops ranging and monitoring. The regions stay
						// in beaconList for the next startScanning.
						for (Region r : beaconList) {
							try {
								beaconManager.stopRangingBeaconsInRegion(r);
								beaconManager.stopMonitoringBeaconsInRegion(r);
							} catch (RemoteException e) {
								VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
							}
						}
					}
				}
			}
		});
		return true;
	}

	/**
	 * Empties both caches and discards any queued work. Regions in beaconList and the binding are
	 * left as they are.
	 */
	public boolean clearState() {
		beaconDistance.clear();
		beaconLastUpdate.clear();
		synchronized (this) {
			runnableAfterBind.clear();
		}
		return true;
	}

	public boolean isAvailable() {
		try {
			// False when no manager exists or when checkAvailability throws
			// BleNotAvailableException.
			return beaconManager != null && beaconManager.checkAvailability();
		} catch (BleNotAvailableException e) {			
			return false;
		}
	}

	/**
	 * Returns -1 if the beacon was never seen, has entered but not been ranged yet, or was last seen
	 * 60 000 ms or more ago. For example, a beacon seen 61 s ago gives -1.
	 */
	public float getBeaconDistance(String beaconID) {
		long t = System.currentTimeMillis();
		Float d = beaconDistance.get(beaconID);
		if (d == null || beaconLastUpdate.get(beaconID) == null || t - beaconLastUpdate.get(beaconID) >= MAX_NON_DETECTED_TIME)
			return -1f;
		return d;
	}
    
	public boolean registerSensor(final String beaconID, final int major, final int minor) {
		// Joins the lowercased ID, major and minor with underscores: ID "X" with major 1 and minor
		// 2 gives "x_1_2".
		final String k = beaconID.toLowerCase(Locale.US) + "_" + major + "_" + minor;
		final Region r = new Region(k, Identifier.parse(beaconID), Identifier.parse(major +""), Identifier.parse(minor + ""));
		
		synchronized (beaconList) {
			// A region equal to one already listed, as judged by Region.equals, is ignored, and
			// the call still returns true.
			if (beaconList.contains(r)) {
				VDARSDKController.log(Log.INFO, TAG, "Proximity sensor " + k + " already registered. Ignoring call.");
				return true;
			}
			beaconList.add(r);
		}

		VDARSDKController.runOnUiThread(new Runnable() {
			public void run() {
				try {
					synchronized (ProximitySensorOSLayer.this) {
						// Before binding, a replay of this whole call is queued instead of
						// starting monitoring.
						if (!binded) {
							runnableAfterBind.add(new Runnable() {
								public void run() {
									registerSensor(beaconID, major, minor);
								}
							});
							return;
						}			
					}
					VDARSDKController.log(Log.INFO, TAG, "Starting monitoring beacon " + k);
					beaconManager.startMonitoringBeaconsInRegion(r);
					beaconManager.startRangingBeaconsInRegion(r);
				} catch (RemoteException e) {
					VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
				}
			}
		});
		return true;
	}
	
	
	public boolean unregisterSensor(final String beaconID, final int major, final int minor) {
		final String k = beaconID.toLowerCase(Locale.US) + "_" + major + "_" + minor;
		final Region r = new Region(k, Identifier.parse(beaconID), Identifier.parse(major +""), Identifier.parse(minor + ""));
		
		synchronized (beaconList) {
			// Removed from the list at once, so a later startScanning or bind-time pass skips the
			// region even while the stop below is still queued.
			beaconList.remove(r);
		}

		VDARSDKController.runOnUiThread(new Runnable() {
			public void run() {
				try {
					synchronized (ProximitySensorOSLayer.this) {
						if (!binded) {
							runnableAfterBind.add(new Runnable() {
								public void run() {
									unregisterSensor(beaconID, major, minor);
								}
							});
							return;
						}
					}

					VDARSDKController.log(Log.INFO, TAG, "Stopping monitoring beacon " + k);
					beaconManager.stopRangingBeaconsInRegion(r);
					beaconManager.stopMonitoringBeaconsInRegion(r);
					// Cached readings for the key are dropped, so getBeaconDistance returns -1 for
					// it.
					beaconDistance.remove(k);
					beaconLastUpdate.remove(k);
				} catch (RemoteException e) {
					VDARSDKController.log(Log.ERROR, TAG, Log.getStackTraceString(e));
				}		
			}
		});
		return true;
	}

	@Override
	public void onBeaconServiceConnect() {		
		VDARSDKController.log(Log.INFO, TAG, "Connected to BLE Beacon Service");
	    beaconManager.setRangeNotifier(new RangeNotifier() {
			@Override 
			public void didRangeBeaconsInRegion(final Collection<Beacon> beacons, final Region region) {
				// Empty ranging results are ignored, so a region with no beacons in range keeps
				// its last distance until that reading ages out or the region is exited.
				if (beacons.size() > 0) {
					VDARSDKController.getInstance().runInRenderingThread(new Runnable() {
						public void run() {
							String k = region.getId1().toString().toLowerCase(Locale.US) + "_" + region.getId2().toInt() + "_" + region.getId3().toInt();
							// Ranging only updates keys already stamped by didEnterRegion, so
							// readings for a region not yet entered, or already exited, are
							// dropped.
							if (beaconLastUpdate.get(k) == null)
								return;
							
							// Only the first beacon in the collection is used.
							Beacon b = beacons.iterator().next();
							beaconDistance.put(k, (float) b.getDistance());
							beaconLastUpdate.put(k, System.currentTimeMillis());
							VDARSDKController.log(Log.INFO, TAG, "Beacon " + k +  " proximity distance: " + b.getDistance());
							// Null once clearJNIInstance has run: the native layer is gone.
							ProximityOSLayer_Android jni = jniAnnotation;
							if (jni != null)
								jni.updateSensorData(k, b.getRssi(), (float) b.getDistance());
						}
				    });
				}
			}
	    });
	    
	    beaconManager.setMonitorNotifier(new MonitorNotifier() {
			@Override
			public void didEnterRegion(final Region region) {
				// Stamped on the rendering thread, like the ranging results and exits that read and
				// write the same maps.
				VDARSDKController.getInstance().runInRenderingThread(new Runnable() {
					public void run() {
						String k = region.getId1().toString().toLowerCase(Locale.US) + "_" + region.getId2().toInt() + "_" + region.getId3().toInt();
						beaconLastUpdate.put(k, System.currentTimeMillis()); 
					}
				});
			}
			@Override
			public void didExitRegion(final Region region) {
				VDARSDKController.getInstance().runInRenderingThread(new Runnable() {
					public void run() {
						String k = region.getId1().toString().toLowerCase(Locale.US) + "_" + region.getId2().toInt() + "_" + region.getId3().toInt();
						// Exit clears both maps and reports RSSI -9999 with distance -1 to the
						// native layer, the same values stopScanning uses when a reading expires.
						beaconDistance.remove(k);
						beaconLastUpdate.remove(k);
						VDARSDKController.log(Log.INFO, TAG, "Beacon " + k +  " proximity: no");
						ProximityOSLayer_Android jni = jniAnnotation;
						if (jni != null)
							jni.updateSensorData(k, -9999, -1f);
					}
				});
			}
			@Override
			public void didDetermineStateForRegion(int state, Region region) {
				// Do nothing
			}			
	    });			
	    
		// binded is set only after both notifiers are installed, so replayed work never runs
		// without them.
		synchronized (this) {
			binded = true;
		}

		// The queue is drained in order on the UI thread, holding the object lock, and only while
		// still bound.
		VDARSDKController.getInstance().getUIHandler().post(new Runnable() {
			public void run() {
				synchronized (ProximitySensorOSLayer.this) {
					while (runnableAfterBind.size() > 0 && binded) {
						runnableAfterBind.poll().run();
					}
				}
			}
		});
	}


	/**
	 * Binding goes through the application context of the SDK's activity, so the service
	 * connection is not tied to one activity instance.
	 */
	@Override
	public Context getApplicationContext() {
		return VDARSDKController.getAndroidActivity().getApplicationContext();
	}
	@Override
	public void unbindService(ServiceConnection connection) {
		VDARSDKController.getAndroidActivity().getApplicationContext().unbindService(connection);
	}
	@Override
	public boolean bindService(Intent intent, ServiceConnection connection,	int mode) {
		return VDARSDKController.getAndroidActivity().getApplicationContext().bindService(intent, connection, mode);
	}

}
