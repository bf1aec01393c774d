/*
 * Robolectric tests of ProximitySensorOSLayer as the engine drives it, with beacons advertised on
 * SimulatedRadio. Scanning is driven by main-looper time, and results are handed to the engine on
 * the rendering thread, where the JNI shadow records them as SensorReport entries. startScanning
 * brings the app to the foreground, makes Bluetooth LE present and enabled, registers one beacon
 * and starts scanning. stopScanning drops the engine instance and silences the radio. scan()
 * advances time and then drains the rendering thread so the reports can be counted.
 */
package com.ixtanix.android.vdarsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.ixtanix.android.vdarsdk.jni.ProximityOSLayer_Android;
import com.ixtanix.vidibeacon.BeaconManager;
import com.ixtanix.vidibeacon.SimulatedRadio;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.engine.ShadowVDARSDKEngineJNI;
import stubs.engine.ShadowVDARSDKEngineJNI.SensorReport;

/**
 * The proximity sensor as the engine drives it, with beacons advertising on the simulated radio.
 * In the foreground a scan ends 6 s after scanning starts, then every 14 s.
 */
@RunWith(RobolectricTestRunner.class)
public class ProximitySensorTest {
	private static final String UUID = "F7826DA6-4FA2-4E98-8024-BC5B71E0893E";
	/**
	 * Beacon keys are the lowercase UUID, major and minor joined by underscores; KEY8 is the same
	 * beacon with minor 8.
	 */
	private static final String KEY = "f7826da6-4fa2-4e98-8024-bc5b71e0893e_3_7";
	private static final String KEY8 = "f7826da6-4fa2-4e98-8024-bc5b71e0893e_3_8";

	private ProximitySensorOSLayer sensor;
	private List<SensorReport> reports;
	private Context app;

	@Before
	public void startScanning() throws Exception {
		VDARSDKController sdk = SdkTestSupport.startSDK();
		// The app is in front: the beacon manager scans in foreground mode.
		sdk.onResume();
		shadowOf(Looper.getMainLooper()).idle();
		app = VDARSDKController.getAndroidActivity().getApplicationContext();
		// Both the LE feature and an enabled adapter are needed for isAvailable, as the last
		// availability test shows.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(adapter()).setEnabled(true);
		ProximityOSLayer_Android internal = ShadowVDARSDKEngineJNI.newProximityLayer();
		// Filled by the JNI shadow each time the layer hands a result to the engine.
		reports = ShadowVDARSDKEngineJNI.proximityReports(internal);
		sensor = new ProximitySensorOSLayer(internal);
		sensor.registerSensor(UUID, 3, 7);
		sensor.startScanning();
	}

	@After
	public void stopScanning() {
		// Dropping the engine instance and stopping both advertisements keeps one test's beacons
		// out of the next test.
		sensor.clearJNIInstance();
		SimulatedRadio.stopAdvertising(UUID, 3, 7);
		SimulatedRadio.stopAdvertising(UUID, 3, 8);
	}

	private BluetoothAdapter adapter() {
		return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	/** Lets the given seconds of scanning pass and waits for what they handed to the rendering thread. */
	private void scan(int seconds) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		CountDownLatch done = new CountDownLatch(1);
		// The latch task is queued behind whatever the scan handed to the rendering thread, so
		// counting down means those results were delivered.
		VDARSDKController.getInstance().runInRenderingThread(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void rangedBeaconIsReportedWithItsDistanceThenLost() throws Exception {
		SimulatedRadio.advertise(UUID, 3, 7, -69, -59);
		// 7 s passes the first scan end at 6 s.
		scan(7);
		assertEquals(1, reports.size());
		assertEquals(KEY, reports.get(0).key);
		assertEquals(-69, reports.get(0).rssi);
		// 10 dB below the 1 m power with a path-loss exponent of 2: 10^0.5 m
		assertEquals(3.16f, reports.get(0).distance, 0.01f);
		assertEquals(3.16f, sensor.getBeaconDistance(KEY), 0.01f);

		SimulatedRadio.stopAdvertising(UUID, 3, 7);
		// 7 + 14 = 21 s passes the next scan end at 20 s, when the silent beacon is found lost.
		scan(14);
		assertEquals(2, reports.size());
		assertEquals(KEY, reports.get(1).key);
		// A lost beacon is reported with rssi -9999 and distance -1.
		assertEquals(-9999, reports.get(1).rssi);
		assertEquals(-1f, reports.get(1).distance, 0f);
		assertEquals(-1f, sensor.getBeaconDistance(KEY), 0f);
	}

	@Test
	public void resultsStillQueuedForTheRenderingThreadAreHandledWhenTheyRun() throws Exception {
		// The rendering thread's looper is captured from a task run on it, so its queue can then
		// be paused.
		Looper[] rendering = new Looper[1];
		CountDownLatch found = new CountDownLatch(1);
		VDARSDKController.getInstance().runInRenderingThread(() -> {
			rendering[0] = Looper.myLooper();
			found.countDown();
		});
		assertTrue(found.await(10, TimeUnit.SECONDS));
		shadowOf(rendering[0]).pause();
		try {
			SimulatedRadio.advertise(UUID, 3, 7, -69, -59);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
			// The entry is stamped; the ranged distance is still queued.
			shadowOf(rendering[0]).runOneTask();
			assertEquals(-1f, sensor.getBeaconDistance(KEY), 0f);
			// The engine drops its layer before the queued distance reaches it.
			sensor.clearJNIInstance();
		} finally {
			shadowOf(rendering[0]).unPause();
		}
		// Draining the queue now delivers nothing, because the layer was cleared first.
		scan(0);
		assertEquals(0, reports.size());
	}

	@Test
	public void unregisteredSensorsAndStoppedScanningAreNoLongerReported() throws Exception {
		sensor.registerSensor(UUID, 3, 8);
		SimulatedRadio.advertise(UUID, 3, 7, -69, -59);
		SimulatedRadio.advertise(UUID, 3, 8, -75, -59);
		scan(7);
		assertEquals(2, reports.size());

		// Unregistering forgets the distance at once; the next scan reports only the minor-8
		// beacon, making 3 reports.
		sensor.unregisterSensor(UUID, 3, 7);
		assertEquals(-1f, sensor.getBeaconDistance(KEY), 0f);
		scan(14);
		assertEquals(3, reports.size());
		assertEquals(KEY8, reports.get(2).key);

		sensor.stopScanning();
		// Sixty seconds without scanning add no reports.
		scan(60);
		assertEquals(3, reports.size());
	}

	@Test
	public void clearStateForgetsBeaconsAndDropsTheirRanging() throws Exception {
		SimulatedRadio.advertise(UUID, 3, 7, -69, -59);
		scan(7);
		assertEquals(1, reports.size());

		sensor.clearState();
		assertEquals(-1f, sensor.getBeaconDistance(KEY), 0f);
		// Two full 14 s periods after clearState report nothing for the beacon still advertising.
		scan(28);
		assertEquals(1, reports.size());
	}

	@Test
	public void withoutBluetoothTheSensorIsUnavailable() {
		assertTrue(sensor.isAvailable());
		shadowOf(adapter()).setEnabled(false);
		assertFalse(sensor.isAvailable());
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		assertFalse(sensor.isAvailable());
	}

	@Test
	public void moviePlayerScansInBackgroundWhileShownAndRestoresTheMode() {
		String url = "http://service.example/movie.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		BeaconManager beacons = BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication());
		assertFalse(beacons.isBackgroundMode());
		ActivityController<MoviePlayerActivity> movie = Robolectric.buildActivity(MoviePlayerActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup();
		// While the movie player is shown the beacon manager scans in background mode; pausing the
		// movie brings back foreground mode.
		assertTrue(beacons.isBackgroundMode());
		movie.pause();
		assertFalse(beacons.isBackgroundMode());
	}
}
