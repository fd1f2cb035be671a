/*
 * Finds the files of each dashboard camera recording, either through java.io.File paths or through
 * Storage Access Framework DocumentFile handles, and gives a matching helper for each kind of
 * storage. RecordData works out a recording folder's .gps, .mp4, summary and chart file names and
 * loads the GPS track into an AppGps. The map-URL builders take that track, add markers for its
 * start, its end and its flagged points, and append a simplified encoded path for a static map
 * request, which can be sent through the shared Volley queue from GetMapQueue. Image helpers
 * check, load and save PNG images stored next to the recording. Static fields hold shared state:
 * the request queue and the hard acceleration and braking thresholds that SetVehicleMovementOffset
 * overwrites for each screen density.
 */
package com.velleren.dashboardcam.appx.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import androidx.documentfile.provider.DocumentFile;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.velleren.dashboardcam.AppGps;
import com.velleren.dashboardcam.AppShared;
import com.velleren.dashboardcam.util.UriUtil;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyRecordsHelper
{
    /**
     * Event kinds for a GPS point; the map builders below read the matching boolean flags on
     * AppGps.Gps rather than this enum.
     */
    public enum VehicleEvent { HardStop, HardAccel, SensorEvent, None }
    public enum DateFilterMode { Today, Yesterday, Week, Month, LastMonth, Year, LastYear, All, Custom }

    /**
     * This is a non-static inner class, so creating one needs an enclosing MyRecordsHelper
     * instance. Each constructor fills only one of the two field groups: the File constructor sets
     * the path strings and the DocumentFile constructor sets the DocumentFile handles, so the
     * other group stays null.
     */
    public class RecordData
    {
        /**
         * The parsed GPS track. It is a fresh, empty AppGps when the .gps file is absent, and it
         * stays null if an exception is thrown before loading starts.
         */
        public AppGps Data;
        public File RecordFolder;
        public String GpsFilePath;
        public String VideoFilePath;
        public String SummaryFilePath;
        public String SummaryDisplayFilePath;
        public String ChartSpeedImagePath;
        public String ChartSensorImagePath;

        /**
         * Handles found in a folder the user picked. findFile returns null for a name that is not
         * present, so any of these may be null even after the constructor succeeds.
         */
        public DocumentFile RecordFolder2;
        public DocumentFile GpsFile;
        public DocumentFile VideoFile;
        public DocumentFile SummaryFile;
        public DocumentFile SummaryDisplayFile;
        public DocumentFile ChartSpeedImage;
        public DocumentFile ChartSensorImage;

        public RecordData(File recordFolder)
        {
            // Every exception is swallowed, including the one from a null folder, which leaves the
            // object partly filled; callers must null-check fields instead of expecting an
            // exception.
            try
            {
                RecordFolder = recordFolder;

                // Paths come from the folder name. For a folder /rec/trip1 this gives
                // /rec/trip1/trip1.gps and /rec/trip1/trip1.mp4, and the summary and chart paths
                // are added onto the .gps path, for example /rec/trip1/trip1.gps.summary and
                // /rec/trip1/trip1.gps.speed.png.
                GpsFilePath = recordFolder.getAbsolutePath() + "/" + recordFolder.getName() + ".gps";
                VideoFilePath = recordFolder.getAbsolutePath() + "/" + recordFolder.getName() + ".mp4";
                SummaryFilePath = GpsFilePath + ".summary";
                SummaryDisplayFilePath = GpsFilePath + ".display.summary";
                ChartSpeedImagePath = GpsFilePath + ".speed.png";
                ChartSensorImagePath = GpsFilePath + ".sensor.png";

                // This runs last because loadData reads GpsFilePath, which is set just above.
                loadData();
            }
            catch (Exception ex)
            {

            }
        }

        public RecordData(DocumentFile recordFolder)
        {
            try
            {
                RecordFolder2 = recordFolder;

                // Each lookup uses the folder's display name as the base, so a folder named trip1
                // is searched for trip1.gps, trip1.mp4, trip1.gps.summary and so on.
                GpsFile = recordFolder.findFile(recordFolder.getName() + ".gps");
                VideoFile = recordFolder.findFile(recordFolder.getName() + ".mp4");
                SummaryFile = recordFolder.findFile(recordFolder.getName() + ".gps.summary");
                SummaryDisplayFile = recordFolder.findFile(recordFolder.getName() + ".display.summary");
                ChartSpeedImage = recordFolder.findFile(recordFolder.getName() + ".speed.png");
                ChartSensorImage = recordFolder.findFile(recordFolder.getName() + ".sensor.png");

                // This is called after the lookups because it reads GpsFile; when no .gps file was
                // found, Data is left as an empty AppGps.
                loadDataUserFolder();
            }
            catch (Exception ex)
            {

            }
        }

        /**
         * Data is replaced with a new AppGps before loading, so a missing .gps file gives an empty
         * track rather than null. Exceptions from LoadFromFile are swallowed, and Data keeps the
         * object created here.
         */
        private void loadData()
        {
            try
            {
                Data = new AppGps();

                File gpsFile = new File(GpsFilePath);
                if (gpsFile.exists())
                {
                    Data.LoadFromFile(gpsFile);
                }
            }
            catch (Exception ex)
            {

            }
        }

        /**
         * Works like loadData for a DocumentFile source; the null check matters because findFile
         * returns null for a missing file.
         */
        private void loadDataUserFolder()
        {
            try
            {
                Data = new AppGps();
                if (GpsFile != null) { Data.LoadFromFileUserFolder(GpsFile); }
            }
            catch (Exception ex)
            {

            }
        }

    }

    /**
     * Shared filters for File.listFiles: directoryFilter keeps only folders and fileFilter keeps
     * only regular files.
     */
    public static FileFilter directoryFilter = new FileFilter()
    {
        public boolean accept(File file) { return file.isDirectory(); }
    };

    public static FileFilter fileFilter = new FileFilter()
    {
        public boolean accept(File file) { return file.isFile(); }
    };


    /**
     * Reports whether the image named folderName + suffix exists in the recording folder. When the
     * suffix contains "map", an existing file last modified before a fixed cutoff date is deleted
     * and reported as missing. The cutoff uses the deprecated Date(year - 1900, month, day)
     * constructor, where the month is zero-based.
     */
    public static boolean DataImageExist(File recordFolder, String suffix)
    {
        boolean bExist = false;
        try
        {
            // Check if Data Image already exist
            String fileUri = recordFolder.getAbsolutePath() + "/" + recordFolder.getName() + suffix;
            File saveFile = new File(fileUri);
            bExist = saveFile.exists();
            try
            {
                // The inner try keeps a failure in the age check, such as a delete that throws,
                // from changing the result already taken from exists().
                if ((suffix.contains("map")) && (bExist))
                {
                    Date fileDate = new Date(saveFile.lastModified());
                    if (fileDate.compareTo(new Date(2021-1900, 0, 11)) < 0)
                    {
                        saveFile.delete();
                        bExist = false;
                    }
                }
            }
            catch (Exception e1) { }
        }
        catch (Exception exc1) { }

        return bExist;
    }

    /**
     * findFile returns null for a file that is not there, and that case returns false before
     * exists() is ever called. An outdated map image returns false right after delete is called.
     */
    public static boolean DataImageExistUserFolder(DocumentFile recordFolder, String suffix)
    {
        boolean bExist = false;
        DocumentFile saveFile = null;
        try
        {
            // Check if Data Image already exist
            saveFile = recordFolder.findFile(recordFolder.getName() + suffix);
            if (saveFile == null) { return false; }
            bExist = saveFile.exists();
            try
            {
                if ((suffix.contains("map")) && (bExist))
                {
                    Date fileDate = new Date(saveFile.lastModified());
                    if (fileDate.compareTo(new Date(2021-1900, 0, 11)) < 0)
                    {
                        saveFile.delete();
                        return false;
                    }
                }
            }
            catch (Exception e1) { }
        }
        catch (Exception exc1) { }

        return bExist;
    }

    /**
     * Takes the recording's .gps file itself and reads the summary at its path plus ".summary". It
     * returns true when the summary's first line has fewer than 15 comma-separated fields: "1,2,3"
     * gives 3 values and needs a reload. String.split drops trailing empty fields, so "1,2,,,"
     * counts as 2. A missing summary, an empty first line or a read error gives false.
     */
    public static boolean NeedReloadMapImage(File recordFile)
    {
        boolean bNeedReload = false;

        try
        {
            String fileUri = recordFile.getAbsolutePath() + ".summary";
            File saveFile = new File(fileUri);
            if (saveFile.exists())
            {
                InputStream inputStream = new FileInputStream(saveFile);
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                // Read first line and check value
                String line = reader.readLine();

                reader.close();
                inputStream.close();

                if ((line != null) && (line.length() > 0))
                {
                    String[] values = line.split(",");
                    if ((values != null) && (values.length < 15))
                    {
                        bNeedReload = true;
                    }
                }


            }
        }
        catch (Exception exc1) { exc1.printStackTrace(); }

        return bNeedReload;
    }

    /**
     * DocumentFile twin of NeedReloadMapImage. The summary is looked up inside recordFile by its
     * name plus ".summary" and read through the content resolver of AppShared.gContext, so that
     * context must be set before the call. If findFile finds nothing, the exists() call throws,
     * the exception is printed and false is returned.
     */
    public static boolean NeedReloadMapImageUserFolder(DocumentFile recordFile)
    {
        boolean bNeedReload = false;

        try
        {
            DocumentFile saveFile = recordFile.findFile(recordFile.getName() + ".summary");
            if (saveFile.exists())
            {
                ContentResolver resolver = AppShared.gContext.getContentResolver();
                InputStream inputStream = resolver.openInputStream(saveFile.getUri());
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                // Read first line and check value
                String line = reader.readLine();

                reader.close();
                if (inputStream != null) { inputStream.close(); }

                if ((line != null) && (line.length() > 0))
                {
                    String[] values = line.split(",");
                    if ((values != null) && (values.length < 15))
                    {
                        bNeedReload = true;
                    }
                }
            }
        }
        catch (Exception exc1) { exc1.printStackTrace(); }

        return bNeedReload;
    }

    /**
     * Decodes the image at folder/folderName+suffix. BitmapFactory.decodeFile returns null when
     * the file is missing or cannot be decoded, so callers must handle null.
     */
    public static Bitmap LoadDataImage(File recordFolder, String suffix)
    {
        Bitmap imageBitmap = null;
        try
        {
            // Load Data Image from file
            String fileUri = recordFolder.getAbsolutePath() + "/" + recordFolder.getName() + suffix;
            imageBitmap = BitmapFactory.decodeFile(fileUri);
        }
        catch (Exception ex2) { ex2.printStackTrace(); }

        return imageBitmap;
    }

    /**
     * Returns null early for a missing file; otherwise decoding is left to
     * UriUtil.getBitmapFromUri.
     */
    public static Bitmap LoadDataImageUserFolder(DocumentFile recordFolder, String suffix)
    {
        Bitmap imageBitmap = null;
        DocumentFile saveFile = null;
        try
        {
            // Check if Data Image already exist
            saveFile = recordFolder.findFile(recordFolder.getName() + suffix);
            if (saveFile == null) { return null; }
            if (saveFile.exists() == false) { return null; }

            imageBitmap = UriUtil.getBitmapFromUri(saveFile.getUri());
        }
        catch (Exception ex2) { ex2.printStackTrace(); }

        return imageBitmap;
    }

    /**
     * Writes the bitmap as a lossless PNG to folder/folderName+suffix; FileOutputStream replaces
     * any existing file at that path.
     */
    public static void SaveDataImage(File recordFolder, Bitmap imageBitmap, String suffix)
    {
        try
        {
            // Save Data Image to device local file
            String fileUri = recordFolder.getAbsolutePath() + "/" + recordFolder.getName() + suffix;
            boolean bSaved = SaveBitmapToFile(imageBitmap, fileUri, Bitmap.CompressFormat.PNG, 100);
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * The new document comes from createFile with MIME type "image" and the folder-based display
     * name, and UriUtil.SaveBitmapUri then writes the bitmap into it as PNG.
     */
    public static void SaveDataImageUserFolder(DocumentFile recordFolder, Bitmap imageBitmap, String suffix)
    {
        try
        {
            // Save Data Image to the user folder
            DocumentFile saveFile = recordFolder.createFile("image", recordFolder.getName() + suffix);
            UriUtil.SaveBitmapUri(saveFile, imageBitmap, Bitmap.CompressFormat.PNG);
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Returns true only after both compress and close finish without throwing. The quality value,
     * from 0 to 100, matters for lossy formats such as JPEG and is ignored for PNG.
     */
    public static boolean SaveBitmapToFile(Bitmap bitmap, String pathString, Bitmap.CompressFormat format, Integer quality)
    {
        boolean result = false;  //setting default return value is false
        try
        {
            FileOutputStream fos = new FileOutputStream(pathString);  //create an object instance of filestream
            bitmap.compress(format, quality, fos);  //save your bitmap
            fos.close();
            result = true;  //operation completed
        }
        catch(Exception e) { e.printStackTrace(); }

        return result;
    }

    public static String GetAddressFromLocation(Context context, double lat, double lon)
    {
        // "NA" is returned when there is no result or the lookup throws. Geocoder.getFromLocation
        // is a blocking lookup, so keep it off the main thread.
        return GetAddressFromLocation(context, lat, lon, null);
    }

    /**
     * Geocoder is asked for one result. The text is that result's first address line, followed by
     * ", " and the second line when getMaxAddressLineIndex is at least 1. A result whose highest
     * index is 0 gives only the first line, and no result keeps "NA". If a progress bar is given,
     * it is hidden in finally whether or not the lookup succeeds.
     */
    public static String GetAddressFromLocation(Context context, double lat, double lon, ProgressBar pb)
    {
        String strAddress = "NA";
        try
        {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addressP = geocoder.getFromLocation(lat, lon, 1);
            {
                if ((addressP != null) && (addressP.size() > 0))
                {
                    strAddress = addressP.get(0).getAddressLine(0);
                    if (addressP.get(0).getMaxAddressLineIndex() >= 1) { strAddress += ", " + addressP.get(0).getAddressLine(1); }
                }
            }
        }
        catch (Exception ex1) { ex1.printStackTrace(); }
        finally { if (pb != null) { pb.setVisibility(View.GONE); } }

        return strAddress;
    }

    /**
     * Created lazily by GetMapQueue and then kept in this static field for later calls.
     */
    private static RequestQueue mMapQueue;

    /** The one request queue that every map image download shares, built on the application context. */
    public static RequestQueue GetMapQueue(Context context) {
        if (mMapQueue == null) {
            mMapQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return mMapQueue;
    }

    /**
     * Query fragments for the static map request. "%7C" is the URL-encoded "|" that separates the
     * marker style, label and location. Each fragment after the base URL starts with "&", so they
     * can be appended in any order. MapPathEncoded ends with "enc:" so that an encoded polyline
     * can follow it directly.
     */
    public static String MapImageUrlPath = "https://maps.googleapis.com/maps/api/staticmap?size=640x400";
    public static String MapKey = "&key=YOUR_MAPS_API_KEY";
    public static String MarkerStart = "&markers=color:blue%7Clabel:S%7C";
    public static String MarkerEnd = "&markers=color:red%7Clabel:E%7C";
    public static String MarkerPoiHardAccel = "&markers=color:orange%7Clabel:p%7C";
    public static String MarkerPoiHardStop = "&markers=color:green%7Clabel:p%7C";
    public static String MarkerEvent = "&markers=color:black%7Clabel:p%7C";
    public static String MapPath = "&path=color:0x0000ff%7Cweight:4";
    public static String MapPathEncoded = "&path=color:0x0000ff%7Cweight:4%7Cenc:";

    /**
     * Builds the URL from a RecordData whose Data is already loaded. The start and end markers
     * come first, then one marker per flagged entry, then the simplified encoded path and finally
     * the key. Any exception, such as a null Data, is swallowed and gives "".
     */
    public static String GenerateMapImageUrl(RecordData recData)
    {
        String strMapImageUrl = "";
        try
        {
            // This runs before the marker loop, which reads each entry's hardaccel, hardstop and
            // sensorevent flags.
            recData.Data.analyzeVehicleMovement();

            StringBuilder urlMapImage = new StringBuilder();
            urlMapImage.append(MapImageUrlPath);

            List<LatLng> polyLine = new ArrayList<>();

            String latlng = "";
            int gpsTotal = recData.Data.GpsEntries.size();
            AppGps.Gps gpsItemStart = recData.Data.GetGpsEntry(0);
            // The end marker uses the entry at index gpsTotal, and the loop below calls
            // GetGpsEntry with indexes 1 through gpsTotal. With 3 entries, for example, the end
            // marker uses GetGpsEntry(3) and the loop calls GetGpsEntry(1), (2) and (3).
            AppGps.Gps gpsItemEnd = recData.Data.GetGpsEntry(gpsTotal);

            // Locale.US makes the decimal separator a dot; in a locale such as German, %f would
            // print a comma and break the "lat,lng" pair, as in 48.137154,11.576124.
            latlng =  String.format(Locale.US, "%.6f,%.6f", gpsItemStart.latitude, gpsItemStart.longitude);
            String latlngEnd =  String.format(Locale.US, "%.6f,%.6f", gpsItemEnd.latitude, gpsItemEnd.longitude);

            urlMapImage.append(MarkerStart + latlng);
            urlMapImage.append(MarkerEnd + latlngEnd);

            for (int gpsIndex = 0; gpsIndex < gpsTotal; gpsIndex++)
            {
                AppGps.Gps gpsItem = recData.Data.GetGpsEntry(gpsIndex + 1);
                // Each entry gets at most one marker: hard acceleration wins over a hard stop,
                // which wins over a sensor event. Every entry still goes into the path.
                if (gpsItem.hardaccel)
                {
                    latlng =  String.format(Locale.US, "%.6f,%.6f", gpsItem.latitude, gpsItem.longitude);
                    urlMapImage.append(MarkerPoiHardAccel + latlng);
                }
                else if (gpsItem.hardstop)
                {
                    latlng =  String.format(Locale.US, "%.6f,%.6f", gpsItem.latitude, gpsItem.longitude);
                    urlMapImage.append(MarkerPoiHardStop + latlng);
                }
                else if (gpsItem.sensorevent)
                {
                    latlng =  String.format(Locale.US, "%.6f,%.6f", gpsItem.latitude, gpsItem.longitude);
                    urlMapImage.append(MarkerEvent + latlng);
                }

                polyLine.add(new LatLng(gpsItem.latitude, gpsItem.longitude));
            }

            // PolyUtil.simplify applies Douglas-Peucker with a tolerance of 5.0 meters and drops
            // points closer than that to the line, which makes the encoded path, and so the URL,
            // shorter.
            List<LatLng> polyLineSimplified = PolyUtil.simplify(polyLine, 5.0);
            String encodedPath = PolyUtil.encode(polyLineSimplified);
            urlMapImage.append(MapPathEncoded + encodedPath);

            urlMapImage.append(MapKey);
            strMapImageUrl = urlMapImage.toString();

        }
        catch (Exception ex1) { }
        return strMapImageUrl;
    }

    /**
     * Follows the same steps as the RecordData version but loads the track itself from
     * folder/folderName.gps, and returns "" when that file does not exist. Nothing is cached, so
     * each call reads and analyzes the file again.
     */
    public static String GenerateMapImageUrl(File recordFolder)
    {
        String strMapImageUrl = "";
        try
        {
            StringBuilder urlMapImage = new StringBuilder();
            urlMapImage.append(MapImageUrlPath);

            List<LatLng> polyLine = new ArrayList<>();

            AppGps gpsData = new AppGps();
            File gpsFile = new File(recordFolder + "/" + recordFolder.getName() + ".gps");
            if (gpsFile.exists() == false) { return ""; }

            // Loading must come before analyzeVehicleMovement, which works on the entries just
            // read.
            gpsData.LoadFromFile(gpsFile);
            gpsData.analyzeVehicleMovement();

            String latlng = "";
            int gpsTotal = gpsData.GpsEntries.size();
            AppGps.Gps gpsItemStart = gpsData.GetGpsEntry(0);
            AppGps.Gps gpsItemEnd = gpsData.GetGpsEntry(gpsTotal);

            latlng =  String.format(Locale.US, "%.6f,%.6f", gpsItemStart.latitude, gpsItemStart.longitude);
            String latlngEnd =  String.format(Locale.US, "%.6f,%.6f", gpsItemEnd.latitude, gpsItemEnd.longitude);

            urlMapImage.append(MarkerStart + latlng);
            urlMapImage.append(MarkerEnd + latlngEnd);

            for (int gpsIndex = 0; gpsIndex < gpsTotal; gpsIndex++)
            {
                AppGps.Gps gpsItem = gpsData.GetGpsEntry(gpsIndex + 1);
                if (gpsItem.hardaccel)
                {
                    latlng =  String.format(Locale.US, "%.6f,%.6f", gpsItem.latitude, gpsItem.longitude);
                    urlMapImage.append(MarkerPoiHardAccel + latlng);
                }
                else if (gpsItem.hardstop)
                {
                    latlng =  String.format(Locale.US, "%.6f,%.6f", gpsItem.latitude, gpsItem.longitude);
                    urlMapImage.append(MarkerPoiHardStop + latlng);
                }
                else if (gpsItem.sensorevent)
                {
                    latlng =  String.format(Locale.US, "%.6f,%.6f", gpsItem.latitude, gpsItem.longitude);
                    urlMapImage.append(MarkerEvent + latlng);
                }

                polyLine.add(new LatLng(gpsItem.latitude, gpsItem.longitude));
            }

            List<LatLng> polyLineSimplified = PolyUtil.simplify(polyLine, 5.0);
            String encodedPath = PolyUtil.encode(polyLineSimplified);
            urlMapImage.append(MapPathEncoded + encodedPath);

            urlMapImage.append(MapKey);
            strMapImageUrl = urlMapImage.toString();

        }
        catch (Exception ex1) { }
        return strMapImageUrl;
    }

    /**
     * DocumentFile version: the .gps file is found by name inside the picked folder and read with
     * LoadFromFileUserFolder; a missing file gives "".
     */
    public static String GenerateMapImageUrlUserFolder(DocumentFile recordFolder)
    {
        String strMapImageUrl = "";
        try
        {
            StringBuilder urlMapImage = new StringBuilder();
            urlMapImage.append(MapImageUrlPath);

            List<LatLng> polyLine = new ArrayList<>();

            AppGps gpsData = new AppGps();
            DocumentFile gpsFile = recordFolder.findFile(recordFolder.getName() + ".gps");
            if (gpsFile == null) { return ""; }

            gpsData.LoadFromFileUserFolder(gpsFile);
            gpsData.analyzeVehicleMovement();

            String latlng = "";
            int gpsTotal = gpsData.GpsEntries.size();
            AppGps.Gps gpsItemStart = gpsData.GetGpsEntry(0);
            AppGps.Gps gpsItemEnd = gpsData.GetGpsEntry(gpsTotal);

            latlng =  String.format(Locale.US, "%.6f,%.6f", gpsItemStart.latitude, gpsItemStart.longitude);
            String latlngEnd =  String.format(Locale.US, "%.6f,%.6f", gpsItemEnd.latitude, gpsItemEnd.longitude);

            urlMapImage.append(MarkerStart + latlng);
            urlMapImage.append(MarkerEnd + latlngEnd);

            for (int gpsIndex = 0; gpsIndex < gpsTotal; gpsIndex++)
            {
                AppGps.Gps gpsItem = gpsData.GetGpsEntry(gpsIndex + 1);
                if (gpsItem.hardaccel)
                {
                    latlng =  String.format(Locale.US, "%.6f,%.6f", gpsItem.latitude, gpsItem.longitude);
                    urlMapImage.append(MarkerPoiHardAccel + latlng);
                }
                else if (gpsItem.hardstop)
                {
                    latlng =  String.format(Locale.US, "%.6f,%.6f", gpsItem.latitude, gpsItem.longitude);
                    urlMapImage.append(MarkerPoiHardStop + latlng);
                }
                else if (gpsItem.sensorevent)
                {
                    latlng =  String.format(Locale.US, "%.6f,%.6f", gpsItem.latitude, gpsItem.longitude);
                    urlMapImage.append(MarkerEvent + latlng);
                }

                polyLine.add(new LatLng(gpsItem.latitude, gpsItem.longitude));
            }

            List<LatLng> polyLineSimplified = PolyUtil.simplify(polyLine, 5.0);
            String encodedPath = PolyUtil.encode(polyLineSimplified);
            urlMapImage.append(MapPathEncoded + encodedPath);

            urlMapImage.append(MapKey);
            strMapImageUrl = urlMapImage.toString();

        }
        catch (Exception ex1) { }
        return strMapImageUrl;
    }

    /**
     * Decides whether the free space allows another recording. When there is a previous video, the
     * required space is its size in whole MB plus a tenth, using integer division: a 1536 MB file
     * needs 1536 + 153 = 1689 MB, so 1700 MB available passes and 1600 MB fails. Otherwise, and
     * also when the previous file is under 1 MB (0 after division), the required space is a flat
     * 200 MB. Equal values pass, because only available < required fails.
     */
    public static boolean IsSafeForVideoRecording(long availableSpaceMB)
    {
        boolean isSafe = true;
        try
        {
            // Check if left space is enough for recording, based on previous file size
            // or a 200 MB minimum
            // gVideoFilePathPrevious.sizeInMB + 10% > availableSpaceMB

            long requiredMinimumSpaceMB = 0L;
            File filePrevious = null;
            // The assignment inside the condition makes filePrevious non-null whenever the path is
            // set, even if the file is missing; requiredMinimumSpaceMB then stays 0 and the 200 MB
            // rule applies.
            if ((AppShared.gVideoFilePathPrevious != null) && ((filePrevious = new File(AppShared.gVideoFilePathPrevious)).exists()))
            {
                // Add 10% to the previous file size
                requiredMinimumSpaceMB = (filePrevious.length() / (1024*1024));
                requiredMinimumSpaceMB = requiredMinimumSpaceMB + (requiredMinimumSpaceMB / 10);
            }

            if ((filePrevious != null) && (requiredMinimumSpaceMB > 0))
            {
                isSafe = (availableSpaceMB < requiredMinimumSpaceMB) == false;
            }
            else
            {
                isSafe = (availableSpaceMB < 200) == false;
            }

            return isSafe;
        }
        catch (Exception ex1) { ex1.printStackTrace(); }

        return isSafe;
    }

    /**
     * Tests whether the document exists by opening its content URI and closing it at once. Any
     * failure is printed and counted as absent, including a null stream from openInputStream,
     * whose close call throws NullPointerException.
     */
    public static boolean isDocumentFileExists(Context context, Uri uri)
    {
        boolean exists = false;
        try
        {
            ContentResolver contentResolver = context.getContentResolver();
            contentResolver.openInputStream(uri).close();
            exists = true;
        }
        catch (Exception e) { e.printStackTrace(); }

        return exists;
    }

    /**
     * The defaults equal the values for densities 1.4 to 1.6. The setter below overwrites these
     * shared statics, and a density that matches no branch leaves the last values in place.
     */
    public static float HardAccelerationOffset = 11.0f;
    public static float HardBreakingOffset = 8.0f;

    public static void SetVehicleMovementOffset(float density)
    {
        try
        {
            // The float comparison is exact, so only a density of precisely 1.2f matches this
            // branch; 1.0f or 1.3f match no branch at all.
            if (density == 1.2f)
            {
                HardAccelerationOffset = 8.0f;
                HardBreakingOffset = 7.0f;
            }
            else if ((density >= 1.4f) && (density <= 1.6f))
            {
                HardAccelerationOffset = 11.0f;
                HardBreakingOffset = 8.0f;
            }
            else if (density > 1.6f)
            {
                HardAccelerationOffset = 13.6794f;
                HardBreakingOffset = 10.4607f;
            }
        }
        catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Returns a new pair of {acceleration, braking} values without touching the static fields.
     * Densities not listed keep the default {10, 8}: 1.8f is above 1.6 but is neither 2.0 nor
     * above 2.5, so it gets {10, 8} here, while SetVehicleMovementOffset(1.8f) sets 13.6794 and
     * 10.4607. A density of 3.0f gets {13, 12}.
     */
    public static float[] GetVehicleMovementOffset(float density)
    {
        float[] offset = new float[] { 10.0f, 8.0f } ;

        try
        {
            if (density == 1.2f)
            {
                offset[0] = 8.0f;
                offset[1] = 6.0f;
            }
            else if ((density >= 1.4f) && (density <= 1.6f))
            {
                offset[0] = 10.0f;
                offset[1] = 8.0f;
            }
            else if (density == 2.0f)
            {
                offset[0] = 11.0f;
                offset[1] = 10.0f;
            }
            else if (density == 2.5f)
            {
                offset[0] = 12.0f;
                offset[1] = 11.0f;
            }
            else if (density > 2.5f)
            {
                offset[0] = 13.0f;
                offset[1] = 12.0f;
            }
        }
        catch (Exception ex) { ex.printStackTrace(); }

        return offset;
    }
}
