/*
 * Robolectric tests for the record player AppPlay and the screens it opens from its drawer: GPX
 * export, GPS statistics, sharing, image fixing and settings. Each test writes record folders
 * under the app's files dir with record(), opens AppPlay and picks a folder in its picker dialog
 * through startAndPick. It then drives buttons, the frame list, drawer rows and dialogs, moving
 * the main looper's clock with idle so timed playback advances. Results are checked on screen
 * text, on static Ui* and AppShared fields and on files written to disk. @Before resets the static
 * state, and @After finishes the screen.
 */
package com.velleren.dashboardcam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppPlayTest {
	/**
	 * Base time of the generated GPS entries; entry i is stamped T0 plus i seconds.
	 */
	private static final long T0 = 1700000000000L;
	/**
	 * Folder holding one subfolder per record, under the root folder set in resetSharedState.
	 */
	private File records;
	/**
	 * Screen opened by the current test, finished by closeScreen.
	 */
	private Activity screen;
	private SharedPreferences prefs;

	@Before
	public void resetSharedState() {
		// Both root-folder fields point into the app's files dir, so the records created here are
		// the ones the picker lists.
		AppShared.RootFolder = AppShared.gRootFolder = RuntimeEnvironment.getApplication().getFilesDir() + "/dashboardcam/";
		AppShared.gPreferences = null;
		AppShared.DisplayOption = Util.GetDefaultDisplayOption();
		AppShared.SpeedMode = AppShared.SM_KPH;
		// Set to PNG, the format record() writes its frames in.
		AppShared.FileExtension = AppShared.IMG_PNG;
		AppShared.RecordGps = null;
		records = new File(AppShared.gRootFolder, "records");
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Runs the main looper while moving its clock on by ms, so delayed posts such as the playback
	 * timer fire; 0 runs only what is already due.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	// A record folder: <name>.gps with one entry a second (latitude 48.1, 48.2..., speed 36, 72...,
	// altitude 100, 110...), and frames n.png of 40 + n by 20 pixels.
	private File record(String name, int entries, int frames) throws Exception {
		File folder = new File(records, name);
		folder.mkdirs();
		PrintWriter gps = new PrintWriter(new File(folder, name + ".gps"));
		for (int i = 1; i <= entries; i++)
			gps.println(i + "," + (T0 + i * 1000) + ",0,48." + i + ",11.5," + (90 + 10 * i) + ",5," + (36 * i) + ",90,0");
		gps.close();
		for (int i = 1; i <= frames; i++)
			try (FileOutputStream out = new FileOutputStream(new File(folder, i + ".png"))) {
				// Width 40 + i makes each frame recognisable by size: 1.png is 41 wide, 2.png is
				// 42.
				Bitmap.createBitmap(40 + i, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		return folder;
	}

	/**
	 * Decodes only the header and gives {width, height} without loading pixels; used to see
	 * whether a frame was rotated.
	 */
	private static int[] size(File png) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(png.getPath(), o);
		return new int[] { o.outWidth, o.outHeight };
	}

	// Starts the screen with no record, then picks the named one in its record-folder picker.
	private AppPlay startAndPick(Intent intent, String name) {
		// The picker is looked for after one second of looper time has run.
		AppPlay play = Robolectric.buildActivity(AppPlay.class, intent).setup().get();
		screen = play;
		idle(1000);
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		ListView folders = (ListView) picker.findViewById(R.id.lstFileList);
		// Rows match on the folder name followed by a space, so "trip1" can't also match "trip10".
		// The row's own view is passed to the click as a tap would pass it.
		for (int i = 0; i < folders.getCount(); i++)
			if (text(folders, i).startsWith(name + " ")) folders.performItemClick(folders.getAdapter().getView(i, null, folders), i, i);
		// Choosing a row closes the picker; idle(0) then runs what the choice posted.
		assertFalse(picker.isShowing());
		idle(0);
		return play;
	}

	private static String latitude() {
		return UiGpsInfo.txtGpsLatitude.getText().toString();
	}

	private static String status(Activity play) {
		return ((TextView) play.findViewById(R.id.txtvwPlayStatus)).getText().toString();
	}

	private static View videoView(Activity play) {
		return ((ViewGroup) play.findViewById(R.id.layoutVideoView)).getChildAt(0);
	}

	/**
	 * Reads a row's name by building the adapter's view for that position, the text the picker
	 * shows.
	 */
	private static String text(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txtFileFolderName)).getText().toString();
	}

	private static void drawer(Activity play, int position) {
		((ListView) play.findViewById(R.id.navigation_drawer_play)).performItemClick(null, position, position);
		idle(0);
	}

	// Leaves the screen as the user does, which drops the picked record.
	@After
	public void closeScreen() {
		if (screen != null) screen.finish();
	}

	@Test
	public void recordFromTheHomeScreenIsPickedAndPlaysWithTheOverlaysFollowingItsFrames() throws Exception {
		// trip1 has three entries and three frames; trip2 is there so the picker has more than one
		// row.
		File trip = record("trip1", 3, 3);
		record("trip2", 2, 0);
		AppSplash splash = AppSplashTest.startFromLauncher();
		((GridView) splash.findViewById(R.id.gridViewTools)).performItemClick(null, 0, 0);
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(AppPlay.class.getName(), started.getComponent().getClassName());
		AppPlay play = startAndPick(started, "trip1");

		assertEquals("trip1", ((TextView) play.findViewById(R.id.txtvwFolderName)).getText().toString());
		// Playback starts on frame 1: status (1/3), a background bitmap 41 wide, and GPS entry 1
		// at latitude 48.1.
		assertEquals("(1/3)", status(play));
		assertEquals(41, ((BitmapDrawable) videoView(play).getBackground()).getBitmap().getWidth());
		assertEquals("48.1", latitude());
		assertTrue(UiPlayButtons.IsShowing() && UiTime.IsShowing() && !AppShared.TimeLocation.isEmpty());

		UiPlayButtons.btnNext.performClick();
		idle(0);
		assertEquals("(2/3)", status(play));
		assertEquals(42, ((BitmapDrawable) videoView(play).getBackground()).getBitmap().getWidth());
		// Frame 2 pairs with entry 2: latitude 48.2, speed 72 (36 × 2) and altitude 110 (90 + 10 ×
		// 2).
		assertEquals("48.2|72|110 m", latitude() + "|" + UiGpsInfo.txtGpsSpeed.getText() + "|" + UiAltDir.txtvwAltitude.getText());

		// the frame list jumps to a frame
		ListView frames = UiRecFileList.lstRecFileList;
		frames.performItemClick(frames.getAdapter().getView(0, null, frames), 0, 0);
		assertEquals("(1/3)", status(play));
		assertEquals("48.1", latitude());

		// the record button saves each frame shown, with its overlays, into trip1-overlay
		play.findViewById(R.id.imgbtnRec).performClick();
		// Playing hides the buttons. Five seconds of looper time reach the last frame, and then
		// the buttons return. Record mode has written a PNG of each frame shown into the sibling
		// folder ending in -overlay.
		UiPlayButtons.btnPlay.performClick();
		assertFalse(UiPlayButtons.IsShowing());
		idle(5000);
		assertEquals("(3/3)", status(play));
		assertTrue(UiPlayButtons.IsShowing());
		assertEquals("48.3", latitude());
		File overlay = new File(trip.getPath() + "-overlay");
		assertTrue(new File(overlay, "1.png").exists() && new File(overlay, "2.png").exists());
	}

	@Test
	public void videoRecordPlaysWithTheOverlaysFollowingThePlayPositionAndItsRecordButtonOpensTheHelp() throws Exception {
		// A video record: six GPS entries, no frames, and an empty drive.mp4 that
		// ShadowMediaPlayer reports as 5000 ms long, shown as a duration of 5.
		File drive = record("drive", 6, 0);
		File mp4 = new File(drive, "drive.mp4");
		new FileOutputStream(mp4).close();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp4.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		AppPlay play = startAndPick(new Intent(), "drive");

		AppVideoView video = (AppVideoView) videoView(play);
		// The shadow holder never creates the surface itself, so each registered callback is
		// called by hand.
		for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(video.getHolder());
		idle(0);
		assertEquals("5", ((TextView) play.findViewById(R.id.txtVideoDuration)).getText().toString());
		assertEquals("48.1", latitude());
		assertFalse(UiPlayButtons.IsShowing());

		// the position is reported every 250 ms; the one 1.75 to 2 s in meets entry 3 (2 s after entry 1)
		video.start();
		idle(2000);
		assertEquals("48.3", latitude());
		// With no frames, the status counts the six GPS entries.
		assertEquals("(3/6)", status(play));

		// In a video record, the record button opens the image-to-video help screen.
		play.findViewById(R.id.imgbtnRec).performClick();
		assertEquals(AppHelpImgToVideo.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
		// stopped as the screen pauses, play loads the video again
		shadowOf(AppVideoView.mPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		video.stop();
		video.start();
		idle(0);
		assertNotNull(AppVideoView.mPlayer);
	}

	@Test
	public void drawerExportsGpxOpensGpsStatisticsAndSharesTheShownFramesLocation() throws Exception {
		File trip = record("trip1", 3, 3);
		AppPlay play = startAndPick(new Intent(), "trip1");
		// Frame 2 is shown so the share below carries entry 2's place.
		UiPlayButtons.btnNext.performClick();
		idle(0);

		// Row 6 opens a popup and is opened once per export: track points go to trip1.gpx,
		// waypoints to trip1.wpt.gpx.
		drawer(play, 6);
		popup().findViewById(R.id.btnExportTrkpt).performClick();
		drawer(play, 6);
		popup().findViewById(R.id.btnExportWpt).performClick();
		assertTrue(new File(trip, "trip1.gpx").length() > 0 && new File(trip, "trip1.wpt.gpx").length() > 0);

		drawer(play, 7);
		Intent stat = shadowOf(play).getNextStartedActivity();
		assertEquals(AppGpsStat.class.getName(), stat.getComponent().getClassName());
		// The statistics come from the three entries: top speed 108 is 36 × 3, and entries 1 to 3
		// span 2 s.
		Robolectric.buildActivity(AppGpsStat.class, stat).setup();
		idle(0);
		assertEquals(3, MyGpsStatView2.StatCount);
		assertEquals(108f, MyGpsStatView2.MaxSpeed, 0.01f);
		assertEquals(2, MyGpsStatView2.TotalTimeSec);

		// Row 8 shares through a chooser, and the place is the shown frame's: 48.2, 11.5.
		drawer(play, 8);
		Intent share = shadowOf(play).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("loc:48.2+11.5"));
	}

	@Test
	public void fixImageRotatesFramesOnDiskAndAppSettings2SavesTheItemsItShows() throws Exception {
		File trip = record("trip1", 2, 2);
		AppPlay play = startAndPick(new Intent(), "trip1");
		// as on a device, a frame that isn't an image decodes to null
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// The non-image 3.png checks that fixing leaves a frame that fails to decode byte for byte
		// as it was.
		File broken = new File(trip, "3.png");
		Files.write(broken.toPath(), "not an image".getBytes());
		drawer(play, 9);
		ActivityController<AppFixImage> fixing = Robolectric.buildActivity(AppFixImage.class, shadowOf(play).getNextStartedActivity()).setup();
		AppFixImage fix = fixing.get();
		idle(0);
		((RadioButton) fix.findViewById(R.id.radio90c)).setChecked(true);
		// Fix current rotates only the shown frame 1.png clockwise, from 41 × 20 to 20 × 41, and
		// leaves 2.png as it was.
		fix.findViewById(R.id.btnFixCurrent).performClick();
		assertArrayEquals(new int[] { 20, 41 }, size(new File(trip, "1.png")));
		assertArrayEquals(new int[] { 42, 20 }, size(new File(trip, "2.png")));
		((RadioButton) fix.findViewById(R.id.radio90cc)).setChecked(true);
		fix.findViewById(R.id.btnFixAll).performClick();
		// paused after the first file, fix-all keeps its buttons off and fixes no file twice
		idle(150);
		fixing.pause();
		fix.findViewById(R.id.btnFixAll).performClick();
		idle(1000);
		assertArrayEquals(new int[] { 41, 20 }, size(new File(trip, "1.png")));
		assertArrayEquals(new int[] { 20, 42 }, size(new File(trip, "2.png")));
		assertEquals("not an image", new String(Files.readAllBytes(broken.toPath())));

		// Row 11 opens AppSettings2. The digital speedo row is found by matching each list item to
		// the preference. Clicking it sets the boolean key and ORs DISPLAY_SPEEDO_DIGI into the
		// saved display mask.
		drawer(play, 11);
		AppSettings2 settings = Robolectric.buildActivity(AppSettings2.class, shadowOf(play).getNextStartedActivity()).setup().get();
		ListView list = settings.getListView();
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) == settings.findPreference(AppShared.PREF_DISPLAY_SPEEDO_DIGITAL_KEY))
				list.performItemClick(null, i, i);
		assertTrue(prefs.getBoolean(AppShared.PREF_DISPLAY_SPEEDO_DIGITAL_KEY, false));
		assertEquals(String.valueOf(Util.GetDefaultDisplayOption() | AppShared.DISPLAY_SPEEDO_DIGI),
				prefs.getString(AppShared.PREF_DISPLAY_KEY, null));
	}

	@Test
	public void displayItemsTurnOverlaysOnALongPressMovesOneAndResetPutsItBack() throws Exception {
		record("trip1", 1, 1);
		AppPlay play = startAndPick(new Intent(), "trip1");
		// Row 3 opens the display items dialog. Its checkbox writes its key at once, before Apply
		// shows the digital speedo.
		drawer(play, 3);
		Dialog items = ShadowDialog.getLatestDialog();
		((CheckBox) items.findViewById(R.id.checkSpeedoDigi)).performClick();
		assertTrue(prefs.getBoolean(AppShared.PREF_DISPLAY_SPEEDO_DIGITAL_KEY, false));
		items.findViewById(R.id.btnApplySetting).performClick();
		assertTrue(UiSpeedDigi.IsShowing());
		// As on the main screen, a long press on the time overlay opens the detector at the time
		// overlay's default rect. A drag by (20, 30) saves the moved rect.
		assertTrue(((View) UiTime.txtvwTime.getParent().getParent()).performLongClick());
		assertTrue(UiDetector.IsShowing());
		Rect start = new Rect(AppShared.DetectionArea);
		assertEquals(AppMain2.GetDefaultLocation(AppShared.MOVESIZE_TIME), start);
		View detector = ((ViewGroup) play.findViewById(R.id.layoutDetectArea)).getChildAt(0);
		touch(detector, MotionEvent.ACTION_DOWN, start.centerX(), start.centerY());
		touch(detector, MotionEvent.ACTION_MOVE, start.centerX() + 20, start.centerY() + 30);
		touch(detector, MotionEvent.ACTION_UP, start.centerX() + 20, start.centerY() + 30);
		start.offset(20, 30);
		assertEquals(start.flattenToString(), prefs.getString(AppShared.PREF_TIME_LOCATION_KEY, null));

		// a dialog cancelled with back opens again on the next tap
		drawer(play, 3);
		ShadowDialog.getLatestDialog().cancel();
		drawer(play, 3);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().cancel();

		// Row 4's refresh button saves "0" as the time place, moves the time overlay back to its
		// default rect, and hides the digital speedo again.
		drawer(play, 4);
		ShadowDialog.getLatestDialog().findViewById(R.id.imgbtnRefreshItems).performClick();
		assertEquals("0", prefs.getString(AppShared.PREF_TIME_LOCATION_KEY, null));
		assertEquals(AppMain2.GetDefaultLocation(AppShared.MOVESIZE_TIME), AppShared.TimeLocation);
		assertFalse(UiSpeedDigi.IsShowing());
	}

	/**
	 * Content of the latest popup window the app showed; export and rename use popups, not
	 * dialogs.
	 */
	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static void touch(View view, int action, int x, int y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void fasterAndSlowerStopAtTheirEndsAndSetTheDelayBetweenFrames() throws Exception {
		record("trip1", 3, 3);
		AppPlay play = startAndPick(new Intent(), "trip1");
		// Clicking faster until it disables reaches the shortest delay. At that speed, 150 ms of
		// looper time plays through all three frames.
		for (int i = 0; i < 20 && UiPlayButtons.btnFaster.isEnabled(); i++) UiPlayButtons.btnFaster.performClick();
		assertFalse(UiPlayButtons.btnFaster.isEnabled());
		UiPlayButtons.btnPlay.performClick();
		idle(150);
		assertEquals("(3/3)", status(play));

		// At the slowest end, slower is disabled and faster is enabled again. Playing from the
		// last frame, the first frame comes back between 1.9 and 2 s, which pins the longest
		// delay.
		for (int i = 0; i < 20 && UiPlayButtons.btnSlower.isEnabled(); i++) UiPlayButtons.btnSlower.performClick();
		assertFalse(UiPlayButtons.btnSlower.isEnabled() || !UiPlayButtons.btnFaster.isEnabled());
		UiPlayButtons.btnPlay.performClick();
		idle(1900);
		assertEquals("(3/3)", status(play));
		idle(100);
		assertEquals("(1/3)", status(play));
	}

	@Test
	public void pickerSortsRenamesAndDeletesRecordFolders() throws Exception {
		record("a", 1, 0);
		record("b", 1, 1);
		record("c", 1, 0);
		// Built without startAndPick, so the picker stays open for sorting, renaming and deleting.
		screen = Robolectric.buildActivity(AppPlay.class).setup().get();
		idle(1000);
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView folders = (ListView) picker.findViewById(R.id.lstFileList);
		String first = ((File) folders.getItemAtPosition(0)).getName();
		// Each sort click puts the other end of the name order first, whichever way it started. b
		// stays in the middle, and its row shows one frame and GPS data.
		picker.findViewById(R.id.imgbtnSort).performClick();
		idle(0);
		assertEquals(first.equals("a") ? "c" : "a", ((File) folders.getItemAtPosition(0)).getName());
		assertEquals("b  (1) - GPS Data", text(folders, 1));

		// Renaming b to "my trip" gives folder my_trip, renames its .gps file to match and keeps
		// its frame; the picker stays open.
		folders.getAdapter().getView(1, null, folders).findViewById(R.id.btnEdit).performClick();
		View rename = popup();
		((TextView) ((ViewGroup) rename.findViewById(R.id.scrvwDialogContent)).getChildAt(0)).setText("my trip");
		rename.findViewById(R.id.btnDialogOK).performClick();
		idle(0);
		assertTrue(picker.isShowing());
		assertTrue(new File(records, "my_trip/my_trip.gps").exists() && new File(records, "my_trip/1.png").exists());

		// The first row's name is read before deleting, so the folder's removal can be checked on
		// disk.
		String deleted = text(folders, 0).split(" ")[0];
		folders.getAdapter().getView(0, null, folders).findViewById(R.id.btnRecordDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertFalse(new File(records, deleted).exists());
		assertEquals(2, folders.getCount());

		// Delete all, once confirmed, empties both the records folder and the list.
		picker.findViewById(R.id.btnDeleteAllFolders).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(0, records.list().length);
		assertEquals(0, folders.getCount());
		picker.cancel();
	}

	@Test
	public void compassCompensationIsOneStringKeyForBothSettingsScreens() {
		// The key is saved through Util as the app saves it, and AppSettings2's ListPreference
		// shows it as "1". Setting "2" there loads back as COMPASS_COMP_OFF, so both settings
		// screens share one string key.
		AppShared.gContext = RuntimeEnvironment.getApplication();
		Util.SavePreferenceSetting(AppShared.gContext, AppShared.PREF_COMPASSCOMP_KEY, AppShared.COMPASS_COMP_ON);
		ListPreference comp = (ListPreference) Robolectric.buildActivity(AppSettings2.class).setup().get()
				.findPreference(AppShared.PREF_COMPASSCOMP_KEY);
		assertEquals("1", comp.getValue());
		comp.setValue("2");
		Util.LoadPreferenceSetting(AppShared.gContext);
		assertEquals(AppShared.COMPASS_COMP_OFF, AppShared.CompassComp);
	}
}
