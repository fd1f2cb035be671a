/*
 * Exercises the home-screen widget DashboardCamWidget through Robolectric's AppWidgetManager
 * shadow, using clicks on its lock and record images, GPS fixes simulated on the LocationManager
 * shadow, and the bitmaps the widget then shows. Recording collects AppGps entries in
 * AppShared.RecordGps and writes them to a .gps file in a session folder when recording stops.
 * That file is then loaded back and exported to GPX. resetSharedState grants location permissions
 * and clears the static widget, location and AppShared fields before each test. click fetches the
 * widget's view again after the looper runs, so the caller sees the updated images.
 */
package com.velleren.dashboardcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashboardCamWidgetTest {

	private Application app;
	private AppWidgetManager widgets;

	@Before
	public void resetSharedState() {
		app = RuntimeEnvironment.getApplication();
		// Granted so that the widget can request location updates in the test.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// Records go under the app's files folder; the .gps path below is built from gRootFolder.
		AppShared.RootFolder = AppShared.gRootFolder = app.getFilesDir() + "/dashboardcam/";
		AppShared.SpeedMode = AppShared.SM_KPH;
		AppShared.TextColor = AppShared.TEXT_COLOR_WHITE;
		// Cleared so that no digit bitmaps, recording or location manager carry over from another
		// test.
		AppShared.ListNumbers = null;
		AppShared.RecordGps = null;
		AppShared.gMyLocationManager = null;
		MyLocationManager.lastLocation = null;
		MyLocationManager.newLocation = null;
		DashboardCamWidget.WidgetOn = false;
		DashboardCamWidget.WidgetRecOn = false;
		DashboardCamWidget.newLocation = null;
		DashboardCamWidget.mLastSpeed = 0;
		widgets = AppWidgetManager.getInstance(app);
	}

	private View click(int widgetId, int viewId) {
		shadowOf(widgets).getViewFor(widgetId).findViewById(viewId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(widgets).getViewFor(widgetId);
	}

	private static Bitmap bitmapOf(View widget, int viewId) {
		return ((BitmapDrawable) ((ImageView) widget.findViewById(viewId)).getDrawable()).getBitmap();
	}

	@Test
	public void widgetShowsGpsSpeedAndRecordsAGpsFileThatReadsBackAndExportsToGpx() throws Exception {
		int id = shadowOf(widgets).createWidget(DashboardCamWidget.class, R.layout.dashboardcamwidget_ui);
		// The needle bitmap before any fix, kept to show later that the needle changed.
		Bitmap needleAtZero = bitmapOf(shadowOf(widgets).getViewFor(id), R.id.imgSpeedoNeedle);

		// The lock image turns the widget on and registers for location updates.
		View widget = click(id, R.id.imgWidgetLock);
		assertTrue(DashboardCamWidget.WidgetOn);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		int listeners = shadowOf(locations).getLocationUpdateListeners().size();
		assertTrue(listeners > 0);
		assertEquals(R.drawable.widget_on, shadowOf(((ImageView) widget.findViewById(R.id.imgWidgetLock)).getDrawable()).getCreatedFromResId());

		// a gps fix at 20 m/s once the last redraw is old enough: 72 km/h on the digits and the needle
		DashboardCamWidget.lastUpdate = 1L;
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(47.6205);
		fix.setLongitude(-122.3493);
		fix.setAccuracy(5f);
		fix.setSpeed(20f);
		fix.setTime(System.currentTimeMillis());
		// 20 m/s × 3.6 = 72 km/h, shown as the digits 0, 7 and 2. The ListNumbers index equals the
		// digit, so imgSpeedo1, imgSpeedo2 and imgSpeedo3 hold entries 0, 7 and 2.
		shadowOf(locations).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		widget = shadowOf(widgets).getViewFor(id);
		assertSame(AppShared.ListNumbers.get(0), bitmapOf(widget, R.id.imgSpeedo1));
		assertSame(AppShared.ListNumbers.get(7), bitmapOf(widget, R.id.imgSpeedo2));
		assertSame(AppShared.ListNumbers.get(2), bitmapOf(widget, R.id.imgSpeedo3));
		// The rotated needle bitmap has a different width from the one drawn at zero.
		assertNotEquals(needleAtZero.getWidth(), bitmapOf(widget, R.id.imgSpeedoNeedle).getWidth());

		// recording adds an entry about once a second until it is turned off, then saves the session
		click(id, R.id.imgWidgetRec);
		// Six seconds of looper time, checked loosely as three or more entries.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// Copied before recording stops, so the list compared with the file is exactly what was
		// recorded.
		List<AppGps.Gps> recorded = new ArrayList<AppGps.Gps>(AppShared.RecordGps.GpsEntries);
		assertTrue(recorded.size() >= 3);
		click(id, R.id.imgWidgetRec);

		String folder = AppShared.CurrentBurstFolder;
		// The session folder and the file share the CurrentBurstFolder name:
		// records/<folder>/<folder>.gps.
		File gpsFile = new File(AppShared.gRootFolder + "records/" + folder + "/" + folder + ".gps");
		AppGps loaded = new AppGps();
		loaded.LoadFromFile(gpsFile);
		assertEquals(recorded.size(), loaded.GpsEntries.size());
		for (int i = 0; i < recorded.size(); i++) {
			assertEquals(recorded.get(i).toString(), loaded.GpsEntries.get(i).toString());
		}
		// Entry 1 keeps the fix's latitude and its speed in km/h: 72, not 20.
		assertEquals(47.6205, loaded.GetGpsEntry(1).latitude, 1e-9);
		assertEquals(72f, loaded.GetGpsEntry(1).speed, 0.01f);

		assertTrue(loaded.ExportToGpxFile());
		String gpx = new String(Files.readAllBytes(new File(gpsFile.getParent(), folder + ".gpx").toPath()), "UTF-8");
		// split with limit -1 keeps a trailing empty piece, so the piece count minus one counts
		// every "<trkpt " in the file, one per entry.
		assertEquals(recorded.size(), gpx.split("<trkpt ", -1).length - 1);
		// Coordinates are written with six decimals.
		assertTrue(gpx.contains("<trkpt lat=\"47.620500\" lon=\"-122.349300\">"));

		// lock off removes the location updates: a new fix at 30 m/s leaves 072 on the digits
		click(id, R.id.imgWidgetLock);
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
		DashboardCamWidget.lastUpdate = 1L;
		// 30 m/s would be 108 km/h, so a middle digit still at ListNumbers entry 7 shows the fix
		// never reached the widget.
		fix.setSpeed(30f);
		fix.setTime(System.currentTimeMillis() + 5000);
		// Both clocks move 5 s on, so this fix is a later reading than the first one.
		fix.setElapsedRealtimeNanos(fix.getElapsedRealtimeNanos() + 5000000000L);
		shadowOf(locations).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(AppShared.ListNumbers.get(7), bitmapOf(shadowOf(widgets).getViewFor(id), R.id.imgSpeedo2));
		click(id, R.id.imgWidgetLock);
		// Locking again registers as many listeners as the first time.
		assertEquals(listeners, shadowOf(locations).getLocationUpdateListeners().size());
	}
}
