package com.velleren.dashboardcam;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.net.ServerSocket;
import java.util.Locale;

/**
 * Network helpers of the app.
 */
public class UtilNetwork {

	public static boolean IsOnline(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			return (netInfo != null && netInfo.isConnected());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * True when the device is connected to a Wi-Fi network.
	 */
	public static boolean IsWifiAvaiable(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			return (netInfo != null && netInfo.isConnected());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The device's Wi-Fi IPv4 address as a dotted string, "0.0.0.0" when it has none. WifiManager
	 * gives it as an int with the first byte lowest.
	 */
	public static String GetWifiIpAddress(Context context) {
		int ip = 0;
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			ip = wm.getConnectionInfo().getIpAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
	}

	/**
	 * A port that is free now, or 0 when none could be had.
	 */
	public static int GetSocketFreePort() {
		try {
			ServerSocket socket = new ServerSocket(0);
			int port = socket.getLocalPort();
			socket.close();
			return port;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}
