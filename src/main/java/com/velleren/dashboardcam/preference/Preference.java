package com.velleren.dashboardcam.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velleren.dashboardcam.AppShared;

import java.util.Map;

/**
 * Loads the App 2.0 settings from the default shared preferences into AppShared. A key that is
 * missing, or whose value does not parse, leaves the AppShared value as it was.
 */
public class Preference {
	private Context mContext;

	public Preference(Context context) {
		mContext = context;
	}

	/**
	 * Values are read whatever type they were saved as, since Util.SavePreferenceSetting stores
	 * ints as Strings while other savers store booleans and numbers natively.
	 */
	public void LoadPreferences(Context context) {
		if (context == null)
			context = mContext;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Map<String, ?> values = sp.getAll();

		AppShared.FuelCost = GetDouble(values, AppShared.PREF_FUEL_COST_KEY, AppShared.FuelCost);
		AppShared.FuelDistancePerUnit = GetDouble(values, AppShared.PREF_FUEL_DISTANCE_PER_UNIT, AppShared.FuelDistancePerUnit);
		AppShared.RecordUnit = GetInteger(values, AppShared.PREF_RECORD_UNIT_KEY, AppShared.RecordUnit);
		AppShared.UserId = GetString(values, AppShared.PREF_USER_ID_KEY, AppShared.UserId);
		AppShared.CloudUpload = GetBoolean(values, AppShared.PREF_CLOUD_UPLOAD_KEY, AppShared.CloudUpload);
		AppShared.CloudUploadVideo = GetBoolean(values, AppShared.PREF_CLOUD_UPLOAD_VIDEO_KEY, AppShared.CloudUploadVideo);
		AppShared.CloudUploadGps = GetBoolean(values, AppShared.PREF_CLOUD_UPLOAD_GPS_KEY, AppShared.CloudUploadGps);
		// Only a number is taken, since the sensor listener parses it on every event.
		if (GetDouble(values, AppShared.PREF_ACCELEROMETER_KEY, null) != null)
			AppShared.GForceThreshold = GetString(values, AppShared.PREF_ACCELEROMETER_KEY, AppShared.GForceThreshold).trim();
		AppShared.VideoSize = GetString(values, AppShared.PREF_VIDEO_SIZE_KEY, AppShared.VideoSize);
		AppShared.FocusMode = GetString(values, AppShared.PREF_FOCUS_MODE_KEY, AppShared.FocusMode);
		AppShared.RecordTime = GetString(values, AppShared.PREF_RECORD_TIME_KEY, AppShared.RecordTime);
		AppShared.PreviewSize = GetString(values, AppShared.PREF_PREVIEW_SIZE_KEY, AppShared.PreviewSize);
		AppShared.GForceAlert = GetBoolean(values, AppShared.PREF_ACCELEROMETER_ALERT_KEY, AppShared.GForceAlert);
		AppShared.GForceEmail = GetBoolean(values, AppShared.PREF_ACCELEROMETER_EMAIL_KEY, AppShared.GForceEmail);
		AppShared.GForceEmailAddress = GetString(values, AppShared.PREF_ACCELEROMETER_EMAIL_ADDRESS_KEY, AppShared.GForceEmailAddress);
	}

	private static String GetString(Map<String, ?> values, String key, String defValue) {
		Object value = values.get(key);
		return value == null ? defValue : String.valueOf(value);
	}

	private static Double GetDouble(Map<String, ?> values, String key, Double defValue) {
		try {
			String value = GetString(values, key, null);
			if (value != null)
				return Double.valueOf(value.trim());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return defValue;
	}

	private static Integer GetInteger(Map<String, ?> values, String key, Integer defValue) {
		try {
			String value = GetString(values, key, null);
			if (value != null)
				return Integer.valueOf(value.trim());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return defValue;
	}

	/**
	 * Takes a saved boolean or its text, "true" in any case; any other text is false.
	 */
	private static Boolean GetBoolean(Map<String, ?> values, String key, Boolean defValue) {
		String value = GetString(values, key, null);
		return value == null ? defValue : Boolean.valueOf(value.trim());
	}
}
