/*
 * Drives the file explorer activity under Robolectric against a real temporary folder tree. It
 * checks what the explorer lists, in what order, and what row clicks, share and delete buttons,
 * menu items and the up button do. Before each test a "DashboardCam" root is built: a "trip"
 * folder holds two numbered videos, a jpg, a txt, a "pics" folder with one file and a "sub" folder
 * with a nested folder, and a jpg sits at the root. The same setup resets the shared static paths
 * and the sort mode. Helpers read the order from the adapter's static list, lay the list out to
 * reach a row's view, and drain the main looper after each step so posted work has run before any
 * assertion.
 */
package com.velleren.dashboardcam.appx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleren.dashboardcam.AppShared;
import com.velleren.dashboardcam.AppSplash;
import com.velleren.dashboardcam.R;
import com.velleren.dashboardcam.classes.MyListAdapters;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppXFileExplorerTest {

	/**
	 * A fresh directory for every test, removed afterwards, so no run sees files left by another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File root;
	private File trip;

	@Before
	public void folderTree() throws Exception {
		root = tmp.newFolder("DashboardCam");
		// The same root string, ending in a separator, goes into all three shared fields, so the
		// explorer opens at the root and the picker test's result field starts from a known value.
		AppShared.RootFolder = AppShared.gRootFolder = AppShared.SelectedFilePath = root.getPath() + "/";
		AppShared.gPreferences = null;
		// SortModeFiles is private and static, so it is reached by reflection with a null target.
		// It keeps its value from one test to the next and the sort test advances it four times,
		// so it is put back to mode 0 here.
		Field sort = AppXFileExplorer.class.getDeclaredField("SortModeFiles");
		sort.setAccessible(true);
		sort.setInt(null, 0);
		// The view intent below is asserted to carry image/jpeg, and that type comes from this
		// mapping in Robolectric's MIME map.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");

		trip = new File(root, "trip");
		new File(trip, "sub/inner").mkdirs();
		new File(trip, "pics").mkdirs();
		// As plain strings "10.mp4" sorts before "9.mp4", but the expected listings put 9.mp4
		// first, so the explorer's name order compares the numbers.
		for (String name : new String[] {"10.mp4", "9.mp4", "a.jpg", "notes.txt", "pics/p.png"}) {
			assertTrue(new File(trip, name).createNewFile());
		}
		new File(root, "z.jpg").createNewFile();
	}

	/**
	 * Reads the order the explorer holds in the adapter's static list rather than what the views
	 * show, so it reflects the last refresh even before any layout.
	 */
	private static List<String> names() {
		List<String> names = new ArrayList<>();
		for (MyListAdapters.FileInfo info : MyListAdapters.FileInfoArrayList) {
			names.add(info.GetFile().getName());
		}
		return names;
	}

	private static View row(Activity explorer, String name) {
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView list = explorer.findViewById(R.id.recyclerViewFileList);
		// A list 20000 pixels tall lays out a view holder for every row, so any entry can be
		// found. A name missing from the list gives index -1, no holder, and a
		// NullPointerException that fails the test.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 20000);
		return list.findViewHolderForAdapterPosition(names().indexOf(name)).itemView;
	}

	/**
	 * Idling first lets the snackbar appear; idling afterwards lets the action's deletion and list
	 * refresh run before the caller checks the disk and the list.
	 */
	private static void clickSnackbarAction(Activity explorer) {
		shadowOf(Looper.getMainLooper()).idle();
		explorer.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AppXFileExplorer open(Intent intent) {
		// setup() takes the activity through create, start and resume; the idle then runs the
		// listing work those steps posted.
		AppXFileExplorer explorer = Robolectric.buildActivity(AppXFileExplorer.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return explorer;
	}

	@Test
	public void fromHomeScreenListsEntersViewsSharesDeletesAndGoesUp() {
		Context context = RuntimeEnvironment.getApplication();
		AppSplash splash = Robolectric.buildActivity(AppSplash.class,
				context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The splash menu item and the navigation drawer entry at position 10 must each start the
		// explorer; the drawer's intent is the one opened below.
		shadowOf(splash).clickMenuItem(R.id.menu_global_file_explorer);
		assertEquals(AppXFileExplorer.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		ListView drawer = splash.findViewById(R.id.navigation_drawer_splash);
		drawer.performItemClick(drawer.getChildAt(10), 10, 10);
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(AppXFileExplorer.class.getName(), started.getComponent().getClassName());

		AppXFileExplorer explorer = open(started);
		List<String> rootNames = names();
		// Folders come before files at the root, so the trip folder precedes z.jpg and z.jpg comes
		// last.
		assertTrue(rootNames.indexOf("trip") < rootNames.indexOf("z.jpg"));
		assertEquals("z.jpg", rootNames.get(rootNames.size() - 1));

		row(explorer, "trip").performClick();
		assertEquals(trip.getPath(), ((TextView) explorer.findViewById(R.id.textViewFolderName)).getText().toString());
		// Inside trip the folders come first in name order, then the files, with 9.mp4 ahead of
		// 10.mp4.
		assertEquals(Arrays.asList("pics", "sub", "9.mp4", "10.mp4", "a.jpg", "notes.txt"), names());

		File jpg = new File(trip, "a.jpg");
		row(explorer, "a.jpg").performClick();
		// A row click starts a chooser. The wrapped ACTION_VIEW intent sits in its EXTRA_INTENT
		// extra and carries a file Uri and the mapped type.
		Intent view = shadowOf(explorer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(jpg), view.getData());
		assertEquals("image/jpeg", view.getType());

		row(explorer, "a.jpg").findViewById(R.id.imageButtonShare).performClick();
		Intent send = shadowOf(explorer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(jpg), send.getParcelableExtra(Intent.EXTRA_STREAM));

		row(explorer, "notes.txt").findViewById(R.id.imageButtonDelete).performClick();
		// The delete button only offers a snackbar; the file stays on disk until its action is
		// clicked.
		assertTrue(new File(trip, "notes.txt").exists());
		clickSnackbarAction(explorer);
		assertFalse(new File(trip, "notes.txt").exists());
		assertFalse(names().contains("notes.txt"));

		explorer.findViewById(R.id.fab).performClick();
		// The floating button goes up to the parent folder and gives back the root listing
		// captured on entry.
		assertEquals(rootNames, names());
	}

	@Test
	public void folderDeleteRefusesSubfoldersAndRemovesAFolderOfFiles() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppXFileExplorer.class);
		intent.putExtra("STARTFOLDER", trip.getPath());
		AppXFileExplorer explorer = open(intent);

		// sub holds a folder, so deletion is refused with a toast and the nested folder survives.
		row(explorer, "sub").findViewById(R.id.imageButtonDelete).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Folder has sub folder"));
		assertTrue(new File(trip, "sub/inner").isDirectory());

		// pics holds only a file, so after the snackbar action the folder is gone and sub heads
		// the list.
		row(explorer, "pics").findViewById(R.id.imageButtonDelete).performClick();
		clickSnackbarAction(explorer);
		assertFalse(new File(trip, "pics").exists());
		assertEquals("sub", names().get(0));
	}

	@Test
	public void menuSortsByNameAndDateWithFoldersFirstShowsThePathAndClearsThumbs() throws Exception {
		// Times are set so that date order differs from name order: from oldest to newest the
		// files are 10.mp4, a.jpg, 9.mp4, notes.txt, and the folders are sub then pics.
		new File(trip, "9.mp4").setLastModified(3000000L);
		new File(trip, "10.mp4").setLastModified(1000000L);
		new File(trip, "a.jpg").setLastModified(2000000L);
		new File(trip, "notes.txt").setLastModified(4000000L);
		new File(trip, "pics").setLastModified(6000000L);
		new File(trip, "sub").setLastModified(5000000L);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppXFileExplorer.class);
		intent.putExtra("STARTFOLDER", trip.getPath());
		AppXFileExplorer explorer = open(intent);

		String[][] orders = {
				{"sub", "pics", "notes.txt", "a.jpg", "10.mp4", "9.mp4"},
				{"sub", "pics", "10.mp4", "a.jpg", "9.mp4", "notes.txt"},
				{"pics", "sub", "notes.txt", "9.mp4", "a.jpg", "10.mp4"},
				{"pics", "sub", "9.mp4", "10.mp4", "a.jpg", "notes.txt"}};
		// Each sort click advances the mode and wraps after four: name descending, date ascending,
		// date descending, then name ascending again, which is the mode 0 order. Folders stay
		// ahead of files in all four.
		for (String[] order : orders) {
			shadowOf(explorer).clickMenuItem(R.id.action_sort);
			assertEquals(Arrays.asList(order), names());
		}

		// The info item puts the current folder's full path in a snackbar.
		shadowOf(explorer).clickMenuItem(R.id.action_info);
		shadowOf(Looper.getMainLooper()).idle();
		TextView info = explorer.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
		assertEquals(trip.getPath(), info.getText().toString());

		File thumb = new File(root, "thumbs/trip.a.jpg");
		// createNewFile throws if root/thumbs is missing; the clear-thumbs item must then remove
		// the file placed there.
		assertTrue(thumb.createNewFile());
		shadowOf(explorer).clickMenuItem(R.id.action_delete_thumbs);
		assertFalse(thumb.exists());
	}

	@Test
	public void pickerReturnsAChosenImageWhileStartFolderAloneBrowses() {
		Intent play = new Intent(RuntimeEnvironment.getApplication(), AppXFileExplorer.class);
		play.putExtra("STARTFOLDER", trip.getPath());
		play.putExtra("FileViewPrevious", AppShared.FileViewPrevious_Play);
		// With FileViewPrevious_Play and no REQUESTFILEPATH, tapping a jpg only starts a chooser
		// and the explorer stays open.
		AppXFileExplorer browser = open(play);
		row(browser, "a.jpg").performClick();
		assertFalse(browser.isFinishing());
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(browser).getNextStartedActivity().getAction());

		// The copy keeps the browsing extras and adds REQUESTFILEPATH. In that mode a txt tap does
		// not finish the screen, while a jpg tap finishes with RESULT_OK and leaves its path in
		// AppShared.SelectedFilePath.
		Intent pick = new Intent(play).putExtra("REQUESTFILEPATH", 1);
		AppXFileExplorer picker = open(pick);
		row(picker, "notes.txt").performClick();
		assertFalse(picker.isFinishing());
		row(picker, "a.jpg").performClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(new File(trip, "a.jpg").getPath(), AppShared.SelectedFilePath);
	}
}
