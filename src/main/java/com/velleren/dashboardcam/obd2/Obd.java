package com.velleren.dashboardcam.obd2;

import android.os.Handler;
import android.util.Log;

import com.velleren.dashboardcam.AppShared;
import com.velleren.dashboardcam.appx.Shared;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the replies of an ELM327-style adapter as BluetoothConnectedThread hands them: line breaks
 * turned to '=', up to the '>' prompt, e.g. "41 0D 3C==" (with echo on the request comes first:
 * "01 0D 1=41 0D 3C=="). Values go to Shared.gObdEvent.DataReceived as 1106 speed (km/h), 1107 RPM
 * and 1105 coolant temperature (degrees C). After a reset ("AT Z") the adapter's protocols in
 * OBD_CMD_PROTOCOLS are tried in turn until one of them answers the speed request.
 */
public class Obd {
	public static final int DATA_TEMPERATURE = 1105;
	public static final int DATA_SPEED = 1106;
	public static final int DATA_RPM = 1107;
	private static final String CMD_SPEED = "01 0D 1";
	private static final int RESET_DELAY = 1000;

	public static List<String> OBD_CMD_PROTOCOLS = new ArrayList<String>();
	/**
	 * True from a reset until a protocol answers with data.
	 */
	public static boolean ProtocolChecking = false;
	private static int mProtocolIndex = 0;

	public interface ObdEvent {
		void DataReceived2(String data);
		void DataReceived(int code, int value);
		void Reset(int delayMs);
	}

	/**
	 * Set as Shared.MainObd2Event by the screen that shows the values; called on the connection's
	 * thread.
	 */
	public interface MainObdEvent {
		void UpdateSpeed(int speed);
		void UpdateRpm(int rpm);
		void UpdateTemperature(int temperature);
	}

	public static void ProcessData_Test(String data) {
		if (Shared.DEBUG)
			Log.i("DBG", "OBD reply: " + data);
	}

	/**
	 * A reply with a value reports it. Any other reply ("OK", "ELM327 v1.5", "NO DATA", "?", an
	 * error) goes to DataReceived2; while polling it breaks the request chain, so the adapter is
	 * reset and its protocol looked for again. While checking: the reset's reply starts with the
	 * first protocol, "OK" asks for the speed with it, anything else moves to the next protocol,
	 * and after the last one the adapter is reset again.
	 */
	public static void ProcessData(String data, Handler handler) {
		if (processValues(data, handler)) {
			ProtocolChecking = false;
			return;
		}
		if (Shared.gObdEvent == null)
			return;
		Shared.gObdEvent.DataReceived2(data);
		String reply = data.toUpperCase();
		if (!ProtocolChecking) {
			Shared.gObdEvent.Reset(RESET_DELAY);
		} else if (reply.contains("ELM")) {
			mProtocolIndex = 0;
			sendCommand(OBD_CMD_PROTOCOLS.get(mProtocolIndex));
		} else if (reply.contains("OK")) {
			sendCommand(CMD_SPEED);
		} else if (++mProtocolIndex < OBD_CMD_PROTOCOLS.size()) {
			sendCommand(OBD_CMD_PROTOCOLS.get(mProtocolIndex));
		} else {
			Shared.gObdEvent.Reset(RESET_DELAY);
		}
	}

	/**
	 * An emulator (Shared.USE_EMULATOR_PARSING) answers every request itself, with no protocol to
	 * look for: a reply without a value (as to the reset) starts the requests again with the speed.
	 */
	public static void ProcessData_Eml(String data, Handler handler) {
		ProtocolChecking = false;
		if (!processValues(data, handler))
			sendCommand(CMD_SPEED);
	}

	/**
	 * Reports the first mode 01 reply line ("41", the PID, its bytes; spaces optional) and returns
	 * whether there was one. Echoed requests start with "01" and are passed over.
	 */
	private static boolean processValues(String data, Handler handler) {
		for (String line : data.split("=")) {
			String hex = line.replace(" ", "").toUpperCase();
			if (hex.length() < 6 || !hex.startsWith("41"))
				continue;
			int pid = Integer.parseInt(hex.substring(2, 4), 16);
			int a = Integer.parseInt(hex.substring(4, 6), 16);
			int code = -1;
			int value = 0;
			if (pid == 0x0D) {
				code = DATA_SPEED;
				value = a;
			} else if (pid == 0x0C) {
				code = DATA_RPM;
				value = (256 * a + Integer.parseInt(hex.substring(6, 8), 16)) / 4;
			} else if (pid == 0x05) {
				code = DATA_TEMPERATURE;
				value = a - 40;
			}
			if (code != -1) {
				if (handler != null)
					handler.obtainMessage(AppShared.MESSAGE_OBDDATA_RECEIVED, code, value).sendToTarget();
				if (Shared.gObdEvent != null)
					Shared.gObdEvent.DataReceived(code, value);
			}
			return true;
		}
		return false;
	}

	private static void sendCommand(String command) {
		if (Shared.gObdService != null)
			Shared.gObdService.sendMessage(command);
	}
}
