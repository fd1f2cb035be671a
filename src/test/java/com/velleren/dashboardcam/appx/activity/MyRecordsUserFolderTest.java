/*
 * Tests the records screens that work on a user-picked document tree. They cover choosing and
 * resetting that folder, listing records with date filters and deletion, the summary's figures and
 * charts, and step-by-step playback in the detail screen. Before each test the shared static
 * settings and the list's static state are reset, and AsyncTask work is made to run inline. The
 * tree is served by FolderDocumentsProvider, with a records folder holding today's photo record
 * (four GPS entries, four images, a kept map), a GPS-only record named three days back, and a
 * folder named without a date. The list is reached through the splash screen with the tree Uri
 * stored in the default preferences, and each later screen is built from the intent the previous
 * one started.
 */
package com.velleren.dashboardcam.appx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import com.velleren.dashboardcam.AppGpsStatInfo;
import com.velleren.dashboardcam.AppPlay;
import com.velleren.dashboardcam.AppShared;
import com.velleren.dashboardcam.AppSplash;
import com.velleren.dashboardcam.AppUserFolderSetting;
import com.velleren.dashboardcam.R;
import com.velleren.dashboardcam.Util;
import com.velleren.dashboardcam.appx.helper.MyRecordsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyRecordsUserFolderTest {
	private File records;
	private Uri treeUri;
	private String photoRecord, gpsRecord;
	private long start;

	@Before
	public void makeTreeWithTwoRecords() throws IOException {
		// AsyncTask background work now runs on the calling thread, so a list load has finished by
		// the time the click or setup that began it returns.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		AppShared.PrefUserFolder = "";
		// Unit 2 gives the metric labels asserted below (KM, Liters, KPH), and fuel is distance
		// over 20 at a cost of 2.0 per unit.
		AppShared.RecordUnit = 2;
		AppShared.FuelCost = 2.0;
		AppShared.FuelDistancePerUnit = 20.0;
		// A g value above 1.5 counts as a sensor event, so of the four entries only the 1.8 one
		// does.
		AppShared.GForceThreshold = "1.5";
		// With these offsets the track below yields exactly one hard acceleration and one hard
		// stop, as the summary asserts.
		MyRecordsHelper.HardAccelerationOffset = 11f;
		MyRecordsHelper.HardBreakingOffset = 8f;
		// These statics outlive a test. Resetting the filter to Today makes a fresh list show only
		// today's record.
		AppXMyRecordsUserFolder.RecordFolders = null;
		AppXMyRecordsUserFolder.mStartDate = AppXMyRecordsUserFolder.mEndDate = null;
		AppXMyRecordsUserFolder.mDateFilterMode = MyRecordsHelper.DateFilterMode.Today;

		File tree = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tree");
		records = new File(tree, "records");
		treeUri = FolderDocumentsProvider.register(tree);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Calendar cal = Calendar.getInstance();
		// Keeps today's date at 00:01:00; the milliseconds are not cleared, so start carries a
		// sub-second remainder.
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 1, 0);
		start = cal.getTimeInMillis();
		photoRecord = "p-" + day.format(cal.getTime()) + "-00-01";
		cal.add(Calendar.DATE, -3);
		// This record's entries and file times are today's, and only its folder name puts it three
		// days back. The Today filter still leaves it out, so the filters go by the name.
		gpsRecord = "p-" + day.format(cal.getTime()) + "-12-00-30";

		// 10 -> 30 km/h in a second is a hard acceleration, 30 -> 20 a hard stop, g 1.8 a sensor event
		File photo = new File(records, photoRecord);
		// Four entries at 0 s, 1 s, 2 s and 120 s, with latitude moving 0.0202 degrees in all,
		// about 2.2 km, the distance the summary and detail show.
		write(new File(photo, photoRecord + ".gps"), line(1, 0, 10.0, 10, 0.2) + line(2, 1000, 10.0001, 30, 0.3)
				+ line(3, 2000, 10.0002, 20, 1.8) + line(4, 120000, 10.0202, 20, 0.1));
		for (int i = 1; i <= 4; i++) {
			// Image i is 10·i pixels wide, so the width of the shown bitmap tells which photo is
			// on screen: 10 for the first, 40 for the last.
			png(new File(photo, "images/" + i + ".png"), 10 * i).setLastModified(start + i * 1000);
		}
		png(new File(photo, photoRecord + ".map.png"), 16);
		File gps = new File(records, gpsRecord);
		// a new record: no .map.png yet
		write(new File(gps, gpsRecord + ".gps"), line(1, 0, 11.0, 40, 0.1) + line(2, 1000, 11.0001, 42, 0.1));
		// A folder whose name holds no date, which none of the filters used here lists.
		new File(records, "misc").mkdirs();
	}

	/**
	 * Builds one fourteen-field CSV entry ending in a newline. The id, both time fields (start +
	 * t), latitude, speed and the last field vary; every other field is the same in all lines.
	 */
	private String line(int id, long t, double lat, float speed, double g) {
		return id + "," + (start + t) + "," + (start + t) + "," + lat + ",20.0,100.0,5.0," + speed + ",0,0,0.1,0.2,0.3," + g + "\n";
	}

	private static void write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(f)) { w.write(text); }
	}

	private static File png(File f, int width) throws IOException {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Under NATIVE graphics this is a real PNG encode, so the screens decode the true
			// width back.
			Bitmap.createBitmap(width, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	private static void idle(long ms) {
		// Advances the paused main looper's clock by ms and runs each task due in that span; 0
		// runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static AppSplash home() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.velleren.dashboardcam");
		AppSplash splash = Robolectric.buildActivity(AppSplash.class, launch).setup().get();
		idle(0);
		return splash;
	}

	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(screen, started).setup();
		idle(0);
		return controller;
	}

	/**
	 * The preference must hold the tree Uri before the splash is built; tools grid item 0 then
	 * opens the user-folder records list instead of playback.
	 */
	private AppXMyRecordsUserFolder openList() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(AppShared.PREF_USER_FOLDER_KEY, treeUri.toString()).commit();
		AppSplash splash = home();
		((GridView) splash.findViewById(R.id.gridViewTools)).performItemClick(null, 0, 0);
		return open(splash, AppXMyRecordsUserFolder.class).get();
	}

	private static List<String> listed() {
		List<String> names = new ArrayList<>();
		for (DocumentFile f : AppXMyRecordsUserFolder.ReportFolderList()) names.add(f.getName());
		return names;
	}

	private static RecyclerView rows(Activity list) {
		// The first idle lets the adapter receive its data; after a 4000-pixel layout the second
		// idle runs what binding posted, so every row is a child view.
		idle(0);
		RecyclerView rv = list.findViewById(R.id.recyclerView);
		rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 1080, 4000);
		idle(0);
		return rv;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void folderSettingSavesThePickedTreeAndResetClearsIt() {
		AppSplash splash = home();
		((GridView) splash.findViewById(R.id.gridViewMainMode)).performItemClick(null, 2, 2);
		AppUserFolderSetting setting = open(splash, AppUserFolderSetting.class).get();

		setting.findViewById(R.id.buttonSelectFolder).performClick();
		Intent pick = shadowOf(setting).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
		// Returning the picked tree must store its Uri in the preferences, show it, take a
		// persisted permission on it and put the app into user-folder mode.
		shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(treeUri));
		assertEquals(treeUri.toString(), PreferenceManager.getDefaultSharedPreferences(setting).getString(AppShared.PREF_USER_FOLDER_KEY, null));
		assertEquals(treeUri.toString(), text(setting, R.id.textViewCurrentFolder));
		assertEquals(treeUri, setting.getContentResolver().getPersistedUriPermissions().get(0).getUri());
		assertTrue(Util.isUserFolderMode());

		setting.findViewById(R.id.buttonResetFolder).performClick();
		// Reset stores an empty string rather than removing the key, and the screen shows NA.
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(setting).getString(AppShared.PREF_USER_FOLDER_KEY, null));
		assertEquals("NA", text(setting, R.id.textViewCurrentFolder));
		// without a user folder "My records" opens the playback screen
		shadowOf(splash).clearNextStartedActivities();
		((GridView) splash.findViewById(R.id.gridViewTools)).performItemClick(null, 0, 0);
		assertEquals(AppPlay.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void recordsListFiltersByFolderDateNewestFirstAndDeletesOnSnackbarAction() {
		AppXMyRecordsUserFolder list = openList();
		// Under the Today filter only today's record is listed, and opening the list has made
		// thumbs, temp, videos and reports beside records.
		assertEquals(List.of(photoRecord), listed());
		for (String folder : new String[] { "thumbs", "temp", "videos", "reports" }) {
			assertTrue(folder, new File(records.getParentFile(), folder).isDirectory());
		}

		shadowOf(list).clickMenuItem(R.id.action_filter_alltimes);
		RecyclerView rv = rows(list);
		assertEquals(List.of(photoRecord, gpsRecord), listed());
		// All times lists the newest record first; the second row's label is the older record's
		// folder name.
		assertEquals(gpsRecord, ((TextView) rv.getChildAt(1).findViewById(R.id.textViewItemDateTime)).getText().toString());
		// The record with images shows the photo icon and the GPS-only one the location icon.
		int[] modeIcons = { R.drawable.ic_crop_original_white_48dp, R.drawable.ic_location_on_white_48dp };
		for (int i = 0; i < 2; i++) {
			assertEquals(modeIcons[i], shadowOf(((ImageView) rv.getChildAt(i).findViewById(R.id.buttonReplay)).getDrawable()).getCreatedFromResId());
		}
		shadowOf(list).clickMenuItem(R.id.action_filter_week);
		idle(0);
		// Three days back still falls inside the week filter.
		assertEquals(2, listed().size());

		Calendar threeDaysAgo = Calendar.getInstance();
		threeDaysAgo.add(Calendar.DATE, -3);
		shadowOf(list).clickMenuItem(R.id.action_filter_custom);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Choosing the day three days back in the custom picker leaves only the record named on
		// that day.
		picker.updateDate(threeDaysAgo.get(Calendar.YEAR), threeDaysAgo.get(Calendar.MONTH), threeDaysAgo.get(Calendar.DATE));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		rv = rows(list);
		assertEquals(List.of(gpsRecord), listed());

		// The folder leaves the disk only after the snackbar action, and the list is then empty.
		rv.getChildAt(0).findViewById(R.id.imageViewDelete).performClick();
		idle(0);
		list.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
		idle(0);
		assertFalse(new File(records, gpsRecord).exists());
		assertEquals(List.of(), listed());

		// year-month-day-hour-minute[-second] after the first '-'; fewer parts give no date
		Calendar date = list.new FolderSort(0, null, "p-2024-03-05-14-07-09").FileCalendar;
		assertEquals("2024-03-05 14:07:09", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date.getTime()));
		assertEquals(0, list.new FolderSort(0, null, "p-2024-03-05-14-07").FileCalendar.get(Calendar.SECOND));
		assertNull(list.new FolderSort(0, null, "p-2024-03-05").FileCalendar);
		assertNull(list.new FolderSort(0, null, "p-2024-03-xx-12-00").FileCalendar);
	}

	@Test
	public void summaryShowsTheFiguresOfTheGpsFileAndSavesItsCharts() {
		AppXMyRecordsUserFolder list = openList();
		rows(list).getChildAt(0).findViewById(R.id.buttonDetails).performClick();
		ActivityController<AppXRecordsSummary> controller = open(list, AppXRecordsSummary.class);
		AppXRecordsSummary summary = controller.get();
		// 120000 ms is 00:02:00 and 0.0202 degrees is about 2.2 km. 2.2 / 20 gives 0.11 liters and
		// 0.11 × 2.0 costs 0.22. The top speed is 30, and there is one sensor event, one hard stop
		// and one hard acceleration.
		String figures = "00:02:00 2.2 KM 0.11 Liters 0.22 30 KPH 20 KPH 1 1 1";
		assertEquals(figures, figures(summary));
		// Going through stop and restart must leave the same figures, neither recounted nor lost.
		controller.pause().stop().restart().start().resume();
		assertEquals(figures, figures(summary));
		AppGpsStatInfo stat = Util.GetGpsStatInformationUserFolder(AppXRecordsSummary.mRecordData.GpsFile);
		// Elapsed times count from the first entry and the lowest speed is 10; a null file gives
		// an empty list rather than an exception.
		assertEquals(List.of(0L, 1000L, 2000L, 120000L), stat.TimeElapsed);
		assertEquals(10f, stat.MinSpeed, 0);
		assertTrue(Util.GetGpsStatInformationUserFolder(null).TimeElapsed.isEmpty());
		// the static map, fetched when no .map.png is kept, ends at the last entry
		assertTrue(MyRecordsHelper.GenerateMapImageUrlUserFolder(AppXRecordsSummary.mRecordFolder2).contains("label:E%7C10.020200,20.000000&"));

		summary.findViewById(R.id.buttonChartSpeed).performClick();
		// Chart entry 1 is the second GPS entry, at 30.
		assertEquals(30f, summary.DataSet.getEntries().get(1).getY(), 0);
		summary.findViewById(R.id.buttonChartSensor).performClick();
		// Two seconds of looper time let both chart images be written into the record folder
		// beside its .gps file.
		idle(2000);
		assertTrue(new File(records, photoRecord + "/" + photoRecord + ".speed.png").exists());
		assertTrue(new File(records, photoRecord + "/" + photoRecord + ".sensor.png").exists());

		summary.findViewById(R.id.buttonLocations).performClick();
		// The end time shown is the last entry's, formatted in the device locale.
		String end = new SimpleDateFormat("MMMM d, yyyy h:mm:ss a", Locale.getDefault()).format(start + 120000);
		assertEquals(end, text(summary, R.id.textViewEndTime));
	}

	/**
	 * Joins the nine figure views in screen order, with single spaces.
	 */
	private static String figures(Activity summary) {
		String s = "";
		for (int id : new int[] { R.id.textViewDuration, R.id.textViewDistance, R.id.textViewFuel, R.id.textViewCost, R.id.textViewMax,
				R.id.textViewAvg, R.id.textViewSensor, R.id.textViewHardStop, R.id.textViewHardAccel }) s += " " + text(summary, id);
		return s.trim();
	}

	@Test
	public void detailStepsThroughTheTrackWithThePhotoOfEachEntry() {
		AppXMyRecordsUserFolder list = openList();
		rows(list).getChildAt(0).performClick();
		AppXRecordDetail detail = open(list, AppXRecordDetail.class).get();
		idle(300);
		// The seek bar's maximum is the number of GPS entries, 4, and the first photo, 10 wide,
		// shows at once.
		assertEquals(4, ((android.widget.SeekBar) detail.findViewById(R.id.trip_progress)).getMax());
		assertEquals(10, shownImageWidth(detail));
		assertEquals(30f, detail.DataSet.getEntries().get(1).getY(), 0);

		// the map never comes up here (no Play services); playback steps once a second all the same
		detail.findViewById(R.id.imageButtonPlay).performClick();
		idle(500);
		// Half a second after Play the second entry is shown: its photo, one second elapsed and 30
		// kph.
		assertEquals(20, shownImageWidth(detail));
		assertEquals("00:00:01 30", text(detail, R.id.text_time) + " " + text(detail, R.id.text_speed));
		idle(3000);
		// At 3.5 s the fourth entry is reached even though its recorded time is 120 s, so each
		// tick advances one entry.
		assertEquals(40, shownImageWidth(detail));
		assertEquals("00:02:00 2.2", text(detail, R.id.text_time) + " " + text(detail, R.id.text_distance));
	}

	private static int shownImageWidth(Activity detail) {
		// The bitmap width identifies which of the four photos is shown.
		return ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.imageViewImage)).getDrawable()).getBitmap().getWidth();
	}
}
