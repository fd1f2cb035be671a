/*
 * Checks the phone's side of the watch link, WearListenerService and AppMain2, through an
 * AppSplashWearTest PhoneClient that records each message the phone sends. The test hands watch
 * messages straight to the service and starts AppMain2 from the intent the service launched. It
 * then feeds GPS fixes to the LocationManager shadow and checks each /data string, the /image
 * reply and the close message sent when the screen finishes.
 */
package com.velleren.dashboardcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.TimeUnit;

// The phone's side of the watch, in a JVM of its own (see pom.xml) where no watch screen was loaded. Play services
// binds the service to hand over a watch message and destroys it later; the phone's messages go to a client that
// stands for Play services.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WearListenerServiceTest {

	/**
	 * Delivers one watch message to the service and runs the main looper, so the replies are
	 * queued before the caller polls.
	 */
	private static void fromWatch(ServiceController<WearListenerService> service, String path, byte[] data) {
		service.get().onMessageReceived(AppSplashWearTest.message(path, data));
		AppSplashWearTest.idle();
	}

	@Test
	public void phoneStartedByTheWatchAnswersSendsEachFixAndTheMapAndClosesTheWatchScreen() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		AppSplashWearTest.PhoneClient client = new AppSplashWearTest.PhoneClient();
		AppSharedWear.googleClient = client;
		ServiceController<WearListenerService> service = Robolectric.buildService(WearListenerService.class).create();
		fromWatch(service, "/start-activity", new byte[0]);
		// start-activity makes the service start AppMain2, and that intent is what builds the
		// screen here.
		ActivityController<AppMain2> main = Robolectric.buildActivity(AppMain2.class, shadowOf(service.get()).getNextStartedActivity()).setup();
		service.destroy();
		AppSplashWearTest.idle();
		// The heartbeat reply is checked only after the service has been destroyed.
		assertEquals("phone /message-heartbeat 22000", client.sent.poll(5, TimeUnit.SECONDS));

		service = Robolectric.buildService(WearListenerService.class).create();
		// Sets the record mode to g, which ends each /data string below.
		fromWatch(service, "/settings-set", "31001:::g".getBytes());
		// a setting with an empty value changes nothing
		fromWatch(service, "/settings-set", "31001:::".getBytes());
		// Kilometres per hour, so 10 m/s reads 036 and 20 m/s reads 072.
		AppShared.SpeedMode = AppShared.SM_KPH;
		LocationManager locations = (LocationManager) main.get().getSystemService(Context.LOCATION_SERVICE);
		for (int i = 0; i < 2; i++) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(48.137);
			fix.setLongitude(11.575);
			fix.setSpeed(10 + 10 * i);
			fix.setAltitude(120 + 100 * i);
			fix.setBearing(225);
			fix.setTime(1700000000000L + 1000 * i);
			fix.setElapsedRealtimeNanos(1000000000L * i);
			shadowOf(locations).simulateLocation(fix);
			AppSplashWearTest.idle();
			// Fix 0 gives 36 km/h and 120 m → 0120; fix 1 gives 72 km/h and 220 m → 0220. A
			// bearing of 225 gives SW and a rotation of 225 in both.
			assertEquals("phone /data GPS:::false:::km/h:::0" + (36 + 36 * i) + ":::SW:::0" + (120 + 100 * i) + ":::225:::false:::g",
					client.sent.poll(5, TimeUnit.SECONDS));
		}
		fromWatch(service, "/image", "31002".getBytes());
		String image = client.sent.poll(5, TimeUnit.SECONDS);
		// The image reply carries PNG bytes as text, so the test checks only its start and the PNG
		// marker.
		assertTrue(image, image.startsWith("phone /image ") && image.contains("PNG"));
		main.get().finish();
		// Destroying the main screen makes the phone tell the watch to close its screen.
		main.pause().stop().destroy();
		assertEquals("phone /close-activity 21000", client.sent.poll(5, TimeUnit.SECONDS));
	}
}
