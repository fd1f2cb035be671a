/*
 * Robolectric tests that reach the upgrade screen from the home screen's drawer or menu and check
 * its status text, purchase toast, button state and the shared ad flag. One more test checks that
 * the image and video utility entry opens a help screen, or the companion app once that app is
 * installed. Every test first puts the shared state back the way the splash tests do, then starts
 * from the launcher through AppSplashTest.startFromLauncher and follows the started intents by
 * hand.
 */
package com.velleren.dashboardcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velleren.dashboardcam.util.IabHelper;
import com.velleren.dashboardcam.util.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppBillingTest {

	@Before
	public void resetSharedState() {
		// Reuses the splash tests' reset so every test here starts from the same shared state
		// those tests use.
		new AppSplashTest().resetSharedState();
	}

	private static AppBilling open(Intent intent) {
		// Checks the target before building, so a drawer or menu entry that starts some other
		// screen fails here and not later on a missing view.
		assertEquals(AppBilling.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AppBilling.class, intent).setup().get();
	}

	private static String status(AppBilling billing) {
		return ((TextView) billing.findViewById(R.id.textViewBillingStatus)).getText().toString();
	}

	@Test
	public void upgradeFromTheDrawerShowsUnpaidAndAPurchaseEndsUnpaid() {
		AppSplash splash = AppSplashTest.startFromLauncher();
		ListView drawer = (ListView) splash.findViewById(R.id.navigation_drawer_splash);
		// Position 11 must be the upgrade item; checking the title first means a reordered drawer
		// fails loudly instead of clicking another entry.
		assertEquals(splash.getString(R.string.title_drawer_upgrade_app), ((MyDrawerItem) drawer.getAdapter().getItem(11)).Title);
		drawer.performItemClick(null, 11, 11);
		AppBilling billing = open(shadowOf(splash).getNextStartedActivity());
		assertEquals(billing.getString(R.string.billing_status_unpaid), status(billing));

		// With no test purchase queued, buying fails: the failure toast shows, the status stays
		// unpaid, the button stays enabled for another try and ads stay on.
		billing.findViewById(R.id.buttonBillingUpgrade).performClick();
		assertEquals(billing.getString(R.string.billing_purchase_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(billing.getString(R.string.billing_status_unpaid), status(billing));
		assertTrue(billing.findViewById(R.id.buttonBillingUpgrade).isEnabled());
		assertTrue(AppShared.ShowAdView);
	}

	@Test
	public void premiumBoughtInTheStoreTurnsAdsOffAtHomeAndShowsOnTheUpgradeScreen() {
		// Queued before the splash starts, so the premium purchase is already there when the home
		// screen checks the store.
		IabHelper.addTestPurchase(new Purchase(AppShared.SKU_PREMIUM, ""));
		AppSplash splash = AppSplashTest.startFromLauncher();
		assertFalse(AppShared.ShowAdView);
		// The ad setting is also stored as false in the default preferences, not only in the
		// static flag.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(splash).getBoolean(AppShared.PARM_SHOW_AD, true));
		assertEquals(View.GONE, splash.findViewById(R.id.layoutAdView1).getVisibility());

		shadowOf(splash).clickMenuItem(R.id.menu_global_pro_version);
		AppBilling billing = open(shadowOf(splash).getNextStartedActivity());
		assertEquals(billing.getString(R.string.billing_status_premium), status(billing));
		// Once premium is owned, the upgrade button is disabled.
		assertFalse(billing.findViewById(R.id.buttonBillingUpgrade).isEnabled());
	}

	@Test
	public void imageAndVideoUtilityOpensTheHelpScreenOrTheInstalledCompanionApp() throws Exception {
		AppSplash splash = AppSplashTest.startFromLauncher();
		ListView drawer = (ListView) splash.findViewById(R.id.navigation_drawer_splash);
		assertEquals(splash.getString(R.string.str_image_video_utility), ((MyDrawerItem) drawer.getAdapter().getItem(7)).Title);
		String tools = splash.getString(R.string.str_images_from_video_package_name);
		// Both the tools grid item 1 and drawer item 7 must open the same help screen while the
		// companion app is not installed.
		for (Runnable open : new Runnable[] { () -> ((GridView) splash.findViewById(R.id.gridViewTools)).performItemClick(null, 1, 1),
				() -> drawer.performItemClick(null, 7, 7) }) {
			open.run();
			Intent started = shadowOf(splash).getNextStartedActivity();
			assertEquals(AppHelpImgToVideo.class.getName(), started.getComponent().getClassName());
			AppHelpImgToVideo help = Robolectric.buildActivity(AppHelpImgToVideo.class, started).setup().get();
			TextView text = (TextView) ((ScrollView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
			// The help text is the string resource with the companion package name filled in.
			assertEquals(help.getString(R.string.str_help_img_to_video, tools), text.getText().toString());
		}

		ComponentName companion = new ComponentName(tools, tools + ".Main");
		// Registers the companion's Main activity with a launcher filter so the package manager
		// reports it as launchable.
		shadowOf(splash.getPackageManager()).addActivityIfNotPresent(companion);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(splash.getPackageManager()).addIntentFilterForActivity(companion, launcher);
		((GridView) splash.findViewById(R.id.gridViewTools)).performItemClick(null, 1, 1);
		// Now the same grid click starts the companion app directly instead of the help screen.
		assertEquals(companion, shadowOf(splash).getNextStartedActivity().getComponent());
	}
}
