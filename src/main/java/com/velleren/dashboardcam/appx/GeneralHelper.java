/*
 * Stateless helpers: a per-type emptiness test, a lookup from marker names to scaled marker
 * bitmaps, a loader that turns a bundled GPS text asset into an AppGps, and a copier from one
 * AppGps.Gps sample into an Android Location. All except the emptiness test catch their own
 * exceptions. They return null or a partly filled object, or leave a partly set Location, rather
 * than throwing.
 */
package com.velleren.dashboardcam.appx;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;

import com.velleren.dashboardcam.AppGps;
import com.velleren.dashboardcam.AppShared;
import com.velleren.dashboardcam.R;
import com.velleren.dashboardcam.Util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

public class GeneralHelper {
	/**
	 * Emptiness depends on type. Null is always empty, and a String is empty at length 0. An
	 * Integer is empty when negative, so 0 counts as present. Non-null Double, Long, Date and
	 * Boolean are never empty. Any type not listed is always empty.
	 */
	public static boolean IsNullOrEmpty(Object value) {
		if (value == null) {
			return true;
		} else if (value instanceof String) {
			String item = (String) value;
			// Both tests catch the same case, a zero-length string. Whitespace-only text such as "
			// " is not empty.
			if (item == null || item.equalsIgnoreCase("") || item.length() < 1)
				return true;
			else return false;
		} else if (value instanceof Integer) {
			Integer item = (Integer) value;
			if (item == null || item < 0)
				return true;
			else return false;
		} else if (value instanceof Double) {
			Double item = (Double) value;
			if (item == null)
				return true;
			else return false;
		} else if (value instanceof Long) {
			Long item = (Long) value;
			if (item == null)
				return true;
			else return false;
		} else if (value instanceof Date) {
			Date item = (Date) value;
			if (item == null || item.toString().length() < 1)
				return true;
			else return false;
		} else if (value instanceof Boolean) {
			Boolean item = (Boolean) value;
			if (item == null)
				return true;
			else
				return false;
		} else {
			return true;
		}
	}

	/**
	 * Maps a marker name, matched ignoring case, to a drawable and scales it to a square whose
	 * side is Util.GetDisplayPixel(context, 52). An unrecognised or null name leaves nothing to
	 * scale; the resulting exception is swallowed and null is returned.
	 */
	public static Bitmap getMarkerBitmap(String color) {
		Bitmap markerbmpResource = null;
		Bitmap markerbmp = null;
		try {
			BitmapFactory.Options o = AppShared.GetNewBitmapOptions(-1);
			if (color.equalsIgnoreCase("black"))
				markerbmpResource = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.ic_marker_car_black_r, o);
			else if (color.equalsIgnoreCase("black2"))
				markerbmpResource = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.ic_marker_car_black, o);
			else if (color.equalsIgnoreCase("blue"))
				markerbmpResource = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.ic_marker_car_blue_r, o);
			else if (color.equalsIgnoreCase("blue2"))
				markerbmpResource = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.ic_marker_plus_blue, o);
			else if (color.equalsIgnoreCase("red"))
				markerbmpResource = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.ic_marker_car_red_r, o);
			else if (color.equalsIgnoreCase("red2"))
				markerbmpResource = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.ic_marker_plus_red, o);
			else if (color.equalsIgnoreCase("green"))
				markerbmpResource = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.ic_marker_car_green_r, o);
			else if (color.equalsIgnoreCase("green2"))
				markerbmpResource = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.ic_marker_plus_green, o);
			else if (color.equalsIgnoreCase("mrk_start"))
				markerbmpResource = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.ic_marker_darkgray_car_white, o);
			else if (color.equalsIgnoreCase("mrk_end"))
				markerbmpResource = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.ic_marker_darkgray, o);
			else if (color.equalsIgnoreCase("mrk_yellow"))
				markerbmpResource = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.ic_marker_yellow, o);
			else if (color.equalsIgnoreCase("redLt"))
				markerbmpResource = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.ic_marker_lightning_red, o);

			// Passing false turns off bilinear filtering, so scaling picks the nearest pixels
			// instead of blending them.
			markerbmpResource = Bitmap.createScaledBitmap(markerbmpResource, Util.GetDisplayPixel(AppShared.gContext, 52), Util.GetDisplayPixel(AppShared.gContext, 52), false);
			markerbmp = markerbmpResource;
		} catch (Exception e) {}
		return markerbmp;
	}

	/**
	 * Builds an AppGps from the asset samples/samplevideo.gps.txt, adding one entry per non-empty
	 * line. If opening or reading fails, the empty or partly filled object is still returned.
	 */
	public static AppGps LoadSampleGpsData(Context context) {
		AppGps gps = new AppGps();
		try {
			AssetManager am = context.getAssets();
			InputStream inputStream = am.open("samples/samplevideo.gps.txt");
			// The entry list is created if it is absent, so a list exists before ClearGpsEntries
			// runs.
			if (gps.GpsEntries == null)
				gps.GpsEntries = new ArrayList<>();

			gps.ClearGpsEntries();

			BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
			String gpsEntry = null;
			while ((gpsEntry = br.readLine()) != null) {
				if (gpsEntry != null && gpsEntry.length() > 0) {
					gps.AddGpsEntry(gpsEntry);
				}
			}
			br.close();
			if (inputStream != null) {
				inputStream.close();
			}

		} catch (Exception e) {}
		return gps;
	}

	/**
	 * Copies time, latitude, longitude, altitude, speed, accuracy and bearing into the given
	 * Location, in that order. A failure part way, such as a null argument, is swallowed and
	 * leaves the fields already set in place.
	 */
	public static void SetLocationDataFromGpsData(Location location, AppGps.Gps gpsdata) {
		try {
			location.setTime(gpsdata.timegps);
			location.setLatitude(gpsdata.latitude);
			location.setLongitude(gpsdata.longitude);
			location.setAltitude(gpsdata.altitude);
			location.setSpeed(gpsdata.speed);
			location.setAccuracy(gpsdata.accuracy);
			location.setBearing(gpsdata.bearing);
		} catch (Exception e) {

		}
	}
}
