/*
 * Tests the second app, AppXMain. Its status screen shows battery, network, storage, g-force and
 * recording text, and its services start record sessions as Rec- folders under records. Each test
 * points the root folder at a temporary folder, sets 1000 MB free of 2000 MB on external storage
 * and clears the Shared statics. It then sends system broadcasts and sensor events and runs the
 * main looper before reading the status texts. Tests idle the looper for one second before looking
 * for a session. stopServices ends any running services after each test.
 */
package com.velleren.dashboardcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.velleren.dashboardcam.appx.AppConstants;
import com.velleren.dashboardcam.appx.FileManager;
import com.velleren.dashboardcam.appx.Shared;
import com.velleren.dashboardcam.appx.Status;
import com.velleren.dashboardcam.appx.activity.AppXMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppXMainTest {
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();
	private final Context mContext = RuntimeEnvironment.getApplication();
	/**
	 * The folder where sessions appear: records, under the temporary root.
	 */
	private File mRecords;

	@Before
	public void resetSharedState() {
		// Reuses the home screen's reset, so the ad and purchase state match AppSplashTest's.
		new AppSplashTest().resetSharedState();
		// Both root fields point into the temporary folder, so the records each test creates are
		// deleted along with it.
		AppShared.RootFolder = AppShared.gRootFolder = mTemp.getRoot() + "/dashboardcam/";
		AppShared.PrefUserFolder = "";
		// The threshold is held as a string: 1.5 g, the value quoted in the g-force text of the
		// first test.
		AppShared.GForceThreshold = "1.5";
		AppShared.RecordTime = "300";
		// Cleared so that a test sees only the status, event and sensor objects its own screen
		// creates.
		Shared.gAppStatus = null;
		Shared.gStatusEvents = null;
		Shared.gTimerEvent = null;
		Shared.gSensorManager = null;
		mRecords = new File(AppShared.RootFolder, "records");
		SetFreeStorageMb(1000);
	}

	@After
	public void stopServices() {
		// Stop ends any services the test left running, so that none carry into the next test.
		if (Shared.gMainServices != null)
			Shared.gMainServices.Stop();
	}

	private static void SetFreeStorageMb(int mb) {
		// Counts 256 blocks per MB: 2000 MB in total, with free and available space both set to mb
		// MB. With 1000, the storage text reads 1000 MB free of 2000 MB (50%).
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000 * 256, mb * 256, mb * 256);
	}

	private void SendBattery(int level, int status) {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
		battery.putExtra(BatteryManager.EXTRA_STATUS, status);
		// The broadcast is sticky, so a receiver registered later, such as one from a screen built
		// after this call, still gets the last battery state. idle delivers it to receivers that
		// are already registered.
		mContext.sendStickyBroadcast(battery);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String Text(AppXMain screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static SensorEvent Acceleration(Sensor sensor, float x, float y, float z) {
		// Builds an event carrying the three axis values in m/s².
		return SensorEventBuilder.newBuilder(sensor, new float[] { x, y, z }).build();
	}

	@Test
	public void app2FromHomeScreenStartsServicesShowsEachStatusAndRecordsSessions() {
		SensorManager sensors = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		// Adding an accelerometer to the shadow sensor manager gives the screen a sensor to turn
		// on, which SensorOn confirms below.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		AppSplash splash = AppSplashTest.startFromLauncher();
		GridView extraModes = (GridView) splash.findViewById(R.id.gridViewExtraMode);
		// The first item of the extra-mode grid opens AppXMain.
		extraModes.performItemClick(null, 0, 0);
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(AppXMain.class.getName(), started.getComponent().getClassName());

		// The screen is built from the intent the home screen started, not from a new one.
		ActivityController<AppXMain> controller = Robolectric.buildActivity(AppXMain.class, started).setup();
		AppXMain screen = controller.get();
		assertTrue(Shared.gAppStatus.HardwareStatus.SensorOn);
		assertEquals("Not recording", Text(screen, R.id.textViewRecordingStatus));

		SendBattery(80, BatteryManager.BATTERY_STATUS_CHARGING);
		assertEquals("Battery: 80%, charging", Text(screen, R.id.textViewBatteryStatus));

		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Sets a connected WiFi network as active; the broadcast below makes the screen read it
		// again.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		mContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Network: WiFi", Text(screen, R.id.textViewNetworkStatus));

		// Low storage appends ", low" to the same numbers, and storage OK removes it; the free
		// space itself does not change.
		mContext.sendBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Storage: 1000 MB free of 2000 MB (50%), low", Text(screen, R.id.textViewStorageStatus));
		mContext.sendBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_OK));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Storage: 1000 MB free of 2000 MB (50%)", Text(screen, R.id.textViewStorageStatus));

		// the first reading only sets gravity; a jolt of 2 g on top of it is over the 1.5 g threshold
		shadowOf(sensors).sendSensorEventToListeners(Acceleration(accelerometer, 0, 0, 9.81f));
		// Only y changes: 2 × 9.80665 m/s² is exactly 2.00 g, over the 1.5 g threshold, so the
		// count goes to 1.
		shadowOf(sensors).sendSensorEventToListeners(Acceleration(accelerometer, 0, 2 * 9.80665f, 9.81f));
		assertEquals("G-force events: 1 (over 1.5 g, last 2.00 g)", Text(screen, R.id.textViewSensorStatus));

		// One second of looper time lets the services start a session, which creates a single Rec-
		// folder.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		File[] sessions = mRecords.listFiles();
		assertEquals(1, sessions.length);
		assertTrue(sessions[0].isDirectory() && sessions[0].getName().startsWith("Rec-"));
		assertEquals("Recording: " + sessions[0].getName(), Text(screen, R.id.textViewRecordingStatus));

		// Destroying the screen ends the session and turns the sensor off.
		controller.destroy();
		assertEquals("Not recording", Text(screen, R.id.textViewRecordingStatus));
		assertFalse(Shared.gAppStatus.HardwareStatus.SensorOn);
	}

	@Test
	public void lowStorageDeletesTheOldestSessionsAndCancelsWhenNoneIsLeft() throws Exception {
		File older = new File(mRecords, "Rec-older");
		File newer = new File(mRecords, "Rec-newer");
		// Each session is a folder holding a .gps file of the same name.
		for (File session : new File[] { older, newer }) {
			assertTrue(session.mkdirs());
			assertTrue(new File(session, session.getName() + ".gps").createNewFile());
		}
		// Fixed modification times decide which session is oldest: 1000000 ms comes before 2000000
		// ms, so Rec-older is the one deleted.
		older.setLastModified(1000000L);
		newer.setLastModified(2000000L);
		assertTrue(FileManager.DeleteOldestRecordSession());
		assertFalse(older.exists());
		assertTrue(newer.exists());

		// 100 of 2000 MB is 5%, which the storage text marks as too low to record. The battery is
		// sent first and is sticky, so the new screen reads 80% and discharging.
		SetFreeStorageMb(100);
		SendBattery(80, BatteryManager.BATTERY_STATUS_DISCHARGING);
		AppXMain screen = Robolectric.buildActivity(AppXMain.class).setup().get();
		assertEquals("Storage: 100 MB free of 2000 MB (5%), too low to record", Text(screen, R.id.textViewStorageStatus));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// the space stays low, so every session goes; with none left the new one is cancelled
		assertEquals(0, mRecords.listFiles().length);
		assertEquals("Record session cancelled: low storage", Text(screen, R.id.textViewRecordingStatus));
	}

	@Test
	public void lowBatteryStopsTheRunningSession() {
		// At 50% and discharging a session can run: one second after start, recording is on.
		SendBattery(50, BatteryManager.BATTERY_STATUS_DISCHARGING);
		AppXMain screen = Robolectric.buildActivity(AppXMain.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(Shared.gAppStatus.RecordingStatus.Recording);

		// At 4% and discharging the battery check fails, so the running session is stopped and the
		// text gives the reason.
		SendBattery(4, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertEquals("Battery: 4%, too low to record", Text(screen, R.id.textViewBatteryStatus));
		assertFalse(Shared.gAppStatus.RecordingStatus.Recording);
		assertEquals("Record session cancelled: low battery", Text(screen, R.id.textViewRecordingStatus));
	}

	@Test
	public void batteryAndStorageThresholdsForRecording() {
		Shared.gAppStatus = new Status();
		// At 5%, only charging passes; at 6% the check passes without charging.
		Shared.gAppStatus.SetBatteryStatus(5, 100, 5.0f, false, 0, false, false, false);
		assertFalse(Shared.gAppStatus.IsBatteryGoodForRecording());
		Shared.gAppStatus.SetBatteryStatus(5, 100, 5.0f, true, 0, false, false, false);
		assertTrue(Shared.gAppStatus.IsBatteryGoodForRecording());
		Shared.gAppStatus.SetBatteryStatus(6, 100, 6.0f, false, 0, false, false, false);
		assertTrue(Shared.gAppStatus.IsBatteryGoodForRecording());

		// The storage check is strict: exactly LowStorageVideoRecording fails, and one more
		// passes.
		Shared.gAppStatus.StorageStatus.Available = AppConstants.LowStorageVideoRecording;
		assertFalse(Shared.gAppStatus.IsStorageEnoughForRecording());
		Shared.gAppStatus.StorageStatus.Available = AppConstants.LowStorageVideoRecording + 1;
		assertTrue(Shared.gAppStatus.IsStorageEnoughForRecording());
	}
}
