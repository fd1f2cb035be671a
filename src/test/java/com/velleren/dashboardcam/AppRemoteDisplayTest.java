/*
 * Robolectric tests that drive the remote-display screen through Wi-Fi casting from the home
 * screen, a Wi-Fi display attempt with an empty port, and Bluetooth display to a picked paired
 * device. Each test starts from cleared connection state in AppShared, and stopServices ends the
 * local WifiService and any services the app left in AppShared. A frame is made by drawnScreen and
 * pushed through the activity's private screenImageReady method by reflection. The services
 * deliver on their own threads while the views change through the main looper, so waitFor and
 * readBytes poll with a five-second limit.
 */
package com.velleren.dashboardcam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.ImageReader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Surface;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velleren.dashboardcam.remotedisplay.BluetoothService;
import com.velleren.dashboardcam.remotedisplay.WifiService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Screen capture (MediaProjection) has no shadow, so a test posts a frame on an ImageReader of the
 * app's format and hands the reader to the cast side's own frame code. Native graphics encode real
 * JPEG from RGB_565; the legacy ImageReader shadow posts frames, and ScreenImage gives them the
 * pixel plane it leaves out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowImageReader.class, AppRemoteDisplayTest.ScreenImage.class})
public class AppRemoteDisplayTest {
	// Frame size in pixels, shared by drawnScreen, the plane built in ScreenImage (row stride W *
	// 2 = 96 bytes) and every size assertion.
	private static final int W = 48;
	private static final int H = 32;
	private final Context context = RuntimeEnvironment.getApplication();
	// Kept as a field rather than a local so stopServices can stop it even when an assertion fails
	// partway through the Wi-Fi test.
	private WifiService display;

	@Before
	public void resetSharedState() {
		// Clears what the splash test clears, then the connection fields, so no port, address or
		// service from an earlier test is seen; Bluetooth is the default mode, so a Wi-Fi test
		// must click the Wi-Fi radio first.
		new AppSplashTest().resetSharedState();
		AppShared.gConnectionMode = AppShared.CONNECTION_MODE_BLUETOOTH;
		AppShared.gWifiService = null;
		AppShared.gBluetoothService = null;
		AppShared.gWifiPort = 0;
		AppShared.gRemoteAddress = "";
		AppShared.IsScreenShareRunning = false;
	}

	@After
	public void stopServices() {
		if (display != null) display.Stop();
		if (AppShared.gWifiService != null) AppShared.gWifiService.Stop();
		if (AppShared.gBluetoothService != null) AppShared.gBluetoothService.Stop();
	}

	@Test
	public void castOverWifiFromHomeScreenReachesTheDisplayAndReportsTheLoss() throws Exception {
		AppSplash splash = AppSplashTest.startFromLauncher();
		splash.findViewById(R.id.fabRemoteDisplay).performClick();
		// The remote-display activity is built from the intent the splash screen started, so the
		// test follows the real launch path.
		AppRemoteDisplay cast = Robolectric.buildActivity(AppRemoteDisplay.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		cast.findViewById(R.id.radioButtonWifi).performClick();
		// Choosing Wi-Fi stores the listening port in AppShared.gWifiPort, and the info text must
		// end with ":" plus that port.
		int port = AppShared.gWifiPort;
		assertTrue(text(cast, R.id.textViewWifiInfo).endsWith(":" + port));

		// Casting goes through the quality dialog, then a permission request; only the RESULT_OK
		// fed back to that request sets IsScreenShareRunning.
		cast.findViewById(R.id.imageViewCast).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnQualityOk).performClick();
		ShadowActivity.IntentForResult permission = shadowOf(cast).getNextStartedActivityForResult();
		shadowOf(cast).receiveResult(permission.intent, Activity.RESULT_OK, new Intent());
		assertTrue(AppShared.IsScreenShareRunning);

		// Built before any frame arrives, because Display posts to AppFullscreen.RemoteHandler.
		AppFullscreen fullscreen = Robolectric.buildActivity(AppFullscreen.class, new Intent().putExtra("devicename", "127.0.0.1")).setup().get();
		Display shown = new Display();
		display = new WifiService(context, shown, 1);
		display.connect("127.0.0.1", port);
		// Waits for both sides: the cast side's service reports STATE_CONNECTED and its label
		// names the loopback address.
		waitFor(() -> AppShared.gWifiService.GetState() == WifiService.STATE_CONNECTED && text(cast, R.id.textViewConnectionName).equals("REMOTE: 127.0.0.1"));

		ReflectionHelpers.callInstanceMethod(cast, "screenImageReady", ClassParameter.from(ImageReader.class, drawnScreen()));
		assertTrue(shown.frame.await(5, TimeUnit.SECONDS));
		// The bytes received must equal the JPEG the cast side kept in its static
		// mImageDataToSend.
		assertArrayEquals((byte[]) ReflectionHelpers.getStaticField(AppRemoteDisplay.class, "mImageDataToSend"), shown.data);
		assertArrayEquals(new int[] {W, H}, shown.size);
		// Idling runs the RemoteHandler message so the fullscreen image view gets the decoded
		// bitmap.
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap image = ((BitmapDrawable) ((ImageView) fullscreen.findViewById(R.id.imageViewRemoteScreen)).getDrawable()).getBitmap();
		assertArrayEquals(new int[] {W, H}, new int[] {image.getWidth(), image.getHeight()});
		int pixel = image.getPixel(W / 2, H / 2);
		// JPEG is lossy, so the blue centre pixel is checked with margins (red and green under 16,
		// blue over 240) rather than for exact equality.
		assertTrue(Color.red(pixel) < 16 && Color.green(pixel) < 16 && Color.blue(pixel) > 240);

		// Ending the far side must bring the cast side back to STATE_NONE, show "Disconnected."
		// and re-enable the display button.
		display.Stop();
		waitFor(() -> text(cast, R.id.textViewConnectionName).equals("Disconnected."));
		assertEquals(WifiService.STATE_NONE, AppShared.gWifiService.GetState());
		assertTrue(cast.findViewById(R.id.imageViewDisplay).isEnabled());
	}

	@Test
	public void displayOverWifiWithoutAPortSaysSoAndCastingStaysAvailable() {
		AppRemoteDisplay remote = Robolectric.buildActivity(AppRemoteDisplay.class).setup().get();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		remote.findViewById(R.id.radioButtonWifi).performClick();
		remote.findViewById(R.id.imageViewDisplay).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.editTextPort)).setText("");
		// With the port field emptied, connecting shows the "Invalid port." toast and leaves the
		// cast button usable.
		dialog.findViewById(R.id.btnWifiConnect).performClick();
		assertEquals("Invalid port.", ShadowToast.getTextOfLatestToast());
		assertTrue(remote.findViewById(R.id.imageViewCast).isEnabled());
	}

	@Test
	public void displayOverBluetoothConnectsToThePickedDeviceShowsFramesAndTheLoss() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice phone = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(phone).setName("Car phone");
		// One enabled adapter with one bonded device, so the device list has exactly one row for
		// item 0.
		shadowOf(adapter).setBondedDevices(Collections.singleton(phone));
		// The shadow hands every client the same socket, without the remote device set.
		BluetoothSocket socket = phone.createRfcommSocketToServiceRecord(BluetoothService.MY_UUID);
		ReflectionHelpers.setField(socket, "mDevice", phone);

		AppRemoteDisplay remote = Robolectric.buildActivity(AppRemoteDisplay.class).setup().get();
		remote.findViewById(R.id.imageViewDisplay).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(remote).getNextStartedActivityForResult();
		// With Wi-Fi not chosen, the display button starts the device list for a result; its
		// intent is used to build that activity.
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup().get();
		ListView devices = (ListView) list.findViewById(R.id.listViewPairedDevices);
		devices.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		// Clicking the row sets RESULT_OK, and the result intent holding the picked device is fed
		// back to the remote-display screen.
		shadowOf(remote).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());

		final Intent[] started = new Intent[1];
		// getNextStartedActivity removes each intent it returns, so the loop skips any other
		// started intents until one for AppFullscreen appears; the one-slot array lets the lambda
		// hand it out.
		waitFor(() -> (started[0] = shadowOf(remote).getNextStartedActivity()) != null && started[0].getComponent().getClassName().equals(AppFullscreen.class.getName()));
		assertEquals(BluetoothService.STATE_CONNECTED, AppShared.gBluetoothService.GetState());
		AppFullscreen fullscreen = Robolectric.buildActivity(AppFullscreen.class, started[0]).setup().get();
		assertEquals("Car phone", text(fullscreen, R.id.textViewRemoteDeviceName));

		// The shadow socket has no far end: what the cast code writes lands in its sink, and the
		// test hands it back in as the sharing device would send it.
		ReflectionHelpers.callInstanceMethod(remote, "screenImageReady", ClassParameter.from(ImageReader.class, drawnScreen()));
		byte[] jpeg = (byte[]) ReflectionHelpers.getStaticField(AppRemoteDisplay.class, "mImageDataToSend");
		// The cast side's framing is a header line, the JPEG, then five more bytes; with a
		// 600-byte JPEG the header "data_header:::600:::48:::32:::4:::\r\n" is 36 characters, so
		// 641 bytes are read.
		int length = ("data_header:::" + jpeg.length + ":::" + W + ":::" + H + ":::" + PixelFormat.RGB_565 + ":::\r\n").length() + jpeg.length + 5;
		byte[] sent = readBytes(shadowOf(socket).getOutputStreamSink(), length);
		// The exact bytes written are fed back in as input, so the display side parses the cast
		// side's own framing.
		shadowOf(socket).getInputStreamFeeder().write(sent);
		waitFor(() -> ((ImageView) fullscreen.findViewById(R.id.imageViewRemoteScreen)).getDrawable() != null);

		// Closing the feeder ends the stream, which must show "Connection lost." full screen and
		// "Disconnected." on the remote screen.
		shadowOf(socket).getInputStreamFeeder().close();
		waitFor(() -> text(fullscreen, R.id.textViewRemoteStatus).equals("Connection lost."));
		assertEquals("Disconnected.", text(remote, R.id.textViewConnectionName));
		assertEquals(BluetoothService.STATE_NONE, AppShared.gBluetoothService.GetState());
	}

	private static ImageReader drawnScreen() {
		ImageReader reader = ImageReader.newInstance(W, H, PixelFormat.RGB_565, 2);
		Surface surface = reader.getSurface();
		// Locking and posting an empty canvas makes the ImageReader shadow queue one image; its
		// pixels come from ScreenImage.
		surface.unlockCanvasAndPost(surface.lockCanvas(null));
		return reader;
	}

	/**
	 * One RGB_565 plane of a blue screen.
	 */
	@Implements(className = "android.media.ImageReader$SurfaceImage")
	public static class ScreenImage extends ShadowImageReader.ShadowSurfaceImage {
		/**
		 * The real SurfaceImage, needed as the enclosing instance for the inner SurfacePlane
		 * constructor.
		 */
		@RealObject Object image;

		@Implementation
		protected Object nativeCreatePlanes(int numPlanes, int readerFormat, long readerUsage) throws Exception {
			// In little-endian RGB_565, 0x001f sets the five blue bits to full and red and green
			// to zero, giving W * H pixels of pure blue.
			ByteBuffer pixels = ByteBuffer.allocate(W * H * 2).order(ByteOrder.LITTLE_ENDIAN);
			while (pixels.hasRemaining()) pixels.putShort((short) 0x001f);
			Class<?> plane = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
			Object planes = Array.newInstance(plane, 1);
			// SurfacePlane is a non-static inner class, so its constructor takes the image first,
			// then the row stride, the pixel stride of 2 bytes and the buffer.
			Array.set(planes, 0, ReflectionHelpers.callConstructor(plane, ClassParameter.from(image.getClass(), image),
					ClassParameter.from(int.class, W * 2), ClassParameter.from(int.class, 2), ClassParameter.from(ByteBuffer.class, pixels)));
			return planes;
		}
	}

	private static byte[] readBytes(InputStream in, int length) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		long end = System.currentTimeMillis() + 5000;
		// Reads only when bytes are available, so it never blocks past the five-second limit; the
		// length check then fails a short write.
		while (out.size() < length && System.currentTimeMillis() < end) {
			if (in.available() > 0) out.write(in.read());
			else Thread.sleep(5);
		}
		assertEquals(length, out.size());
		return out.toByteArray();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Runs the main looper until done holds, for at most five seconds.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			// The condition is checked before the deadline, so one met at the last moment still
			// passes; exceptions from done propagate.
			if (done.call()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}

	/**
	 * The other device: shows what arrives full screen, as its display mode does.
	 */
	private static class Display implements WifiService.WifiEvent {
		/**
		 * data and size are set before countDown, so once await returns true they are visible to
		 * the test thread.
		 */
		final CountDownLatch frame = new CountDownLatch(1);
		byte[] data;
		int[] size;

		public void ImageDataReady(byte[] data, int width, int height) {
			this.data = data;
			size = new int[] {width, height};
			// Posts what 1 with width, height and the data, as the app's display mode hands frames
			// to its fullscreen screen.
			AppFullscreen.RemoteHandler.obtainMessage(1, width, height, data).sendToTarget();
			frame.countDown();
		}

		/**
		 * The remaining callbacks are ignored; the loss is checked on the cast side.
		 */
		public void StateChanged(int state) {}
		public void MessageReceived(String message) {}
		public void RemoteDeviceConnected(String devicename, String address) {}
		public void ConnectionFailed() {}
		public void ConnectionLost() {}
	}
}
