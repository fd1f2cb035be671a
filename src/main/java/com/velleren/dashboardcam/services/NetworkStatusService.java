package com.velleren.dashboardcam.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velleren.dashboardcam.appx.DataObject.NetworkStatusData;
import com.velleren.dashboardcam.appx.Shared;

/**
 * Keeps Shared.gAppStatus.NetworkStatus filled from the system connectivity broadcast and
 * forwards each change to the shared listener while started.
 */
public class NetworkStatusService
{
	private NetworkStatusReceiver mNetworkStatusReceiver;
	private Intent NetworkStatusIntent;
	private IntentFilter NetworkStatusFilter;

	public void Start()
	{
		// Unregisters any earlier receiver first, so repeated Start calls never leave two
		// receivers delivering duplicate events.
		Stop();

		mNetworkStatusReceiver = new NetworkStatusReceiver();

		NetworkStatusFilter = new IntentFilter();
		NetworkStatusFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		NetworkStatusIntent = Shared.gContext.registerReceiver(mNetworkStatusReceiver, NetworkStatusFilter);

		LoadNetworkStatus();
	}

	public void Stop()
	{
		try
		{
			if (mNetworkStatusReceiver != null)
				Shared.gContext.unregisterReceiver(mNetworkStatusReceiver);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			mNetworkStatusReceiver = null;
		}
	}

	/**
	 * Stores the active network in Shared.gAppStatus.NetworkStatus and returns it, or null when
	 * there is none. Only the active network's transport is marked connected.
	 */
	private static NetworkInfo LoadNetworkStatus()
	{
		NetworkInfo netInfo = null;
		try
		{
			ConnectivityManager cm = (ConnectivityManager) Shared.gContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			netInfo = cm.getActiveNetworkInfo();
			boolean connected = (netInfo != null && netInfo.isConnected());
			int type = connected ? netInfo.getType() : -1;

			NetworkStatusData status = Shared.gAppStatus.NetworkStatus;
			status.Connected = connected;
			status.WiFiConnected = (type == ConnectivityManager.TYPE_WIFI);
			status.MobileConnected = (type == ConnectivityManager.TYPE_MOBILE);
			status.BluetoothConnected = (type == ConnectivityManager.TYPE_BLUETOOTH);
			status.EthernetConnected = (type == ConnectivityManager.TYPE_ETHERNET);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return netInfo;
	}

	public interface NetworkStatusEvent
	{
		void ConnectivityAction();
		void ConnectivityType(String type);
	}

	private class NetworkStatusReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
				return;

			NetworkInfo netInfo = LoadNetworkStatus();

			// With no listener set, the change is only stored.
			if (Shared.gNetworkStatusEvent == null)
				return;
			Shared.gNetworkStatusEvent.ConnectivityAction();
			// The type name is the system's, e.g. "WIFI" or "MOBILE".
			if (netInfo != null && netInfo.isConnected())
				Shared.gNetworkStatusEvent.ConnectivityType(netInfo.getTypeName());
		}
	}

}
