/*
 * Robolectric tests for the main dashboard screen AppMain2. Each test builds the activity against
 * shadowed camera, location and preferences, then drives it with clicks, touches and simulated
 * fixes. It checks what the static state in AppShared and the Ui* overlay classes holds afterward.
 * That state is static and outlives a test, so the @Before method resets the fields the tests
 * read. The main looper is idled after each step so work the screen posted has run before
 * asserting.
 */
package com.velleren.dashboardcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.maps.Overlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AppMain2Test {
	/**
	 * Default shared preferences of the application, read to see what the screen saved.
	 */
	private SharedPreferences prefs;

	/**
	 * Static fields of AppMain2 and AppShared survive from one test to the next in the same
	 * runtime, so they are set back here. The single back-facing camera with orientation 90 is
	 * what the first test later expects as the preview's display orientation.
	 */
	@Before
	public void resetSharedState() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.CAMERA, android.Manifest.permission.ACCESS_FINE_LOCATION);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, back);
		AppMain2.mCamera = null;
		AppShared.gPreferences = null;
		AppShared.OpenMain = false;
		// The default display set is spelled out so the first test starts from it even if an
		// earlier test changed DisplayOption.
		AppShared.DisplayOption = AppShared.DISPLAY_TIME | AppShared.DISPLAY_MAP | AppShared.DISPLAY_CAMERA
				| AppShared.DISPLAY_SPEEDO_ANAL | AppShared.DISPLAY_ALTDIR;
		AppShared.SpeedMode = AppShared.SM_MPH;
		AppShared.CompassMode = AppShared.COMPASS_MODE_AUTO;
		AppShared.GpsInfo.newLocation = null;
		AppShared.GpsInfo.lastLocation = null;
		AppShared.GpsInfo.mNewSpeedKPH = 0;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Runs every task already queued on the main looper, so view updates after a fix or a dialog
	 * button have happened before the next assert.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Location fix(double latitude, long time) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(11.575);
		location.setAccuracy(10);
		location.setTime(time);
		return location;
	}

	/**
	 * Returns the bitmap itself so assertSame can check it is the very instance held in
	 * AppShared.ListNumbers, not an equal copy.
	 */
	private static Object digit(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/**
	 * Sends one event with down time, event time and meta state all 0. A drag is DOWN, MOVE and UP
	 * sent to the same view.
	 */
	private static void touch(View view, int action, int x, int y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void mainModeFromHomeScreenShowsPreviewAndOverlaysThatFollowTheLocation() {
		// Item 0 of the main-mode grid is clicked on the splash screen. The started intent is then
		// used to build AppMain2, so the path from the home screen is covered too.
		AppSplash splash = AppSplashTest.startFromLauncher();
		((GridView) splash.findViewById(R.id.gridViewMainMode)).performItemClick(null, 0, 0);
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(AppMain2.class.getName(), started.getComponent().getClassName());
		AppMain2 main = Robolectric.buildActivity(AppMain2.class, started).setup().get();
		idle();

		SurfaceView surface = (SurfaceView) main.findViewById(R.id.surfaceViewCamera);
		// The shadow surface never reports a size by itself. The preview and its display
		// orientation of 90, taken from the back camera's info, are only checked after this
		// emitted change.
		shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 240);
		assertTrue(shadowOf(AppMain2.mCamera).isPreviewing());
		assertEquals(90, shadowOf(AppMain2.mCamera).getDisplayOrientation());

		// the default set: camera view, translucent map with zoom buttons, analog speedo, time, altitude/direction
		assertEquals(View.VISIBLE, main.findViewById(R.id.layoutCameraView).getVisibility());
		assertTrue(UiMapTranslucent.IsShowing() && UiZoomButton.IsShowing() && UiSpeedAnalog.IsShowing());
		assertTrue(UiTime.IsShowing() && UiAltDir.IsShowing());
		assertFalse(UiSpeedDigi.IsShowing());

		// 25 m/s = 90 km/h = 56 mph, heading east at 120 m
		Location location = fix(48.137, 1700000000000L);
		location.setSpeed(25);
		location.setBearing(90);
		location.setAltitude(120);
		// The fix goes through the shadow LocationManager, so it reaches the activity's location
		// listener like a real GPS update.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();

		// 56 mph shows on the analog speedo as three digit images 0, 5 and 6, each the bitmap at
		// that index of ListNumbers, so a speed under 100 gets a leading zero.
		assertSame(AppShared.ListNumbers.get(0), digit(UiSpeedAnalog.imgSpeedo1));
		assertSame(AppShared.ListNumbers.get(5), digit(UiSpeedAnalog.imgSpeedo2));
		assertSame(AppShared.ListNumbers.get(6), digit(UiSpeedAnalog.imgSpeedo3));
		// The expected time comes from the same formatter applied to the fix's own time, so the
		// check holds in any time zone.
		assertEquals(AppShared.formatTimeHM.format(new Date(1700000000000L)), UiTime.txtvwTime.getText().toString());
		assertEquals("120 m", UiAltDir.txtvwAltitude.getText().toString());
		assertEquals("E 90\u00B0", UiAltDir.txtvwDirection.getText().toString());
		// The map's overlays are searched for the marker overlay. Its single item at 48.137
		// degrees is stored as 48137000 microdegrees.
		MapItemizedOverlay<?> marker = null;
		for (Overlay overlay : UiMapCompass.mapView.getOverlays())
			if (overlay instanceof MapItemizedOverlay) marker = (MapItemizedOverlay<?>) overlay;
		assertEquals(1, marker.size());
		assertEquals(48137000, marker.createItem(0).getPoint().getLatitudeE6());

		// the share button sends a map link to that place
		UiSetting.btnShare.performClick();
		// The share intent is wrapped in a chooser, so the real intent is read from the chooser's
		// EXTRA_INTENT.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("loc:48.137+11.575"));
	}

	@Test
	public void longPressThenDragMovesAnOverlayAndResetPutsItBack() {
		AppMain2 main = Robolectric.buildActivity(AppMain2.class).setup().get();
		idle();
		// Copied so it keeps the starting place after the drag changes AppShared.TimeLocation.
		Rect start = new Rect(AppShared.TimeLocation);
		assertEquals(AppMain2.GetDefaultLocation(AppShared.MOVESIZE_TIME), start);

		// The time text sits two levels inside the view that takes the long press. The press opens
		// the detector with the time overlay as the target and its current rect as the detection
		// area.
		View time = (View) UiTime.txtvwTime.getParent().getParent();
		assertTrue(time.performLongClick());
		assertTrue(UiDetector.IsShowing());
		assertEquals(AppShared.MOVESIZE_TIME, AppShared.MoveSizeMode);
		assertEquals(start, AppShared.DetectionArea);

		// The touch handling is on the detector layout's first child. A drag from the rect's
		// centre by (20, 30) shifts the whole rect by (20, 30) and saves it in
		// Rect.flattenToString form.
		View detector = ((ViewGroup) main.findViewById(R.id.layoutDetectArea)).getChildAt(0);
		touch(detector, MotionEvent.ACTION_DOWN, start.centerX(), start.centerY());
		touch(detector, MotionEvent.ACTION_MOVE, start.centerX() + 20, start.centerY() + 30);
		touch(detector, MotionEvent.ACTION_UP, start.centerX() + 20, start.centerY() + 30);
		Rect moved = new Rect(start);
		moved.offset(20, 30);
		assertEquals(moved, AppShared.TimeLocation);
		assertEquals(moved.flattenToString(), prefs.getString(AppShared.PREF_TIME_LOCATION_KEY, null));

		((ListView) main.findViewById(R.id.navigation_drawer_main2)).performItemClick(null, 1, 1);
		// Drawer row 1 asks for confirmation. Confirming stores "0" as the place, and the time
		// overlay goes back to its default rect.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("0", prefs.getString(AppShared.PREF_TIME_LOCATION_KEY, null));
		assertEquals(start, AppShared.TimeLocation);
	}

	@Test
	public void displayOptionBitsPickTheOverlaysAndTheDrawerTurnsThemOn() {
		prefs.edit().putString(AppShared.PREF_DISPLAY_KEY,
				String.valueOf(AppShared.DISPLAY_SPEEDO_DIGI | AppShared.DISPLAY_TIME)).commit();
		// The saved display option is the decimal string of the bit mask, here only the digital
		// speedo and time bits. So the camera view is GONE and every other overlay is hidden.
		AppMain2 main = Robolectric.buildActivity(AppMain2.class).setup().get();
		idle();
		assertEquals(View.GONE, main.findViewById(R.id.layoutCameraView).getVisibility());
		assertTrue(UiSpeedDigi.IsShowing() && UiTime.IsShowing());
		assertFalse(UiSpeedAnalog.IsShowing() || UiAltDir.IsShowing() || UiZoomButton.IsShowing());
		assertFalse(UiMapCompass.IsShowing() || UiMapTranslucent.IsShowing());

		((ListView) main.findViewById(R.id.navigation_drawer_main2)).performItemClick(null, 0, 0);
		// Drawer row 0 opens a list dialog, and row 1 of it turns the map on. OK then shows the
		// translucent map with its zoom buttons, saves the mask with DISPLAY_MAP added, and sets
		// the map's own boolean key.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getListView().performItemClick(null, 1, 1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(UiMapTranslucent.IsShowing() && UiZoomButton.IsShowing());
		assertEquals(String.valueOf(AppShared.DISPLAY_SPEEDO_DIGI | AppShared.DISPLAY_TIME | AppShared.DISPLAY_MAP),
				prefs.getString(AppShared.PREF_DISPLAY_KEY, null));
		assertTrue(prefs.getBoolean(AppShared.PREF_DISPLAY_MAP_KEY, false));
	}

	@Test
	public void liveFixSpeedIsInTheChosenUnitAndWorkedOutFromTheMoveWithoutOne() {
		// Each unit is worked out from the same 25 m/s fix: 90 km/h; 55.9 mph shown as 56; 48.6
		// knots shown as 49; 82.0 ft/s shown as 82. So the text is rounded, not truncated.
		Location moving = fix(48.137, 1000L);
		moving.setSpeed(25);
		int[] modes = { AppShared.SM_KPH, AppShared.SM_MPH, AppShared.SM_KNT, AppShared.SM_FPS };
		String[] speeds = { "90", "56", "49", "82" };
		for (int i = 0; i < modes.length; i++) {
			AppShared.SpeedMode = modes[i];
			AppShared.GpsInfo.SetNewGpsInfo(moving);
			assertEquals(speeds[i], AppShared.GpsInfo.speed);
		}

		// no speed in the fixes: about 50 m north in 5 s from the first is 36 km/h
		AppShared.SpeedMode = AppShared.SM_KPH;
		// Clearing the earlier fixes makes the next call a first fix. It has nothing to measure
		// from and shows 0.
		AppShared.GpsInfo.newLocation = null;
		AppShared.GpsInfo.lastLocation = null;
		AppShared.GpsInfo.mNewSpeedKPH = 0;
		AppShared.GpsInfo.SetNewGpsInfo(fix(48.137, 1000L));
		assertEquals("0", AppShared.GpsInfo.speed);
		// The latitudes differ by 0.00045 degrees and the times by 5000 ms. At roughly 111 km per
		// degree that is about 10 m/s.
		AppShared.GpsInfo.SetNewGpsInfo(fix(48.13745, 6000L));
		assertEquals("36", AppShared.GpsInfo.speed);
	}

	@Test
	public void overlayRectangleRoundTripsThroughItsPreferenceStringAndZeroMeansReset() {
		Context context = RuntimeEnvironment.getApplication();
		Rect map = new Rect(12, 34, 212, 234);
		// The rect is written in the text form Util builds and read back into
		// AppShared.MapLocation by LoadPreferenceSetting. "0" for the analog speedo loads as
		// Rect(1, 1, 1, 1), the same value a reset place gives.
		Util.SavePreferenceSetting(context, AppShared.PREF_MAPLOCATION_KEY, Util.GetLocationSizePreferenceString(map));
		Util.SavePreferenceSetting(context, AppShared.PREF_SPEEDOA_LOCATION_KEY, "0");
		Util.LoadPreferenceSetting(context);
		assertEquals(map, AppShared.MapLocation);
		assertEquals(new Rect(1, 1, 1, 1), AppShared.SpeedoALocation);
	}
}
