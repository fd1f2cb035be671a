package com.velleren.dashboardcam.sensor;

import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * The latest accelerometer reading with gravity taken out. Gravity is followed by a low-pass
 * filter seeded with the first reading, so a phone held still in any position reads about 0 g.
 */
public class SensorData {
	// Share of the previous gravity estimate kept on each event.
	private static final float GRAVITY_FILTER = 0.8f;

	/**
	 * Magnitude of the acceleration beyond gravity, in g (multiples of 9.81 m/s^2), as compared
	 * with AppShared.GForceThreshold.
	 */
	public double CalibratedG = 0;

	private float[] mGravity = null;

	/**
	 * Takes one accelerometer event, values in m/s^2 on the x, y and z axes. A sudden jolt of
	 * 14.7 m/s^2 on top of steady gravity gives 1.5.
	 */
	public void NewEvent(SensorEvent event) {
		if (event == null || event.values == null || event.values.length < 3)
			return;

		if (mGravity == null) {
			mGravity = new float[] { event.values[0], event.values[1], event.values[2] };
		}

		double sum = 0;
		for (int i = 0; i < 3; i++) {
			// Measured against the gravity known before this reading, so a sudden jolt counts in
			// full on its first sample.
			double linear = event.values[i] - mGravity[i];
			sum += linear * linear;
			mGravity[i] = GRAVITY_FILTER * mGravity[i] + (1 - GRAVITY_FILTER) * event.values[i];
		}
		CalibratedG = Math.sqrt(sum) / SensorManager.GRAVITY_EARTH;
	}
}
