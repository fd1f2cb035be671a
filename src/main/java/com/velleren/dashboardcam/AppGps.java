package com.velleren.dashboardcam;

import android.location.Location;

import androidx.documentfile.provider.DocumentFile;

import com.velleren.dashboardcam.appx.helper.MyRecordsHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The GPS log of one recording: one Gps entry per frame or second, saved as a .gps text file with
 * one entry a line:
 * id,time,timegps,latitude,longitude,altitude,accuracy,speed,bearing,declination,dx,dy,dz,g
 * Times are epoch milliseconds, speed is km/h. The sensor fields dx..g may be left off.
 */
public class AppGps {

	public List<Gps> GpsEntries = new ArrayList<Gps>();
	public GpsSummary Summary = new GpsSummary();
	public DocumentFile SummaryFile = null;
	public File GpsFile = null;
	public DocumentFile GpsFile2 = null;

	public static class Gps {
		public int id = 0;
		public Long time = 0L;
		public long timegps = 0;
		public double latitude = 0;
		public double longitude = 0;
		public Double altitude = 0.0;
		public Float accuracy = 0f;
		public Float speed = 0f;
		public float bearing = 0;
		public float declination = 0;
		public Float dx = 0f;
		public Float dy = 0f;
		public Float dz = 0f;
		public Float g = 0f;
		public boolean hardaccel = false;
		public boolean hardstop = false;
		public boolean sensorevent = false;

		public Gps() {}

		public Gps(int id) { this.id = id; }

		@Override
		public String toString() {
			return id + "," + time + "," + timegps + "," + latitude + "," + longitude + "," + altitude + ","
					+ accuracy + "," + speed + "," + bearing + "," + declination + ","
					+ dx + "," + dy + "," + dz + "," + g;
		}
	}

	/** Totals of one recording, filled by analyzeVehicleMovement. Distance is in metres, speeds in km/h. */
	public static class GpsSummary {
		public int VehicleEvents = 0;
		public int HardAcceleration = 0;
		public int HardStop = 0;
		public float Distance = 0;
		public double FuelCost = 0;
		public float AvgSpeed = 0;
		public float MaxSpeed = 0;
	}

	public AppGps() {}

	public Gps GetGpsInstance(int position) {
		return new Gps(position);
	}

	/** Appends the entry and numbers it: id is its 1-based position. */
	public void AddGpsEntry(Gps gps) {
		if (gps == null) return;
		gps.id = GpsEntries.size() + 1;
		GpsEntries.add(gps);
	}

	/** Parses one .gps line and appends it; a line that does not parse is skipped. */
	public void AddGpsEntry(String line) {
		try {
			String[] v = line.trim().split(",");
			if (v.length < 10) return;
			Gps gps = new Gps();
			gps.time = Long.parseLong(v[1].trim());
			gps.timegps = Long.parseLong(v[2].trim());
			gps.latitude = Double.parseDouble(v[3].trim());
			gps.longitude = Double.parseDouble(v[4].trim());
			gps.altitude = Double.parseDouble(v[5].trim());
			gps.accuracy = Float.parseFloat(v[6].trim());
			gps.speed = Float.parseFloat(v[7].trim());
			gps.bearing = Float.parseFloat(v[8].trim());
			gps.declination = Float.parseFloat(v[9].trim());
			if (v.length >= 14) {
				gps.dx = Float.parseFloat(v[10].trim());
				gps.dy = Float.parseFloat(v[11].trim());
				gps.dz = Float.parseFloat(v[12].trim());
				gps.g = Float.parseFloat(v[13].trim());
			}
			AddGpsEntry(gps);
		} catch (Exception e) { e.printStackTrace(); }
	}

	public void ClearGpsEntries() {
		GpsEntries.clear();
	}

	/**
	 * Entry by 1-based id, as frames are numbered (1 is the first entry, size() the last). Below 1
	 * gives the first entry, so 0 also reads as the first; past the end gives the last. Null only
	 * when there are no entries.
	 */
	public Gps GetGpsEntry(int position) {
		if (GpsEntries == null || GpsEntries.size() < 1) return null;
		int index = Math.max(0, Math.min(position - 1, GpsEntries.size() - 1));
		return GpsEntries.get(index);
	}

	public void LoadFromFile(File file) {
		try {
			GpsFile = file;
			SummaryFile = DocumentFile.fromFile(new File(file.getAbsolutePath() + ".summary"));
			LoadFromStream(new FileInputStream(file));
		} catch (Exception e) { e.printStackTrace(); }
	}

	public void LoadFromFileUserFolder(DocumentFile file) {
		try {
			GpsFile2 = file;
			DocumentFile folder = file.getParentFile();
			if (folder != null) SummaryFile = folder.findFile(file.getName() + ".summary");
			LoadFromStream(AppShared.gContext.getContentResolver().openInputStream(file.getUri()));
		} catch (Exception e) { e.printStackTrace(); }
	}

	/** Replaces the entries with the lines read, then analyses them so Summary matches. */
	private void LoadFromStream(InputStream inputStream) throws Exception {
		ClearGpsEntries();
		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
		try {
			String line;
			while ((line = br.readLine()) != null) {
				if (line.trim().length() > 0) AddGpsEntry(line);
			}
		} finally { br.close(); }
		analyzeVehicleMovement();
	}

	public boolean SaveToFile(File file) {
		try {
			if (file.getParentFile() != null) file.getParentFile().mkdirs();
			PrintWriter pw = new PrintWriter(new FileWriter(file));
			for (Gps gps : GpsEntries) pw.println(gps.toString());
			pw.close();
			GpsFile = file;
			return !pw.checkError();
		} catch (Exception e) { e.printStackTrace(); }
		return false;
	}

	/** Writes the entries as a GPX 1.1 track beside the loaded .gps file (abc.gps gives abc.gpx). */
	public boolean ExportToGpxFile() {
		return ExportGpx(false);
	}

	/** Writes the entries as GPX 1.1 way points beside the loaded .gps file (abc.gps gives abc.wpt.gpx). */
	public boolean ExportToGpxWayPointFile() {
		return ExportGpx(true);
	}

	private boolean ExportGpx(boolean wayPoints) {
		try {
			if (GpsFile == null || GpsEntries.size() < 1) return false;
			String base = GpsFile.getAbsolutePath();
			if (base.toLowerCase(Locale.US).endsWith(".gps")) base = base.substring(0, base.length() - 4);
			File gpx = new File(base + (wayPoints ? ".wpt.gpx" : ".gpx"));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

			PrintWriter pw = new PrintWriter(new FileWriter(gpx));
			pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			pw.println("<gpx version=\"1.1\" creator=\"DashboardCam\" xmlns=\"http://www.topografix.com/GPX/1/1\">");
			if (!wayPoints) pw.println("<trk><name>" + GpsFile.getName() + "</name><trkseg>");
			for (Gps gps : GpsEntries) {
				String tag = wayPoints ? "wpt" : "trkpt";
				pw.println("<" + tag + String.format(Locale.US, " lat=\"%.6f\" lon=\"%.6f\">", gps.latitude, gps.longitude)
						+ "<ele>" + String.format(Locale.US, "%.1f", gps.altitude) + "</ele>"
						+ "<time>" + sdf.format(new Date(gps.time)) + "</time>"
						+ (wayPoints ? "<name>" + gps.id + "</name>" : "")
						+ "</" + tag + ">");
			}
			if (!wayPoints) pw.println("</trkseg></trk>");
			pw.println("</gpx>");
			pw.close();
			return !pw.checkError();
		} catch (Exception e) { e.printStackTrace(); }
		return false;
	}

	/**
	 * Flags each entry and fills Summary. A speed gain of MyRecordsHelper.HardAccelerationOffset
	 * km/h or more per second since the previous entry is a hard acceleration, a loss of
	 * HardBreakingOffset or more a hard stop; g at or over AppShared.GForceThreshold is a sensor
	 * event. Distance sums Location.distanceBetween over consecutive entries, AvgSpeed is the mean
	 * of the samples, and FuelCost is the price per fuel unit in force (AppShared.FuelCost).
	 */
	public void analyzeVehicleMovement() {
		GpsSummary summary = new GpsSummary();
		try {
			float gThreshold = 1.5f;
			try { gThreshold = Float.parseFloat(AppShared.GForceThreshold); } catch (Exception e) { e.printStackTrace(); }
			float totalSpeed = 0;
			float[] distance = new float[3];
			Gps prev = null;
			for (Gps gps : GpsEntries) {
				gps.hardaccel = false;
				gps.hardstop = false;
				gps.sensorevent = (gps.g != null && gps.g >= gThreshold);
				if (gps.sensorevent) summary.VehicleEvents++;
				if (prev != null) {
					float seconds = (gps.time - prev.time) / 1000f;
					if (seconds > 0) {
						float change = (gps.speed - prev.speed) / seconds;
						if (change >= MyRecordsHelper.HardAccelerationOffset) {
							gps.hardaccel = true;
							summary.HardAcceleration++;
						}
						else if (-change >= MyRecordsHelper.HardBreakingOffset) {
							gps.hardstop = true;
							summary.HardStop++;
						}
					}
					Location.distanceBetween(prev.latitude, prev.longitude, gps.latitude, gps.longitude, distance);
					summary.Distance += distance[0];
				}
				totalSpeed += gps.speed;
				if (gps.speed > summary.MaxSpeed) summary.MaxSpeed = gps.speed;
				prev = gps;
			}
			if (GpsEntries.size() > 0) summary.AvgSpeed = totalSpeed / GpsEntries.size();
			if (AppShared.FuelCost != null) summary.FuelCost = AppShared.FuelCost;
		} catch (Exception e) { e.printStackTrace(); }
		Summary = summary;
	}
}
