/*
 * Robolectric tests of the settings screen: opening it from the home drawer, moving among its
 * seven sections, and checking that each choice lands in default shared preferences and is read
 * back into AppShared by Util.LoadPreferenceSetting. Before each test the static fields in
 * AppShared and the settings screen are reset, and the root folder is pointed at a "dashboardcam"
 * folder under the app's files directory. openSection always goes through the back menu item
 * first, so it works from the list or from a section. idle runs the main looper after each step so
 * UI posts finish before the next check.
 */
package com.velleren.dashboardcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

	/**
	 * Recording root for these tests; the folder test makes Movies/trips and notes.txt inside it.
	 */
	private File root;

	@Before
	public void resetSharedState() {
		AppShared.gPreferences = null;
		AppShared.OpenMain = false;
		AppShared.gCameraParameters = null;
		AppSettings.mTitle = null;
		// -1 means no section is selected, so the drawer check sees a change to 5.
		NavigationDrawerFragment_AppSettings.mCurrentSelectedPosition = -1;
		AppShared.DisplayOption = Util.GetDefaultDisplayOption();
		// Known record-section values that later assertions rely on, such as TimelapseValue 10,
		// the lowest value the screen keeps.
		AppShared.RecordButtonAction = 1;
		AppShared.RecordMode = 7;
		AppShared.RecordSplit = 2;
		AppShared.TimelapseValue = 10;
		root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dashboardcam");
		// Ends with "/", as the folder test expects the saved root to.
		AppShared.RootFolder = AppShared.gRootFolder = root.getPath() + "/";
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AppSettings startSettings() {
		AppSettings settings = Robolectric.buildActivity(AppSettings.class).setup().get();
		idle();
		return settings;
	}

	/** Back to the section list through the menu, then into one section. */
	private static View openSection(AppSettings settings, int position) {
		shadowOf(settings).clickMenuItem(R.id.action_settings_back);
		idle();
		((ListView) settings.findViewById(R.id.listViewSettings)).performItemClick(null, position, position);
		idle();
		return settings.findViewById(R.id.layout_container_app_settings);
	}

	private static void click(View section, int id) {
		section.findViewById(id).performClick();
	}

	/**
	 * Values are saved as strings, such as "107"; an unset key gives null.
	 */
	private static String pref(String key) {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
	}

	@Test
	public void settingsOpenFromHomeDrawerAndEachSectionIsSavedAndReadBack() {
		AppSplash splash = AppSplashTest.startFromLauncher();
		((ListView) splash.findViewById(R.id.navigation_drawer_splash)).performItemClick(null, 9, 9);
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(AppSettings.class.getName(), started.getComponent().getClassName());
		AppSettings settings = Robolectric.buildActivity(AppSettings.class, started).setup().get();
		idle();
		assertEquals(7, ((ListView) settings.findViewById(R.id.listViewSettings)).getAdapter().getCount());

		View v = openSection(settings, 0);
		click(v, R.id.radioRedBg);
		click(v, R.id.checkSafeMode);
		v = openSection(settings, 1);
		click(v, R.id.checkSpeedoDigi);
		v = openSection(settings, 2);
		assertEquals("Record", settings.getSupportActionBar().getTitle());
		click(v, R.id.radio10Min);
		click(v, R.id.radioVLG);
		((SeekBar) v.findViewById(R.id.seekTimelapse)).setProgress(30);
		v = openSection(settings, 3);
		click(v, R.id.radioKph);
		click(v, R.id.radioBlueHand);
		((SeekBar) v.findViewById(R.id.seekHue)).setProgress(200);
		v = openSection(settings, 4);
		((SeekBar) v.findViewById(R.id.seekOpacity)).setProgress(120);
		// The checkbox toggles the flag, so the expected value is the opposite of the current one.
		boolean satellite = !AppShared.MapOverlaySatellite;
		click(v, R.id.checkSatellite);
		// the drawer picks a section too
		ListView drawer = (ListView) settings.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer_app_settings).getView();
		assertEquals(7, drawer.getAdapter().getCount());
		drawer.performItemClick(null, 5, 5);
		idle();
		assertEquals(5, NavigationDrawerFragment_AppSettings.mCurrentSelectedPosition);
		v = settings.findViewById(R.id.layout_container_app_settings);
		click(v, R.id.radioCompassOnly);
		click(v, R.id.radioSkinSimple);
		v = openSection(settings, 6);
		click(v, R.id.radioJpg);
		click(v, R.id.radioHigh);

		// the back item shows the section list again
		shadowOf(settings).clickMenuItem(R.id.action_settings_back);
		idle();
		assertTrue(settings.findViewById(R.id.listViewSettings).isShown());

		// Zeroed so the values checked next must come back from preferences rather than remain
		// from the clicks.
		AppShared.RecordMode = AppShared.RecordSplit = AppShared.TimelapseValue = 0;
		Util.LoadPreferenceSetting(settings);
		assertEquals(7, AppShared.SafeModeBg);
		assertTrue(AppShared.SafeMode);
		// The default 110 plus bit 16 from the digital speedometer check, which is 126.
		assertEquals(110 | 16, AppShared.DisplayOption);
		assertEquals(3, AppShared.RecordSplit);
		assertEquals(5, AppShared.RecordMode);
		assertEquals(30, AppShared.TimelapseValue);
		assertEquals(2, AppShared.SpeedMode);
		assertEquals(4, AppShared.NeedleColor);
		assertEquals(200, AppShared.PanelColor);
		assertEquals(120, AppShared.TranslucentMapValue);
		assertEquals(satellite, AppShared.MapOverlaySatellite);
		assertEquals(2, AppShared.CompassMode);
		assertEquals(2, AppShared.CompassSkin);
		assertEquals(1, AppShared.FileExtension);
		assertEquals(3, AppShared.JpgQuality);
	}

	@Test
	public void componentChecksFlipTheirOwnDisplayBitAndResetRestoresTheDefault() {
		AppShared.DisplayOption = 110 | 1;	// bit 1 is not the screen's to change
		AppSettings settings = startSettings();
		View v = openSection(settings, 1);
		// 110 | 1 is 111, which has bit 16 clear, so the digital check starts unchecked.
		assertFalse(((CompoundButton) v.findViewById(R.id.checkSpeedoDigi)).isChecked());

		click(v, R.id.checkMap);
		// From 111, the map check clears bit 4 to give 107; the digital check then sets bit 16 to
		// give 123, and bit 1 is kept throughout.
		assertEquals("107", pref(AppShared.PREF_DISPLAY_KEY));
		click(v, R.id.checkSpeedoDigi);
		assertEquals("123", pref(AppShared.PREF_DISPLAY_KEY));

		Util.SavePreferenceSetting(settings, AppShared.PREF_MAPLOCATION_KEY, "1 2 30 40");
		click(v, R.id.btnResetSizeLoc);
		// Reset drops every bit, bit 1 included, back to 110 and writes "0" as the map location.
		assertEquals("110", pref(AppShared.PREF_DISPLAY_KEY));
		assertEquals("0", pref(AppShared.PREF_MAPLOCATION_KEY));
		assertEquals(110, AppShared.DisplayOption);
	}

	@Test
	public void videoSizePopupListsTheCameraSizesMarksTheSavedOneAndSavesAPick() {
		Camera.Parameters params = Camera.open().getParameters();
		// Three video sizes in the camera parameters, with 640x480 saved as the current one.
		params.set("video-size-values", "1280x720,640x480,352x288");
		AppShared.gCameraParameters = params;
		Util.SavePreferenceSetting(RuntimeEnvironment.getApplication(), AppShared.KEY_VIDEO_SIZE, "640x480");
		AppSettings settings = startSettings();
		View v = openSection(settings, 2);

		click(v, R.id.btnChangeVideoSize);
		// Each entry holds a label, a value and 1 for the saved size or 0 otherwise.
		assertEquals("1280 x 720,1280x720,0", AppShared.gVideoSizes.get(0));
		assertEquals("640 x 480,640x480,1", AppShared.gVideoSizes.get(1));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.lstvwSettingEntries);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("1280 x 720", ((TextView) row.findViewById(R.id.txtSettingEntry)).getText().toString());
		assertFalse(((RadioButton) row.findViewById(R.id.radioCurrentValue)).isChecked());
		assertTrue(((RadioButton) list.getAdapter().getView(1, null, list).findViewById(R.id.radioCurrentValue)).isChecked());

		// Clicking a row saves its value, shows it in the section and dismisses the popup.
		row.findViewById(R.id.layoutItem).performClick();
		assertEquals("1280x720", pref(AppShared.KEY_VIDEO_SIZE));
		assertEquals("1280x720", ((TextView) v.findViewById(R.id.txtVideoSize)).getText().toString());
		assertFalse(popup.isShowing());
	}

	@Test
	public void recordSectionPinsModeToPhotoGpsForLargePhotosAndKeepsTimelapseAtTenOrMore() {
		AppShared.RecordSplit = 1;	// no button for "no split": the screen saves 5 minutes instead
		AppSettings settings = startSettings();
		View v = openSection(settings, 2);
		// Opening the record section already writes split "2" and record mode "3".
		assertEquals("2", pref(AppShared.PREF_SPLIT_RECORD_KEY));
		assertEquals("3", pref(AppShared.PREF_RECORD_MODE_KEY));

		click(v, R.id.radioPhotoLarge);
		assertEquals("4", pref(AppShared.PREF_RECORD_BUTTON_ACTION_KEY));
		// After a large-photo action, the mode stays at 3 whatever is clicked and radioPG stays
		// checked.
		click(v, R.id.radioG);
		assertEquals("3", pref(AppShared.PREF_RECORD_MODE_KEY));
		assertEquals(3, AppShared.RecordMode);
		assertTrue(((RadioButton) v.findViewById(R.id.radioPG)).isChecked());

		((SeekBar) v.findViewById(R.id.seekTimelapse)).setProgress(4);
		// Progress 4 is raised to 10 both in the preference and in the text shown.
		assertEquals("10", pref(AppShared.PREF_TIMELAPSE_VALUE_KEY));
		assertEquals("10", ((TextView) v.findViewById(R.id.txtTimelapseValue)).getText().toString());
	}

	private static Dialog folderDialog() {
		// Returns the showing dialog that holds the file list, or null when there is none.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.lstFileList) != null)
				return d;
		return null;
	}

	private static void openFolder(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((File) list.getAdapter().getItem(i)).getName().equals(name)) {
				// Matches rows by file name and clicks with the row's own view; a missing name
				// fails the test.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no folder " + name);
	}

	@Test
	public void folderBrowserListsFoldersOnlyEntersThemAndSetsTheRootFolder() throws Exception {
		File movies = new File(root, "Movies");
		assertTrue(new File(movies, "trips").mkdirs());
		// A plain file at the root checks that only folders are listed.
		assertTrue(new File(root, "notes.txt").createNewFile());
		AppSettings settings = startSettings();
		View v = openSection(settings, 2);

		click(v, R.id.btnFolderSelect);
		idle();
		Dialog dialog = folderDialog();
		ListView list = (ListView) dialog.findViewById(R.id.lstFileList);
		// the app folders made at start and Movies; no plain file
		assertEquals(root.listFiles().length - 1, list.getAdapter().getCount());

		openFolder(list, "Movies");
		assertEquals("Movies", ((TextView) dialog.findViewById(R.id.txtCurrentFolder)).getText().toString());
		// Inside Movies the only entry is trips.
		assertEquals(1, list.getAdapter().getCount());
		dialog.findViewById(R.id.btnFolderTest).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Folder test passed"));

		dialog.findViewById(R.id.btnFolderSet).performClick();
		idle();
		String expected = movies.getPath() + "/";
		// Setting the folder saves its path with a trailing "/", shows it in the section, and it
		// survives a reload into gRootFolder.
		assertEquals(expected, pref(AppShared.PREF_ROOT_FOLDER_KEY));
		assertEquals(expected, ((TextView) v.findViewById(R.id.editRecFolder)).getText().toString());
		AppShared.gRootFolder = "";
		Util.LoadPreferenceSetting(settings);
		assertEquals(expected, AppShared.gRootFolder);

		dialog.findViewById(R.id.btnGoPreviousFolder).performClick();
		idle();
		// Going up returns to the root, kept in FvCurrentFolder without the trailing "/".
		assertEquals(root.getPath(), AppShared.FvCurrentFolder);
	}
}
