package com.velleren.dashboardcam.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.velleren.dashboardcam.appx.Shared;

/**
 * Listens to the accelerometer and hands each reading to one listener. The running instance is
 * kept in Shared.gSensorManager.
 */
public class AppSensorManager {
	private SensorManager mSensorManager;
	private OnNewSensorListener mListener;

	private SensorEventListener mSensorEventListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			if (mListener != null)
				mListener.onNewSensorEvent(event);
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	private AppSensorManager(OnNewSensorListener listener) {
		mListener = listener;
	}

	/**
	 * Closes a manager started before, then registers a new one on Shared.gContext. Without an
	 * accelerometer nothing is registered, but the new manager is still kept.
	 */
	public static void StartSensorManager(OnNewSensorListener listener) {
		if (Shared.gSensorManager != null)
			Shared.gSensorManager.Close();

		AppSensorManager manager = new AppSensorManager(listener);
		Shared.gSensorManager = manager;

		manager.mSensorManager = (SensorManager) Shared.gContext.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = manager.mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		boolean registered = accelerometer != null
				&& manager.mSensorManager.registerListener(manager.mSensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
		if (Shared.gAppStatus != null)
			Shared.gAppStatus.HardwareStatus.SensorOn = registered;
	}

	/**
	 * Safe to call more than once; only the first call unregisters.
	 */
	public void Close() {
		if (mSensorManager == null)
			return;
		mSensorManager.unregisterListener(mSensorEventListener);
		mSensorManager = null;
		if (Shared.gAppStatus != null)
			Shared.gAppStatus.HardwareStatus.SensorOn = false;
	}

	public interface OnNewSensorListener {
		void onNewSensorEvent(SensorEvent event);
	}
}
