/*
 * Robolectric tests of the recording screen AppMain2 and the watch message service that drives it.
 * They cover the record button in video, photo, GPS-only and time-lapse modes, sessions split by
 * time or ended by a timed action, and sessions stopped or never started for lack of storage.
 * Before each test the screen's statics and record settings are reset, one back camera and the
 * needed permissions are provided, the root folder is moved under the app's files directory, and
 * 1000 MB are reported free. Time moves only when a test idles the main looper, and the results
 * are read back from the record folder of the current session.
 */
package com.velleren.dashboardcam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceView;
import android.widget.GridView;

import com.google.android.gms.wearable.MessageEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

// The app's own classes are instrumented so that their clock is the looper's: sessions end and
// folders are named after it.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.velleren.dashboardcam")
public class AppMain2RecordTest {
	private Application app;

	@Before
	public void resetSharedState() {
		app = RuntimeEnvironment.getApplication();
		// Granted up front so the screen can open the camera and location without a permission
		// request.
		shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.ACCESS_FINE_LOCATION);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Leaves exactly one camera, a back camera at id 0, no matter what an earlier test
		// registered.
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, back);
		// These statics outlive the activity, so a recorder or camera left by an earlier test
		// would leak in.
		AppMain2.mCamera = null;
		AppMain2.mRecording = false;
		AppShared.gContext = null;
		// Both root folder fields point at the same app-private path, so the record folders can be
		// read back here.
		AppShared.RootFolder = AppShared.gRootFolder = app.getFilesDir() + "/dashboardcam/";
		AppShared.RecordMode = AppShared.RECORD_MODE_VIDEO;
		AppShared.RecordButtonAction = AppShared.RECORD_BUTTON_ACTION_FULL;
		AppShared.RecordSplit = AppShared.RECORD_SPLIT_NONE;
		AppShared.Record1PS = true;
		AppShared.RecordLoop = false;
		AppShared.GpsOnlyBatterySave = false;
		AppShared.GpsInfo.newLocation = null;
		AppShared.RecordGps = null;
		// 1000 MB is above the 200 MB a video session needs, so recording starts unless a test
		// lowers it.
		freeMB(1000);
	}

	private static void freeMB(int mb) {
		// 256 blocks per MB means 4096-byte blocks (256 × 4096 = 1 MiB); the total is 4000 MB and
		// both free counts are the given amount.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4000 * 256, mb * 256, mb * 256);
	}

	private static void idle(int seconds) {
		// Advances the looper clock and runs the tasks that fall due; idle(0) runs only what is
		// already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static AppMain2 withPreview(AppMain2 main) {
		// A fake 320x240 surface change lets the preview start, which the record tests depend on.
		shadowOf((SurfaceView) main.findViewById(R.id.surfaceViewCamera)).getFakeSurfaceHolder()
				.emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 240);
		idle(0);
		return main;
	}

	private static void clickRec(AppMain2 main) {
		main.findViewById(R.id.imgbtnRec).performClick();
		idle(0);
	}

	private static File recordFolder() {
		// CurrentBurstFolder is set when a session starts, so this names the latest session's
		// folder.
		return new File(AppShared.gRootFolder + "records/" + AppShared.CurrentBurstFolder);
	}

	private static AppGps readGps(File folder) {
		AppGps gps = new AppGps();
		// The log is named after its folder, for example Rec-1/Rec-1.gps.
		gps.LoadFromFile(new File(folder, folder.getName() + ".gps"));
		return gps;
	}

	private static MessageEvent message(final String path, final String data) {
		// Builds a bare MessageEvent carrying the given path and data as bytes; request id and
		// source node are fixed.
		return new MessageEvent() {
			public int getRequestId() { return 1; }
			public String getPath() { return path; }
			public byte[] getData() { return data.getBytes(); }
			public String getSourceNodeId() { return "watch"; }
		};
	}

	@Test
	public void recordButtonFromHomeScreenRecordsVideoAndAGpsLogThatReadsBack() {
		AppShared.RecordMode = AppShared.RECORD_MODE_VIDEO_HIGH_GPS;
		AppSplash splash = AppSplashTest.startFromLauncher();
		((GridView) splash.findViewById(R.id.gridViewMainMode)).performItemClick(null, 0, 0);
		AppMain2 main = withPreview(Robolectric.buildActivity(AppMain2.class, shadowOf(splash).getNextStartedActivity()).setup().get());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.137);
		fix.setLongitude(11.575);
		fix.setSpeed(10);
		fix.setTime(1700000000000L);
		// The simulated fix moves at 10 m/s.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

		clickRec(main);
		File folder = recordFolder();
		ShadowMediaRecorder recorder = shadowOf(AppMain2.mMediaRecorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertEquals(new File(folder, folder.getName() + ".mp4").getPath(), recorder.getOutputPath());
		assertEquals(352, recorder.getVideoWidth());
		// Three seconds with Record1PS set give four log entries in all; the last holds the fix,
		// its 10 m/s stored as 36 km/h.
		idle(3);
		clickRec(main);

		// Stopping releases the recorder and returns the camera to preview.
		assertNull(AppMain2.mMediaRecorder);
		assertTrue(shadowOf(AppMain2.mCamera).isPreviewing());
		AppGps gps = readGps(folder);
		assertEquals(4, gps.GpsEntries.size());
		assertEquals(48.137, gps.GetGpsEntry(4).latitude, 1e-9);
		assertEquals(36f, gps.GetGpsEntry(4).speed, 0.01f);
	}

	@Test
	public void watchMessagesSetTheRecordModeAndStartAndStopAPhotoSession() {
		AppMain2 main = withPreview(Robolectric.buildActivity(AppMain2.class).setup().get());
		WearListenerService service = Robolectric.buildService(WearListenerService.class).create().get();
		// The settings message with value "gp" sets the photo-with-GPS mode, which is also stored
		// in preferences as "3".
		service.onMessageReceived(message("/settings-set", "31001:::gp"));
		idle(0);
		assertEquals(AppShared.RECORD_MODE_IMAGE_GPS, AppShared.RecordMode);
		assertEquals("3", PreferenceManager.getDefaultSharedPreferences(main).getString(AppShared.PREF_RECORD_MODE_KEY, null));

		// Action 31000 starts a session and 32000 stops it; two seconds in between give three
		// photos and three log entries, and no overlay folder in this mode.
		service.onMessageReceived(message("/action", "31000"));
		idle(2);
		service.onMessageReceived(message("/action", "32000"));
		idle(0);

		assertFalse(AppMain2.mRecording);
		File folder = recordFolder();
		String[] names = folder.list();
		// Sorted because File.list gives no order.
		Arrays.sort(names);
		assertArrayEquals(new String[] { "1.jpg", "2.jpg", "3.jpg", folder.getName() + ".gps" }, names);
		assertEquals(3, readGps(folder).GpsEntries.size());
		assertFalse(new File(folder.getPath() + "-overlay").exists());

		// the large photo action: one photo at the largest picture size, and the session ends
		idle(1);
		AppShared.RecordButtonAction = AppShared.RECORD_BUTTON_ACTION_PHOTO_LARGE;
		clickRec(main);
		assertFalse(AppMain2.mRecording);
		assertTrue(new File(recordFolder(), "1.jpg").exists());
		assertEquals(1, readGps(recordFolder()).GpsEntries.size());
		// This action leaves the camera at its largest picture size, 800 wide here.
		assertEquals(800, AppMain2.mCamera.getParameters().getPictureSize().width);
	}

	@Test
	public void watchStartsTheScreenOrPostsToItAndSetsOnlyKnownRecordModes() {
		WearListenerService service = Robolectric.buildService(WearListenerService.class).create().get();
		// With no screen running, the watch's start message launches AppMain2 with
		// ACTION_START_FROM_WEAR in its extra.
		service.onMessageReceived(message("/start-activity", ""));
		Intent started = shadowOf(service).getNextStartedActivity();
		assertEquals(AppMain2.class.getName(), started.getComponent().getClassName());
		assertEquals(WearListenerService.ACTION_START_FROM_WEAR, started.getIntExtra(WearListenerService.EXTRA_MESSAGE, 0));

		AppMain2 main = Robolectric.buildActivity(AppMain2.class, started).setup().get();
		// Reports AppMain2 as the top of the running task so the service treats the screen as
		// already open.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = task.topActivity = new ComponentName(app, AppMain2.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		service.onMessageReceived(message("/start-activity", ""));
		idle(0);
		// The second start message is handed to the open screen, which brings itself to the front
		// instead of starting anew.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, shadowOf(main).getNextStartedActivity().getFlags());

		// an unknown mode leaves the one set before
		String[] values = { "go", "gx" };
		// "go" sets the default GPS mode; "gx" is unknown, so that mode stays.
		int[] modes = { AppShared.RECORD_MODE_DEFAULT_GPS, AppShared.RECORD_MODE_DEFAULT_GPS };
		for (int i = 0; i < values.length; i++) {
			service.onMessageReceived(message("/settings-set", "31001:::" + values[i]));
			idle(0);
			assertEquals(modes[i], AppShared.RecordMode);
		}

		service.onMessageReceived(message("/close-activity", ""));
		idle(0);
		// The close message finishes the screen.
		assertTrue(main.isFinishing());
	}

	@Test
	public void fullRecordSplitsIntoSessionsATimedOneStopsItselfAndTimeLapsePhotosGetOverlays() {
		// The full action with no split gives 0, an unbounded session; a split gives its length in
		// ms, 20 × 60000; a timed action such as 2 minutes wins over the 15-minute split.
		assertEquals(0, AppMain2.GetSessionLength(AppShared.RECORD_BUTTON_ACTION_FULL, AppShared.RECORD_SPLIT_NONE));
		assertEquals(20 * 60000L, AppMain2.GetSessionLength(AppShared.RECORD_BUTTON_ACTION_FULL, AppShared.RECORD_SPLIT_20MIN));
		assertEquals(2 * 60000L, AppMain2.GetSessionLength(AppShared.RECORD_BUTTON_ACTION_2MIN, AppShared.RECORD_SPLIT_15MIN));

		AppMain2 main = withPreview(Robolectric.buildActivity(AppMain2.class).setup().get());
		AppShared.RecordMode = AppShared.RECORD_MODE_GPS;
		AppShared.RecordSplit = AppShared.RECORD_SPLIT_5MIN;
		AppShared.GpsOnlyBatterySave = true;
		clickRec(main);
		File first = recordFolder();
		// GPS-only with battery save runs without opening the camera.
		assertNull(AppMain2.mCamera);
		// 301 s passes the 5-minute split: the first session ends with 300 entries and a new
		// folder starts by itself while recording continues.
		idle(301);
		File second = recordFolder();
		assertFalse(first.equals(second));
		assertEquals(300, readGps(first).GpsEntries.size());
		assertTrue(AppMain2.mRecording);
		clickRec(main);
		assertEquals(2, readGps(second).GpsEntries.size());
		// Stopping brings back the camera preview that GPS-only mode had closed.
		assertTrue(shadowOf(AppMain2.mCamera).isPreviewing());

		AppShared.RecordButtonAction = AppShared.RECORD_BUTTON_ACTION_1MIN;
		clickRec(main);
		// The 1-minute action ends its own session after 60 s, with 60 entries logged.
		idle(61);
		assertFalse(AppMain2.mRecording);
		assertEquals(60, readGps(recordFolder()).GpsEntries.size());

		// default mode: no GPS log, a photo every TimelapseValue seconds with its overlay image
		AppShared.RecordMode = AppShared.RECORD_MODE_DEFAULT;
		AppShared.RecordButtonAction = AppShared.RECORD_BUTTON_ACTION_FULL;
		AppShared.Record1PS = false;
		AppShared.TimelapseValue = 10;
		// Photos keep the .jpg name; this extension applies to the overlay images.
		AppShared.FileExtension = AppShared.IMG_PNG;
		clickRec(main);
		// With TimelapseValue 10, idling 10 s yields the photo at start and one at 10 s.
		idle(10);
		clickRec(main);
		String[] names = recordFolder().list();
		Arrays.sort(names);
		assertArrayEquals(new String[] { "1.jpg", "2.jpg" }, names);
		// Overlays go to a sibling folder named as the record folder plus
		// RecordOverlayFolderSurfix.
		names = new File(recordFolder().getPath() + AppShared.RecordOverlayFolderSurfix).list();
		Arrays.sort(names);
		assertArrayEquals(new String[] { "1.png", "2.png" }, names);
	}

	@Test
	public void lowStorageStopsASessionOrKeepsItFromStartingUnlessLoopRecordingMakesRoom() throws Exception {
		AppMain2 main = withPreview(Robolectric.buildActivity(AppMain2.class).setup().get());
		// An older record folder with one file, which loop recording may delete to make room.
		File old = new File(AppShared.gRootFolder + "records/Rec-2020-01-01-00-00-00");
		old.mkdirs();
		new File(old, "1.jpg").createNewFile();

		// video needs more than 200 MB free, photos and GPS more than 50
		freeMB(150);
		// 150 MB is under the video limit: the session does not start, the low storage toast shows
		// and the old folder is kept.
		clickRec(main);
		assertFalse(AppMain2.mRecording);
		assertEquals(app.getString(R.string.str_low_storage), ShadowToast.getTextOfLatestToast());
		assertTrue(old.exists());
		AppShared.RecordLoop = true;
		// With loop recording the old folder is deleted, but the registered free space does not
		// change, so the session still does not start.
		clickRec(main);
		assertFalse(AppMain2.mRecording);
		assertFalse(old.exists());

		AppShared.RecordLoop = false;
		AppShared.RecordMode = AppShared.RECORD_MODE_GPS;
		// GPS mode needs more than 50 MB, so 150 MB is enough to start.
		clickRec(main);
		assertTrue(AppMain2.mRecording);
		idle(2);
		// Dropping to 40 MB mid-session stops it at the next check, after three entries.
		freeMB(40);
		idle(1);
		assertFalse(AppMain2.mRecording);
		assertEquals(3, readGps(recordFolder()).GpsEntries.size());
	}
}
