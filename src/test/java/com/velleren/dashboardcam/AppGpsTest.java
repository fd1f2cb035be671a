/*
 * Unit tests of AppGps: turning comma-separated lines into Gps entries, saving and loading them
 * back, looking entries up by a clamped one-based id, and the movement analysis that flags hard
 * acceleration, hard stops and g-sensor events and fills the summary. The statics that analysis
 * reads are reset before each test so the expected flags do not depend on test order.
 */
package com.velleren.dashboardcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.velleren.dashboardcam.appx.helper.MyRecordsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
public class AppGpsTest {

	@Before
	public void resetSharedState() {
		// Thresholds read by analyzeVehicleMovement: g above 1.5 is a sensor event, a gain above
		// 11 km/h per second is hard acceleration and a drop above 8 km/h per second is a hard
		// stop.
		AppShared.GForceThreshold = "1.5";
		AppShared.FuelCost = 1.25;
		MyRecordsHelper.HardAccelerationOffset = 11.0f;
		MyRecordsHelper.HardBreakingOffset = 8.0f;
	}

	/**
	 * Entries are whole seconds apart from a fixed start, and longitude never changes, so distance
	 * comes only from the latitude steps.
	 */
	private static AppGps.Gps entry(long second, double latitude, float speed, float g) {
		AppGps.Gps gps = new AppGps.Gps();
		gps.time = 1623490200000L + second * 1000;
		gps.latitude = latitude;
		gps.longitude = -122.3493;
		gps.speed = speed;
		gps.g = g;
		return gps;
	}

	@Test
	public void linesParseWriteAndReadBackOneEntryALine() throws Exception {
		AppGps gps = new AppGps();
		gps.AddGpsEntry("7,1623490203000,1623490202650,47.620516,-122.349279,53.2,4.0,9.0,42.0,15.3,-0.13,-0.02,1.01,1.02");
		// The second line stops after its tenth field, which is still accepted with the later
		// fields left at 0.
		gps.AddGpsEntry("8,1623490204000,1623490203650,47.620537,-122.34925,53.6,4.0,14.0,43.5,15.3");
		// A time that is not a number and a line with only three fields are both dropped, leaving
		// two entries.
		gps.AddGpsEntry("9,noon,1623490204650,47.62,-122.34,53.6,4.0,14.0,43.5,15.3");
		gps.AddGpsEntry("10,1623490205000,1623490204650");

		assertEquals(2, gps.GpsEntries.size());
		AppGps.Gps first = gps.GpsEntries.get(0);
		// Ids are renumbered from 1 in the order entries are added, not taken from the leading 7
		// of the line.
		assertEquals(1, first.id);
		assertEquals(1623490203000L, first.time.longValue());
		assertEquals(1623490202650L, first.timegps);
		assertEquals(47.620516, first.latitude, 0);
		assertEquals(-122.349279, first.longitude, 0);
		assertEquals(53.2, first.altitude, 0);
		assertEquals(9.0f, first.speed, 0);
		assertEquals(15.3f, first.declination, 0);
		assertEquals(1.02f, first.g, 0);
		AppGps.Gps second = gps.GpsEntries.get(1);
		assertEquals(2, second.id);
		assertEquals(43.5f, second.bearing, 0);
		assertEquals(0f, second.dz, 0);

		// The file sits in a folder named after it; the round trip is compared through each
		// entry's toString.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Rec-1/Rec-1.gps");
		assertTrue(gps.SaveToFile(file));
		AppGps back = new AppGps();
		back.LoadFromFile(file);
		assertEquals(2, back.GpsEntries.size());
		assertEquals(first.toString(), back.GpsEntries.get(0).toString());
		assertEquals(second.toString(), back.GpsEntries.get(1).toString());
		// no GPX without a loaded .gps file to put it beside
		assertFalse(new AppGps().ExportToGpxFile());

		// the sample shipped for the record screens is in the same format, every line an entry
		AppGps sample = new AppGps();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				RuntimeEnvironment.getApplication().getAssets().open("samples/samplevideo.gps.txt")));
		int lines = 0;
		// Counts every line of the shipped sample, so a single line that fails to parse makes the
		// sizes differ.
		for (String line; (line = reader.readLine()) != null; lines++) sample.AddGpsEntry(line);
		reader.close();
		assertEquals(lines, sample.GpsEntries.size());
	}

	@Test
	public void entriesAreFoundByOneBasedIdClampedIntoRange() {
		AppGps gps = new AppGps();
		// An empty list gives null for any id.
		assertNull(gps.GetGpsEntry(1));
		for (int i = 0; i < 3; i++) gps.AddGpsEntry(entry(i, 47.62, 0, 1));

		assertSame(gps.GpsEntries.get(0), gps.GetGpsEntry(1));
		assertSame(gps.GpsEntries.get(1), gps.GetGpsEntry(2));
		assertSame(gps.GpsEntries.get(2), gps.GetGpsEntry(3));
		// the record screens ask for 0 as the first entry; past the end gives the last
		assertSame(gps.GpsEntries.get(0), gps.GetGpsEntry(0));
		assertSame(gps.GpsEntries.get(2), gps.GetGpsEntry(4));
	}

	@Test
	public void vehicleMovementFlagsHardAccelerationHardStopAndSensorEvents() {
		AppGps gps = new AppGps();
		gps.AddGpsEntry(entry(0, 47.620, 0, 1.0f));
		gps.AddGpsEntry(entry(1, 47.621, 12, 1.0f));	// +12 km/h in 1 s
		gps.AddGpsEntry(entry(2, 47.622, 20, 1.6f));	// +8 km/h, g over the threshold
		gps.AddGpsEntry(entry(3, 47.623, 11, 1.0f));	// -9 km/h in 1 s
		gps.AddGpsEntry(entry(5, 47.624, 31, 1.0f));	// +20 km/h over 2 s is 10 a second
		// Trace: 0 to 12 km/h in 1 s is 12 > 11, hard acceleration; 12 to 20 is 8, not hard but g
		// 1.6 > 1.5; 20 to 11 is a drop of 9 > 8, hard stop; 11 to 31 over 2 s is 10 a second,
		// under 11.
		gps.analyzeVehicleMovement();

		boolean[] accel = {false, true, false, false, false};
		boolean[] stop = {false, false, false, true, false};
		boolean[] sensor = {false, false, true, false, false};
		for (int i = 0; i < 5; i++) {
			assertEquals(accel[i], gps.GpsEntries.get(i).hardaccel);
			assertEquals(stop[i], gps.GpsEntries.get(i).hardstop);
			assertEquals(sensor[i], gps.GpsEntries.get(i).sensorevent);
		}
		assertEquals(1, gps.Summary.HardAcceleration);
		assertEquals(1, gps.Summary.HardStop);
		// Only the single g-threshold entry counts here, not the hard acceleration or stop.
		assertEquals(1, gps.Summary.VehicleEvents);
		assertEquals(31f, gps.Summary.MaxSpeed, 0);
		// Average of the five speeds: (0 + 12 + 20 + 11 + 31) / 5 = 14.8.
		assertEquals(74f / 5, gps.Summary.AvgSpeed, 0.001f);
		// Four latitude steps of 0.001 degree at about 111 m each give about 445 m.
		assertEquals(445, gps.Summary.Distance, 2);
		// Copied from AppShared.FuelCost as set before the test.
		assertEquals(1.25, gps.Summary.FuelCost, 0);
	}
}
