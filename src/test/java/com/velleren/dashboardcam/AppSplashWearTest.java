/*
 * Drives the watch screen AppSplashWear under Robolectric. Messages from the phone enter through
 * WearSplashListenerService.onMessageReceived, and everything the watch sends goes through
 * PhoneClient, which records each message as text in its queue. Each test starts the screen and
 * swaps AppSharedWear.googleClient for a PhoneClient. It then alternates phone messages, touches
 * and swipes with checks on views and on that queue. idle runs the main looper after each step, so
 * posted UI work has finished before anything is checked. WearListenerServiceTest reuses the
 * static message and idle helpers and PhoneClient for the phone's side.
 */
package com.velleren.dashboardcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.wearable.view.WearableListView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

// The watch's screen, started directly as the watch's launcher would; the phone's messages are handed to the
// watch's listener, and the watch's own go to a client that stands for Play services.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppSplashWearTest {
	/**
	 * Kept so that closeScreen can take the activity through pause, stop and destroy after each
	 * test.
	 */
	private ActivityController<AppSplashWear> controller;
	/**
	 * Receives every message the watch sends once the screen has started; a new one is made for
	 * each started screen.
	 */
	private PhoneClient phone;

	@Before
	public void resetSharedState() {
		// Static state of the watch classes outlives each test, so these values make the screen
		// start as if for the first time.
		AppSplashWear.WearHandler = null;
		AppSharedWear.WearGpsData = new AppSharedWear.WearGpsDataClass();
		AppSharedWear.gPreviewFromMobile = null;
		AppSharedWear.gIsRound = false;
		AppSharedWearGridPagerAdapter.ActionsFragment.mActivity = null;
		AppSharedWearGridPagerAdapter.SettingFragment.mCurrentMode = null;
	}

	// The pages are fragments kept for the process: the screen goes, so they can join the next one.
	@After
	public void closeScreen() {
		if (controller != null)
			controller.pause().stop().destroy();
	}

	private AppSplashWear startWatchScreen() {
		controller = Robolectric.buildActivity(AppSplashWear.class).setup();
		idle();
		// no Play services here: the screen's own client has failed to connect; the phone stands in
		phone = new PhoneClient();
		// Set only after setup, so the queue holds just the messages sent from this point on.
		AppSharedWear.googleClient = phone;
		return controller.get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static MessageEvent message(String path, byte[] data) {
		// Builds a MessageEvent with the fixed request id 1 and the source node "phone"; the path
		// and data pass through unchanged.
		return new MessageEvent() {
			public int getRequestId() { return 1; }
			public String getPath() { return path; }
			public byte[] getData() { return data; }
			public String getSourceNodeId() { return "phone"; }
		};
	}

	private static void fromPhone(String path, byte[] data) {
		// A new listener service is created for each message, and only its create step runs before
		// the message arrives.
		WearSplashListenerService listener = Robolectric.buildService(WearSplashListenerService.class).create().get();
		listener.onMessageReceived(message(path, data));
		// Idling after each message lets any UI work the listener posted finish before the caller
		// checks views.
		idle();
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The down and event times are both now and the meta state is 0. recycle after dispatch
		// returns the event to the pool, so it must not be used afterwards.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	// a swipe from right to left over the pager: its next column
	private static void swipeLeft(AppSplashWear watch) {
		View pager = watch.findViewById(R.id.pager);
		float y = pager.getHeight() / 2f;
		// Starts 10 px inside the right edge, passes the middle and lifts 10 px from the left, so
		// the drag spans nearly the whole width; on a 320 px pager that is 310 → 160 → 10.
		touch(pager, MotionEvent.ACTION_DOWN, pager.getWidth() - 10, y);
		touch(pager, MotionEvent.ACTION_MOVE, pager.getWidth() / 2f, y);
		touch(pager, MotionEvent.ACTION_MOVE, 10, y);
		touch(pager, MotionEvent.ACTION_UP, 10, y);
		idle();
	}

	private static String text(AppSplashWear watch, int id) {
		return ((TextView) watch.findViewById(id)).getText().toString();
	}

	@Test
	public void watchScreenPagesThroughItsScreensShowsThePhonesGpsAndSetsTheRecordMode() throws Exception {
		AppSplashWear watch = startWatchScreen();
		// Looking up textViewInfo under the pager reads a page label; right after start that label
		// is MAIN.
		assertEquals("MAIN", ((TextView) watch.findViewById(R.id.pager).findViewById(R.id.textViewInfo)).getText().toString());

		// The fields after the GPS prefix follow the order that toString writes below: recording
		// false, speed mode KMH, speed 045, direction NE, altitude 0120, rotation 90, gps fixed
		// true, record mode g.
		fromPhone("/data", "GPS:::false:::KMH:::045:::NE:::0120:::90:::true:::g".getBytes());
		// The speed text drops leading zeros (045 gives 45), while the background text keeps all
		// three digits. The altitude gains a " M" suffix.
		assertEquals("45", text(watch, R.id.textViewSpeed));
		assertEquals("045", text(watch, R.id.textViewSpeedBg));
		assertEquals("KMH", text(watch, R.id.textViewSpeedMode));
		assertEquals("NE", text(watch, R.id.textViewDirection));
		assertEquals("0120 M", text(watch, R.id.textViewAltitude));
		assertEquals(8, text(watch, R.id.textViewTime).length());

		// Each swipe moves gCurrentPage on by one: 0 MAIN, 1 RECORD MODE, 2 GPS MAP.
		swipeLeft(watch);
		assertEquals(1, AppSharedWear.gCurrentPage);
		assertEquals("RECORD MODE", ((TextView) watch.findViewById(R.id.pager).findViewById(R.id.textViewInfo)).getText().toString());
		WearableListView modes = watch.findViewById(R.id.list_setting_modes);
		assertEquals(4, modes.getAdapter().getItemCount());
		// Position 1 of the four modes is GPS + VIDEO; its row must already be laid out for
		// findViewHolderForAdapterPosition to return it.
		View gpsVideo = modes.findViewHolderForAdapterPosition(1).itemView;
		assertEquals("GPS + VIDEO", ((TextView) gpsVideo).getText().toString());
		float y = (gpsVideo.getTop() + gpsVideo.getBottom()) / 2f;
		// A down and an up at the row's vertical centre, with no movement between, count as a tap
		// on that row, and the watch then sends the setting with the value gv.
		touch(modes, MotionEvent.ACTION_DOWN, 40, y);
		touch(modes, MotionEvent.ACTION_UP, 40, y);
		// poll waits up to 5 s and returns null when nothing arrived, which fails the comparison
		// instead of hanging the test.
		assertEquals("phone /settings-set 31001:::gv", phone.sent.poll(5, TimeUnit.SECONDS));

		swipeLeft(watch);
		assertEquals(2, AppSharedWear.gCurrentPage);
		assertEquals("GPS MAP", ((TextView) watch.findViewById(R.id.pager).findViewById(R.id.textViewInfo)).getText().toString());
		// Refreshing the map sends an image request to the phone; the reply is fed back below as a
		// PNG.
		watch.findViewById(R.id.imageButtonRefreshMap).performClick();
		idle();
		assertEquals("phone /image 31002", phone.sent.poll(5, TimeUnit.SECONDS));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 40x30 PNG; native graphics mode makes compress and decode produce real image
		// data.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		fromPhone("/image", png.toByteArray());
		Bitmap shown = ((BitmapDrawable) ((ImageView) watch.findViewById(R.id.imageViewActions)).getDrawable()).getBitmap();
		// The decoded bitmap is both stored in gPreviewFromMobile and shown in imageViewActions,
		// so the two are the same object. Its width of 40 ties it to the PNG that was sent.
		assertSame(AppSharedWear.gPreviewFromMobile, shown);
		assertEquals(40, shown.getWidth());
	}

	@Test
	public void gpsDataStringReadsBackAndOtherTextChangesNothing() {
		AppSharedWear.WearGpsDataClass sent = new AppSharedWear.WearGpsDataClass();
		sent.RecordingStatus = true;
		sent.SpeedMode = "KMH";
		sent.Speed = "102";
		sent.Direction = "SW";
		sent.Altitude = "0345";
		sent.Rotation = "180";
		sent.GpsFixed = true;
		sent.RecordMode = "gp";
		AppSharedWear.WearGpsDataClass read = new AppSharedWear.WearGpsDataClass();
		// toString writes GPS and then the eight fields joined by :::, and setValueFromString
		// reads them back in the same order, so a round trip yields the same string.
		read.setValueFromString(sent.toString());
		assertEquals(sent.toString(), read.toString());
		assertEquals("GPS:::true:::KMH:::102:::SW:::0345:::180:::true:::gp", read.toString());

		// A string with a prefix other than GPS is ignored: RecordMode stays gp and
		// RecordingStatus stays true.
		read.setValueFromString("OBD:::false:::MPH:::000:::N:::0000:::0:::false:::gv");
		assertEquals("gp", read.RecordMode);
		assertTrue(read.RecordingStatus);
	}

	@Test
	public void phoneIconAsksThePhoneToStartItsAppUntilThePhoneAnswersAndCloseEndsTheScreen() throws Exception {
		AppSplashWear watch = startWatchScreen();
		// Tapping the phone icon sends start-activity and shows the timer while the watch waits
		// for an answer.
		watch.findViewById(R.id.imageViewPhone).performClick();
		assertEquals("phone /start-activity 10000", phone.sent.poll(5, TimeUnit.SECONDS));
		assertEquals(View.VISIBLE, watch.findViewById(R.id.timer).getVisibility());

		// A heartbeat carrying 21000 leaves the phone layout shown, and one carrying 22000 hides
		// it.
		fromPhone("/message-heartbeat", "21000".getBytes());
		assertEquals(View.VISIBLE, watch.findViewById(R.id.layoutPhone).getVisibility());
		fromPhone("/message-heartbeat", "22000".getBytes());
		assertEquals(View.GONE, watch.findViewById(R.id.layoutPhone).getVisibility());

		// close-activity from the phone finishes the watch screen, and the watch answers with a
		// close-activity message of its own.
		fromPhone("/close-activity", "21000".getBytes());
		assertTrue(watch.isFinishing());
		assertEquals("phone /close-activity 11000", phone.sent.poll(5, TimeUnit.SECONDS));
	}

	/**
	 * Play services' client with one node, "phone": a node query answers it, and each message is
	 * written to sent as "node path text". It is connected until disconnect, and sends nothing then.
	 */
	static class PhoneClient extends GoogleApiClient implements NodeApi.GetConnectedNodesResult, MessageApi.SendMessageResult {
		/**
		 * Read by the tests with poll. LinkedBlockingQueue is thread-safe, so messages added from
		 * any thread reach the test.
		 */
		final BlockingQueue<String> sent = new LinkedBlockingQueue<String>();
		/**
		 * volatile so that a disconnect made on one thread is seen by enqueue on another.
		 */
		private volatile boolean connected = true;

		@Override
		@SuppressWarnings("unchecked")
		public <A extends Api.AnyClient, R extends Result, T extends BaseImplementation.ApiMethodImpl<R, A>> T enqueue(T call) {
			// A disconnected client refuses each call with IllegalStateException and records
			// nothing.
			if (!connected)
				throw new IllegalStateException("GoogleApiClient is not connected yet.");
			StringBuilder message = new StringBuilder();
			try {
				// Each String field of the call is written followed by a space, and each byte[]
				// field is written as text, in the order getDeclaredFields lists them. For a
				// message send this gives node, path and then data, as in "phone /image 31002".
				for (Field field : call.getClass().getDeclaredFields()) {
					field.setAccessible(true);
					if (field.getType() == String.class)
						message.append(field.get(call)).append(' ');
					else if (field.getType() == byte[].class)
						message.append(new String((byte[]) field.get(call)));
				}
			} catch (IllegalAccessException e) {
				// A reflection failure becomes an AssertionError, so the test fails at once.
				throw new AssertionError(e);
			}
			// Calls with no String or byte[] field, such as the node query, add nothing to the
			// queue but still receive a result.
			if (message.length() > 0)
				sent.add(message.toString());
			// The client itself implements both result types, so one object answers both a node
			// query (getNodes) and a message send (getStatus, success).
			call.setResult((R) this);
			return call;
		}

		public Status getStatus() { return Status.RESULT_SUCCESS; }
		public int getRequestId() { return 1; }
		/**
		 * Every node query gets the single node phone, which is why each queued message starts
		 * with phone.
		 */
		public List<Node> getNodes() {
			return Collections.<Node>singletonList(new Node() {
				public String getId() { return "phone"; }
				public String getDisplayName() { return "phone"; }
				public boolean isNearby() { return true; }
			});
		}

		/**
		 * Reports the main looper, the same one the tests drain with idle.
		 */
		@Override public Looper getLooper() { return Looper.getMainLooper(); }
		@Override public boolean isConnected() { return connected; }
		@Override public boolean isConnecting() { return false; }
		/**
		 * connect and disconnect only flip the flag that enqueue checks; the other connection
		 * methods report success or do nothing.
		 */
		@Override public void connect() { connected = true; }
		@Override public void disconnect() { connected = false; }
		@Override public void reconnect() { }
		@Override public boolean hasConnectedApi(Api<?> api) { return true; }
		@Override public ConnectionResult getConnectionResult(Api<?> api) { return ConnectionResult.RESULT_SUCCESS; }
		@Override public ConnectionResult blockingConnect() { return ConnectionResult.RESULT_SUCCESS; }
		@Override public ConnectionResult blockingConnect(long time, TimeUnit unit) { return ConnectionResult.RESULT_SUCCESS; }
		@Override public PendingResult<Status> clearDefaultAccountAndReconnect() { throw new UnsupportedOperationException(); }
		@Override public void stopAutoManage(FragmentActivity activity) { }
		@Override public void registerConnectionCallbacks(ConnectionCallbacks callbacks) { }
		@Override public boolean isConnectionCallbacksRegistered(ConnectionCallbacks callbacks) { return false; }
		@Override public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) { }
		@Override public void registerConnectionFailedListener(OnConnectionFailedListener listener) { }
		@Override public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) { return false; }
		@Override public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) { }
		@Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
	}
}
