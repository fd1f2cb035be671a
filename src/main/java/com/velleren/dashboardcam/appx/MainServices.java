/*
 * Starts and stops the app's background services and wires their callbacks into the shared state
 * in Shared. Start reloads preferences, replaces the main timer with a new event object, and
 * starts the sensor manager with a G-force listener. It then creates the battery, storage and
 * network status services, storing each event handler in Shared before starting the service.
 * Handlers refresh shared status, forward to Shared.gStatusEvents when it is set, and stop a
 * recording session when battery or storage is insufficient. Stop undoes this, stopping the timer,
 * closing sensors and stopping each service that exists.
 */
package com.velleren.dashboardcam.appx;

import android.app.Activity;
import android.hardware.SensorEvent;
import android.util.Log;

import com.velleren.dashboardcam.AppShared;
import com.velleren.dashboardcam.preference.Preference;
import com.velleren.dashboardcam.sensor.AppSensorManager;
import com.velleren.dashboardcam.services.AppTimerService;
import com.velleren.dashboardcam.services.BatteryStatusService;
import com.velleren.dashboardcam.services.NetworkStatusService;
import com.velleren.dashboardcam.services.StorageStatusService;

public class MainServices {
	private static final String TAG = "MainServices";
	private Activity mActivityForEvents;
	private boolean mStartObdService = false;

	public MainServices() {

	}

	/**
	 * The battery and storage handlers call runOnUiThread on this activity, so the no-argument
	 * constructor leaves them without one.
	 */
	public MainServices(Activity activity) {
		mActivityForEvents = activity;
		mStartObdService = false;
	}

	public MainServices(Activity activity, boolean startObdService) {
		mActivityForEvents = activity;
		mStartObdService = startObdService;
	}

	/**
	 * Preferences are created once and then reloaded on every Start. The later steps each catch
	 * their own exceptions, so one failing service does not prevent the rest from starting.
	 */
	public void Start() {
		try {
			if (Shared.gPreference == null)
				Shared.gPreference = new Preference(Shared.gContext);
			Shared.gPreference.LoadPreferences(Shared.gContext);

			startMainTimer();

			startSensorManager();

			prepareBatteryStatusService();
			prepareStorageStatusService();
			prepareNetworkStatusService();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stops the timer, closes the sensor manager and stops each status service. Services that were
	 * never created are still null and are skipped.
	 */
	public void Stop() {
		try {
			stopMainTimer();
			stopSensorManager();
			if (Shared.gSensorManager != null)
				Shared.gSensorManager.Close();

			if (Shared.gBatteryStatusService != null)
				Shared.gBatteryStatusService.Stop();
			if (Shared.gStorageStatusService != null)
				Shared.gStorageStatusService.Stop();
			if (Shared.gNetworkStatusService != null)
				Shared.gNetworkStatusService.Stop();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void startMainTimer() {
		try {
			// Any existing timer is stopped and dropped first, so calling Start again restarts the
			// timer with a fresh event object.
			if (Shared.gTimerService != null) {
				AppTimerService.Stop();
				Shared.gTimerService = null;
			}
			// Only TimerElapsed and CheckDiskBatteryStatusTimer act; the other callbacks are
			// empty. As a result, RecordSessionCancel calls from FileManager and from the status
			// handlers below have no effect through this object.
			Shared.gTimerEvent = new AppTimerService.MainTimerEvent() {
				@Override
				public void TimerElapsed() {
					try {
						if (Shared.gStatusEvents != null)
							Shared.gStatusEvents.BatteryStatusEvent();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void CheckDiskBatteryStatusTimer() {
					try {
						Log.i("DBG", "CheckDiskBatteryStatusTimer");
						if (Shared.gBatteryStatusService != null) {
							Shared.gBatteryStatusService.GetBatteryLevel();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void TimerStarted(long timerCycle) {
				}

				@Override
				public void TimerStopped(long timerCycle) {
				}

				@Override
				public void RecordSessionStarted(long timerCycle) {
				}

				@Override
				public void RecordSessionEnded(long timerCycle) {
				}

				@Override
				public void RecordSessionId(int folderNumber, int videoId, int audioId) {
				}

				@Override
				public void RecordSessionCancel(String reason) {
				}

				@Override
				public void DataUploadTime(long timerCycle) {
				}


				@Override
				public void DataUploadTimeOff(long timerCycle) {
				}

			};

			Shared.gTimerService = new AppTimerService();
			AppTimerService.StartTimer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopMainTimer() {
		try {
			if (Shared.gTimerService != null) {
				AppTimerService.Stop();
				Shared.gTimerService = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startSensorManager() {
		try {
			AppSensorManager.StartSensorManager(NewSensorListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopSensorManager() {
		try {
			if (Shared.gSensorManager != null)
				Shared.gSensorManager.Close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void prepareBatteryStatusService() {
		try {
			Shared.gBatteryStatusService = new BatteryStatusService();
			// Status listeners are told of the change first. Then, if the battery is no longer
			// good for recording, the running session is stopped and a low-battery cancel is
			// reported.
			Shared.gBatteryStatusEvent = new BatteryStatusService.BatteryStatusEvent() {
				@Override
				public void BatteryStatusChanged() {
					mActivityForEvents.runOnUiThread(new Runnable() {
						public void run() {
						}
					});
					if (Shared.gStatusEvents != null)
						Shared.gStatusEvents.BatteryStatusEvent();
					if (!Shared.gAppStatus.IsBatteryGoodForRecording()) {
						AppTimerService.StopRecordSession();

						if (Shared.gTimerEvent != null)
							Shared.gTimerEvent.RecordSessionCancel("low battery");
					}
				}
			};

			Shared.gBatteryStatusService.Start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void prepareStorageStatusService() {
		try {
			Shared.gStorageStatusService = new StorageStatusService();
			Shared.gStorageStatusEvent = new StorageStatusService.StorageStatusEvent() {
				@Override
				public void StorageOk() {
					// Both primary and removable figures are refreshed before listeners are
					// notified, so they read current values. Low is cleared here and set in
					// StorageLow.
					FileManager.LoadStorageStatusData();
					FileManager.LoadStorageStatusDataSDCard();
					Shared.gAppStatus.StorageStatus.Low = false;
					mActivityForEvents.runOnUiThread(new Runnable() {
						public void run() {
						}
					});
					if (Shared.gStatusEvents != null)
						Shared.gStatusEvents.StorageStatusEvent();
					if (Shared.DEBUG)
					Log.i(TAG, String.format("Shared.gStorageStatusEvent >>> Total: %s, Available: %s, Percent %s", Shared.gAppStatus.StorageStatus.TotalSpace, Shared.gAppStatus.StorageStatus.Available, Shared.gAppStatus.StorageStatus.Percent));

				}

				@Override
				public void StorageLow() {
					FileManager.LoadStorageStatusData();
					FileManager.LoadStorageStatusDataSDCard();
					Shared.gAppStatus.StorageStatus.Low = true;
					mActivityForEvents.runOnUiThread(new Runnable() {
						public void run() {
						}
					});

					if (Shared.gStatusEvents != null)
						Shared.gStatusEvents.StorageStatusEvent();

					// Low storage alone does not stop recording. Only when
					// IsStorageEnoughForRecording fails is the session stopped and cancelled, and
					// the early return then skips the summary log.
					if (!Shared.gAppStatus.IsStorageEnoughForRecording()) {
						AppTimerService.StopRecordSession();

						if (Shared.gTimerEvent != null)
							Shared.gTimerEvent.RecordSessionCancel("low storage");

						if (Shared.DEBUG) Log.i(TAG, String.format("Low Storage: %s mb available, record session canceled.", Shared.gAppStatus.StorageStatus.Available));
						return;
					}


					if (Shared.DEBUG)
					Log.i(TAG, String.format("Shared.gStorageStatusEvent Total: %s, Available: %s, Percent %s", Shared.gAppStatus.StorageStatus.TotalSpace, Shared.gAppStatus.StorageStatus.Available, Shared.gAppStatus.StorageStatus.Percent));

				}
			};
			Shared.gStorageStatusService.Start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void prepareNetworkStatusService() {
		try {
			Shared.gNetworkStatusService = new NetworkStatusService();
			Shared.gNetworkStatusEvent = new NetworkStatusService.NetworkStatusEvent() {
				@Override
				public void ConnectivityAction() {
					// Both network callbacks forward to status listeners; ConnectivityType also
					// logs the connection type.
					if (Shared.gStatusEvents != null)
					Shared.gStatusEvents.NetworkStatusEvent();
				}

				@Override
				public void ConnectivityType(String type) {
					Log.i(TAG, "Network Connected: " + type);
					if (Shared.gStatusEvents != null)
						Shared.gStatusEvents.NetworkStatusEvent();
				}
			};
			Shared.gNetworkStatusService.Start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	//region [ Obd Service ]

	public void prepareObdService() {

	}

	//endregion

	private AppSensorManager.OnNewSensorListener NewSensorListener = new AppSensorManager.OnNewSensorListener() {

		@Override
		public void onNewSensorEvent(SensorEvent event) {
			// The shared sensor data is updated with this event before CalibratedG is compared
			// below.
			Shared.gSensorData.NewEvent(event);
			// The threshold is a string setting, parsed on every event. With "2.5", a CalibratedG
			// of 2.7 or exactly 2.5 notifies listeners, while 2.4 does not.
			if (Shared.gSensorData.CalibratedG >= Double.parseDouble(AppShared.GForceThreshold)) {
				if (Shared.gStatusEvents != null)
				Shared.gStatusEvents.SensorEvent();
			}
		}
	};
}
