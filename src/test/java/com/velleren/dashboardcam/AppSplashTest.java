/*
 * Starts the home screen the way the launcher would and checks what it builds: the version text,
 * the three mode grids, the navigation drawer, the ad views left on when no purchase is recorded,
 * and the activities that its button and share menu start. resetSharedState puts the static
 * AppShared fields and IabHelper's test purchases back before each test. AppXMainTest also calls
 * startFromLauncher, to reach the second app from this screen.
 */
package com.velleren.dashboardcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velleren.dashboardcam.util.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSplashTest {

	@Before
	public void resetSharedState() {
		AppShared.ShowAdView = true;
		AppShared.ShowAdCheckTime = -1;
		AppShared.ShowAdFromPro = false;
		AppShared.OpenMain = false;
		AppShared.gPreferences = null;
		IabHelper.clearTestPurchases();
	}

	static AppSplash startFromLauncher() {
		Context context = RuntimeEnvironment.getApplication();
		// Resolves the launcher entry from the manifest, so the assert below fails if the launcher
		// points at any activity other than AppSplash.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(AppSplash.class.getName(), launch.getComponent().getClassName());
		// setup runs create, start and resume on the screen built from the launcher intent.
		AppSplash splash = Robolectric.buildActivity(AppSplash.class, launch).setup().get();
		// Runs any work the screen posted to the main looper during setup before the caller
		// inspects its views.
		shadowOf(Looper.getMainLooper()).idle();
		return splash;
	}

	@Test
	public void homeScreenStartsWithItsGridsDrawerAndAdsOnWhenUnpaid() {
		AppSplash splash = startFromLauncher();

		assertEquals("1.0", ((TextView) splash.findViewById(R.id.textViewVersion)).getText().toString());
		assertEquals(3, ((GridView) splash.findViewById(R.id.gridViewMainMode)).getAdapter().getCount());
		assertEquals(2, ((GridView) splash.findViewById(R.id.gridViewExtraMode)).getAdapter().getCount());
		assertEquals(2, ((GridView) splash.findViewById(R.id.gridViewTools)).getAdapter().getCount());
		ListView drawer = (ListView) splash.findViewById(R.id.navigation_drawer_splash);
		// The drawer adapter holds 12 items, and index 9 is the app settings entry, matched by its
		// title string rather than its position alone.
		assertEquals(12, drawer.getAdapter().getCount());
		assertEquals(splash.getString(R.string.title_drawer_main2_app_settings), ((MyDrawerItem) drawer.getAdapter().getItem(9)).Title);

		// the premium check ran against the billing stand-in: no purchase, ads stay on
		assertTrue(AppShared.ShowAdView);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(splash).getBoolean(AppShared.PARM_SHOW_AD, false));
		assertEquals(View.VISIBLE, splash.findViewById(R.id.layoutAdContainer).getVisibility());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.layoutAdView1).getVisibility());

		splash.findViewById(R.id.fabRemoteDisplay).performClick();
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(AppRemoteDisplay.class.getName(), started.getComponent().getClassName());

		// The share action is wrapped in a chooser, so the actual share intent is the EXTRA_INTENT
		// inside it.
		shadowOf(splash).clickMenuItem(R.id.menu_global_share);
		started = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, started.getAction());
		assertNotNull(started.getParcelableExtra(Intent.EXTRA_INTENT));
	}
}
