/*
 * Static helpers for a dash camera app that read and write its settings into AppShared, create its
 * storage folders, measure, decode, scale, rotate and compress images and video thumbnails,
 * compress byte arrays, read battery and disk state, open its screens and ads, and sum trip
 * figures from recorded GPS files. Storage is reached two ways: plain File paths under
 * AppShared.gRootFolder, or a storage-access tree URI through DocumentFile when isUserFolderMode
 * is true, so many helpers come in a path form and a UserFolder form. Several methods return or
 * reuse static fields (ScaledBitmap, RotatedBitmap, bmp, stream), so one call's result can be
 * replaced by the next. LoadPreferenceSetting fills RootFolder and gRootFolder, from which the
 * folder and thumbnail helpers build their paths, and LoadDisplayWidthHeight fills DisplayWidth
 * and DisplayHeight, which GetBitmapScaleForPlayer reads. Most methods catch every Exception,
 * print it, and return a default value rather than throw.
 */
package com.velleren.dashboardcam;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.velleren.dashboardcam.appx.Shared;
import com.velleren.dashboardcam.appx.activity.AppXMyRecordsUserFolder;
import com.velleren.dashboardcam.util.UriUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Has only static members. The mutable static fields are shared by every caller in the process, so
 * the methods that keep work in bmp, stream or the Bitmap fields expect one caller at a time.
 */
public class Util {

    private final static String TAG = "Util";

    /**
     * Filled by GetBatteryStatus from the sticky battery broadcast. An int whose extra is absent
     * holds -1, and every field keeps its Java default when reading the broadcast throws.
     */
    public static class BatteryStatusData
    {
        /**
         * True for both the charging and the full status, so a device that is full while on the
         * charger still counts as charging.
         */
        boolean Charging;
        int Level;
        int Scale;
        /**
         * Level scaled to 0..100: Level 45 with Scale 100 gives 45.0, and Level 90 with Scale 200
         * also gives 45.0.
         */
        float Percent;
        /**
         * The raw EXTRA_PLUGGED value: 0 while on battery, otherwise the USB, AC or wireless
         * constant of BatteryManager.
         */
        int ChargePlug;
    }

    /**
     * Thumbnail layer size in dp. LoadImageThumbSize turns these values into pixels in
     * LayerContainerWidth and LayerContainerHeight.
     */
    public final static int ImageThumbWidth = 120;
    public final static int ImageThumbHeight = 120;

    /**
     * The last sticky battery intent and its filter, both replaced on each GetBatteryStatus call.
     */
    public static Intent BatteryStatus = null;
    public static IntentFilter BatteryStatusFilter = null;
    /**
     * When PrepareBatteryAndDiskStatus last refreshed the shared status. It starts at class load,
     * so during the first 5 seconds a refresh happens only while a shared value is still null.
     */
    public static long BatteryDiskStatusSentTime = System.currentTimeMillis();

    public static Bitmap BitmapTemporary = null;
    public static Bitmap BitmapForProcessing = null;
    public static Bitmap BitmapForThumb = null;
    /**
     * Each of these three holds the last result of GetScaledBitmap, GetRotatedBitmap or
     * GetRotatedBitmapKeepAspect, and GetScaledRotatedBitmap, and those methods return the field
     * itself. When a call throws, it returns whatever an earlier call left there, or null.
     */
    public static Bitmap ScaledBitmap = null;
    public static Bitmap RotatedBitmap = null;
    public static Bitmap ScaledRotatedBitmap = null;
    /**
     * bmp and stream are scratch for GetVideoFileData, GetImageFileData and their UserFolder
     * forms, and the path forms rebuild scaleOption before each decode. Each of these methods
     * recycles bmp and sets it to null in its finally block, so nothing stays alive here between
     * calls.
     */
    private static BitmapFactory.Options scaleOption = null;
    private static Bitmap bmp = null;
    private static ByteArrayOutputStream stream = null;

    /**
     * -1 marks the pixel sizes as not yet computed. LoadImageThumbSize converts when either field
     * is negative, and because the width starts at -1, its first call converts both.
     */
    public static int LayerContainerWidth = -1;
    public static int LayerContainerHeight = 1;
    /**
     * Preview height in dp, turned into pixels on each GetImagePreviewHeight call.
     */
    public static int LayerContainerHeightPreview = 280;

    public static String GetVersionName(Context context)
    {
        // "?" is the answer when the package manager doesn't know this package.
        String versionName = "?";
        try {
            String packageName = context.getPackageName();
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        }
        catch (PackageManager.NameNotFoundException ignored) {
        }
        return versionName;
    }

    public static int GetImageRotation(Camera.CameraInfo info, int orientation)
    {
        //CAMERA HAS NOT INITIALIZED
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return 0;

        try {
            // Rounds the device orientation to the nearest quarter turn: 100 gives (145/90)*90 =
            // 90, 44 gives 0, and 330 gives 375/90*90 = 360, which the % 360 below folds back to
            // 0.
            int orientation2 = (orientation + 45) / 90 * 90;
            int rotation = 0;
            // A front camera is mirrored, so the device turn is subtracted from the sensor angle.
            // With sensor 270 and device 90, the result is (270 - 90 + 360) % 360 = 180. The + 360
            // keeps the operand non-negative before the modulo.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                rotation = (info.orientation - orientation2 + 360) % 360;
            } else {  // back-facing camera
                // A back camera adds the turn: sensor 90 and device 360 give 450 % 360 = 90.
                rotation = (info.orientation + orientation2) % 360;
            }
            return rotation;
        }
        catch(Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static boolean isUserFolderMode()
    {
        // User folder mode means a non-empty tree URI string has been saved as PrefUserFolder.
        // Both null and "" mean plain file paths.
        return (AppShared.PrefUserFolder != null && AppShared.PrefUserFolder.length() > 0);
    }

    public static boolean isUserFolderAvailable(String sFolderUri)
    {
        boolean bUserFolderOkay = false;
        try {
            // Tree URIs and DocumentFile.fromTreeUri need API 21, so older devices never use a
            // user folder.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false;

            Uri treeUri = Uri.parse(sFolderUri);
            DocumentFile directory = DocumentFile.fromTreeUri(AppShared.gContext, treeUri);
            // The folder must exist, be a directory, and allow both read and write. If any one of
            // these is missing, or parsing or querying throws, the result is false.
            if(directory.exists() && directory.canRead() && directory.canWrite() && directory.isDirectory()) {
                bUserFolderOkay = true;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return bUserFolderOkay;
    }

    public static boolean isUserFolderAvailable(DocumentFile directory)
    {
        boolean bUserFolderOkay = false;
        try {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false;

            // Same checks as the String overload, for a DocumentFile already in hand. A null
            // directory throws inside the try and gives false.
            if(directory.exists() && directory.canRead() && directory.canWrite() && directory.isDirectory()) {
                bUserFolderOkay = true;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return bUserFolderOkay;
    }

    /**
     * Creates the records, temp, videos, thumbs and reports subfolders under the picked tree,
     * skipping any that already exist.
     */
    public static void CheckAndCreateUserFolders(String sFolderUri)
    {
        try {
            Uri treeUri = Uri.parse(sFolderUri);
            DocumentFile parentDir = DocumentFile.fromTreeUri(AppShared.gContext, treeUri);
            if(parentDir != null) {
                // Each subfolder is attempted on its own and its result ignored, so one that can't
                // be made doesn't stop the next.
                CreateUserFolder(parentDir, "records");
                CreateUserFolder(parentDir, "temp");
                CreateUserFolder(parentDir, "videos");
                CreateUserFolder(parentDir, "thumbs");
                CreateUserFolder(parentDir, "reports");
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean CreateUserFolder(DocumentFile baseDir, String sSubFolder)
    {
        boolean bFolderCreated = false;
        try {
            // A base that is missing or is not a directory gives false without creating anything.
            if(baseDir.exists() && baseDir.isDirectory()) {
                DocumentFile dir = baseDir.findFile(sSubFolder);
                // Any child with that display name counts, whether folder or file, and the method
                // then reports true.
                if(dir != null) {
                    return true;
                }

                // createDirectory returns null on failure, and the exists check covers a document
                // that was not really made.
                DocumentFile newDir = baseDir.createDirectory(sSubFolder);
                if(newDir != null && newDir.exists()) bFolderCreated = true;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return bFolderCreated;
    }

    public static DocumentFile CreateNewUserFolder(DocumentFile baseDir, String sSubFolder)
    {
        DocumentFile newDir = null;
        try {
            // Returns the existing child when there is one, otherwise a new folder. Returns null
            // when the base isn't a usable directory, creation fails, or a call throws.
            if(baseDir.exists() && baseDir.isDirectory()) {
                newDir = baseDir.findFile(sSubFolder);
                if(newDir == null) newDir = baseDir.createDirectory(sSubFolder);
                return newDir;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return newDir;
    }

    public static boolean isUserFolderExists(DocumentFile baseDir, String sSubFolder)
    {
        // There is no try here, so a null baseDir throws to the caller. A file of the same name
        // also counts as existing.
        DocumentFile dir = baseDir.findFile(sSubFolder);
        return (dir != null);
    }

    public static Point GetStringToSizePoint(String s)
    {
        Point pSize = new Point();
        try {
            // "1920x1080" gives (1920, 1080). Fields parsed before a failure keep their value, so
            // "1920" gives (1920, 0) and "abc" gives (0, 0).
            String[] p = s.split("x");
            pSize.x = Integer.parseInt(p[0]);
            pSize.y = Integer.parseInt(p[1]);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return pSize;
    }

    public static String GetStringFromSize(Camera.Size size)
    {
        // Writes the "WIDTHxHEIGHT" form that GetStringToSizePoint and StringToCameraSize read
        // back, e.g. "1280x720".
        return String.valueOf(size.width) + "x" + String.valueOf(size.height);
    }

    public static boolean CheckPremiumPurchaseTime()
    {
        boolean bUpdateRequired = false;
        // 86400000 ms is 24 hours. The check is due when ShowAdFromPro is false and more than a
        // day has passed since ShowAdCheckTime. Because && short-circuits, IsOnline is queried
        // only when the check is due.
        if(!AppShared.ShowAdFromPro && (System.currentTimeMillis() - AppShared.ShowAdCheckTime) > 86400000) bUpdateRequired = true;

        // the check is only due while online
        return bUpdateRequired && UtilNetwork.IsOnline(AppShared.gContext);
    }

    public static SharedPreferences GetAppSharedPreference(Context c)
    {
        // The first context passed decides which preferences object is cached in
        // AppShared.gPreferences. Later calls return that cached object whatever context they
        // pass.
        if (AppShared.gPreferences == null) {
            AppShared.gPreferences = PreferenceManager.getDefaultSharedPreferences(c);
        }
        return AppShared.gPreferences;
    }

    public static void SavePreferenceString(SharedPreferences sp, String Key, String Value)
    {
        // commit writes synchronously on the calling thread, and its success flag is dropped. The
        // same holds for each SavePreference helper below.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(Key, Value);
        editor.commit();
    }

    public static void SavePreferenceBoolean(SharedPreferences sp, String Key, boolean Value)
    {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(Key, Value);
        editor.commit();
    }

    public static void SavePreferenceInteger(SharedPreferences sp, String Key, int Value)
    {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(Key, Value);
        editor.commit();
    }

    public static void SavePreferenceInteger(Context context, String Key, int Value)
    {
        // Unlike the SharedPreferences overloads, this one looks up the context's default
        // preferences itself, not the cached AppShared.gPreferences. It stores a native int, which
        // GetIntPreference can't read: its getString then throws and the default is used.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(Key, Value);
        editor.commit();
    }

    public static void SavePreferenceLong(SharedPreferences sp, String Key, long Value)
    {
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(Key, Value);
        editor.commit();
    }

    public static void SavePreferenceFloat(SharedPreferences sp, String Key, float Value)
    {
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(Key, Value);
        editor.commit();
    }

    public static void SavePreferenceSetting(Context c, String Key, int Value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = sp.edit();
        // Ints are stored as strings here because LoadPreferenceSetting reads them through
        // GetIntPreference, which parses a String. Storing 3 writes "3".
        editor.putString(Key, String.valueOf(Value));
        editor.commit();
    }

    public static void SavePreferenceSetting(Context c, String Key, String Value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(Key, Value);
        editor.commit();
    }

    public static BatteryStatusData GetBatteryStatus(Context context)
    {
        if(context == null) return null;

        BatteryStatusData status = new BatteryStatusData();
        try {
            BatteryStatusFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // registerReceiver with a null receiver registers nothing and returns the current
            // sticky ACTION_BATTERY_CHANGED intent, or null when there is none. With null, the
            // next getIntExtra throws and the status comes back with its defaults.
            BatteryStatus = context.registerReceiver(null, BatteryStatusFilter);
            int chargeStatus = BatteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            status.Charging = (chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING ||
                    chargeStatus == BatteryManager.BATTERY_STATUS_FULL);

            status.Level = BatteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            status.Scale = BatteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // The cast makes this a float division: Level 45 with Scale 100 gives 45.0. If both
            // extras are missing, both values are -1 and the result is 100.0.
            status.Percent = status.Level * 100 / (float) status.Scale;
            status.ChargePlug = BatteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

            int usbCharge = (status.ChargePlug == BatteryManager.BATTERY_PLUGGED_USB ? 1 : 0);
            int acCharge  = (status.ChargePlug == BatteryManager.BATTERY_PLUGGED_AC ? 1 : 0);
            int wlcCharge = (status.ChargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS ? 1 : 0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    public static long[] GetSpaceAndAvailableMB()
    {
        long[] fs = new long[3];
        try {
            // Statistics for the primary external storage path, reported in megabytes.
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Casting the block size to long before multiplying keeps a large volume from
            // overflowing int. For example, 4096-byte blocks times 15,000,000 blocks is about 61
            // GB.
            long total = (long) stat.getBlockSize() * stat.getBlockCount();
            fs[0] = total / (1024 * 1024);

            long available = (long) stat.getBlockSize() * stat.getAvailableBlocks();
            fs[1] = available / (1024 * 1024);

            // fs[2] is total * 100 / available, so 32768 MB total with 8192 MB free gives 400.
            // With nothing free the division throws, the empty catch keeps fs[0] and fs[1], and
            // fs[2] stays 0.
            fs[2] = fs[0] * 100 / fs[1];
        }
        catch(Exception e) {
        }
        return fs;
    }

    public static void PrepareBatteryAndDiskStatus(Context context)
    {
        if(context == null) return;
        try {
            long timeCurrent = System.currentTimeMillis();
            // Refreshes at most once every 5000 ms. A call inside that window reuses
            // Shared.BatteryStatus and Shared.DiskStatus.
            if((timeCurrent - Util.BatteryDiskStatusSentTime) > 5000) {
                Shared.BatteryStatus = Util.GetBatteryStatus(context);
                Shared.DiskStatus = Util.GetSpaceAndAvailableMB();
                Util.BatteryDiskStatusSentTime = timeCurrent;
            }
            else {
                // Inside the window a refresh still happens when either shared value is null, so a
                // missing value is filled without waiting for the window to pass.
                if(Shared.BatteryStatus == null || Shared.DiskStatus == null) {
                    Shared.BatteryStatus = Util.GetBatteryStatus(context);
                    Shared.DiskStatus = Util.GetSpaceAndAvailableMB();
                    Util.BatteryDiskStatusSentTime = timeCurrent;
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean CheckSDCardIsAvailable()
    {
        boolean bAvailable = false;
        try {
            String state = Environment.getExternalStorageState();
            boolean mExternalStorageAvailable = false;
            boolean mExternalStorageWriteable = false;

            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // We can read and write the media
                mExternalStorageAvailable = mExternalStorageWriteable = true;
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                // We can only read the media
                mExternalStorageAvailable = true;
                mExternalStorageWriteable = false;
            } else {
                // Something else is wrong. It may be one of many other states, but all we need
                //  to know is we can neither read nor write
                mExternalStorageAvailable = mExternalStorageWriteable = false;
            }
            // Only MEDIA_MOUNTED sets both flags, so a read-only card counts as unavailable, the
            // same as an unmounted one.
            bAvailable = (mExternalStorageAvailable && mExternalStorageWriteable);
        }
        catch(Exception e) { }
        return bAvailable;
    }

    public static boolean CheckAndCreateSubFolder(String rootFolder, String folderName)
    {
        boolean bFolderExists;
        try {
            File fd = new File(rootFolder);
            // mkdir makes only the last level, so the root's parent must already exist. Its result
            // is not checked: a root that can't be made shows up as the subfolder's mkdir failing.
            if(!fd.exists()) fd.mkdir();

            String subFolder;
            // Slashes are stripped from the folder name, so the subfolder is always one level
            // deep: "videos/" becomes "videos" and "a/b" becomes "ab". Root "/sdcard/Cam" plus
            // "videos" gives "/sdcard/Cam/videos/".
            if(rootFolder.endsWith("/"))
                subFolder = rootFolder + folderName.replace("/", "") + "/";
            else
                subFolder = rootFolder + "/" + folderName.replace("/", "") + "/";

            File fdSub = new File(subFolder);
            // True when the subfolder already exists or mkdir creates it. A plain file of that
            // name also counts as existing.
            if(!fdSub.exists())
                bFolderExists = fdSub.mkdir();
            else
                bFolderExists = true;

        }
        catch(Exception e) {
            e.printStackTrace();
            bFolderExists = false;
        }
        return bFolderExists;
    }

    public static int GetDisplayPixel(Context context, int dps)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before the cast rounds to the nearest pixel: 45 dp at density 1.5 gives 67.5
        // + 0.5 = 68.0, so 68.
        return (int)(dps * metrics.density + 0.5f);
    }

    public static void ShowMessage(Context context, String title, String message, int iconId)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setIcon(iconId);
        builder.setMessage(message);
        // The single OK button only dismisses the dialog, and nothing is reported back to the
        // caller.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) { dialog.dismiss(); }
        });
        builder.show();
    }

    public static Bitmap GetThumbnailSize(String path, int CurrentScreenWidth, int CurrentScreenHeight)
    {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image's size, so no pixels are allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            int currentWidth = options.outWidth;
            int currentHeight = options.outHeight;
            int expectedWidth = CurrentScreenWidth;
            // Thumbnails target a width of 196 px. On a screen narrower than 196 px no halving
            // happens, and the image is decoded at full size.
            if(CurrentScreenWidth >= 196) expectedWidth = 196;

            int inSampleSize = 1;
            if(CurrentScreenWidth >= 196) {
                // Halves until the width drops below 196, doubling the sample size each time. A
                // 4000 px image goes 2000, 1000, 500, 250, 125, so inSampleSize is 32 and the
                // decoded width is about 125.
                while(currentWidth >= expectedWidth) {
                    currentWidth = currentWidth / 2;
                    currentHeight = currentHeight / 2;
                    inSampleSize *= 2;
                }
            }

            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = inSampleSize;

            // Null when the file can't be decoded.
            bitmap = BitmapFactory.decodeFile(path, options2);
            options2 = null;
            options = null;
        }
        catch(Exception e) { e.printStackTrace(); }
        return bitmap;
    }

    public static Bitmap GetScaledBitmap(Bitmap sourceBitmap, int ScaleWidth, int ScaleHeight)
    {
        try {
            // The false filter flag scales by nearest neighbour, which is faster but blockier than
            // filtered scaling.
            ScaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, ScaleWidth, ScaleHeight, false);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return Util.ScaledBitmap;
    }

    public static Bitmap GetRotatedBitmap(Bitmap sourceBitmap, int rotateInDegree)
    {
        try {
            final int w = sourceBitmap.getWidth();
            final int h = sourceBitmap.getHeight();

            Matrix mtx = new Matrix();
            // setRotate turns around the origin, and createBitmap places the turned image in its
            // own bounds. A quarter turn of a 1920x1080 bitmap therefore gives 1080x1920.
            mtx.setRotate(rotateInDegree);

            RotatedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, w, h, mtx, true);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return Util.RotatedBitmap;
    }

    public static Bitmap GetRotatedBitmapKeepAspect(Bitmap sourceBitmap, int rotateInDegree)
    {
        try {
            int w = sourceBitmap.getWidth();
            int h = sourceBitmap.getHeight();

            Matrix mtx = new Matrix();
            mtx.setRotate(rotateInDegree);

            // A quarter turn would swap width and height, so the source is first squeezed to h x w
            // and the turn brings it back. A 1920x1080 image becomes a stretched 1080x1920, then
            // an upright 1920x1080. The squeezed copy is also left in ScaledBitmap.
            if(rotateInDegree == 90 || rotateInDegree == 270) {
                ScaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, h, w, true);
                RotatedBitmap = Bitmap.createBitmap(ScaledBitmap, 0, 0, h, w, mtx, true);
            }
            else {
                // Other angles keep the bounding box of the turned image: 180 keeps the size,
                // while 45 grows it.
                RotatedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, w, h, mtx, true);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return Util.RotatedBitmap;
    }

    public static Bitmap GetScaledRotatedBitmap(Bitmap sourceBitmap, int rotateInDegree, int finalWidth, int finalHeight)
    {
        try{
            final int w = sourceBitmap.getWidth();
            final int h = sourceBitmap.getHeight();

            Matrix mtx = new Matrix();
            mtx.setRotate(rotateInDegree);

            // Turns first, then scales the turned image to exactly finalWidth x finalHeight.
            // RotatedBitmap is replaced as a side effect.
            RotatedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, w, h, mtx, true);
            ScaledRotatedBitmap = Bitmap.createScaledBitmap(RotatedBitmap, finalWidth, finalHeight, false);
        }
        catch(Exception e) { e.printStackTrace(); }
        return Util.ScaledRotatedBitmap;
    }

    public static int[] GetOptimalScaledSizeToSendRemote(int originalWidth, int originalHeight)
    {
        int[] optimalSize = new int[2];
        int finalWidth, finalHeight;
        try {
            int targetWidth = 640;
            // Sets the width to 640 and keeps the aspect ratio, truncating the height. 1920x1080
            // gives a ratio of 0.333 and 640x360; 1280x1024 gives 640x512.
            float scaleRatio = (float)targetWidth / originalWidth;
            finalWidth = targetWidth;
            finalHeight = (int) (originalHeight * scaleRatio);

            optimalSize[0] = finalWidth;
            optimalSize[1] = finalHeight;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return optimalSize;
    }

    public static Bitmap GetMediaThumnails(Activity activity, Context context, String DATA, int kind, int imageId)
    {
        Bitmap temp = null;
        try {
            String[] projection = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
            // Looks up the media store row whose DATA column equals the given path exactly, as one
            // bound argument.
            Cursor cursor = activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + "=?", new String[] {DATA}, null);
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                String id = cursor.getString(0);
                // The row's _ID picks the MICRO_KIND thumbnail. When no row matches, temp stays
                // null.
                temp = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), Integer.valueOf(id).intValue(), MediaStore.Images.Thumbnails.MICRO_KIND, null);
            }
            cursor.close();
        }
        catch (Exception e) { e.printStackTrace(); }
        return temp;
    }

    public static Bitmap GetApkIcon(Context context, String filePath)
    {
        Bitmap bmp = null;
        try {
            // The same built-in icon is returned for any path, and the file itself is not read.
            bmp = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.ic_adb_white_48dp);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    public static String GetFileMimeType2(String url)
    {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            // "dng" is looked up as "png", so a .dng file reports the PNG MIME type. The match is
            // case-sensitive, and an unknown extension gives null.
            if(extension.equals("dng")) extension = "png";
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public static String GetFileMimeType(Context context, Uri uri)
    {
        ContentResolver cr = context.getContentResolver();
        // Asks the content provider for the URI's type, which is null when the provider has none.
        return cr.getType(uri);
    }

    public static int GetBitmapScaleForPlayerCustom(String imagePath, int expectedWidth, int expectedHeight)
    {
        int inSampleSize = 1;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            int width = options.outWidth;
            int height = options.outHeight;

            // Halves while both halves stay at or above the target, so an image that starts larger
            // than the target stays at least that size. 4000x3000 for 80x60 stops at 125x93 with a
            // sample size of 32, since 62 is under 80.
            while ((width / 2) >= expectedWidth && (height / 2) >= expectedHeight) {
                width /= 2;
                height /= 2;
                inSampleSize *= 2;
            }
            options = null;

        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return inSampleSize;
    }

    public static Bitmap GetVideoThumbnail(String filePath)
    {
        Bitmap bitmap = null;
        // Build.VERSION.SDK is the API level as text, and below 8 a built-in video icon is
        // returned. From 8 on, ThumbnailUtils may return null when no frame can be read.
        if(Integer.parseInt(Build.VERSION.SDK) < 8) {
            BitmapFactory.Options scaleOption = new BitmapFactory.Options();
            scaleOption.inSampleSize = 1;
            scaleOption.inDither = false;
            scaleOption.inPurgeable = true;
            scaleOption.inInputShareable = true;
            scaleOption.inTempStorage = new byte[32 * 1024];
            bitmap = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.ic_action_video);
        }
        else {
            bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MICRO_KIND);
        }
        return bitmap;
    }

    public static Point GetCurrentImageSize(String imagePath)
    {
        Point ptSize = new Point(0,0);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decode, so the size comes from the file header and no pixels are
            // decoded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            ptSize.x = options.outWidth;
            ptSize.y = options.outHeight;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return ptSize;
    }
    //USER FOLDER
    public static Point GetCurrentImageSizeUserFolder(final DocumentFile documentFile)
    {
        Point ptSize = new Point(0,0);
        try {
            // Opens the document read-only through AppShared.gActivity's content resolver, so an
            // activity must be set. The descriptor is closed once the header has been read.
            ParcelFileDescriptor parcelFileDescriptor = AppShared.gActivity.getContentResolver().openFileDescriptor(documentFile.getUri(), "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

            parcelFileDescriptor.close();

            ptSize.x = options.outWidth;
            ptSize.y = options.outHeight;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return ptSize;
    }

    public static String GetFileInfoString(File fileInfo)
    {
        String dataString = "";
        try {
            Date date = new Date(fileInfo.lastModified());
            // The name test is a case-sensitive "mp4" suffix, and anything else is measured as an
            // image. The result is name, date, size and kind joined by ":::" with a trailing
            // ":::", in the form name:::date:::size (WxH):::.
            if(fileInfo.getName().endsWith("mp4")) {
                dataString = fileInfo.getName(); //1
                dataString += ":::" + AppShared.formatDate.format(date); //2
                dataString += ":::" + GetFileSizeString(fileInfo.length()); //3
                dataString += " (video)"; //4
                dataString += ":::"; //5
            }
            else {
                Point ptSize = GetCurrentImageSize(fileInfo.getAbsolutePath());
                dataString = fileInfo.getName(); //1
                dataString += ":::" + AppShared.formatDate.format(date); //2
                dataString += ":::" + GetFileSizeString(fileInfo.length()); //3
                dataString += " (" + String.valueOf(ptSize.x) + "x" + String.valueOf(ptSize.y) + ")"; //4
                dataString += ":::"; //5
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return dataString;
    }
    //USER FOLDER
    public static String GetFileInfoStringUserFolder(final DocumentFile documentFile)
    {
        String dataString = "";
        try {
            Date date = new Date(documentFile.lastModified());
            // Same layout as GetFileInfoString, with the image size read through the document's
            // URI.
            if(documentFile.getName().endsWith("mp4")) {
                dataString = documentFile.getName(); //1
                dataString += ":::" + AppShared.formatDate.format(date); //2
                dataString += ":::" + GetFileSizeString(documentFile.length()); //3
                dataString += " (video)"; //4
                dataString += ":::"; //5
            }
            else {
                Point ptSize = GetCurrentImageSizeUserFolder(documentFile);
                dataString = documentFile.getName(); //1
                dataString += ":::" + AppShared.formatDate.format(date); //2
                dataString += ":::" + GetFileSizeString(documentFile.length()); //3
                dataString += " (" + String.valueOf(ptSize.x) + "x" + String.valueOf(ptSize.y) + ")"; //4
                dataString += ":::"; //5
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return dataString;
    }

    public static byte[] GetVideoFileData(File fileInfo)
    {
        byte[] bytes = null;
        try {
            // Below API 8, the built-in video icon is encoded instead of a frame.
            if(Integer.parseInt(Build.VERSION.SDK) < 8) {
                scaleOption = new BitmapFactory.Options();
                scaleOption.inSampleSize = 1;
                scaleOption.inDither = false;
                scaleOption.inPurgeable = true;
                scaleOption.inInputShareable = true;
                scaleOption.inTempStorage = new byte[32 * 1024];
                bmp = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.ic_action_video);
            }
            else {
                //NEW THUMBNAIL DECODE
                bmp = ThumbnailUtils.createVideoThumbnail(fileInfo.getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
                // When ThumbnailUtils can't read a frame, the built-in video icon is used so that
                // a JPEG is still produced.
                if(bmp == null) {
                    scaleOption = new BitmapFactory.Options();
                    scaleOption.inSampleSize = 1;
                    scaleOption.inDither = false;
                    scaleOption.inPurgeable = true;
                    scaleOption.inInputShareable = true;
                    scaleOption.inTempStorage = new byte[32 * 1024];
                    bmp = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.ic_action_video);
                }
            }
            //COMPRESS
            stream = new ByteArrayOutputStream();
            // JPEG at quality 75. The returned byte array is this encoded image.
            bmp.compress(Bitmap.CompressFormat.JPEG, 75, stream);

            bytes = stream.toByteArray();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            // Recycling frees the thumbnail's pixels now, and clearing the static keeps the next
            // call from seeing a stale bitmap. Closing a ByteArrayOutputStream does nothing, and
            // stream keeps its reference until the next call replaces it.
            if(bmp != null) {
                if(!bmp.isRecycled()) bmp.recycle();
                bmp = null;
            }
            if(stream != null) {
                try {
                    stream.close();
                }
                catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytes;
    }
    //USER FOLDER
    public static byte[] GetVideoFileDataUserFolder(DocumentFile fileInfo)
    {
        byte[] bytes = null;
        try {
            // No frame is read from the document: the built-in video icon is encoded for any file
            // passed.
            bmp = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.ic_action_video);

            //COMPRESS
            stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 75, stream);

            bytes = stream.toByteArray();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            if(bmp != null) {
                if(!bmp.isRecycled()) bmp.recycle();
                bmp = null;
            }
            if(stream != null) {
                try {
                    stream.close();
                }
                catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytes;
    }

    public static byte[] GetImageFileData(File fileInfo)
    {
        byte[] bytes = null;
        try {
            // A sample size that keeps the decoded image at least 80x60, so a large photo is
            // decoded small before encoding.
            int scale = GetBitmapScaleForPlayerCustom(fileInfo.getAbsolutePath(), 80, 60);

            scaleOption = new BitmapFactory.Options();
            scaleOption.inSampleSize = scale;
            scaleOption.inDither = false;
            scaleOption.inPurgeable = true;
            scaleOption.inInputShareable = true;
            scaleOption.inTempStorage = new byte[32 * 1024];

            // A null decode makes the compress call throw, and the method then returns null.
            bmp = BitmapFactory.decodeFile(fileInfo.getAbsolutePath(), scaleOption);
            //COMPRESS
            stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 75, stream);

            bytes = stream.toByteArray();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            if(bmp != null) {
                if(!bmp.isRecycled()) bmp.recycle();
                bmp = null;
            }
            if(stream != null) {
                try {
                    stream.close();
                }
                catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytes;
    }

    public static byte[] GetImageFileDataUserFolder(DocumentFile fileInfo)
    {
        byte[] bytes = null;
        try {
            // UriUtil builds the bitmap from the document's URI, given 80 and 60 as in the path
            // form.
            bmp = UriUtil.getBitmapScaledFromUri(fileInfo.getUri(), 80, 60);

            //COMPRESS
            stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 75, stream);

            bytes = stream.toByteArray();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            if(bmp != null) {
                if(!bmp.isRecycled()) bmp.recycle();
                bmp = null;
            }
            if(stream != null) {
                try {
                    stream.close();
                }
                catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytes;
    }

    public static Bitmap GetBitmapFromStringData(String sBytes)
    {
        Bitmap image = null;
        try {
            // Invalid Base64 throws IllegalArgumentException, which is caught and gives null. Data
            // that decodes but isn't an image also gives null.
            byte[] b = android.util.Base64.decode(sBytes, android.util.Base64.DEFAULT);
            image = BitmapFactory.decodeByteArray(b, 0, b.length);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    public static boolean isLong(String source)
    {
        boolean isItLong = false;
        try {
            // Accepts what Long.parseLong does: an optional sign and decimal digits within the
            // long range. "", null, "1.0" and "9223372036854775808" all give false.
            Long.parseLong(source);
            isItLong = true;
        }
        catch(Exception e) {

        }
        return isItLong;
    }

    public static boolean FileOrFolderExists(String path)
    {
        boolean bExists = false;
        try {
            File fd = new File(path);
            bExists = fd.exists();
        }
        catch(Exception e) { }
        return bExists;
    }

    public static String ByteArrayToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for(byte b : bytes) {
            // Masking with 0xff stops sign extension; without it, byte -1 would print as ffffffff.
            // Values below 0x10 get a leading zero, so {0x0a, (byte) 0xff} gives "0aff".
            int val = b & 0xff;
            if(val < 0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(val));
        }
        return sb.toString();
    }

    public static byte[] HexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        // Reads two hex digits per byte, high nibble first, so "0aff" gives {10, -1}. Expects an
        // even count of hex digits: an odd length makes charAt(i+1) throw, and Character.digit
        // gives -1 for a character that isn't hex.
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    public static boolean SaveToFile(String saveFileName, String DataString)
    {
        try {
            File f = new File(saveFileName);
            // FileOutputStream creates or truncates the file, and its parent folder must already
            // exist.
            OutputStream fo = new BufferedOutputStream(new FileOutputStream(f));

            try {
                // getBytes uses the platform default charset.
                fo.write(DataString.getBytes());
                fo.flush();
            }
            finally {
                // finally closes the stream even when the write throws. The outer catch then
                // reports false.
                fo.close();
            }
            fo = null;
            f = null;
        }
        catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean SaveExceptionToFile(String saveFileName, Exception error)
    {
        try {
            File f = new File(saveFileName);
            OutputStream fo = new BufferedOutputStream(new FileOutputStream(f));

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // Captures the full stack trace, causes included, as printStackTrace would print it to
            // the console.
            error.printStackTrace(pw);
            String sStackTrace = sw.toString(); // stack trace as a string
            try {
                fo.write(sStackTrace.getBytes());
                fo.flush();
            }
            finally {
                fo.close();
            }
            fo = null;
            f = null;
        }
        catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean SaveStringToFile(String saveFileName, String loadString)
    {
        try {
            File f = new File(saveFileName);
            OutputStream fo = new BufferedOutputStream(new FileOutputStream(f));

            try {
                // Same behaviour as SaveToFile: default charset, truncating write, false on any
                // failure.
                fo.write(loadString.getBytes());
                fo.flush();
            }
            finally {
                fo.close();
            }
            f = null;
            fo = null;
        }
        catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static Boolean IsGPSEnabled(Context context)
    {
        final LocationManager manager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
        // Only the GPS provider is checked; network location being on doesn't count.
        if(manager.isProviderEnabled(LocationManager.GPS_PROVIDER) == false) return false;
        return true;
    }

    public static Boolean IsActivityRunning(Context me, Class activityClass)
    {
        boolean bIsRunning = false;
        try {
            ActivityManager activityManager = (ActivityManager) me.getSystemService(Activity.ACTIVITY_SERVICE);
            // From API 21 on, getRunningTasks returns only the caller's own tasks. So this tells
            // whether the activity is at the base or top of one of this app's tasks.
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

            for (ActivityManager.RunningTaskInfo task : tasks) {
                String s1 = task.baseActivity.getClassName();
                String s2 = task.topActivity.getClassName();
                // Compares the class's canonical name with both the task's base and top activity,
                // ignoring case. A failing call, such as one without the needed permission, leaves
                // false.
                if (activityClass.getCanonicalName().equalsIgnoreCase(s1) == true ||
                    activityClass.getCanonicalName().equalsIgnoreCase(s2) == true) {
                    bIsRunning = true;
                    break; // activity running
                }
            }
        }
        catch(Exception e) {
        }
        return bIsRunning;
    }

    public static void LoadDisplayWidthHeight(Activity currentActivity)
    {
        try {
            View view = null;
            if(currentActivity != null) view = currentActivity.getWindow().getDecorView();
            int w, h;
            // The decor view has a size of 0 until it has been laid out, so before that the
            // display's size is used.
            if(view != null && view.getWidth() > 0 && view.getHeight() > 0) {
                w = view.getWidth();
                h = view.getHeight();
            }
            else {
                w = AppShared.display.getWidth();
                h = AppShared.display.getHeight();
            }
            AppShared.DisplayWidth = w;
            AppShared.DisplayHeight = h;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static Bitmap GetImageForPlayer(String imagePath, int expectedWidth)
    {
        int inSampleSize = 1;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            int width = options.outWidth;

            // Halves while half the width still reaches expectedWidth, and height is not
            // considered. 4000 px for 1080 gives 2000 with a sample size of 2, since 1000 is below
            // 1080.
            while ((width / 2) >= expectedWidth) {
                width /= 2;
                inSampleSize *= 2;
            }

            options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;

            return BitmapFactory.decodeFile(imagePath, options);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap GetImageForFolderList(String imagePath, int expectedHeight)
    {
        int inSampleSize = 1;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            int height = options.outHeight;

            // Same rule on height: 3000 px for 100 goes 1500, 750, 375, 187 and stops with a
            // sample size of 16, since 93 is below 100.
            while ((height / 2) >= expectedHeight) {
                height /= 2;
                inSampleSize *= 2;
            }

            options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;

            return BitmapFactory.decodeFile(imagePath, options);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean IsAppInstalled(Context context, String packageName)
    {
        boolean bIsInstalled = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            // A package counts as installed only when it has a launchable activity; one without a
            // launcher entry gives false.
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if(intent != null) bIsInstalled = true;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return bIsInstalled;
    }
    public static void LaunchApp(Context context, String packageName)
    {
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                context.startActivity(intent);
            }
            else {
                // Shown when the package has no launch intent, so the user sees why nothing
                // opened.
                Toast.makeText(context, "Images To Video could not be launched.", Toast.LENGTH_SHORT).show();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void InitMyAdView(final Context context, View rootView)
    {
        TextView textview = (TextView)rootView.findViewById(R.id.textViewLinkToApps);
        // Both the text and the image button open the same store search. There is no try here, so
        // a layout missing either view throws to the caller.
        textview.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"Example Apps\""));
                context.startActivity(intent);
            }
        });

        ImageButton pictureButton = (ImageButton) rootView.findViewById(R.id.imgbtnLinkToApps);
        pictureButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"Example Apps\""));
                context.startActivity(intent);
            }
        });
    }

    public static byte[] ZipByteArray(byte[] input)
    {
        ByteArrayOutputStream stream = null;
        try {
            // Produces a zlib stream at best compression, which UnzipByteArray reads. ZipByteData
            // and UnzipByteData use the zip entry format instead, and the two pairs can't be
            // mixed.
            Deflater compressor = new Deflater();
            compressor.setLevel(Deflater.BEST_COMPRESSION);
            compressor.setInput(input);
            // finish() marks the end of input so that deflate can emit everything and finished()
            // becomes true.
            compressor.finish();

            stream = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            try {
                while (!compressor.finished()) {
                    // deflate fills up to 4096 bytes per call, and the loop runs until the whole
                    // input has been emitted.
                    int count = compressor.deflate(buf);
                    stream.write(buf, 0, count);
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            finally {
                // end() frees the Deflater's native memory. Closing a ByteArrayOutputStream has no
                // effect, so toByteArray below still returns the bytes.
                compressor.end();
                stream.close();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return stream.toByteArray();
    }

    public static byte[] ZipByteData(byte[] input)
    {
        ByteArrayOutputStream stream = null;
        try {
            stream = new ByteArrayOutputStream();
            ZipOutputStream out = new ZipOutputStream(stream);
            // One entry named "data" holds the input, and UnzipByteData reads back only the first
            // entry.
            ZipEntry zipEntry = new ZipEntry("data");
            out.putNextEntry(zipEntry);
            out.write(input);
            // close() finishes the entry and writes the archive's central directory into stream
            // before toByteArray reads it.
            out.close();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return stream.toByteArray();
    }

    public static byte[] UnzipByteArray(byte[] input)
    {
        ByteArrayOutputStream stream = null;
        try {
            Inflater decompressor = new Inflater();
            decompressor.setInput(input);

            stream = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            try {
                while (!decompressor.finished()) {
                    int count = decompressor.inflate(buf);
                    // A zero count with needsInput means the data ended before the stream did, and
                    // with needsDictionary a preset dictionary is needed. Either way the loop
                    // stops instead of spinning, and the bytes inflated so far are returned.
                    if (count == 0 && (decompressor.needsInput() || decompressor.needsDictionary())) break;
                    stream.write(buf, 0, count);
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            finally {
                // Frees the Inflater's native memory. Closing the output stream doesn't stop
                // toByteArray from returning its bytes.
                decompressor.end();
                stream.close();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return stream.toByteArray();
    }

    public static byte[] UnzipByteData(byte[] input)
    {
        ByteArrayOutputStream stream = null;
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(input);
            ZipInputStream inflaterInputStream = new ZipInputStream(inputStream);
            // Positions the stream on the first entry. For input that isn't a zip archive, no
            // entry opens, the read below returns -1 at once, and an empty array comes back.
            inflaterInputStream.getNextEntry();
            stream = new ByteArrayOutputStream();

            byte[] tmp = new byte[4096];
            int i;
            try {
                // Reads the entry to its end. A corrupt entry throws, which is caught, and what
                // was read so far is kept.
                while ((i = inflaterInputStream.read(tmp)) != -1) {
                    stream.write(tmp, 0, i);
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            finally {
                stream.close();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return stream.toByteArray();
    }

    public static String GetFileSizeString1(long size) {

        String fileSize = ""+(size)+" B";
        float nSize = (float)size / 1024;

        // Gives the same text as GetFileSizeString for every size.
        if(size > 512){
            if(nSize > 512){
                float fSize = nSize/1024;
                if(fSize >= 1024)
                    fileSize = String.format("%1$.2f GB", fSize/1024);
                else
                    fileSize = String.format("%1$.2f MB", fSize);
            }
            else
                fileSize = String.format("%1$.2f KB", nSize);
        }
        return fileSize;
    }

    public static boolean CheckGooglePlayServices(Context context, Activity activity)
    {
        //GOOGLE PLAY SERVICE CHECK
        int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

        // Any status other than SUCCESS shows the library's dialog for that status, with request
        // code 1 for the activity result, and returns false.
        if(statusCode != ConnectionResult.SUCCESS){
            Dialog adlg = GooglePlayServicesUtil.getErrorDialog(statusCode, activity, 1);
            adlg.show();
            return false;
        }
        return true;
    }

    public static void LoadDisplayWidthHeight2(Activity currentActivity)
    {
        try {
            View view = null;
            if(currentActivity != null) view = currentActivity.getWindow().getDecorView();
            int w, h;
            // Same body as LoadDisplayWidthHeight: the laid-out decor view's size, else the
            // display's.
            if(view != null && view.getWidth() > 0 && view.getHeight() > 0) {
                w = view.getWidth();
                h = view.getHeight();
            }
            else {
                w = AppShared.display.getWidth();
                h = AppShared.display.getHeight();
            }
            AppShared.DisplayWidth = w;
            AppShared.DisplayHeight = h;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean IsNumeric(String numString)
    {
        // Optional sign, digits, and an optional fraction with digits on both sides of the point.
        // "-12.5" matches, while "1.", ".5", "1e3" and "" don't; null throws.
        return numString.matches("[-+]?\\d+(\\.\\d+)?");
    }

    public static String GetFileSizeString(long size) {

        String fileSize = ""+(size)+" B";
        float nSize = (float)size / 1024;

        // Up to 512 bytes shows B, up to 512 KB shows KB, below 1024 MB shows MB, and larger sizes
        // show GB, each with two decimals in the default locale. 700 gives "0.68 KB", 600000 gives
        // "0.57 MB", and 2147483648 gives "2.00 GB".
        if(size > 512){
            if(nSize > 512){
                float fSize = nSize/1024;
                if(fSize >= 1024)
                    fileSize = String.format("%1$.2f GB", fSize/1024);
                else
                    fileSize = String.format("%1$.2f MB", fSize);
            }
            else
                fileSize = String.format("%1$.2f KB", nSize);
        }
        return fileSize;
    }

    public static String GetMbToGb(long size) {

        String fileSize;
        float nSize = (float)size;

        // The input is already in megabytes: 512 gives "512.00 MB" and 1536 gives "1.50 GB".
        if(nSize < 1024) fileSize = String.format("%1$.2f MB", nSize);
        else fileSize = String.format("%1$.2f GB", nSize/1024);
        return fileSize;
    }

    public static boolean ThumbExists(File fileThumbnail)
    {
        return ThumbExists(fileThumbnail.getAbsolutePath());
    }
    public static boolean ThumbExists(String path)
    {
        boolean result = false;
        try {
            // The thumbnail name is the whole path, lowercased, with slashes turned into dots.
            // "/sdcard/Cam/A.jpg" becomes ".sdcard.cam.a.jpg" in the thumbs/ folder under
            // RootFolder.
            String ThumbFolderName = path.toLowerCase().replace("/", ".");
            String ThumbFileName = AppShared.RootFolder + "thumbs/" + ThumbFolderName;
            File fd = new File(ThumbFileName);
            result = fd.exists();
            return result;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void SaveThumbFile(Bitmap bitmap, String fileName, int qualityPercentage)
    {
        try {
            FileOutputStream out = new FileOutputStream(fileName);
            try {
                // Writes JPEG at the given quality. Any failure is only printed, and the caller
                // gets no result.
                bitmap.compress(Bitmap.CompressFormat.JPEG, qualityPercentage, out);
            }
            finally {
                out.close();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean ThumbFileExists(String ThumbFileName)
    {
        boolean result = false;
        try {
            File fd = new File(ThumbFileName);
            result = fd.exists();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void ClearThumbImages()
    {
        try {
            String sFolderName = AppShared.RootFolder + "thumbs/";
            File sFolder = new File(sFolderName);
            // listFiles returns null when the folder is missing. Only direct children are deleted,
            // and a non-empty subfolder stays, since File.delete won't remove it.
            File[] files = sFolder.listFiles();

            if(files != null && files.length > 0) {
                for(File file : files) {
                    file.delete();
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void LoadImageThumbSize()
    {
        try {
            // Runs once: after the first conversion both fields are positive and this check fails.
            if(LayerContainerHeight < 0 || LayerContainerWidth < 0) {
                LayerContainerWidth = GetDisplayPixel(AppShared.gContext, ImageThumbWidth);
                LayerContainerHeight = GetDisplayPixel(AppShared.gContext, ImageThumbHeight);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static int GetImagePreviewHeight()
    {
        int nHeight = LayerContainerHeightPreview;
        try {
            // When the conversion throws, for example with AppShared.gContext null, the
            // unconverted dp value is returned.
            nHeight = GetDisplayPixel(AppShared.gContext, LayerContainerHeightPreview);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return nHeight;
    }

    public static Bitmap GetScaledBitmap2(Bitmap sourceBitmap, int ScaleWidth, int ScaleHeight)
    {
        try {
            // Unlike GetScaledBitmap, the result is a new bitmap not kept in a static field, and
            // null on failure.
            return Bitmap.createScaledBitmap(sourceBitmap, ScaleWidth, ScaleHeight, false);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap GetImageBitmap(String imagePath)
    {
        try {
            // Decodes at full size without sampling, so the whole image is held in memory.
            return BitmapFactory.decodeFile(imagePath);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap GetBitmapMutable(Bitmap sourceBitmap)
    {
        Bitmap bitmap = null;
        try {
            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            // An ARGB_8888 copy the same size as the source, made mutable so Canvas and
            // AdjustBitmapOpacity can draw on it. Drawing with a null source rect copies the whole
            // image.
            bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), config);
            Canvas canvas = new Canvas(bitmap);
            Rect destRect = new Rect();
            destRect.left = 0;
            destRect.top = 0;
            destRect.right = bitmap.getWidth();
            destRect.bottom = bitmap.getHeight();
            canvas.drawBitmap(sourceBitmap, null, destRect, null);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static boolean SaveBitmapToFile(Bitmap bitmap, String fileName, Bitmap.CompressFormat format, Integer qualityPercentage)
    {
        try {
            // Creates or truncates the file, and its folder must already exist. False when the
            // file can't be opened or a write throws.
            FileOutputStream out = new FileOutputStream(fileName);
            try {
                bitmap.compress(format, qualityPercentage, out);
            }
            finally {
                out.close();
            }
            out = null;
            return true;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String GetVideoSizeLength(String path)
    {
        String result = "0 x 0  0 sec.";
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Duration is in ms: 3725000 gives 3725 s, shown as "01:02:05" after the size, e.g.
            // "1920x1080   (01:02:05)". A missing duration makes valueOf throw, and the default
            // text is kept.
            int second = Integer.valueOf(time) / 1000;
            int minutes = (second / 60) % 60;
            int hrs = (second / 60) / 60;
            second = second % 60;
            result = width + "x" + height + "   (" + String.format("%02d:%02d:%02d", hrs, minutes, second) + ")";
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isVideoPlayable(String path) throws IOException
    {
        boolean result = false;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A file counts as playable only when all three values exist and are at least 1. A
            // file that MediaMetadataRetriever can't open throws inside the try and gives false.
            if(height != null && width != null && duration != null &&
                    Integer.parseInt(height) >= 1 && Integer.parseInt(width) >= 1 &&
                    Integer.parseInt(duration) >= 1) {
                result = true;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String GetVideoSizeLengthUri(Uri uri)
    {
        String result = "0 x 0  0 sec.";
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // Same as GetVideoSizeLength, but reads the content URI through AppShared.gContext.
            retriever.setDataSource(AppShared.gContext, uri);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            int second = Integer.valueOf(time) / 1000;
            int minutes = (second / 60) % 60;
            int hrs = (second / 60) / 60;
            second = second % 60;
            result = width + "x" + height + "   (" + String.format("%02d:%02d:%02d", hrs, minutes, second) + ")";
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isVideoPlayableDocumentUri(Uri uri) throws IOException
    {
        boolean result = false;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // Same test as isVideoPlayable, applied to a content URI through AppShared.gContext.
            retriever.setDataSource(AppShared.gContext, uri);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if(height != null && width != null && duration != null &&
                    Integer.parseInt(height) >= 1 && Integer.parseInt(width) >= 1 &&
                    Integer.parseInt(duration) >= 1) {
                result = true;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String GetVideoSizeFrameLength(String path)
    {
        String result = "0 x 0  0 sec.";
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String frameCount = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
            int second = Integer.valueOf(duration) / 1000;
            int totalSeconds = second;
            int minutes = (second / 60) % 60;
            int hrs = (second / 60) / 60;
            second = second % 60;
            result = width + " x " + height + "   ( " + String.format("%02d:%02d:%02d", hrs, minutes, second) + " )";
            // average frames per second over the whole video
            if(frameCount != null && frameCount.length() > 0){
                int nFrameCount = Integer.parseInt(frameCount);
                // Integer frames per whole second: 1800 frames over 60 s gives "30 f/sec". A video
                // under one second makes totalSeconds 0, the division throws, and the result keeps
                // the size and time without a rate.
                result += "   " + String.valueOf(nFrameCount / totalSeconds) + " f/sec";
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Point GetVideoSize(String path)
    {
        Point ptSize = new Point(0,0);
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

            // Width is parsed first, so a missing height leaves (width, 0); a failure before that
            // gives (0, 0).
            ptSize.x = Integer.parseInt(width);
            ptSize.y = Integer.parseInt(height);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return ptSize;
    }

    public static Point GetImageSize(String path)
    {
        Point ptSize = new Point(0,0);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Bounds-only decode, the same as GetCurrentImageSize.
            BitmapFactory.decodeFile(path, options);
            ptSize.x = options.outWidth;
            ptSize.y = options.outHeight;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return ptSize;
    }

    public static String GetImageSizeUri(Uri uri)
    {
        String sSize = "0x0";
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            // Reads only the header through a read-only descriptor. The answer is "WIDTHxHEIGHT",
            // or "0x0" when opening or reading throws.
            ParcelFileDescriptor parcelFileDescriptor = AppShared.gActivity.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            parcelFileDescriptor.close();

            sSize = String.valueOf(options.outWidth) + "x" + String.valueOf(options.outHeight);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return sSize;
    }

    public static String GetThumbPath(String path)
    {
        String thumbFile = "";
        String sThumbPath = "";
        try {
            String sTempPath  = AppShared.RootFolder + "temp/";
            sThumbPath = AppShared.RootFolder + "thumbs/";
            // Paths already inside thumbs/ or temp/ are returned as they are. Any other path is
            // mapped into thumbs/ with slashes turned into dots and case kept: "/sdcard/Cam/a.jpg"
            // becomes ".sdcard.Cam.a.jpg" there. A null path throws, and the thumbs folder itself
            // is returned.
            if(path.startsWith(sThumbPath) || path.startsWith(sTempPath)) thumbFile = path;//full path with filename
            else thumbFile = sThumbPath + path.replace("/", ".");//only filename
        }
        catch(Exception e) {
            e.printStackTrace();
            thumbFile = sThumbPath;
        }
        return thumbFile;
    }

    public static String CameraSizeToString(Camera.Size size)
    {
        String result = "0x0";
        try {
            // "0x0" when size is null.
            result = String.valueOf(size.width) + "x" + String.valueOf(size.height);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Point StringToCameraSize(String s)
    {
        Point ptResult = null;
        try {
            String[] sSize = s.split("x");
            // Unlike GetStringToSizePoint, any malformed input gives null rather than a partly
            // filled Point.
            ptResult = new Point(Integer.parseInt(sSize[0]), Integer.parseInt(sSize[1]));
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return ptResult;
    }

    public static class FolderFileFilterToSend implements FileFilter {
        private String[] extension = new String[] { "jpg", "png", "mp4" };

        @Override
        public boolean accept(File file) {
            // Accepts files, not folders, whose lowercased name ends in jpg, png or mp4. No dot is
            // required, so "photojpg" matches, and "A.JPG" matches too.
            if (file.isDirectory()) return false;
            boolean isFile = false;
            String path = file.getName().toLowerCase();
            for (String extension : extension) {
                if (path.endsWith(extension)) {
                    isFile = true;
                    break;
                }
            }

            return isFile;
        }
    }
    public static void SavePreferenceSetting(Context c, String Key, boolean Value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        // Booleans and longs keep their native type here, unlike the int overload, which stores a
        // String.
        SavePreferenceBoolean(sp, Key, Value);
    }

    public static void SavePreferenceSetting(Context c, String Key, long Value)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
        SavePreferenceLong(sp, Key, Value);
    }

    /**
     * Reads every setting into AppShared, each under the type it is saved with: ints through
     * SavePreferenceSetting(Context, String, int) are Strings, check boxes are booleans. A value
     * that is missing or doesn't parse keeps the current one.
     */
    public static void LoadPreferenceSetting(Context context)
    {
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

            // Every getter takes the field's current value as its default, so a setting never
            // saved keeps what AppShared starts with. A getter that finds a value of another type
            // throws ClassCastException, and the outer catch then skips every later assignment.
            AppShared.ShowAdView = sp.getBoolean(AppShared.PARM_SHOW_AD, AppShared.ShowAdView);
            AppShared.ShowAdCheckTime = sp.getLong(AppShared.PARM_SHOW_AD_TIME, AppShared.ShowAdCheckTime);
            AppShared.ShowAdFromPro = sp.getBoolean(AppShared.PARM_SHOW_AD_FROM_PRO, AppShared.ShowAdFromPro);

            AppShared.PrefUserFolder = sp.getString(AppShared.PREF_USER_FOLDER_KEY, AppShared.PrefUserFolder);
            AppShared.RootFolder = sp.getString(AppShared.PREF_ROOT_FOLDER_KEY, AppShared.RootFolder);
            // RootFolder is read first, then copied to gRootFolder and to the file view's current
            // and parent folder, so browsing restarts at the root after each load.
            AppShared.gRootFolder = AppShared.RootFolder;
            AppShared.FvCurrentFolder = AppShared.gRootFolder;
            AppShared.FvParentFolder = AppShared.gRootFolder;
            AppShared.RecordVideoSize = sp.getString(AppShared.KEY_VIDEO_SIZE, AppShared.RecordVideoSize);

            AppShared.DisplayOption = GetIntPreference(sp, AppShared.PREF_DISPLAY_KEY, AppShared.DisplayOption);
            AppShared.LockScreen = sp.getBoolean(AppShared.PREF_LOCK_SCREEN_KEY, AppShared.LockScreen);
            AppShared.OpenMain = sp.getBoolean(AppShared.PREF_OPENMAIN_KEY, AppShared.OpenMain);
            AppShared.SafeMode = sp.getBoolean(AppShared.PREF_SAFE_MODE_KEY, AppShared.SafeMode);
            AppShared.SafeModeBg = GetIntPreference(sp, AppShared.PREF_SAFEMODE_BG_KEY, AppShared.SafeModeBg);
            AppShared.SafeModeSize = GetIntPreference(sp, AppShared.PREF_SAFEMODE_SIZE_KEY, AppShared.SafeModeSize);
            AppShared.SafeRecord = sp.getBoolean(AppShared.PREF_SAFE_RECORD_KEY, AppShared.SafeRecord);

            AppShared.RecordButtonAction = GetIntPreference(sp, AppShared.PREF_RECORD_BUTTON_ACTION_KEY, AppShared.RecordButtonAction);
            AppShared.RecordMode = GetIntPreference(sp, AppShared.PREF_RECORD_MODE_KEY, AppShared.RecordMode);
            AppShared.RecordSound = sp.getBoolean(AppShared.PREF_RECORD_SOUND_KEY, AppShared.RecordSound);
            AppShared.RecordLoop = sp.getBoolean(AppShared.PREF_RECORD_LOOP_KEY, AppShared.RecordLoop);
            AppShared.TimelapseValue = GetIntPreference(sp, AppShared.PREF_TIMELAPSE_VALUE_KEY, AppShared.TimelapseValue);
            AppShared.Record1PS = sp.getBoolean(AppShared.PREF_RECORD_1PS_KEY, AppShared.Record1PS);
            AppShared.GpsOnlyBatterySave = sp.getBoolean(AppShared.PREF_GPSONLY_BATTERY_SAVE_KEY, AppShared.GpsOnlyBatterySave);
            AppShared.RecordSplit = GetIntPreference(sp, AppShared.PREF_SPLIT_RECORD_KEY, AppShared.RecordSplit);
            // The one setting read with getInt, so it has to be saved with SavePreferenceInteger.
            // A value stored as a String would throw here and skip the rest.
            AppShared.ScreenCastQuality = sp.getInt(AppShared.PREF_SCREENCAST_QUALITY, AppShared.ScreenCastQuality);
            AppShared.ContinuousFocusing = GetIntPreference(sp, AppShared.PREF_CONTIUOUS_FOCUSMODE_KEY, AppShared.ContinuousFocusing);

            AppShared.SpeedMode = GetIntPreference(sp, AppShared.PREF_SPEEDMODE_KEY, AppShared.SpeedMode);
            AppShared.NeedleColor = GetIntPreference(sp, AppShared.PREF_NEEDLE_KEY, AppShared.NeedleColor);
            AppShared.PanelColor = GetIntPreference(sp, AppShared.PREF_PANEL_KEY, AppShared.PanelColor);
            AppShared.PanelColorWhite = sp.getBoolean(AppShared.PREF_PANEL_WHITE_KEY, AppShared.PanelColorWhite);
            AppShared.TextColor = GetIntPreference(sp, AppShared.PREF_TEXTCOLOR_KEY, AppShared.TextColor);
            AppShared.SpeedoColor = GetIntPreference(sp, AppShared.PREF_SPEEDOCOLOR_KEY, AppShared.SpeedoColor);
            AppShared.TranslucentMap = sp.getBoolean(AppShared.PREF_TRANSLUCENT_MAP_KEY, AppShared.TranslucentMap);
            AppShared.TranslucentMapValue = GetIntPreference(sp, AppShared.PREF_TRANSLUCENT_MAP_VALUE_KEY, AppShared.TranslucentMapValue);
            AppShared.MapRotation = sp.getBoolean(AppShared.PREF_MAP_ROTATION_KEY, AppShared.MapRotation);
            AppShared.MapSquare = sp.getBoolean(AppShared.PREF_MAP_SQUARE_KEY, AppShared.MapSquare);
            AppShared.MapOverlaySatellite = sp.getBoolean(AppShared.PREF_OVERLAY_SATELLITE_KEY, AppShared.MapOverlaySatellite);
            AppShared.MapOverlayTraffic = sp.getBoolean(AppShared.PREF_OVERLAY_TRAFFIC_KEY, AppShared.MapOverlayTraffic);
            AppShared.CompassMode = GetIntPreference(sp, AppShared.PREF_COMPASSMODE_KEY, AppShared.CompassMode);
            AppShared.CompassSkin = GetIntPreference(sp, AppShared.PREF_COMPASSSKIN_KEY, AppShared.CompassSkin);
            AppShared.CompassComp = GetIntPreference(sp, AppShared.PREF_COMPASSCOMP_KEY, AppShared.CompassComp);
            AppShared.FileExtension = GetIntPreference(sp, AppShared.PREF_IMAGEEXT_KEY, AppShared.FileExtension);
            AppShared.JpgQuality = GetIntPreference(sp, AppShared.PREF_JPGQUALITY_KEY, AppShared.JpgQuality);
            AppShared.PngTransparency = sp.getBoolean(AppShared.PREF_PNG_TRANSPARENCY_KEY, AppShared.PngTransparency);

            // Each screen element's rectangle. A key never saved gives the default from
            // GetLocationPreference.
            AppShared.MapLocation = GetLocationPreference(sp, AppShared.PREF_MAPLOCATION_KEY);
            AppShared.SpeedoALocation = GetLocationPreference(sp, AppShared.PREF_SPEEDOA_LOCATION_KEY);
            AppShared.SpeedoDLocation = GetLocationPreference(sp, AppShared.PREF_SPEEDOD_LOCATION_KEY);
            AppShared.TimeLocation = GetLocationPreference(sp, AppShared.PREF_TIME_LOCATION_KEY);
            AppShared.CameraViewLocation = GetLocationPreference(sp, AppShared.PREF_CAMERAVIEW_LOCATION_KEY);
            AppShared.RecButtonLocation = GetLocationPreference(sp, AppShared.PREF_RECBUTTON_LOCATION_KEY);
            AppShared.ZoomButtonLocation = GetLocationPreference(sp, AppShared.PREF_ZOOMBUTTON_LOCATION_KEY);
            AppShared.StatusLocation = GetLocationPreference(sp, AppShared.PREF_STATUS_LOCATION_KEY);
            AppShared.AltDirLocation = GetLocationPreference(sp, AppShared.PREF_ALTDIR_LOCATION_KEY);
            AppShared.SettingLocation = GetLocationPreference(sp, AppShared.PREF_SETTING_LOCATION_KEY);
            AppShared.OTLocation = GetLocationPreference(sp, AppShared.PREF_OT_LOCATION_KEY);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private static int GetIntPreference(SharedPreferences sp, String key, int defaultValue)
    {
        try {
            // Reads a String and parses it: "3" gives 3 and "abc" gives the default. A value
            // stored as a native int makes getString throw, which also gives the default.
            return Integer.parseInt(sp.getString(key, String.valueOf(defaultValue)));
        }
        catch(Exception e) {
            return defaultValue;
        }
    }

    /**
     * A location is saved as GetLocationSizePreferenceString writes it; "0" means reset, which
     * leaves the empty default Rect(1,1,1,1) for the screen to place.
     */
    private static Rect GetLocationPreference(SharedPreferences sp, String key)
    {
        // flattenToString writes "left top right bottom", e.g. "10 20 310 220". Any other text,
        // including the default "0", makes unflattenFromString return null.
        Rect rt = Rect.unflattenFromString(sp.getString(key, "0"));
        return (rt != null) ? rt : new Rect(1, 1, 1, 1);
    }

    public static String GetLocationSizePreferenceString(Rect rt)
    {
        // Rect(10, 20, 310, 220) gives "10 20 310 220", which GetLocationPreference reads back.
        return rt.flattenToString();
    }

    /**
     * Creates the root folder and the subfolders that the screens write into.
     */
    public static void CheckAndCreateAppFolders()
    {
        // gRootFolder must be set first, which LoadPreferenceSetting does. The first call also
        // creates the root itself, and each result is ignored.
        CheckAndCreateSubFolder(AppShared.gRootFolder, AppShared.RecordFolderName);
        CheckAndCreateSubFolder(AppShared.gRootFolder, AppShared.TempFolder);
        CheckAndCreateSubFolder(AppShared.gRootFolder, AppShared.VideoFolderName);
        CheckAndCreateSubFolder(AppShared.gRootFolder, AppShared.ThumbFolderName);
        CheckAndCreateSubFolder(AppShared.gRootFolder, AppShared.MapImageFolderName);
        CheckAndCreateSubFolder(AppShared.gRootFolder, AppShared.ReportFolderName);
        CheckAndCreateSubFolder(AppShared.gRootFolder, AppShared.RecordStatFolder);
    }

    public static void LoadSplashProperties(Activity activity)
    {
        AppShared.AppVersionName = GetVersionName(activity);
        AppShared.ListTitlesSplash = activity.getResources().getStringArray(R.array.splash_list_titles);
        AppShared.ListDetailsSplash = activity.getResources().getStringArray(R.array.splash_list_details);
    }

    public static void LoadSettingsProperties(Context context)
    {
        AppShared.DrawerTitlesSettings = context.getResources().getStringArray(R.array.settings_drawer_titles);
        AppShared.ListDetailsSettings = context.getResources().getStringArray(R.array.settings_list_details);
    }

    /**
     * Puts the banner fragment into its container, and requests the full-screen ad when one is
     * given. Either may be null (or the container -1).
     */
    public static void LoadAd(androidx.fragment.app.Fragment adFragment, androidx.fragment.app.FragmentManager fragmentManager,
                              int containerId, com.google.android.gms.ads.InterstitialAd fullscreenAd)
    {
        try {
            // commitAllowingStateLoss lets the swap run even after the activity has saved its
            // state, accepting that the swap may be lost when the activity is restored.
            if (adFragment != null && containerId != -1) {
                fragmentManager.beginTransaction().replace(containerId, adFragment).commitAllowingStateLoss();
            }
            if (fullscreenAd != null) {
                // The unit id has to be set before loadAd is called.
                fullscreenAd.setAdUnitId(AppShared.FullScreenAdId);
                fullscreenAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the screen that an AdAction stands for. AdActionNone does nothing.
     */
    public static void ProcessUserAction(Activity activity, Context context, int action)
    {
        Class<?> screen = null;
        switch (action) {
            case AppShared.AdActionMain: screen = AppMain2.class; break;
            case AppShared.AdActionCameraOverlay: screen = com.velleren.dashboardcam.appx.activity.AppXMain.class; break;
            case AppShared.AdActionOnTop: screen = AppOnTop.class; break;
            case AppShared.AdActionFileExplorer: screen = com.velleren.dashboardcam.appx.AppXFileExplorer.class; break;
            case AppShared.AdActionSettings: screen = AppSettings.class; break;
            case AppShared.AdActionObd: screen = AppObd2.class; break;
            case AppShared.AdActionFolderSetting: screen = AppUserFolderSetting.class; break;
            // In user folder mode, Play opens the user-folder record list; otherwise it opens the
            // file-path player.
            case AppShared.AdActionPlay: screen = isUserFolderMode() ? AppXMyRecordsUserFolder.class : AppPlay.class; break;
            case AppShared.AdActionBilling: screen = AppBilling.class; break;
            case AppShared.AdActionTools:
                // the image and video companion app, else the help screen that names it
                String tools = context.getString(R.string.str_images_from_video_package_name);
                // The companion app's package name comes from a string resource. When the app is
                // installed it is launched directly, screen stays null, and no screen of this app
                // opens.
                if (IsAppInstalled(context, tools)) LaunchApp(context, tools);
                else screen = AppHelpImgToVideo.class;
                break;
            default: break;
        }
        if (screen != null) {
            // Each screen starts as a new activity on top of the caller, and the caller is not
            // finished here.
            activity.startActivity(new Intent(context, screen));
        }
    }

    /**
     * The options menu shared by the screens (menu "global").
     */
    public static void GlobalMenuItemClickListener(Activity activity, Context context, android.view.MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.menu_global_share) {
            // Shares the app name and a text from resources as plain text through the system
            // chooser.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.str_share_app_text));
            activity.startActivity(Intent.createChooser(intent, context.getString(R.string.menu_global_share)));
        } else if (id == R.id.menu_global_help) {
            ShowMessage(context, context.getString(R.string.menu_global_help), context.getString(R.string.str_help_text), R.drawable.ic_action_help);
        } else if (id == R.id.menu_global_file_explorer) {
            ProcessUserAction(activity, context, AppShared.AdActionFileExplorer);
        } else if (id == R.id.menu_global_pro_version) {
            ProcessUserAction(activity, context, AppShared.AdActionBilling);
        } else if (id == R.id.menu_global_whats_new) {
            ShowMessage(context, context.getString(R.string.menu_global_whats_new), context.getString(R.string.str_whats_new_text), R.drawable.ic_action_help);
        } else if (id == R.id.menu_global_exit) {
            // Only the current activity is finished.
            activity.finish();
        }
    }

    /**
     * Distance in metres between two fixes.
     */
    public static float GetDistanceBetween(android.location.Location from, android.location.Location to)
    {
        return from.distanceTo(to);
    }

    /**
     * The display option of a fresh install: preview, map, analog speedo, time and alt/dir on,
     * digital speedo off (110).
     */
    public static int GetDefaultDisplayOption()
    {
        // The flags combine by bitwise OR, so one element is tested with (option & flag) != 0.
        return AppShared.DISPLAY_CAMERA | AppShared.DISPLAY_MAP | AppShared.DISPLAY_SPEEDO_ANAL
                | AppShared.DISPLAY_TIME | AppShared.DISPLAY_ALTDIR;
    }

    /**
     * The opaque colour of a hue in degrees (0 to 360) at the given saturation and value (0 to 1).
     */
    public static int getHsvToColor(int hue, int saturation, int value)
    {
        // saturation and value are ints, so within the 0..1 range each is either 0 or 1. (120, 1,
        // 1) is opaque green 0xFF00FF00, and (120, 0, 1) is opaque white.
        return android.graphics.Color.HSVToColor(new float[] { hue, saturation, value });
    }

    /**
     * Fills AppShared.gVideoSizes with one "label,value,flag" entry per video size of the camera
     * (its preview sizes when it names no video sizes), flag "1" on the saved size, and
     * gVideoSizeEntries/gVideoSizeValues with the labels and values. The camera in use gives its
     * parameters; without one the first camera is opened for them and let go. When no camera can
     * be had, the saved size is the only entry.
     */
    public static void LoadVideoSizePreference(Context context, SharedPreferences prefs)
    {
        // The saved size, or else the resource default, marks the selected entry.
        String current = prefs.getString(AppShared.KEY_VIDEO_SIZE, context.getString(R.string.pref_camera_videosize_default));
        List<Camera.Size> sizes = null;
        try {
            Camera.Parameters params = AppShared.gCameraParameters;
            if (params == null) {
                // Camera.open returns null on a device without a back camera and throws while the
                // camera is held elsewhere; both cases leave sizes null. The camera is released
                // right after its parameters are read, so it isn't held.
                Camera camera = Camera.open();
                if (camera != null) {
                    params = camera.getParameters();
                    camera.release();
                }
            }
            if (params != null) {
                sizes = params.getSupportedVideoSizes();
                // getSupportedVideoSizes returns null when video and preview sizes are the same,
                // and the preview sizes then form the list.
                if (sizes == null)
                    sizes = params.getSupportedPreviewSizes();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        java.util.ArrayList<String> values = new java.util.ArrayList<>();
        if (sizes != null) {
            for (Camera.Size size : sizes)
                values.add(CameraSizeToString(size));
        }
        if (values.isEmpty())
            values.add(current);

        AppShared.gVideoSizes = new java.util.ArrayList<>();
        AppShared.gVideoSizeEntries = new String[values.size()];
        AppShared.gVideoSizeValues = new String[values.size()];
        for (int i = 0; i < values.size(); i++) {
            String value = values.get(i);
            // The label is "1920 x 1080" and the value "1920x1080". In gVideoSizes the entry is
            // "1920 x 1080,1920x1080,1" when that is the saved size.
            AppShared.gVideoSizeEntries[i] = value.replace("x", " x ");
            AppShared.gVideoSizeValues[i] = value;
            AppShared.gVideoSizes.add(AppShared.gVideoSizeEntries[i] + "," + value + "," + (value.equals(current) ? "1" : "0"));
        }
    }

    /**
     * Names a new record folder after the session start (FrameBurstStart), e.g.
     * "Rec-2021-06-12-10-30-00", and creates it under <root>records/. The name goes into
     * CurrentBurstFolder; false when the folder can't be made.
     */
    public static boolean CreateCurrentRecordFolderForWidget(AppShared appShared)
    {
        try {
            // Without a session start, the current time names the folder.
            long start = (AppShared.FrameBurstStart != null) ? AppShared.FrameBurstStart : System.currentTimeMillis();
            // Locale.US keeps the digits and separators the same whatever the device's locale.
            String name = AppShared.RecordFolderPrefix + new java.text.SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", java.util.Locale.US).format(new Date(start));
            File folder = new File(AppShared.gRootFolder + AppShared.RecordFolderName + "/" + name);
            // An existing folder is reused, and mkdirs also makes records/ when it's missing.
            // CurrentBurstFolder is set only once the folder exists.
            if (!folder.isDirectory() && !folder.mkdirs()) return false;
            AppShared.CurrentBurstFolder = name;
            return true;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The speed digits 0..9 drawn NUM_WIDTH wide, in the lcd typeface when one is loaded:
     * ListNumbers in white, ListNumbersBlack in black, each indexed by its digit.
     */
    public static void LoadNumberImages()
    {
        AppShared.ListNumbers = GetNumberImages(android.graphics.Color.WHITE);
        AppShared.ListNumbersBlack = GetNumberImages(android.graphics.Color.BLACK);
    }

    private static java.util.ArrayList<Bitmap> GetNumberImages(int color)
    {
        java.util.ArrayList<Bitmap> list = new java.util.ArrayList<Bitmap>();
        int width = AppShared.NUM_WIDTH;
        // Digits are 8:5 tall: NUM_WIDTH 50 gives a height of 80 px and a text size of 72.
        int height = width * 8 / 5;
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextAlign(android.graphics.Paint.Align.CENTER);
        paint.setTextSize(height * 0.9f);
        if (AppShared.lcd != null) paint.setTypeface(AppShared.lcd);
        for (int i = 0; i < 10; i++) {
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Centred horizontally, with the baseline raised by the descent so that nothing is
            // clipped at the bottom.
            new Canvas(bmp).drawText(String.valueOf(i), width / 2f, height - paint.descent(), paint);
            list.add(bmp);
        }
        return list;
    }

    /**
     * The speed unit images (mph, km/h, knots, ft/s), plain and _bk, into AppShared.imgMph etc.
     */
    public static void LoadAlphaImages()
    {
        try {
            android.content.res.Resources res = AppShared.gResources;
            // Each decode gets its own options object from AppShared.GetNewBitmapOptions. The
            // catch wraps all eight decodes, so one that throws leaves the later images unloaded.
            AppShared.imgMph = BitmapFactory.decodeResource(res, R.drawable.mph, AppShared.GetNewBitmapOptions(-1));
            AppShared.imgMphBk = BitmapFactory.decodeResource(res, R.drawable.mph_bk, AppShared.GetNewBitmapOptions(-1));
            AppShared.imgKph = BitmapFactory.decodeResource(res, R.drawable.kph, AppShared.GetNewBitmapOptions(-1));
            AppShared.imgKphBk = BitmapFactory.decodeResource(res, R.drawable.kph_bk, AppShared.GetNewBitmapOptions(-1));
            AppShared.imgKnt = BitmapFactory.decodeResource(res, R.drawable.knt, AppShared.GetNewBitmapOptions(-1));
            AppShared.imgKntBk = BitmapFactory.decodeResource(res, R.drawable.knt_bk, AppShared.GetNewBitmapOptions(-1));
            AppShared.imgFps = BitmapFactory.decodeResource(res, R.drawable.fps, AppShared.GetNewBitmapOptions(-1));
            AppShared.imgFpsBk = BitmapFactory.decodeResource(res, R.drawable.fps_bk, AppShared.GetNewBitmapOptions(-1));
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A recorded speed (km/h) as whole units of SpeedMode; "0" when there is none.
     */
    public static String GetGpsSpeedString(Float speedKPH)
    {
        if (speedKPH == null) return "0";
        // GpsInfo converts the speed into the chosen unit, and the value is then rounded half up,
        // so 12.5 in that unit gives "13".
        return String.valueOf(Math.round(AppShared.GpsInfo.GetSpeedInSpeedMode(speedKPH)));
    }

    /**
     * A rounded panel filled with the colours from top to bottom, behind the digital speedometer.
     */
    public static android.graphics.drawable.Drawable GetDigiBackground(int[] colors, int radius)
    {
        android.graphics.drawable.GradientDrawable background = new android.graphics.drawable.GradientDrawable(
                android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM, colors);
        // The radius is in pixels and applies to all four corners.
        background.setCornerRadius(radius);
        return background;
    }

    public static Bitmap GetTimeViewBitmap(View view)
    {
        // The five per-element wrappers share GetViewBitmap, and each call returns a new bitmap
        // that the caller owns.
        return GetViewBitmap(view);
    }

    public static Bitmap GetSpeedoAViewBitmap(View view)
    {
        return GetViewBitmap(view);
    }

    public static Bitmap GetSpeedoDViewBitmap(View view)
    {
        return GetViewBitmap(view);
    }

    public static Bitmap GetMapViewBitmap(View view)
    {
        return GetViewBitmap(view);
    }

    public static Bitmap GetAltDirViewBitmap(View view)
    {
        return GetViewBitmap(view);
    }

    /**
     * A new mutable bitmap of the view as drawn now, or null before the view has a size.
     */
    private static Bitmap GetViewBitmap(View view)
    {
        try {
            // Before layout the view has no size, and createBitmap would throw on a 0 dimension.
            if (view.getWidth() <= 0 || view.getHeight() <= 0) return null;
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            // view.draw paints the view and its children, as they look now, onto the new bitmap.
            view.draw(new Canvas(bitmap));
            return bitmap;
        }
        catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Scales the alpha of every pixel of a mutable bitmap by opacity/255 (255 leaves it as it is).
     */
    public static void AdjustBitmapOpacity(Bitmap bitmap, int opacity)
    {
        try {
            // DST_IN keeps each pixel scaled by the drawn colour's alpha and ignores its RGB part.
            // Opacity 128 becomes 0x80000000 and turns alpha 255 into about 128. Only the low 8
            // bits count, so 256 gives 0 and clears the bitmap. An immutable bitmap makes Canvas
            // throw, which is caught.
            new Canvas(bitmap).drawColor((opacity & 0xFF) << 24, android.graphics.PorterDuff.Mode.DST_IN);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the display's rotation: gRotation is the Surface.ROTATION_* value, gDegrees the same in
     * degrees (0, 90, 180, 270).
     */
    public static void LoadDeviceRotation(Activity activity)
    {
        try {
            AppShared.gRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            // The Surface.ROTATION_* constants run from 0 to 3, so multiplying by 90 gives
            // degrees: ROTATION_270 (3) gives 270.
            AppShared.gDegrees = AppShared.gRotation * 90;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Trip figures of a recorded .gps file (see AppGps): TotalDistance in metres, TotalTimeMili
     * from the first entry to the last, speeds in km/h as recorded (AvgSpeed is the mean of the
     * samples), and per entry, in GpsEntries order, the distance travelled and the ms elapsed since
     * the first entry. A missing or empty file gives zeros and empty lists.
     */
    public static AppGpsStatInfo GetGpsStatInformation(String path)
    {
        AppGps gps = new AppGps();
        File file = new File(path);
        if (file.exists()) gps.LoadFromFile(file);
        return GetGpsStatInformation(gps);
    }

    public static AppGpsStatInfo GetGpsStatInformationUserFolder(DocumentFile file)
    {
        AppGps gps = new AppGps();
        if (file != null) gps.LoadFromFileUserFolder(file);
        return GetGpsStatInformation(gps);
    }

    private static AppGpsStatInfo GetGpsStatInformation(AppGps gps)
    {
        AppGpsStatInfo stat = new AppGpsStatInfo();
        try {
            stat.StatCount = gps.GpsEntries.size();
            // Returning early keeps get(0) below from failing on an empty file.
            if (stat.StatCount == 0) return stat;
            AppGps.Gps first = gps.GpsEntries.get(0);
            AppGps.Gps prev = null;
            // distanceBetween writes the distance into [0] and, given room, the initial and final
            // bearings into [1] and [2].
            float[] distance = new float[3];
            stat.MaxSpeed = stat.MinSpeed = first.speed;
            stat.MaxAlt = stat.MinAlt = first.altitude.intValue();
            for (AppGps.Gps entry : gps.GpsEntries) {
                // The first entry adds no distance, so DistanceTraveled and TimeElapsed both start
                // with 0. Three points 100 m and 5 s apart give [0, 100, 200] and [0, 5000,
                // 10000].
                if (prev != null) {
                    android.location.Location.distanceBetween(prev.latitude, prev.longitude, entry.latitude, entry.longitude, distance);
                    stat.TotalDistance += distance[0];
                }
                stat.DistanceTraveled.add(stat.TotalDistance);
                stat.TimeElapsed.add(entry.time - first.time);
                stat.TotalSpeed += entry.speed;
                stat.MaxSpeed = Math.max(stat.MaxSpeed, entry.speed);
                stat.MinSpeed = Math.min(stat.MinSpeed, entry.speed);
                stat.MaxAlt = Math.max(stat.MaxAlt, entry.altitude.intValue());
                stat.MinAlt = Math.min(stat.MinAlt, entry.altitude.intValue());
                prev = entry;
            }
            // AvgSpeed is the mean of the recorded samples, not distance divided by time.
            stat.AvgSpeed = stat.TotalSpeed / stat.StatCount;
            // prev is the last entry here, so the total runs from the first entry's time to the
            // last's.
            stat.TotalTimeMili = prev.time - first.time;
            stat.TotalTimeSec = stat.TotalTimeMili / 1000;
            stat.TotalTimeMin = stat.TotalTimeMili / 60000;
            stat.TotalTimeHour = stat.TotalTimeMili / 3600000;
            // The display fields wrap seconds and minutes at 60, and hours are not wrapped.
            stat.TotalTimeSecForDisplay = stat.TotalTimeSec % 60;
            stat.TotalTimeMinForDisplay = stat.TotalTimeMin % 60;
            stat.TotalTimeHourForDisplay = stat.TotalTimeHour;
            // Event counts come from the file's summary, not from the entries.
            stat.TotalSensorEvents = gps.Summary.VehicleEvents;
            stat.TotalHardAcceleration = gps.Summary.HardAcceleration;
            stat.TotalHardStop = gps.Summary.HardStop;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return stat;
    }

    /**
     * An alert with the warning icon, for a value or a state the user has to put right.
     */
    public static void ShowBadValueMessage(Context context, String title, String message)
    {
        ShowMessage(context, title, message, R.drawable.ic_action_warning);
    }

    /**
     * The record player's (AppPlay's) drawer titles, in the order of AppShared.DrawerIconsPlay.
     */
    public static void LoadPlayProperties(Activity activity)
    {
        AppShared.DrawerTitlesPlay = activity.getResources().getStringArray(R.array.play_drawer_titles);
    }

    /**
     * The sample size that decodes an image for the player no smaller than the display.
     */
    public static int GetBitmapScaleForPlayer(String imagePath)
    {
        // DisplayWidth and DisplayHeight must be loaded first, through LoadDisplayWidthHeight.
        return GetBitmapScaleForPlayerCustom(imagePath, AppShared.DisplayWidth, AppShared.DisplayHeight);
    }

    /**
     * The JPEG quality in percent that AppShared.JpgQuality (JPG_50, JPG_75, JPG_95) stands for.
     */
    public static int GetJpgQuality()
    {
        // Any value other than JPG_50 and JPG_95, JPG_75 included, gives 75.
        switch (AppShared.JpgQuality) {
            case AppShared.JPG_50: return 50;
            case AppShared.JPG_95: return 95;
            default: return 75;
        }
    }

    /**
     * Writes the view as drawn now into the file; false before the view has a size or when the
     * file can't be written.
     */
    public static boolean SaveViewBitmapToFile(View view, String fileName, Bitmap.CompressFormat format, int qualityPercentage)
    {
        Bitmap bitmap = GetViewBitmap(view);
        if (bitmap == null) return false;
        // try-with-resources closes the stream, and the answer is the compress call's own result.
        try (FileOutputStream out = new FileOutputStream(fileName)) {
            return bitmap.compress(format, qualityPercentage, out);
        }
        catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A photo turned upright: rotated clockwise by the degrees. With keepAspect the result keeps
     * the photo's width and height (a quarter turn stretches it); without, a quarter turn swaps
     * them.
     */
    public static Bitmap FixPhoto(Bitmap photo, int degrees, boolean keepAspect)
    {
        // Both paths leave the result in RotatedBitmap, so the next rotation call overwrites the
        // field that holds this result.
        return keepAspect ? GetRotatedBitmapKeepAspect(photo, degrees) : GetRotatedBitmap(photo, degrees);
    }

    public static void Test_Library_NetworkUtil()
    {
    }


}
