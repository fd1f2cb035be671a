/*
 * Tests the trip report built from user-folder records. It covers the per-day and total figures,
 * saving the report as a text file in the tree's reports folder and reading it back, English
 * units, and the user-folder browser started at the reports. Each test starts with AsyncTask work
 * run inline, metric units, fuel at 20 per unit and 2.0 a unit, the records list's static state
 * cleared, and the tree registered and stored in preferences. The tree holds three records: 08:00
 * today for 30 minutes, 10:00 today for an hour, and 08:00 two days back for 30 minutes. The
 * report helper turns the totals card and each day card into one line each, so whole reports
 * compare as lists.
 */
package com.velleren.dashboardcam.appx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import com.velleren.dashboardcam.AppShared;
import com.velleren.dashboardcam.AppUserFolders;
import com.velleren.dashboardcam.AppSplash;
import com.velleren.dashboardcam.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ReportsTest {
	private File tree;
	private Uri treeUri;
	private Calendar today;

	@Before
	public void makeTreeWithThreeRecordsOnTwoDays() throws IOException {
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		AppShared.PrefUserFolder = "";
		AppShared.RecordUnit = 2;
		AppShared.FuelCost = 2.0;
		AppShared.FuelDistancePerUnit = 20.0;
		AppXMyRecordsUserFolder.RecordFolders = null;
		AppXMyRecordsUserFolder.mStartDate = AppXMyRecordsUserFolder.mEndDate = null;

		tree = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tree");
		treeUri = FolderDocumentsProvider.register(tree);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(AppShared.PREF_USER_FOLDER_KEY, treeUri.toString()).commit();
		today = Calendar.getInstance();
		// Only the hour is fixed; minutes and seconds come from the clock, so record names change
		// between runs.
		today.set(Calendar.HOUR_OF_DAY, 8);
		// 0.1 degree of latitude in 30 minutes, 0.2 in an hour; two records today, one two days ago
		record(today, 0, 0.1, 30);
		record(today, 2, 0.2, 60);
		record(today, -2 * 24, 0.1, 30);
	}

	private void record(Calendar day, int hours, double degrees, int minutes) throws IOException {
		// Cloned so that shifting the time leaves the caller's day unchanged.
		Calendar at = (Calendar) day.clone();
		at.add(Calendar.HOUR_OF_DAY, hours);
		long t = at.getTimeInMillis();
		// Rec is quoted as literal text, and the rest encodes the record's start down to the
		// second.
		String name = new SimpleDateFormat("'Rec'-yyyy-MM-dd-HH-mm-ss", Locale.US).format(at.getTime());
		File gps = new File(tree, "records/" + name + "/" + name + ".gps");
		gps.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(gps)) {
			// Two entries at the same speed: the second comes the given minutes later and the
			// given degrees further north, which sets each record's duration and distance.
			w.write("1," + t + "," + t + ",10.0,20.0,100.0,5.0,40.0,0,0\n");
			w.write("2," + (t + minutes * 60000L) + "," + (t + minutes * 60000L) + "," + (10.0 + degrees) + ",20.0,100.0,5.0,40.0,0,0\n");
		}
		// The GPS file's time is set to the record's start.
		gps.setLastModified(t);
		// a kept map image: the list fetches none (Volley's stack needs Apache HTTP, not on this JVM)
		new File(gps.getParentFile(), name + ".map.png").createNewFile();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends Activity> T open(Activity from, Class<T> screen) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, started).setup().get();
		idle();
		return activity;
	}

	private static RecyclerView rows(Activity a, int id) {
		idle();
		return a.findViewById(id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The totals card and each day's card, one line each. */
	private static List<String> report(Activity report) {
		View total = report.findViewById(R.id.cardViewTotal);
		List<String> lines = new ArrayList<>();
		lines.add(text(total, R.id.textViewStart) + " - " + text(total, R.id.textViewEnd) + " " + figures(total, R.id.textViewDuration,
				R.id.textViewDistance, R.id.textViewFuel, R.id.textViewCost));
		RecyclerView rv = rows(report, R.id.recyclerViewItems);
		for (int i = 0; i < rv.getChildCount(); i++) {
			View card = rv.getChildAt(i);
			lines.add(text(card, R.id.textViewItemDate) + " " + figures(card, R.id.textViewItemDuration, R.id.textViewItemDistance,
					R.id.textViewItemFuel, R.id.textViewItemCost));
		}
		return lines;
	}

	/**
	 * Joins the given views' texts with single spaces.
	 */
	private static String figures(View v, int... ids) {
		String s = "";
		for (int id : ids) s += " " + text(v, id);
		return s.trim();
	}

	private static String read(File f) throws IOException {
		// Decodes with the platform default charset.
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void reportFromTheRecordsListTotalsPerDaySavesAndReadsBackFromTheList() throws IOException {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.velleren.dashboardcam");
		AppSplash splash = Robolectric.buildActivity(AppSplash.class, launch).setup().get();
		idle();
		((GridView) splash.findViewById(R.id.gridViewTools)).performItemClick(null, 0, 0);
		// Tools grid item 0 opens the user-folder records list because setUp stored the tree Uri.
		AppXMyRecordsUserFolder list = open(splash, AppXMyRecordsUserFolder.class);
		// All times, so the report also covers the record from two days back.
		shadowOf(list).clickMenuItem(R.id.action_filter_alltimes);
		idle();
		shadowOf(list).clickMenuItem(R.id.action_report_create);
		AppXRecordReport report = open(list, AppXRecordReport.class);

		SimpleDateFormat day = new SimpleDateFormat("MMM d, yyyy (EEEE)", Locale.getDefault());
		Calendar before = (Calendar) today.clone();
		before.add(Calendar.DATE, -2);
		List<String> shown = report(report);
		// Totals: 30 + 60 + 30 minutes is 02:00:00, and 0.4 degrees in all is 44.2 km; 44.2 / 20 =
		// 2.21 liters, × 2.0 = 4.42. Day cards run oldest first: two days back has 0.1 degree,
		// 11.1 km; today has 33.2 km over 01:30:00.
		assertEquals(List.of(day.format(before.getTime()) + " - " + day.format(today.getTime()) + " 02:00:00 44.2 Km 2.21 Liters 4.42",
				day.format(before.getTime()) + " 00:30:00 11.1 Km 0.55 Liters 1.11",
				day.format(today.getTime()) + " 01:30:00 33.2 Km 1.66 Liters 3.32"), shown);

		shadowOf(report).clickMenuItem(R.id.action_report_save);
		// Saving writes exactly one file into tree/reports. It begins with a Total block whose
		// duration is in milliseconds, 2 hours being 7200000.
		String[] saved = new File(tree, "reports").list();
		assertEquals(1, saved.length);
		SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		assertTrue(read(new File(tree, "reports/" + saved[0])).startsWith("Total\nDate Start:" + ymd.format(before.getTime()) + "\nDate End:"
				+ ymd.format(today.getTime()) + "\nDuration:7200000\nDistance:44.2"));
		SimpleDateFormat name = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		// The name is the first and last day as yyyyMMdd, then _created_ and fourteen digits.
		assertTrue(saved[0], saved[0].matches(name.format(before.getTime()) + "_" + name.format(today.getTime()) + "_created_\\d{14}\\.txt"));

		// The folder item opens the saved-reports list, and opening its one row rebuilds the same
		// lines from the file.
		shadowOf(report).clickMenuItem(R.id.action_report_folder);
		AppXReportList reports = open(report, AppXReportList.class);
		RecyclerView rv = rows(reports, R.id.recyclerViewItems);
		assertEquals(1, rv.getChildCount());
		assertEquals(saved[0], text(rv.getChildAt(0), R.id.textViewItemName));
		rv.getChildAt(0).performClick();
		AppXRecordReport loaded = open(reports, AppXRecordReport.class);
		assertEquals(shown, report(loaded));
	}

	@Test
	public void englishUnitsGiveMilesAndGallonsAndFoldersWithoutGpsAreLeftOut() {
		// Unit 1 switches the figures to miles and gallons.
		AppShared.RecordUnit = 1;
		// A record folder without a .gps file. The report still shows only the totals and two day
		// cards, so it adds nothing.
		new File(tree, "records/Rec-2020-01-01-00-00-00").mkdirs();
		AppShared.gContext = RuntimeEnvironment.getApplication();
		// Filled straight from the tree's records folder, with no list screen opened.
		AppXMyRecordsUserFolder.mDocumentFolderList = new ArrayList<>();
		for (DocumentFile f : DocumentFile.fromTreeUri(AppShared.gContext, treeUri).findFile("records").listFiles()) {
			AppXMyRecordsUserFolder.mDocumentFolderList.add(f);
		}
		// Start and end dates go in as yyyy-MM-dd extras.
		Intent intent = new Intent(AppShared.gContext, AppXRecordReport.class).putExtra("StartDate", "2020-01-01").putExtra("EndDate", "2020-01-01");
		AppXRecordReport report = Robolectric.buildActivity(AppXRecordReport.class, intent).setup().get();
		List<String> shown = report(report);
		// 44.24 km is 27.49 miles (x 0.621371), 20 miles a gallon
		assertEquals(3, shown.size());
		// 27.49 miles at 20 a gallon is 1.37 gallons, costing 2.75 at 2.0 each.
		assertTrue(shown.get(0), shown.get(0).endsWith(" 02:00:00 27.5 Miles 1.37 Gallon 2.75"));
		// saved into a reports folder that does not exist yet
		shadowOf(report).clickMenuItem(R.id.action_report_save);
		assertEquals(1, new File(tree, "reports").list().length);
	}

	private static List<String> names(RecyclerView rv) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < rv.getChildCount(); i++) names.add(text(rv.getChildAt(i), R.id.textViewItemName));
		return names;
	}

	@Test
	public void userFoldersStartedAtTheReportsSortsSharesViewsGoesUpEntersAndDeletes() throws IOException {
		// Two empty files give the browser something to sort, share and open.
		new File(tree, "reports").mkdirs();
		new File(tree, "reports/a.txt").createNewFile();
		new File(tree, "reports/b.txt").createNewFile();
		// as AppXRecordReport.showReportFolder() starts it
		AppShared.gContext = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(AppShared.gContext, AppUserFolders.class).putExtra("StartFolder", "Reports")
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		AppUserFolders folders = Robolectric.buildActivity(AppUserFolders.class, intent).setup().get();
		RecyclerView rv = rows(folders, R.id.recyclerViewList);
		// The browser starts inside reports with b.txt first; the sort button flips this to a.txt
		// first, and a second press flips it back.
		assertEquals(List.of("b.txt", "a.txt"), names(rv));
		folders.findViewById(R.id.imageViewSort).performClick();
		assertEquals(List.of("a.txt", "b.txt"), names(rows(folders, R.id.recyclerViewList)));
		folders.findViewById(R.id.imageViewSort).performClick();
		rv = rows(folders, R.id.recyclerViewList);

		// After flipping back, row 1 is a.txt. Its share button sends it as text/plain, and
		// tapping row 0 views b.txt, each through a chooser.
		rv.getChildAt(1).findViewById(R.id.imgFileShare2).performClick();
		Intent send = shadowOf(folders).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("a.txt"));
		rv.getChildAt(0).performClick();
		Intent view = shadowOf(folders).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getData().toString().endsWith("b.txt"));

		// Back first goes up to the tree root, where the records row reports its three record
		// folders and no files.
		folders.onBackPressed();
		rv = rows(folders, R.id.recyclerViewList);
		assertEquals(List.of("videos", "temp", "reports", "records", "thumbs"), names(rv));
		assertTrue(text(rv.getChildAt(3), R.id.textViewDate).startsWith("3 folders, 0 files"));
		// Entering records lists its three record folders.
		rv.getChildAt(3).performClick();
		rv = rows(folders, R.id.recyclerViewList);
		assertEquals(3, rv.getChildCount());

		File first = new File(tree, "records/" + names(rv).get(0));
		// The folder is removed from disk and list only after the snackbar action.
		rv.getChildAt(0).findViewById(R.id.imageButtonDelete).performClick();
		idle();
		folders.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
		rv = rows(folders, R.id.recyclerViewList);
		assertFalse(first.exists());
		assertEquals(2, rv.getChildCount());

		// Two more presses go up to the root and then finish the screen.
		folders.onBackPressed();
		folders.onBackPressed();
		assertTrue(folders.isFinishing());
	}
}
