package com.velleren.dashboardcam.appx.interfaces;

/**
 * Set as Shared.gStatusEvents by the screen that shows the app status. MainServices calls it from
 * the timer, the battery, storage and network watchers and the sensor listener.
 */
public interface IStatusEvents {
	void BatteryStatusEvent();
	void StorageStatusEvent();
	void NetworkStatusEvent();
	void SensorEvent();
}
