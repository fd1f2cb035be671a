/*
 * Robolectric test of the OBD screen AppObd2 against a scripted Bluetooth adapter. The test plays
 * the adapter: it reads each command the app writes to the shadow socket and writes back a reply.
 * It then waits until the parsed values reach Shared.gObdData and the on-screen gauges. The
 * connection works off the main thread, so every wait polls through await, which advances the main
 * looper and sleeps briefly until a condition holds or five seconds pass. Static state in
 * AppShared, Shared, Obd and IabHelper is reset before the test, and the reply stream is closed
 * after it.
 */
package com.velleren.dashboardcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velleren.dashboardcam.appx.Shared;
import com.velleren.dashboardcam.obd2.Obd;
import com.velleren.dashboardcam.obd2.ObdService;
import com.velleren.dashboardcam.util.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AppObd2Test {
	/**
	 * Address handed back from the device picker; the same address gives the remote device whose
	 * socket the test scripts.
	 */
	private static final String ADDRESS = "00:1D:A5:68:98:8B";
	/**
	 * Written by the test and read by the app as the adapter's replies; closing it ends the app's
	 * input.
	 */
	private OutputStream adapterReplies;
	/**
	 * Bytes the app wrote to the adapter, read back one command at a time by command().
	 */
	private InputStream adapterCommands;

	@Before
	public void resetSharedState() {
		AppShared.ShowAdView = true;
		AppShared.OpenMain = false;
		AppShared.gPreferences = null;
		AppShared.SpeedMode = AppShared.SM_KPH;
		IabHelper.clearTestPurchases();
		Shared.gAppStatus = null;
		Shared.gObdService = null;
		Shared.gObdData = null;
		Obd.ProtocolChecking = false;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	@After
	public void closeAdapter() throws IOException {
		// Closes the reply stream only if the test got as far as taking it from the socket.
		if (adapterReplies != null)
			adapterReplies.close();
	}

	/** Runs the main looper, its clock moving on, until the condition holds (5 s at most). */
	private static void await(Callable<Boolean> condition) throws Exception {
		// The limit is wall-clock time because looper time is moved on by hand. Each round
		// advances the looper 50 ms so posted and delayed UI work runs, and the short sleep gives
		// the connection's thread time to work.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(5);
		}
	}

	/** The next command the app sent to the adapter, without its carriage return. */
	private String command() throws Exception {
		// The builder sits outside the callable, so characters read in one poll are kept when the
		// carriage return only arrives in a later poll.
		final StringBuilder text = new StringBuilder();
		await(new Callable<Boolean>() {
			public Boolean call() throws IOException {
				while (adapterCommands.available() > 0) {
					char c = (char) adapterCommands.read();
					if (c == '\r')
						return true;
					text.append(c);
				}
				return false;
			}
		});
		return text.toString();
	}

	private void reply(String text) throws IOException {
		// Replies are written as raw bytes. As the script shows, each one ends with the adapter's
		// '>' prompt.
		adapterReplies.write(text.getBytes());
		adapterReplies.flush();
	}

	@Test
	public void obdModeOpensFromHomeAndItsGaugesFollowTheAdapter() throws Exception {
		AppSplash splash = AppSplashTest.startFromLauncher();
		((GridView) splash.findViewById(R.id.gridViewExtraMode)).performItemClick(null, 1, 0);
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(AppObd2.class.getName(), started.getComponent().getClassName());
		final AppObd2 obd = Robolectric.buildActivity(AppObd2.class, started).setup().get();
		final TextView status = (TextView) obd.findViewById(R.id.textViewObdStatus);
		final TextView speed = (TextView) obd.findViewById(R.id.textViewObdSpeed);

		// the drawer's Connect row picks the adapter among the paired devices
		((ListView) obd.findViewById(R.id.navigation_drawer_obd2)).performItemClick(null, 0, 0);
		// Drawer row 0 starts DeviceListActivity for a result. Returning OK with the address
		// starts the connection, so the test waits for IsConnected before touching the socket.
		ShadowActivity.IntentForResult pick = shadowOf(obd).getNextStartedActivityForResult();
		assertEquals(DeviceListActivity.class.getName(), pick.intent.getComponent().getClassName());
		shadowOf(obd).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, ADDRESS));
		await(new Callable<Boolean>() {
			public Boolean call() { return Shared.gObdService.IsConnected(); }
		});
		// The shadow of the socket for the same device and service UUID gives the test the feeder
		// and sink of the streams it scripts.
		ShadowBluetoothSocket socket = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
				.createRfcommSocketToServiceRecord(ObdService.MY_UUID_SECURE));
		adapterReplies = socket.getInputStreamFeeder();
		adapterCommands = socket.getOutputStreamSink();

		// reset and protocol search, the adapter echoing each command
		assertEquals("AT Z", command());
		// Each reply starts with the echoed command, then carries the answer line and ends with
		// the '>' prompt. The script strictly alternates, reading each command before writing its
		// reply.
		reply("AT Z\r\r\rELM327 v1.5\r\r>");
		assertEquals("AT SP 0", command());
		reply("AT SP 0\rOK\r\r>");
		assertEquals("01 0D 1", command());
		reply("01 0D 1\r41 0D 3C \r\r>");
		assertEquals("01 0C 2", command());
		reply("01 0C 2\r41 0C 1A F8 \r\r>");
		assertEquals("01 05 1", command());
		reply("01 05 1\r41 05 7B \r\r>");
		// Waiting on the value from the last reply; speed and rpm from the earlier replies are
		// then checked on screen and in gObdData.
		await(new Callable<Boolean>() {
			public Boolean call() { return Shared.gObdData.Temperature == 83; }
		});
		assertEquals("60", speed.getText().toString());
		assertEquals(1726, Shared.gObdData.Rpm);
		assertTrue(status.getText().toString().startsWith("Connected"));

		// the adapter goes away: end of its stream
		adapterReplies.close();
		// Once the stream has ended, the status line is expected to show the obd2_connection_lost
		// text.
		await(new Callable<Boolean>() {
			public Boolean call() { return obd.getString(R.string.obd2_connection_lost).equals(status.getText().toString()); }
		});
	}
}
