package com.velleren.dashboardcam.services;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velleren.dashboardcam.AppShared;
import com.velleren.dashboardcam.appx.AppConstants;
import com.velleren.dashboardcam.appx.FileManager;
import com.velleren.dashboardcam.appx.Shared;

/**
 * The App 2.0 main timer. Once a second it reports TimerElapsed to Shared.gTimerEvent and keeps
 * back to back record sessions of AppShared.RecordTime seconds going. All callbacks arrive on the
 * main looper.
 */
public class AppTimerService
{
	private static final int MESSAGE_TIMER_TICK = 2101;
	private static final long TIMER_INTERVAL_MS = 1000;
	/**
	 * Seconds between two battery and disk checks, and before a record session that could not
	 * start or was stopped is tried again.
	 */
	private static final long CHECK_DISK_BATTERY_STATUS_SECONDS = 30;

	private static Handler sHandler = null;
	private static boolean sRunning = false;
	private static long sTimerCycle = 0;

	private static boolean sRecordSession = false;
	private static long sSessionStartCycle = 0;
	private static long sSessionSeconds = 0;
	private static long sNextSessionCycle = 0;

	public AppTimerService()
	{
	}

	/**
	 * Restarts the count at cycle 0. The first record session starts on the first tick.
	 */
	public static void StartTimer()
	{
		Stop();
		if (sHandler == null)
			sHandler = new Handler(Looper.getMainLooper(), TimerCallback);

		sTimerCycle = 0;
		sNextSessionCycle = 0;
		sRunning = true;

		MainTimerEvent event = Shared.gTimerEvent;
		if (event != null)
			event.TimerStarted(sTimerCycle);

		sHandler.sendEmptyMessageDelayed(MESSAGE_TIMER_TICK, TIMER_INTERVAL_MS);
		sHandler.sendEmptyMessageDelayed(Shared.MESSAGE_BATTERY_DISK_STATUS, CHECK_DISK_BATTERY_STATUS_SECONDS * 1000);
	}

	/**
	 * Ends a running record session first. Does nothing more when the timer is not running.
	 */
	public static void Stop()
	{
		if (sHandler != null)
			sHandler.removeCallbacksAndMessages(null);
		if (!sRunning)
			return;
		sRunning = false;

		if (sRecordSession)
			EndRecordSession();

		MainTimerEvent event = Shared.gTimerEvent;
		if (event != null)
			event.TimerStopped(sTimerCycle);
	}

	/**
	 * Ends the running record session, if any, and holds off the next one for
	 * CHECK_DISK_BATTERY_STATUS_SECONDS. The timer itself keeps running.
	 */
	public static void StopRecordSession()
	{
		if (sRecordSession)
			EndRecordSession();
		sNextSessionCycle = sTimerCycle + CHECK_DISK_BATTERY_STATUS_SECONDS;
	}

	private static void Tick()
	{
		sTimerCycle++;

		MainTimerEvent event = Shared.gTimerEvent;
		if (event != null)
			event.TimerElapsed();
		if (!sRunning)
			return;

		// A finished session is followed by the next one on the same tick, so recording has no gap.
		if (sRecordSession && sTimerCycle - sSessionStartCycle >= sSessionSeconds)
		{
			EndRecordSession();
			StartRecordSession();
		}
		else if (!sRecordSession && sTimerCycle >= sNextSessionCycle)
			StartRecordSession();

		// A listener may have stopped the timer during this tick.
		if (sRunning)
			sHandler.sendEmptyMessageDelayed(MESSAGE_TIMER_TICK, TIMER_INTERVAL_MS);
	}

	private static void CheckDiskBatteryStatus()
	{
		MainTimerEvent event = Shared.gTimerEvent;
		if (event != null)
			event.CheckDiskBatteryStatusTimer();

		if (sRunning)
			sHandler.sendEmptyMessageDelayed(Shared.MESSAGE_BATTERY_DISK_STATUS, CHECK_DISK_BATTERY_STATUS_SECONDS * 1000);
	}

	/**
	 * Starts a session only with battery left (or charging) and room on storage, deleting the
	 * oldest sessions to make room. Otherwise the cancel is reported and the start tried again
	 * later. Without Shared.gAppStatus there is nothing to check, so no session starts.
	 */
	private static void StartRecordSession()
	{
		// Only read while no session runs, that is when this start fails.
		sNextSessionCycle = sTimerCycle + CHECK_DISK_BATTERY_STATUS_SECONDS;
		if (Shared.gAppStatus == null)
			return;

		if (!Shared.gAppStatus.IsBatteryGoodForRecording())
		{
			if (Shared.gTimerEvent != null)
				Shared.gTimerEvent.RecordSessionCancel(AppConstants.REASON_LOW_BATTERY);
			return;
		}

		// Free space is read afresh; the check reports "low storage" itself when it cannot free
		// enough.
		FileManager.LoadStorageStatusData();
		if (!FileManager.CheckAndDeleteOlderFilesForNewRecordSession())
			return;

		sRecordSession = true;
		sSessionStartCycle = sTimerCycle;
		sSessionSeconds = GetSessionSeconds();

		MainTimerEvent event = Shared.gTimerEvent;
		if (event != null)
			event.RecordSessionStarted(sTimerCycle);
	}

	private static void EndRecordSession()
	{
		sRecordSession = false;

		MainTimerEvent event = Shared.gTimerEvent;
		if (event != null)
			event.RecordSessionEnded(sTimerCycle);
	}

	/**
	 * AppShared.RecordTime in seconds, as loaded by Shared.gPreference. A value that is not a
	 * positive number gives AppConstants.DEFAULT_VIDEO_SESSION_DURATION.
	 */
	private static long GetSessionSeconds()
	{
		try
		{
			long seconds = Long.parseLong(AppShared.RecordTime.trim());
			if (seconds > 0)
				return seconds;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return Long.parseLong(AppConstants.DEFAULT_VIDEO_SESSION_DURATION);
	}

	private static final Handler.Callback TimerCallback = new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if (msg.what == MESSAGE_TIMER_TICK)
				Tick();
			else if (msg.what == Shared.MESSAGE_BATTERY_DISK_STATUS)
				CheckDiskBatteryStatus();
			else
				return false;
			return true;
		}
	};

	/**
	 * timerCycle is the number of seconds since StartTimer.
	 */
	public interface MainTimerEvent
	{
		void TimerElapsed();
		void CheckDiskBatteryStatusTimer();
		void TimerStarted(long timerCycle);
		void TimerStopped(long timerCycle);
		void RecordSessionStarted(long timerCycle);
		void RecordSessionEnded(long timerCycle);
		void RecordSessionId(int folderNumber, int videoId, int audioId);
		void RecordSessionCancel(String reason);
		void DataUploadTime(long timerCycle);
		void DataUploadTimeOff(long timerCycle);
	}
}
