/*
 * Drives the OBD code under Robolectric with no real adapter: replies go in as text through
 * Obd.ProcessData, and every callback on the shared OBD and Bluetooth listeners is recorded as a
 * string in events, so each test checks one ordered list. Where the code must answer the adapter,
 * the shadow socket's output sink shows the commands it wrote. The last two tests run the connect
 * thread and the service's stop path directly. setUp resets the static Shared and Obd fields
 * before every test, because static fields outlive a single test.
 */
package com.velleren.dashboardcam.obd2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.velleren.dashboardcam.appx.Shared;
import com.velleren.dashboardcam.appx.Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ObdTest {
	/**
	 * Every callback in call order: "code=value" for a decoded reply, "text ..." for a raw reply,
	 * and a bare word for resets and connection changes.
	 */
	private final List<String> events = new ArrayList<String>();
	/**
	 * Shadow of the socket the service writes to; it stays null in tests that never make one,
	 * which is why tearDown checks it.
	 */
	private ShadowBluetoothSocket adapterEnd;

	@Before
	public void setUp() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		Shared.gAppStatus = new Status();
		Shared.gObdData = null;
		Shared.MainObd2Event = null;
		// Tests start in polling mode; the protocol tests switch checking on themselves.
		Obd.ProtocolChecking = false;
		Shared.gObdService = new ObdService(null);
		Shared.gObdEvent = new Obd.ObdEvent() {
			public void DataReceived2(String data) { events.add("text " + data); }
			public void DataReceived(int code, int value) { events.add(code + "=" + value); }
			public void Reset(int delayMs) { events.add("reset"); }
		};
		Shared.gBluetoothEvent = new ObdService.BluetoothEvent() {
			public void DataReceived(String data) { }
			public void StateChanged(int state) { }
			public void ConnectionFailed() { events.add("failed"); }
			public void ConnectionLost() { events.add("lost"); }
			public void DeviceConnected(String name) { events.add("connected"); }
		};
	}

	@After
	public void tearDown() throws IOException {
		// Closing the feeder ends the socket's input stream, so a reading thread blocked on it can
		// return.
		if (adapterEnd != null)
			adapterEnd.getInputStreamFeeder().close();
		Shared.gObdService = null;
		Shared.gObdEvent = null;
		Shared.gBluetoothEvent = null;
	}

	private static BluetoothDevice device() {
		return BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1D:A5:68:98:8B");
	}

	/** The service, connected to a socket whose other end the test holds; its reading thread is not started. */
	private void connect() {
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		adapterEnd = Shadow.extract(socket);
		// The fields are set by hand rather than through Connected(), which the last test uses to
		// get a connected thread of the service's own.
		Shared.gObdService.ConnectedThread = new BluetoothConnectedThread(socket, "Secure");
		Shared.gObdService.State = ObdService.STATE_CONNECTED;
	}

	private String written() throws IOException {
		InputStream sink = adapterEnd.getOutputStreamSink();
		// Reading everything available drains the sink, so the next call returns only the bytes
		// written after this one.
		byte[] bytes = new byte[sink.available()];
		sink.read(bytes);
		return new String(bytes);
	}

	@Test
	public void repliesDecodeToSpeedRpmAndCoolantTemperature() {
		// Standard mode 01 replies: 0x3C is a speed of 60; 0x1AF8 = 6904, divided by 4, gives 1726
		// rpm; 0x7B = 123, minus 40, gives 83 degrees.
		Obd.ProcessData("41 0D 3C==", null);
		Obd.ProcessData("41 0C 1A F8==", null);
		Obd.ProcessData("41 05 7B==", null);
		// echo on: the request comes back before the reply
		Obd.ProcessData("01 0C 2=41 0C 0F A0 ==", null);
		// Only the reply after the status line is decoded: 0x28 = 40, minus 40, gives 0. In the
		// line above, 0x0FA0 = 4000, divided by 4, gives 1000.
		Obd.ProcessData("SEARCHING...=41 05 28==", null);

		assertEquals(Arrays.asList("1106=60", "1107=1726", "1105=83", "1107=1000", "1105=0"), events);
	}

	@Test
	public void noDataOrAnUnknownCommandWhilePollingResetsTheAdapter() {
		// With ProtocolChecking off, each failed reply is first passed on as raw text and then
		// causes one reset.
		Obd.ProcessData("01 0D 1=NO DATA==", null);
		Obd.ProcessData("?", null);

		assertEquals(Arrays.asList("text 01 0D 1=NO DATA==", "reset", "text ?", "reset"), events);
	}

	@Test
	public void protocolCheckingWalksTheProtocolsUntilOneAnswers() throws IOException {
		connect();
		Obd.ProtocolChecking = true;

		// The adapter's banner, here after the echoed reset command, starts the walk with the
		// first protocol.
		Obd.ProcessData("AT Z===ELM327 v1.5==", null);
		assertEquals("AT SP 0\r", written());
		Obd.ProcessData("OK==", null);
		// Once a protocol is accepted, a speed request probes whether the car answers on it.
		assertEquals("01 0D 1\r", written());
		Obd.ProcessData("SEARCHING...=UNABLE TO CONNECT==", null);
		assertEquals("AT SP 1\r", written());
		// A rejected protocol command moves on, just as a failed probe does.
		Obd.ProcessData("?", null);
		assertEquals("AT SP 2\r", written());
		Obd.ProcessData("OK==", null);
		Obd.ProcessData("41 0D 00==", null);

		// The speed reply ends checking, and the only command written after AT SP 2 is one probe.
		assertFalse(Obd.ProtocolChecking);
		assertEquals("01 0D 1\r", written());
		assertEquals("1106=0", events.get(events.size() - 1));
	}

	@Test
	public void afterTheLastProtocolFailsTheAdapterIsResetAgain() throws IOException {
		connect();
		Obd.ProtocolChecking = true;
		Obd.ProcessData("ELM327 v1.5==", null);
		// The banner sends the first protocol and each of the size-minus-one failures sends the
		// next, so the eight expected commands match only if OBD_CMD_PROTOCOLS has eight entries.
		for (int i = 1; i < Obd.OBD_CMD_PROTOCOLS.size(); i++)
			Obd.ProcessData("NO DATA==", null);
		assertEquals("AT SP 0\rAT SP 1\rAT SP 2\rAT SP 3\rAT SP 4\rAT SP 5\rAT SP 6\rAT SP A\r", written());
		assertFalse(events.contains("reset"));

		// One more failure after the last protocol writes nothing, asks for a reset and leaves
		// checking on.
		Obd.ProcessData("NO DATA==", null);
		assertEquals("", written());
		assertEquals("reset", events.get(events.size() - 1));
		assertTrue(Obd.ProtocolChecking);
	}

	@Test
	public void bothFailedConnectAttemptsReportAFailureAndNoConnection() throws IOException {
		BluetoothDevice device = device();
		BluetoothConnectThread connect = new BluetoothConnectThread(device, true);
		// the socket's connect() throws; with Bluetooth off the channel-1 retry can't make a socket
		device.createRfcommSocketToServiceRecord(ObdService.MY_UUID_SECURE).close();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);

		// run() is called on the test thread, so the whole attempt ends before the asserts.
		connect.run();

		assertEquals(Arrays.asList("failed"), events);
		assertNull(Shared.gObdService.ConnectedThread);
		assertEquals(ObdService.STATE_WAITING, Shared.gAppStatus.ObdServiceState);
	}

	@Test
	public void stoppingTheServiceIsNotReportedAsALostConnection() throws Exception {
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		adapterEnd = Shadow.extract(socket);
		Shared.gObdService.Connected(socket, device(), "Secure");
		BluetoothConnectedThread thread = Shared.gObdService.ConnectedThread;

		Shared.gObdService.Stop();
		// Closing the feeder ends the stream the thread reads. join is capped at 5 s, so a thread
		// that never ends fails the isAlive check instead of hanging the run.
		adapterEnd.getInputStreamFeeder().close();
		thread.join(5000);

		assertFalse(thread.isAlive());
		// The end of stream after Stop() gives no "lost" event; only the connect is reported.
		assertEquals(Arrays.asList("connected"), events);
		assertEquals(ObdService.STATE_NONE, Shared.gObdService.GetState());
	}
}
