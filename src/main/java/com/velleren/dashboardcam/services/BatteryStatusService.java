package com.velleren.dashboardcam.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.velleren.dashboardcam.appx.Shared;

/**
 * Keeps Shared.gAppStatus.BatteryStatus filled from the system battery broadcast and tells the
 * shared listener of each change while started.
 */
public class BatteryStatusService
{
	private BatteryStatusReceiver mBatteryStatusReceiver;
	private Intent BatteryStatusIntent;
	private IntentFilter BatteryStatusFilter;

	public void Start()
	{
		// Unregisters any earlier receiver first, so repeated Start calls never leave two
		// receivers delivering duplicate events.
		Stop();

		mBatteryStatusReceiver = new BatteryStatusReceiver();

		BatteryStatusFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

		// ACTION_BATTERY_CHANGED is sticky, so the current state comes back at once (or null
		// when the system has not sent one yet).
		BatteryStatusIntent = Shared.gContext.registerReceiver(mBatteryStatusReceiver, BatteryStatusFilter);

		LoadBatteryStatus(BatteryStatusIntent);
	}

	public void Stop()
	{
		try
		{
			if (mBatteryStatusReceiver != null)
				Shared.gContext.unregisterReceiver(mBatteryStatusReceiver);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			mBatteryStatusReceiver = null;
		}
	}

	/**
	 * Reads the last battery broadcast without registering anything, stores it in
	 * Shared.gAppStatus and returns the charge in percent. With no usable broadcast, the stored
	 * status is left as it was and its percent returned.
	 */
	public float GetBatteryLevel()
	{
		Intent intent = Shared.gContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		LoadBatteryStatus(intent);
		return Shared.gAppStatus.BatteryStatus.Percent;
	}

	/**
	 * Level 40 of scale 50 gives 80 percent. A broadcast without level or scale is not stored.
	 * Charging counts a full battery as charging, as Util.GetBatteryStatus does.
	 */
	private static void LoadBatteryStatus(Intent intent)
	{
		if (intent == null)
			return;
		try
		{
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			if (level < 0 || scale <= 0)
				return;
			float percent = level * 100f / scale;
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			boolean charging = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
			int plug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

			Shared.gAppStatus.SetBatteryStatus(level, scale, percent, charging, plug,
					plug == BatteryManager.BATTERY_PLUGGED_USB,
					plug == BatteryManager.BATTERY_PLUGGED_AC,
					plug == BatteryManager.BATTERY_PLUGGED_WIRELESS);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public interface BatteryStatusEvent
	{
		void BatteryStatusChanged();
	}

	private class BatteryStatusReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()))
				return;

			LoadBatteryStatus(intent);

			// With no listener set, the change is only stored.
			if (Shared.gBatteryStatusEvent != null)
				Shared.gBatteryStatusEvent.BatteryStatusChanged();
		}
	}

}
