/*
 * Robolectric tests for AppOnTop, the mode that shows a floating window with speed and an optional
 * camera view through the WindowManager. They cover placing the window from the saved place,
 * dragging it with the detector, and stopping the mode. They also cover the overlay-permission
 * request when it is granted and when it is refused. The shadow WindowManager's view list tells
 * whether the window is added, and its LayoutParams give its rect. Static fields on AppShared and
 * AppOnTop.layoutOnTop persist between tests, so they are reset first.
 */
package com.velleren.dashboardcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppOnTopTest {
	private SharedPreferences prefs;

	@Before
	public void resetSharedState() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.CAMERA, android.Manifest.permission.ACCESS_FINE_LOCATION);
		// Overlay permission is on by default; the permission tests turn it off themselves.
		ShadowSettings.setCanDrawOverlays(true);
		AppShared.gPreferences = null;
		AppShared.OpenMain = false;
		AppShared.gOnTopCamEnable = true;
		// Rect(1, 1, 1, 1) is the value a reset place loads as, and the second test expects the
		// window then to take its default place.
		AppShared.OTLocation = new Rect(1, 1, 1, 1);
		AppShared.SpeedMode = AppShared.SM_KPH;
		// Blanked so a speed left by another test can't match the asserted 90 km/h.
		AppShared.GpsInfo.speed = "";
		AppShared.GpsInfo.newLocation = null;
		AppShared.GpsInfo.lastLocation = null;
		AppOnTop.layoutOnTop = null;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Views currently added through the activity's window service; a removed window is no longer
	 * in this list.
	 */
	private static List<View> windows(Activity activity) {
		ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	/**
	 * True only while AppOnTop.layoutOnTop is set and that very view is still added to the window
	 * manager.
	 */
	private static boolean windowShown(Activity activity) {
		return AppOnTop.layoutOnTop != null && windows(activity).contains(AppOnTop.layoutOnTop);
	}

	/**
	 * Rebuilds the window's rect from its position and size. With "10 20 170 140" saved, x 10, y
	 * 20, width 160 and height 120 give back Rect(10, 20, 170, 140).
	 */
	private static Rect windowPlace() {
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) AppOnTop.layoutOnTop.getLayoutParams();
		return new Rect(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
	}

	private static void touch(View view, int action, int x, int y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void onTopModeFromHomeScreenShowsTheWindowAtItsSavedPlaceMovesItAndStops() {
		// The place is saved as left, top, right and bottom separated by spaces. The launcher then
		// opens the mode from row 1 of the main-mode grid.
		prefs.edit().putString(AppShared.PREF_OT_LOCATION_KEY, "10 20 170 140").commit();
		AppSplash splash = AppSplashTest.startFromLauncher();
		((GridView) splash.findViewById(R.id.gridViewMainMode)).performItemClick(null, 1, 1);
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(AppOnTop.class.getName(), started.getComponent().getClassName());
		AppOnTop onTop = Robolectric.buildActivity(AppOnTop.class, started).setup().get();
		idle();

		assertTrue(windowShown(onTop));
		assertTrue(AppShared.OnTopServiceMode);
		assertEquals(new Rect(10, 20, 170, 140), windowPlace());
		assertEquals(View.VISIBLE, AppOnTop.layoutOnTop.findViewById(R.id.layoutCameraViewOT).getVisibility());

		// 25 m/s = 90 km/h
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(48.137);
		location.setLongitude(11.575);
		location.setSpeed(25);
		location.setTime(1700000000000L);
		shadowOf((LocationManager) onTop.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
		assertEquals("90 km/h", ((TextView) AppOnTop.layoutOnTop.findViewById(R.id.txtvwSpeedOT)).getText().toString());

		// "setting": drag the box by (20, 30); the new place is saved and the window follows
		ListView drawer = (ListView) onTop.findViewById(R.id.navigation_drawer_ontop);
		// Drawer row 1 shows the detector. Dragging from (90, 80) to (110, 110) moves the box by
		// (20, 30), so "10 20 170 140" becomes "30 50 190 170", and the window's LayoutParams
		// follow at once.
		drawer.performItemClick(null, 1, 1);
		ViewGroup detectorLayout = (ViewGroup) onTop.findViewById(R.id.layoutDetectorOT);
		assertEquals(View.VISIBLE, detectorLayout.getVisibility());
		View detector = detectorLayout.getChildAt(0);
		touch(detector, MotionEvent.ACTION_DOWN, 90, 80);
		touch(detector, MotionEvent.ACTION_MOVE, 110, 110);
		touch(detector, MotionEvent.ACTION_UP, 110, 110);
		assertEquals("30 50 190 170", prefs.getString(AppShared.PREF_OT_LOCATION_KEY, null));
		assertEquals(new Rect(30, 50, 190, 170), windowPlace());
		// The place was saved during the drag itself, before OK hides the detector.
		onTop.findViewById(R.id.btnDetectorOkOT).performClick();
		assertEquals(View.GONE, detectorLayout.getVisibility());

		// "stop"
		View window = AppOnTop.layoutOnTop;
		drawer.performItemClick(null, 2, 2);
		assertFalse(windows(onTop).contains(window));
		assertFalse(AppShared.OnTopServiceMode);
		assertTrue(onTop.isFinishing());
	}

	@Test
	public void withoutTheOverlayPermissionItAsksFirstAndShowsTheWindowOnceGranted() {
		ShadowSettings.setCanDrawOverlays(false);
		// With the camera setting off, the window shows without its camera view.
		AppShared.gOnTopCamEnable = false;
		AppOnTop onTop = Robolectric.buildActivity(AppOnTop.class).setup().get();
		// Without the permission, the activity sends the system overlay-permission screen for its
		// own package and adds no window yet.
		ShadowActivity.IntentForResult asked = shadowOf(onTop).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
		assertEquals("package:" + onTop.getPackageName(), asked.intent.getDataString());
		assertNull(AppOnTop.layoutOnTop);

		ShadowSettings.setCanDrawOverlays(true);
		// The result code is CANCELED yet the window appears, so what counts on return is whether
		// the permission is now granted, not the code.
		shadowOf(onTop).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
		// never placed: the default place, and no camera view
		assertTrue(windowShown(onTop));
		assertEquals(AppOnTop.GetDefaultLocation(), windowPlace());
		assertEquals(View.GONE, AppOnTop.layoutOnTop.findViewById(R.id.layoutCameraViewOT).getVisibility());

		// "refresh" reads the saved place again and adds a new window there
		View first = AppOnTop.layoutOnTop;
		// Drawer row 0 rereads the saved place and adds a new window object at "5 6 105 81".
		prefs.edit().putString(AppShared.PREF_OT_LOCATION_KEY, "5 6 105 81").commit();
		((ListView) onTop.findViewById(R.id.navigation_drawer_ontop)).performItemClick(null, 0, 0);
		assertTrue(windowShown(onTop));
		assertNotSame(first, AppOnTop.layoutOnTop);
		assertEquals(new Rect(5, 6, 105, 81), windowPlace());
	}

	@Test
	public void refusingTheOverlayPermissionEndsTheModeWithoutAWindow() {
		ShadowSettings.setCanDrawOverlays(false);
		// The permission is still refused when the result arrives, so the mode shows the
		// no-permission toast and finishes without a window.
		AppOnTop onTop = Robolectric.buildActivity(AppOnTop.class).setup().get();
		ShadowActivity.IntentForResult asked = shadowOf(onTop).getNextStartedActivityForResult();
		shadowOf(onTop).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
		assertNull(AppOnTop.layoutOnTop);
		assertEquals(onTop.getString(R.string.str_ontop_no_permission), ShadowToast.getTextOfLatestToast());
		assertTrue(onTop.isFinishing());
	}
}
