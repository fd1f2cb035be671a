/*
 * Starts the background recording services with this screen as their status listener, and shows
 * recording, battery, storage, network and sensor status as text that each event refreshes from
 * Shared.gAppStatus. It also wraps the timer listener MainServices installs: every timer call goes
 * to the services' listener first, and the session calls then create the session folder and update
 * the recording status. The AppShared and Shared globals are set in onCreate before the services
 * start, and the service and listener references are cleared in onDestroy.
 */
package com.velleren.dashboardcam.appx.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;

import com.velleren.dashboardcam.AppShared;
import com.velleren.dashboardcam.R;
import com.velleren.dashboardcam.Util;
import com.velleren.dashboardcam.appx.FileManager;
import com.velleren.dashboardcam.appx.MainServices;
import com.velleren.dashboardcam.appx.Shared;
import com.velleren.dashboardcam.appx.Status;
import com.velleren.dashboardcam.appx.DataObject.BatteryStatusData;
import com.velleren.dashboardcam.appx.DataObject.NetworkStatusData;
import com.velleren.dashboardcam.appx.DataObject.RecordingStatusData;
import com.velleren.dashboardcam.appx.DataObject.StorageStatusData;
import com.velleren.dashboardcam.appx.interfaces.IStatusEvents;
import com.velleren.dashboardcam.services.AppTimerService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The App 2.0 (beta) screen. It starts the background recording services (MainServices) with
 * itself for their events, and shows the recording, battery, storage, network and sensor status
 * as the events come. Each record session gets its own folder under records/, where FileManager
 * deletes the oldest ones when storage runs low.
 */
public class AppXMain extends AppCompatActivity implements IStatusEvents {
	private TextView mTextRecording, mTextBattery, mTextStorage, mTextNetwork, mTextSensor;
	// The timer listener MainServices set; the screen's own listener passes every call on to it.
	private AppTimerService.MainTimerEvent mServicesTimerEvent;
	/**
	 * Readings reported through SensorEvent since this screen was created.
	 */
	private int mSensorEvents = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_xmain);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		mTextRecording = (TextView) findViewById(R.id.textViewRecordingStatus);
		mTextBattery = (TextView) findViewById(R.id.textViewBatteryStatus);
		mTextStorage = (TextView) findViewById(R.id.textViewStorageStatus);
		mTextNetwork = (TextView) findViewById(R.id.textViewNetworkStatus);
		mTextSensor = (TextView) findViewById(R.id.textViewSensorStatus);

		AppShared.gActivity = this;
		AppShared.gContext = this;
		Util.CheckAndCreateAppFolders();

		Shared.gActivity = this;
		Shared.gContext = this;
		Shared.gAppStatus = new Status();
		// The status object and this listener are in place before MainServices is built and
		// started, so events raised while it starts already have both.
		Shared.gStatusEvents = this;

		Shared.gMainServices = new MainServices(this);
		Shared.gMainServices.Start();
		// Read only after the services are built and started, since MainServices sets it; the
		// wrapper then takes its place and calls it for every event, so it must not be null.
		mServicesTimerEvent = Shared.gTimerEvent;
		Shared.gTimerEvent = mTimerEvent;

		// Fills every status line once with the current values; later changes arrive through the
		// event methods.
		ShowRecordingStatus(null);
		BatteryStatusEvent();
		StorageStatusEvent();
		NetworkStatusEvent();
		ShowSensorStatus();
	}

	@Override
	protected void onDestroy() {
		if (Shared.gMainServices != null)
			Shared.gMainServices.Stop();
		// Clears the shared service and listener references this screen set in onCreate.
		Shared.gMainServices = null;
		Shared.gStatusEvents = null;
		super.onDestroy();
	}

	@Override
	public void BatteryStatusEvent() {
		BatteryStatusData battery = Shared.gAppStatus.BatteryStatus;
		// Percent is rounded to a whole number for the string, e.g. 57.6 gives 58.
		String text = getString(R.string.appx_main_battery, Math.round(battery.Percent));
		if (battery.Charging)
			text += ", " + getString(R.string.appx_main_charging);
		// Suffixes are appended in this order, each after a comma: charging first, then too low
		// when the status says the level is too low to record.
		if (!Shared.gAppStatus.IsBatteryGoodForRecording())
			text += ", " + getString(R.string.appx_main_too_low);
		mTextBattery.setText(text);
	}

	@Override
	public void StorageStatusEvent() {
		StorageStatusData storage = Shared.gAppStatus.StorageStatus;
		String text = getString(R.string.appx_main_storage, storage.Available, storage.TotalSpace, storage.Percent);
		if (storage.Low)
			text += ", " + getString(R.string.appx_main_storage_low);
		if (!Shared.gAppStatus.IsStorageEnoughForRecording())
			text += ", " + getString(R.string.appx_main_too_low);
		mTextStorage.setText(text);
	}

	@Override
	public void NetworkStatusEvent() {
		NetworkStatusData network = Shared.gAppStatus.NetworkStatus;
		int type = R.string.appx_main_network_none;
		// The first connected type in this order wins: with both Wi-Fi and mobile connected the
		// Wi-Fi text shows, and Connected alone with no known type gives the other text.
		if (network.WiFiConnected)
			type = R.string.appx_main_network_wifi;
		else if (network.MobileConnected)
			type = R.string.appx_main_network_mobile;
		else if (network.EthernetConnected)
			type = R.string.appx_main_network_ethernet;
		else if (network.BluetoothConnected)
			type = R.string.appx_main_network_bluetooth;
		else if (network.Connected)
			type = R.string.appx_main_network_other;
		mTextNetwork.setText(getString(R.string.appx_main_network, getString(type)));
	}

	/**
	 * Called for each reading at or over AppShared.GForceThreshold.
	 */
	@Override
	public void SensorEvent() {
		mSensorEvents++;
		ShowSensorStatus();
	}

	private void ShowSensorStatus() {
		// Shows the count, the threshold it is measured against and the calibrated G value.
		mTextSensor.setText(getString(R.string.appx_main_sensor, mSensorEvents, AppShared.GForceThreshold, Shared.gSensorData.CalibratedG));
	}

	/**
	 * Shows the running session's folder, or that none runs and, when given, why the last one was
	 * cancelled.
	 */
	private void ShowRecordingStatus(String cancelReason) {
		RecordingStatusData recording = Shared.gAppStatus.RecordingStatus;
		// An active session takes priority, so a cancel reason only shows when Recording is
		// already false.
		if (recording.Recording)
			mTextRecording.setText(getString(R.string.appx_main_recording, recording.CurrentFileName));
		else if (cancelReason != null)
			mTextRecording.setText(getString(R.string.appx_main_record_cancel, cancelReason));
		else
			mTextRecording.setText(R.string.appx_main_not_recording);
	}

	/**
	 * Makes the session folder under records/, in the picked user folder when it is available, as
	 * FileManager.DeleteOldestRecordSession looks for it. Returns its path (or document uri), or ""
	 * when it could not be made.
	 */
	private String CreateRecordSessionFolder(String name) {
		// The user folder is used only when that mode is on and the picked tree is reachable;
		// otherwise the session folder goes under the app's own records path.
		if (Util.isUserFolderMode() && Util.isUserFolderAvailable(AppShared.PrefUserFolder)) {
			Util.CheckAndCreateUserFolders(AppShared.PrefUserFolder);
			DocumentFile root = DocumentFile.fromTreeUri(this, Uri.parse(AppShared.PrefUserFolder));
			DocumentFile folder = Util.CreateNewUserFolder(root.findFile(AppShared.RecordFolderName), name);
			// The result is the new folder's document uri, or "" when it could not be created.
			return folder == null ? "" : folder.getUri().toString();
		}
		String records = FileManager.GetRecordFolderPath() + "/";
		if (!Util.CheckAndCreateSubFolder(records, name))
			return "";
		return records + name + "/";
	}

	private AppTimerService.MainTimerEvent mTimerEvent = new AppTimerService.MainTimerEvent() {
		@Override
		public void TimerElapsed() {
			mServicesTimerEvent.TimerElapsed();
		}

		@Override
		public void CheckDiskBatteryStatusTimer() {
			mServicesTimerEvent.CheckDiskBatteryStatusTimer();
		}

		@Override
		public void TimerStarted(long timerCycle) {
			mServicesTimerEvent.TimerStarted(timerCycle);
		}

		@Override
		public void TimerStopped(long timerCycle) {
			mServicesTimerEvent.TimerStopped(timerCycle);
		}

		/**
		 * The folder is named by the start time, e.g. "Rec-2024-05-01-08-30-00".
		 */
		@Override
		public void RecordSessionStarted(long timerCycle) {
			// The services' listener is told first; the folder name then comes from the prefix and
			// the current time to the second.
			mServicesTimerEvent.RecordSessionStarted(timerCycle);
			String name = AppShared.RecordFolderPrefix + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
			RecordingStatusData recording = Shared.gAppStatus.RecordingStatus;
			recording.Recording = true;
			recording.CurrentFileName = name;
			// Recording is set before the folder is made, so a failed folder still shows as
			// recording, with an empty RecordFolderPath.
			recording.RecordFolderPath = CreateRecordSessionFolder(name);
			ShowRecordingStatus(null);
		}

		@Override
		public void RecordSessionEnded(long timerCycle) {
			mServicesTimerEvent.RecordSessionEnded(timerCycle);
			RecordingStatusData recording = Shared.gAppStatus.RecordingStatus;
			recording.Recording = false;
			// The finished session is copied to the Previous fields; the Current ones stay until
			// the next start overwrites them.
			recording.PreviousRecordFolderPath = recording.RecordFolderPath;
			recording.PreviousFileName = recording.CurrentFileName;
			ShowRecordingStatus(null);
		}

		@Override
		public void RecordSessionId(int folderNumber, int videoId, int audioId) {
			mServicesTimerEvent.RecordSessionId(folderNumber, videoId, audioId);
		}

		@Override
		public void RecordSessionCancel(String reason) {
			mServicesTimerEvent.RecordSessionCancel(reason);
			// Recording is not changed here, so if it is still true the line keeps showing the
			// running session.
			ShowRecordingStatus(reason);
		}

		@Override
		public void DataUploadTime(long timerCycle) {
			mServicesTimerEvent.DataUploadTime(timerCycle);
		}

		@Override
		public void DataUploadTimeOff(long timerCycle) {
			mServicesTimerEvent.DataUploadTimeOff(timerCycle);
		}
	};
}
