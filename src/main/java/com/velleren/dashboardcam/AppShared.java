/*
 * Holds the app's shared state as static fields: settings with their defaults and preference keys,
 * message and request codes, file filters, layout rectangles and the current GPS readings. Because
 * nearly every member is static, any code in the process reads and writes the same values without
 * passing them around, and a change made in one place is seen everywhere else. The nested GpsInfo
 * class turns a position into display values. SetNewGpsInfo takes a live Location and runs
 * setSpeed and then setRotation, while SetNewGpsInfoNoDeviceOrientationFix copies speed and
 * bearing straight from a recorded entry; both then fill the speed, time, altitude, degree and
 * direction strings through GetSpeedInSpeedMode and GetDirection. The two bitmap option helpers
 * serve BitmapFactory decodes, and the FileFilter objects serve File.listFiles calls.
 */
package com.velleren.dashboardcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.view.Display;
import android.view.MenuItem;

import androidx.documentfile.provider.DocumentFile;

import com.google.android.maps.GeoPoint;
import com.velleren.dashboardcam.remotedisplay.BluetoothService;
import com.velleren.dashboardcam.remotedisplay.WifiService;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AppShared extends Application {
    /**
     * Assigned only by getInstance and never by onCreate, so it holds whatever object getInstance
     * built with the private constructor.
     */
    private static AppShared INSTANCE = null;
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Because the constructor is private, getInstance is the only Java code here that can build an
     * instance.
     */
    private AppShared() {}

    /**
     * Builds the instance on the first call that finds INSTANCE null and returns that same object
     * on every later call.
     */
    public static AppShared getInstance() {
        if(INSTANCE == null){
            INSTANCE = new AppShared();
        }
        return INSTANCE;
    }

    // Debugging
    public static final boolean DEBUG = false;

    /**
     * ScreenCastQuality uses the three codes below, 1 for high through 3 for low, and defaults to
     * high.
     */
    public static boolean ScreenCastMode=false;
    public static final int ScreenCastQualityHigh=1;
    public static final int ScreenCastQualityMedium=2;
    public static final int ScreenCastQualityLow=3;
    public static int ScreenCastQuality = ScreenCastQualityHigh;
    /**
     * These three are declared together without initializers, so each reads 0 until it is
     * assigned.
     */
    public static int ScreenDensity, ScreenShareWidth, ScreenShareHeight;

    // Key Names
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    public static String AppVersionName = "";
    public static boolean DoNotShowMyAppLinkForAmazon = false;

    /**
     * Width and height start at 480 by 800. Both ratios start at 0.0, so dividing by either before
     * it is set gives Infinity or NaN in double arithmetic rather than an exception.
     */
    public static int DisplayWidth = 480;
    public static int DisplayHeight = 800;
    public static double DisplayRatio;
    public static double PreviewRatio;

    /**
     * Global handles to the current activity, context and resources; each is null until assigned.
     * display and gDisplay are two separate fields of the same type, and setting one does not set
     * the other.
     */
    public static Activity gActivity = null;
    public static Context gContext = null;
    public static Resources gResources = null;
    public static Display display = null;
    public static Display gDisplay = null;
    public static int gOrientation = -1;
    /**
     * Null until assigned, so reading preferences through it before then throws
     * NullPointerException.
     */
    public static SharedPreferences gPreferences = null;

    public static final String RootFolderName = "dashboardcam";
    public static final String MapImageFolderName = "mapimages";
    public static final String TempFolder = "temp";
    public static final String VideoFolderName = "videos";
    public static final String RecordStatFolder = "recordgpsstat";
    public static final String RecordTrackFolderSurfix = "-track";
    public static final String RecordFolderName = "records";
    public static final String ReportFolderName = "reports";
    public static final String ThumbFolderName = "thumbs";
    public static final String RecordFolderPrefix = "Rec-";
    public static final String RecordOverlayFolderSurfix = "-overlay";
    /**
     * Built once when the class loads from the external storage directory, RootFolderName and a
     * trailing slash, so a file or folder name can be appended directly. RootFolder,
     * FvCurrentFolder, FvParentFolder and SelectedFilePath copy this string at load time.
     * Assigning a new value to gRootFolder later does not change them.
     */
    public static String gRootFolder = Environment.getExternalStorageDirectory().toString() + "/" + RootFolderName + "/";
    public static String RootFolder = gRootFolder;
    public static String gLastPhotoPath = "";
    public static String gVideoFilePath = "";
    public static String gGpsFilePath = "";
    public static String gVideoFilePathPrevious = "";

    /**
     * gLogFile defaults to false. gLogContents and gLogDocumentFile stay null until something
     * creates them, so writers must check for null first.
     */
    public static boolean gLogFile = false;
    public static String gLogFilePath = "";
    public static DocumentFile gLogDocumentFile = null;
    public static StringBuilder gLogContents = null;

    public static String FvCurrentFolder = gRootFolder;
    public static String FvParentFolder = gRootFolder;
    public static boolean RotateControls = false;
    /**
     * FileViewPrevious starts at 0, which equals FileViewPrevious_Splash. The seven codes from 0
     * to 6 are all distinct, so a single int can hold one of them.
     */
    public static int FileViewPrevious = 0;
    public static final int FileViewPrevious_Splash = 0;
    public static final int FileViewPrevious_Main = 1;
    public static final int FileViewPrevious_Play = 2;
    public static final int FileViewPrevious_Overlay = 3;
    public static final int FileViewPrevious_GpsStat = 4;
    public static final int FileViewPrevious_Remote = 5;
    public static final int FileViewPrevious_Obd = 6;

    public static String NewFramePrefix = "New frame";
    public static String SelectedFilePath = gRootFolder;
    public static String SelectedFileConent = "";
    public static String SelectedGpsPath = "";
    public static int gPreviewWidth = 0;
    public static int gPreviewHeight = 0;
    public static boolean gDataProcessing = false;
    public static String CurrentBurstFolder = "";
    public static String PreviousBurstFolder = "";
    /**
     * Boxed Long, so null means no value. Unboxing either field while it is null, for example in
     * arithmetic, throws NullPointerException.
     */
    public static Long FrameBurstStart = null;
    public static Long FrameBurstEnd = null;
    public static int FrameNumber = 0;
    /**
     * The burst codes run from 1 to 5. FrameBurstMode has no initializer, so it starts at 0, which
     * matches none of them.
     */
    public static final int BURSTMODE_1 = 1;
    public static final int BURSTMODE_2 = 2;
    public static final int BURSTMODE_NONE = 3;
    public static final int BURSTMODE_FULL = 4;
    public static final int BURSTMODE_TIMELAPSE = 5;
    public static int FrameBurstMode;
    public static boolean ImageFlip = false;
    public static boolean Licensed=false;

    /**
     * The connection codes run from 0 to 4. gConnectionMode, declared further down, defaults to
     * CONNECTION_MODE_BLUETOOTH.
     */
    public static final int CONNECTION_MODE_NONE = 0;
    public static final int CONNECTION_MODE_BLUETOOTH = 1;
    public static final int CONNECTION_MODE_WIFI = 2;
    public static final int CONNECTION_MODE_WEB = 3;
    public static final int CONNECTION_MODE_WEAR = 4;

    /**
     * Each display flag is a distinct power of two: camera 2, map 4, analog speedo 8, digital
     * speedo 16, time 32, altitude and direction 64. Any set of flags can therefore share one int,
     * and each flag can be tested with a bitwise AND.
     */
    public static final int DISPLAY_TIME = 1<<5;
    public static final int DISPLAY_MAP = 1<<2;
    public static final int DISPLAY_SPEEDO_ANAL = 1<<3;
    public static final int DISPLAY_SPEEDO_DIGI = 1<<4;
    public static final int DISPLAY_CAMERA = 1<<1;
    public static final int DISPLAY_ALTDIR = 1<<6;
    /**
     * The default is 32 | 4 | 2 | 8 | 64 = 110, which leaves out only the digital speedo (16).
     * Test a flag with (DisplayOption & DISPLAY_MAP) != 0 rather than with equality.
     */
    public static int DisplayOption = DISPLAY_TIME | DISPLAY_MAP | DISPLAY_CAMERA | DISPLAY_SPEEDO_ANAL | DISPLAY_ALTDIR;
    /**
     * The ON and OFF constants in this and the following boolean groups are just true and false,
     * so assigning or comparing them works the same as using the literals.
     */
    public static boolean LockScreen = false;
    public static final boolean LOCK_SCREEN_ON = true;
    public static final boolean LOCK_SCREEN_OFF = false;
    public static boolean OpenMain = false;
    public static final boolean OPENMAIN_ON = true;
    public static final boolean OPENMAIN_OFF = false;
    public static boolean SafeMode = false;
    public static final boolean SAFE_MODE_ON = true;
    public static final boolean SAFE_MODE_OFF = false;
    /**
     * The background codes run from 1 to 7 and default to blue (4). The size codes run from 1 to 3
     * and default to medium (2).
     */
    public static final int SAFEMODE_BG_DEFAULT = 1;
    public static final int SAFEMODE_BG_BROWN = 2;
    public static final int SAFEMODE_BG_GREEN = 3;
    public static final int SAFEMODE_BG_BLUE = 4;
    public static final int SAFEMODE_BG_YELLOW = 5;
    public static final int SAFEMODE_BG_ORANGE = 6;
    public static final int SAFEMODE_BG_RED = 7;
    public static int SafeModeBg = SAFEMODE_BG_BLUE;
    public static final int SAFEMODE_SIZE_SMALL = 1;
    public static final int SAFEMODE_SIZE_MEDIUM = 2;
    public static final int SAFEMODE_SIZE_LARGE = 3;
    public static int SafeModeSize = SAFEMODE_SIZE_MEDIUM;
    public static boolean SafeRecord = false;
    public static final boolean SAFE_RECORD_ON = true;
    public static final boolean SAFE_RECORD_OFF = false;

    /**
     * The action codes are not in duration order: 1MIN is 2, 2MIN is 5, 4MIN is 6 and 10MIN is 7.
     * Compare against exact constants, because a range test such as between 2 and 7 would also
     * catch the photo actions 3 and 4.
     */
    public static final int RECORD_BUTTON_ACTION_NONE = 0;
    public static final int RECORD_BUTTON_ACTION_FULL = 1;
    public static final int RECORD_BUTTON_ACTION_1MIN = 2;
    public static final int RECORD_BUTTON_ACTION_PHOTO_SMALL = 3;
    public static final int RECORD_BUTTON_ACTION_PHOTO_LARGE = 4;
    public static final int RECORD_BUTTON_ACTION_2MIN = 5;
    public static final int RECORD_BUTTON_ACTION_4MIN = 6;
    public static final int RECORD_BUTTON_ACTION_10MIN = 7;
    public static int RecordButtonAction = RECORD_BUTTON_ACTION_FULL;

    /**
     * The record mode codes run from 1 to 7. RecordMode defaults to 7, plain video.
     */
    public static final int RECORD_MODE_DEFAULT = 1;
    public static final int RECORD_MODE_DEFAULT_GPS = 2;
    public static final int RECORD_MODE_IMAGE_GPS = 3;
    public static final int RECORD_MODE_GPS = 4;
    public static final int RECORD_MODE_VIDEO_LOW_GPS = 5;
    public static final int RECORD_MODE_VIDEO_HIGH_GPS = 6;
    public static final int RECORD_MODE_VIDEO = 7;
    public static int RecordMode = RECORD_MODE_VIDEO; //values RECORD_MODE_*
    public static boolean RecordSound = true;
    public static boolean RecordLoop = true;
    /**
     * Starts as an empty list, while the two String arrays below start as null. RecordVideoSize
     * holds width and height as a single "WxH" string that must be split before use.
     */
    public static ArrayList<String> gVideoSizes = new ArrayList<>();
    public static String RecordVideoSize = "352x288";
    public static String[] gVideoSizeEntries;
    public static String[] gVideoSizeValues;

    public static int TimelapseValue = 10;
    public static boolean Record1PS = true;
    public static final boolean RECORD_1PS_ON = true;
    public static final boolean RECORD_1PS_OFF = false;
    /**
     * The split codes are not minute counts. RECORD_SPLIT_10MIN is 3, for example, so a code must
     * be mapped to its minutes and not used as a number of minutes.
     */
    public static final int RECORD_SPLIT_NONE = 1;
    public static final int RECORD_SPLIT_5MIN = 2;
    public static final int RECORD_SPLIT_10MIN = 3;
    public static final int RECORD_SPLIT_15MIN = 4;
    public static final int RECORD_SPLIT_20MIN = 5;
    public static int RecordSplit = RECORD_SPLIT_5MIN;
    public static boolean GpsOnlyBatterySave = false;
    public static final boolean GPSONLY_BATTERY_SAVE_ON = true;
    public static final boolean GPSONLY_BATTERY_SAVE_OFF = false;

    /**
     * GetSpeedInSpeedMode reads SpeedMode. SM_KPH, and any value not listed here, returns the km/h
     * figure unchanged.
     */
    public static final int SM_MPH = 1;
    public static final int SM_KPH = 2;
    public static final int SM_KNT = 3;
    public static final int SM_FPS = 4;
    public static int SpeedMode = SM_MPH;
    /**
     * The needle colors run from 1 to 6. The text and speedo colors below reuse 1 for white and 6
     * for black, so a value from one of these groups means the same color in the others.
     */
    public static final int NEEDLE_COLOR_WHITE = 1;
    public static final int NEEDLE_COLOR_GREEN =2;
    public static final int NEEDLE_COLOR_RED = 3;
    public static final int NEEDLE_COLOR_BLUE = 4;
    public static final int NEEDLE_COLOR_YELLOW = 5;
    public static final int NEEDLE_COLOR_BLACK = 6;
    public static int NeedleColor = NEEDLE_COLOR_RED;
    public static boolean PanelColorWhite = true;
    public static final boolean PANEL_WHITE_ON = true;
    public static final boolean PANEL_WHITE_OFF = false;
    public static int PanelColor = 125;
    public static final int TEXT_COLOR_WHITE = 1;
    public static final int TEXT_COLOR_BLACK = 6;
    public static int TextColor = TEXT_COLOR_WHITE;
    public static final int SPEEDO_COLOR_WHITE = 1;
    public static final int SPEEDO_COLOR_BLACK = 6;
    public static int SpeedoColor = SPEEDO_COLOR_WHITE;
    public static boolean TranslucentMap = true;
    public static final boolean TRANSLUCENT_MAP_ON = true;
    public static final boolean TRANSLUCENT_MAP_OFF = false;
    public static int TranslucentMapValue = 200;
    public static boolean MapRotation = true;
    public static final boolean MAP_ROTATION_ON = true;
    public static final boolean MAP_ROTATION_OFF = false;
    public static boolean MapSquare = false;
    public static final boolean MAP_SQUARE_ON = true;
    public static final boolean MAP_SQUARE_OFF = false;
    public static boolean MapOverlaySatellite = false;
    public static final boolean OVERLAY_SATELLITE_ON = true;
    public static final boolean OVERLAY_SATELLITE_OFF = false;
    public static boolean MapOverlayTraffic = false;
    public static final boolean OVERLAY_TRAFFIC_ON = true;
    public static final boolean OVERLAY_TRAFFIC_OFF = false;
    /**
     * The default of 1 equals COMPASS_MODE_AUTO, which is declared below. setRotation treats any
     * value other than 1 or 2 exactly like COMPASS_MODE_COMPASS.
     */
    public static int CompassMode = 1; //values for CompassMode COMPASS_MODE_*
    public static final int COMPASS_SKIN_NUM = 1;
    public static final int COMPASS_SKIN_SIMPLE = 2;
    public static final int COMPASS_SKIN_ORIGINAL = 3;
    public static int CompassSkin = COMPASS_SKIN_ORIGINAL; //values for COMPASS_SKIN_*
    public static final int COMPASS_MODE_AUTO = 1;
    public static final int COMPASS_MODE_COMPASS = 2;
    /**
     * Only COMPASS_COMP_ON makes setRotation add the magnetic declination, so with the default of
     * OFF the fix bearing is used as it arrives.
     */
    public static final int COMPASS_COMP_ON = 1;
    public static final int COMPASS_COMP_OFF = 2;
    public static int CompassComp = COMPASS_COMP_OFF; //values for COMPASS_COMP_*
    /**
     * These are codes, not percentages: JPG_75 is 2. A caller that needs the quality number must
     * map each code to its value.
     */
    public static final int IMG_JPG = 1;
    public static final int IMG_PNG = 2;
    public static int FileExtension = IMG_PNG;
    public static final int JPG_50 = 1;
    public static final int JPG_75 = 2;
    public static final int JPG_95 = 3;
    public static int JpgQuality = JPG_75;
    public static boolean PngTransparency = true;
    public static final boolean PNG_TRANSPARENCY_ON = true;
    public static final boolean PNG_TRANSPARENCY_OFF = false;

    /**
     * Each rectangle starts with zero width and zero height at (1,1), so nothing sized from one
     * has any area until a real rectangle is assigned.
     */
    public static Rect MapLocation = new Rect(1, 1, 1, 1);
    public static Rect SpeedoALocation = new Rect(1, 1, 1, 1);
    public static Rect SpeedoDLocation = new Rect(1, 1, 1, 1);
    public static Rect TimeLocation = new Rect(1, 1, 1, 1);
    public static Rect RecButtonLocation = new Rect(1, 1, 1, 1);
    public static Rect ZoomButtonLocation = new Rect(1, 1, 1, 1);
    public static Rect StatusLocation = new Rect(1, 1, 1, 1);
    public static Rect CameraViewLocation = new Rect(1, 1, 1, 1);
    public static Rect AltDirLocation = new Rect(1, 1, 1, 1);
    public static Rect SettingLocation = new Rect(1, 1, 1, 1);

    /**
     * These are boxed types, and each starts with a non-null value. Assigning null to one makes
     * later unboxing throw NullPointerException.
     */
    public static Double FuelCost = 0.0;
    public static Double FuelDistancePerUnit = 20.0;
    public static Integer RecordUnit = 1;
    public static String UserId = "";
    public static Boolean CloudUpload = false;
    public static Boolean CloudUploadVideo = false;
    public static Boolean CloudUploadGps = false;
    /**
     * The threshold, sizes, focus mode and record time are kept as strings. For example, "1.5"
     * must be parsed to a number and "720x480" split on the x before either can be used as a
     * value.
     */
    public static String GForceThreshold = "1.5";
    public static String VideoSize = "720x480";
    public static String FocusMode = "infinity";
    public static String RecordTime = "300";
    public static String PreviewSize = "720x480";
    public static Boolean GForceAlert = false;
    public static Boolean GForceEmail = false;
    public static String GForceEmailAddress = "";

    /**
     * The formatters are shared static SimpleDateFormat instances that use the default time zone.
     * Both GpsInfo setters format their time string with formatTimeHM.
     */
    public static SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat formatDateSimple = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static SimpleDateFormat formatTime = new SimpleDateFormat("mm:ss");
    public static SimpleDateFormat formatTimeHM = new SimpleDateFormat("HH:mm");

    /**
     * gGpsMode picks between the two GPS source codes and defaults to internal. gGpsNmea and
     * gBluetoothAdapter stay null until assigned.
     */
    public static final int Gps_Mode_Internal = 1;
    public static final int Gps_Mode_Bluetooth = 2;
    public static int gGpsMode = Gps_Mode_Internal;
    public static AppGpsNmea gGpsNmea = null;
    public static String gConnectedDeviceName = null;
    public static String gConnectedDeviceAddress = "";
    public static BluetoothAdapter gBluetoothAdapter = null;
    public static int gBluetoothState;
    public static String gGpsDataReceived = "";
    public static String gRemoteDeviceName = null;
    public static String gRemoteDeviceAddress = "";
    public static String gRemoteDataReceived = "";
    public static String gRemoteStatusReceived = "";
    /**
     * The remote mode defaults to App (2), and the remote status to None (1).
     */
    public static final int Remote_Mode_Controller = 1;
    public static final int Remote_Mode_App = 2;
    public static int gRemoteMode = Remote_Mode_App;
    public static final int Remote_Status_None = 1;
    public static final int Remote_Status_Photo = 2;
    public static final int Remote_Status_Photo_Timelapse = 3;
    public static final int Remote_Status_Record = 4;
    public static int gRemoteStatus = Remote_Status_None;

    /**
     * The process status codes are the five consecutive values 401 to 405, which keeps them apart
     * from every MESSAGE_ code in this class.
     */
    public static final int Remote_ProcessStatus_Good = 401;
    public static final int Remote_ProcessStatus_Error = 402;
    public static final int Remote_ProcessStatus_Ended = 403;
    public static final int Remote_ProcessStatus_Processing = 404;
    public static final int Remote_ProcessStatus_Started = 405;

    public static boolean gWearConnected = false;
    public static String gWearPath;
    public static String gWearCommand;

    // Message types
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    /**
     * The message codes skip from 5 to 9, and 9 through 13 cover received data and the four
     * connection events.
     */
    public static final int MESSAGE_DATA_RECEIVED = 9;
    public static final int MESSAGE_CONNECTION_CONNECTED = 10;
    public static final int MESSAGE_CONNECTION_CONNECTING = 11;
    public static final int MESSAGE_CONNECTION_FAILED = 12;
    public static final int MESSAGE_CONNECTION_LOST = 13;

    /**
     * GPS, OBD and remote data each use their own numeric range (101, 1001 and 1200, 201 and 202),
     * so one handler can tell them apart.
     */
    public static final int MESSAGE_GPSDATA_RECEIVED = 101;
    public static final int MESSAGE_OBDDATA_RECEIVED = 1001;
    public static final int MESSAGE_OBDDATA_CMD_SEQUENCE = 1200;

    public static final int MESSAGE_REMOTEDATA_RECEIVED = 201;
    public static final int MESSAGE_REMOTESTATUS_RECEIVED = 202;
    /**
     * The settings, action, display, activity and GPS-ready codes are all negative, which keeps
     * them apart from every positive code above.
     */
    public static final int MESSAGE_SETTINGS_SET = -6001;
    public static final int MESSAGE_SETTINGS_VALUES = -5001;
    public static final int MESSAGE_SETTINGS_COMMAND = -4001;
    public static final int MESSAGE_ACTION_COMMAND = -3001;

    public static final int MESSAGE_DISPLAY_MESSAGE = -2001;   //log messages
    public static final int MESSAGE_STATUS_MESSAGE = -2002;   //status messages

    public static final int MESSAGE_OPEN_ACTIVITY = -1000;
    public static final int MESSAGE_CLOSE_ACTIVITY = -1001;

    /**
     * MESSAGE_PREVIEW_REQUEST equals MESSAGE_STATE_CHANGE (1), and MESSAGE_PREVIEW_REQUEST_REMOTE
     * equals MESSAGE_CONNECTION_LOST (13). A switch listing both members of either pair would not
     * compile, because Java rejects duplicate case labels.
     */
    public static final int MESSAGE_PREVIEW_REQUEST = 1;
    public static final int MESSAGE_PREVIEW_REQUEST_REMOTE = 13;

    public static final int MESSAGE_GPS_DATA_READY = -4;

    /**
     * The preview, stop, photo and record requests use 300 to 305, and their results use 320 and
     * 330.
     */
    public static final int MESSAGE_PREVIEW_STOP_REQUEST = 300;
    public static final int MESSAGE_STOP_REQUEST = 301;
    public static final int MESSAGE_PHOTO_REQUEST = 302;
    public static final int MESSAGE_RECORD_REQUEST = 303;
    public static final int MESSAGE_VIDEO_RECORD_REQUEST = 305;
    public static final int MESSAGE_PHOTO_REQUEST_RESULT = 320;
    public static final int MESSAGE_RECORD_REQUEST_RESULT = 330;

    /**
     * GetDirection lists these eight lower-case values in clockwise order starting at north, 45
     * degrees apart, and its arithmetic depends on that order.
     */
    public static final String DIR_N = "n";
    public static final String DIR_NE = "ne";
    public static final String DIR_E = "e";
    public static final String DIR_SE = "se";
    public static final String DIR_S = "s";
    public static final String DIR_SW = "sw";
    public static final String DIR_W = "w";
    public static final String DIR_NW = "nw";

    /**
     * The preview buffers all start as null and are shared by reference, so whoever reads one sees
     * the array last assigned.
     */
    public static byte[] gPreviewData = null;
    public static byte[] gPreviewDataReceived = null;
    public static byte[] gPreviewDataRemote = null;
    public static byte[] gPreviewDataRemoteToSend = null;
    public static int[] gPreviewDataInt = null;
    public static int[] gPreviewDataIntRemote = null;
    public static int gImageFormat;
    public static ArrayList<Bitmap> ListNumbers = null;
    public static ArrayList<Bitmap> ListNumbersBlack = null;
    public static int NUM_WIDTH = 50;
    public static Typeface lcd = null;
    public static Camera.Parameters gCameraParameters;
    /**
     * Created once when the class loads. GetCommonBitmapOptions modifies and returns this same
     * object, and recreates it only if the field has been set to null.
     */
    public static BitmapFactory.Options gBitmapOptions = new BitmapFactory.Options();

    public static Bitmap numbers;
    public static Bitmap numbersBlack;
    public static Bitmap num0;
    public static Bitmap num1;
    public static Bitmap num2;
    public static Bitmap num3;
    public static Bitmap num4;
    public static Bitmap num5;
    public static Bitmap num6;
    public static Bitmap num7;
    public static Bitmap num8;
    public static Bitmap num9;
    public static Bitmap num0bk;
    public static Bitmap num1bk;
    public static Bitmap num2bk;
    public static Bitmap num3bk;
    public static Bitmap num4bk;
    public static Bitmap num5bk;
    public static Bitmap num6bk;
    public static Bitmap num7bk;
    public static Bitmap num8bk;
    public static Bitmap num9bk;
    public static Bitmap imgMph;
    public static Bitmap imgMphBk;
    public static Bitmap imgKph;
    public static Bitmap imgKphBk;
    public static Bitmap imgKnt;
    public static Bitmap imgKntBk;
    public static Bitmap imgFps;
    public static Bitmap imgFpsBk;

    /**
     * The default of 1 equals MOVESIZE_SPEEDO. The ten codes 0 to 9 carry the same names as the
     * ten layout rectangles declared above.
     */
    public static int MoveSizeMode = 1;
    public static final int MOVESIZE_SPEEDO_DIGI = 0;
    public static final int MOVESIZE_SPEEDO = 1;
    public static final int MOVESIZE_MAP = 2;
    public static final int MOVESIZE_TIME = 3;
    public static final int MOVESIZE_STATUS = 4;
    public static final int MOVESIZE_ZOOM = 5;
    public static final int MOVESIZE_RECBUTTON = 6;
    public static final int MOVESIZE_CAMERAVIEW = 7;
    public static final int MOVESIZE_ALTDIR = 8;
    public static final int MOVESIZE_SETTING = 9;
    public static Rect DetectionArea = new Rect(1, 1, 1, 1);
    public static int DetectorWidth = 0;
    public static int DetectorHeight = 0;

    public static boolean gDeviceUpsideDown = false;
    public static int gRotation = 1;    //Surface.ROTATION_90;
    /**
     * setRotation adds this value to the sensor rotation before taking the result modulo 360. A
     * value of 0 leaves the sensor angle unchanged.
     */
    public static int gDegrees = 0;
    public static float gDeviceRotation = 0;

    // Intent request codes
    public static final int RC_REQUEST = 11223;
    /**
     * REQUEST_CONNECT_DEVICE_SECURE has the value 1, the same as REQUEST_CONNECT_DEVICE below, so
     * a result handler cannot tell those two request codes apart.
     */
    public static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
    public static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
    public static final int REQUEST_ENABLE_BT = 3;
    /**
     * 1234 is an activity request code, distinct from the other request codes declared here.
     */
    public static final int  MediaProjection_PermissionCode = 1234;

    /**
     * The dialog and menu item references are null until assigned.
     */
    public static AlertDialog ResultDialog = null;
    public static MenuItem menuItemShare;
    public static MenuItem menuItemHelp;
    public static MenuItem menuItemFileExplorer;
    public static MenuItem menuItemProVersion;
    public static MenuItem menuItemWhatsNew;
    public static MenuItem menuItemExit;
    /**
     * Boxed Booleans, so unboxing would throw NullPointerException only if null were assigned to
     * one; both start as false.
     */
    public static Boolean SaveInFullSize = false;
    public static Boolean SaveResult = false;

    public static boolean FrontCameraOnly = false; //do not look for a rear camera, show selected front camera
    public static int FrontCameraId = 0;
    public static int CameraId = 0;
    public static int CameraRotation = 0; //camera rotation value from camera service

    /**
     * The widget action codes run from 0 to 8, and WidgetAction starts at NONE (0).
     */
    public static final int WIDGET_ACTION_NONE = 0;
    public static final int WIDGET_ACTION_RESET = 1;
    public static final int WIDGET_ACTION_GPSSERVICE_START = 2;
    public static final int WIDGET_ACTION_GPSSERVICE_STOP = 3;
    public static final int WIDGET_ACTION_RECORD_START = 4;
    public static final int WIDGET_ACTION_RECORD_STOP = 5;
    public static final int WIDGET_ACTION_UPDATEDISPLAY_ALL = 6;
    public static final int WIDGET_ACTION_UPDATEDISPLAY_SPEED = 7;
    public static final int WIDGET_ACTION_UPDATEDISPLAY_GPSAVAILABLE = 8;
    public static int WidgetAction = WIDGET_ACTION_NONE;

    /**
     * "gps" is the same string as LocationManager.GPS_PROVIDER.
     * SetNewGpsInfoNoDeviceOrientationFix uses it as the provider name of the Location it builds.
     */
    public static String provider = "gps";

    /**
     * The mode codes run from 0 to 3, V1, OBD, OT and then V2. AppMode defaults to V1.
     */
    public static final int APP_MODE_V1 = 0;
    public static final int App_MODE_OBD = 1;
    public static final int App_MODE_OT = 2;
    public static final int APP_MODE_V2 = 3;

    public static int AppMode = APP_MODE_V1;
    public static String gObdDataReceived = "";

    /**
     * The OBD terminator is a bare carriage return, while MSG_TERMINATOR further down is carriage
     * return plus line feed.
     */
    public static final String MSG_TERMINATOR_OBD = "\r";

    public static final int GPX_EXPORT_TRACK = 0;
    public static final int GPX_EXPORT_WAYPOINT = 1;

    /**
     * Starting gFullScreenAdTime at -1 keeps it apart from any millisecond clock value, all of
     * which are positive.
     */
    public static boolean checkGpsIgnore = false;
    public static int gFullScreenAdRequest = 0;
    public static long gFullScreenAdTime = -1;


    /**
     * The navigation codes are the five values 0 to 4.
     */
    public static final int NAV_OBD_MAIN = 0;
    public static final int NAV_APP_HOME = 1;
    public static final int NAV_OBD_RECORDS = 2;
    public static final int NAV_EXPLORER = 3;
    public static final int NAV_SETTINGS = 4;

    /**
     * The on-top camera uses its own detection rectangle and sizes, kept separate from
     * DetectionArea, DetectorWidth and DetectorHeight.
     */
    public static boolean gOnTopCamEnable = true;
    public static Rect DetectionAreaOT = new Rect(1, 1, 1, 1);
    public static int DetectorWidthOT = 0;
    public static int DetectorHeightOT = 0;

    public static Rect OTLocation = new Rect(1, 1, 1, 1);
    public static final String MSG_TERMINATOR = "\r\n";

    public static final int CONTIUOUS_FOCUSMODE_NONE = 1;
    public static final int CONTIUOUS_FOCUSMODE_FAST = 2;
    public static final int CONTIUOUS_FOCUSMODE_SLOW = 3;
    /**
     * The focus mode codes run from 1 to 3, and the default is fast (2).
     */
    public static int ContinuousFocusing = CONTIUOUS_FOCUSMODE_FAST;

    /**
     * Player sizes 320 and 260; the unit is not stated here.
     */
    public static final int Player_Default_Size = 320;
    public static final int Player_Small_Size = 260;

    // Preferences
    public static final String PreferenceRootFolderKey = "app_root_folder";
    public static String gWifiIp = "192.168.0.1";
    public static int gWifiPort = 0;
    public static String gRemoteAddress = "";
    public static final String AppPublicKey = "YOUR_LICENSE_PUBLIC_KEY";
    /**
     * android.test.purchased is Google Play Billing's reserved static test product id. SKU_PREMIUM
     * is the app's own product id.
     */
    public static final String SKU_PREMIUM = "premium_no_ad";
    public static final String SKU_TEST_PURCHASED = "android.test.purchased";
    public static final int REQUEST_CONNECT_DEVICE = 1;

    // Keys
    public static final String KEY_VIDEO_SIZE = "pref_camera_videosize_key";
    /**
     * preview-size-values is the legacy Camera.Parameters key whose value lists the supported
     * preview sizes as a comma-separated string.
     */
    public static final String SUPPORTED_PREVIEW_SIZE = "preview-size-values";

    // Preference keys
    public static final String PREF_VIDEO_SIZE_KEY = "pref_video_size_key";
    public static final String PREF_PREVIEW_SIZE_KEY = "pref_preview_size_key";
    public static final String PREF_JPGQUALITY_KEY = "pref_jpg_quality_key";

    // Preference keys
    public static final String PREF_DISPLAY_KEY = "pref_display_key";
    public static final String PREF_DISPLAY_MAP_KEY = "pref_display_key_map";
    public static final String PREF_DISPLAY_CAMERA_KEY = "pref_display_key_camera";
    public static final String PREF_DISPLAY_SPEEDO_ANALOG_KEY = "pref_display_key_speedo_analog";
    /**
     * The perf_ and speed_ spellings are part of the stored key name and must be kept exactly as
     * they are.
     */
    public static final String PREF_DISPLAY_SPEEDO_DIGITAL_KEY = "perf_display_key_speed_digital";
    public static final String PREF_DISPLAY_TIME_KEY = "pref_display_key_time";
    public static final String PREF_DISPLAY_ALT_DIR_KEY = "pref_display_key_altitude_direction";
    public static final String PREF_LOCK_SCREEN_KEY = "pref_lock_screen_key";
    public static final String PREF_OPENMAIN_KEY = "pref_openmain_key";
    public static final String PREF_SAFE_MODE_KEY = "pref_safe_mode_key";
    public static final String PREF_SAFEMODE_BG_KEY = "pref_safemode_bg_key";
    public static final String PREF_SAFEMODE_SIZE_KEY = "pref_safemode_size_key";
    public static final String PREF_SAFE_RECORD_KEY = "pref_safe_record_key";
    public static final String PREF_RECORD_BUTTON_ACTION_KEY = "pref_record_button_action_key";
    public static final String PREF_RECORD_MODE_KEY = "pref_record_mode_key";
    public static final String PREF_RECORD_SOUND_KEY = "pref_record_sound_key";
    public static final String PREF_RECORD_TIME_KEY = "pref_record_time_key";
    public static final String PREF_RECORD_LOOP_KEY = "pref_record_loop_key";
    public static final String PREF_TIMELAPSE_VALUE_KEY = "pref_timelapse_value_key";
    public static final String PREF_RECORD_1PS_KEY = "pref_record_1ps_key";
    public static final String PREF_GPSONLY_BATTERY_SAVE_KEY = "pref_gpsonly_battery_save_key";
    public static final String PREF_SPLIT_RECORD_KEY = "pref_split_record_key";
    public static final String PREF_SCREENCAST_QUALITY = "pref_screencast_quality_key";
    public static final String PREF_RECORD_UNIT_KEY = "pref_record_unit_key";
    /**
     * This key is a different string from PreferenceRootFolderKey declared above, so the two hold
     * separate stored values.
     */
    public static final String PREF_ROOT_FOLDER_KEY = "pref_root_folder_key";
    public static final String PREF_CONTIUOUS_FOCUSMODE_KEY = "pref_continuous_focusmode_key";

    public static final String PREF_SPEEDMODE_KEY = "pref_speed_mode_key";
    public static final String PREF_NEEDLE_KEY = "pref_needle_color_key";
    public static final String PREF_PANEL_KEY = "pref_panel_color_key";
    public static final String PREF_PANEL_WHITE_KEY = "pref_panel_white_key";
    public static final String PREF_TEXTCOLOR_KEY = "pref_text_color_key";
    public static final String PREF_SPEEDOCOLOR_KEY = "pref_speedo_color_key";
    public static final String PREF_TRANSLUCENT_MAP_KEY = "pref_translucent_map_key";
    public static final String PREF_TRANSLUCENT_MAP_VALUE_KEY = "pref_translucent_map_value_key";
    public static final String PREF_MAP_ROTATION_KEY = "pref_map_rotation_key";
    public static final String PREF_MAP_SQUARE_KEY = "pref_map_square_key";
    public static final String PREF_OVERLAY_SATELLITE_KEY = "pref_map_overlay_satellite_key";
    public static final String PREF_OVERLAY_TRAFFIC_KEY = "pref_map_overlay_traffic_key";
    public static final String PREF_COMPASSMODE_KEY = "pref_compass_mode_key";
    public static final String PREF_COMPASSSKIN_KEY = "pref_compass_skin_key";
    public static final String PREF_COMPASSCOMP_KEY = "pref_compass_comp_key";
    public static final String PREF_IMAGEEXT_KEY = "pref_image_ext_key";
    public static final String PREF_PNG_TRANSPARENCY_KEY = "pref_png_transparency_key";

    /**
     * One key for each layout rectangle, plus one for OTLocation, for eleven in all.
     */
    public static final String PREF_MAPLOCATION_KEY = "pref_map_location_key";
    public static final String PREF_SPEEDOA_LOCATION_KEY = "pref_speedoa_location_key";
    public static final String PREF_SPEEDOD_LOCATION_KEY = "pref_speedod_location_key";
    public static final String PREF_TIME_LOCATION_KEY = "pref_time_location_key";
    public static final String PREF_CAMERAVIEW_LOCATION_KEY = "pref_cameraview_location_key";
    public static final String PREF_RECBUTTON_LOCATION_KEY = "pref_recbutton_location_key";
    public static final String PREF_ZOOMBUTTON_LOCATION_KEY = "pref_zoombutton_location_key";
    public static final String PREF_STATUS_LOCATION_KEY = "pref_status_location_key";
    public static final String PREF_ALTDIR_LOCATION_KEY = "pref_altdir_location_key";
    public static final String PREF_SETTING_LOCATION_KEY = "pref_setting_location_key";
    public static final String PREF_OT_LOCATION_KEY = "pref_ot_location_key";

    public static final String PREF_FUEL_COST_KEY = "pref_fuel_cost_key";
    public static final String PREF_FUEL_DISTANCE_PER_UNIT = "pref_fuel_distance_per_unit_key";
    public static final String PREF_USER_ID_KEY = "pref_user_id_key";
    public static final String PREF_CLOUD_UPLOAD_KEY = "pref_cloud_upload_key";
    public static final String PREF_CLOUD_UPLOAD_VIDEO_KEY = "pref_cloud_upload_video_key";
    public static final String PREF_CLOUD_UPLOAD_GPS_KEY = "pref_cloud_upload_gps_key";
    public static final String PREF_ACCELEROMETER_KEY = "pref_accelerometer_key";
    public static final String PREF_ACCELEROMETER_ALERT_KEY = "pref_accelerometer_alert_key";
    public static final String PREF_ACCELEROMETER_EMAIL_KEY = "pref_accelerometer_email_key";
    public static final String PREF_ACCELEROMETER_EMAIL_ADDRESS_KEY = "pref_accelerometer_email_address_key";

    public static final String PREF_FOCUS_MODE_KEY = "pref_focus_mode_key";

    /**
     * These three strings are parameter names. The ShowAd fields below hold the matching runtime
     * values.
     */
    public static final String PARM_SHOW_AD = "show_ad";
    public static final String PARM_SHOW_AD_TIME = "show_ad_time";
    public static final String PARM_SHOW_AD_FROM_PRO = "show_ad_from_pro";

    public static boolean ShowAdView = true;
    public static long ShowAdCheckTime = -1;
    public static boolean ShowAdFromPro = false;

    /**
     * AdActionNone is -1, and the other codes run from 1 to 12, so 0 is not used by any of them.
     * AdAction starts at None.
     */
    public static final int AdActionNone = -1;
    public static final int AdActionMain = 1;
    public static final int AdActionCameraOverlay = 2;
    public static final int AdActionOnTop = 3;
    public static final int AdActionObd = 4;
    public static final int AdActionPlay = 5;
    public static final int AdActionFileExplorer = 6;
    public static final int AdActionImagesToVideo = 7;
    public static final int AdActionImagesFromVideo = 8;
    public static final int AdActionSettings = 9;
    public static final int AdActionBilling = 10;
    public static final int AdActionTools = 11;
    public static final int AdActionFolderSetting = 12;

    public static int AdAction = AdActionNone;

    /**
     * Every status flag is a distinct power of two, so several can be set together with OR. For
     * example, CONNECTED | PREVIEW_RUNNING | ACTIVITY_MAIN gives 2 | 4 | 1024 = 1030. AppStatus
     * starts at 0, which is APP_STATUS_NONE.
     */
    public static int AppStatus = 0;
    public static final int APP_STATUS_NONE = 0;
    //Camera states
    public static final int APP_STATUS_CONNECTED = 2;
    public static final int APP_STATUS_PREVIEW_RUNNING = 4;
    public static final int APP_STATUS_PREVIEW_PAUSED = 8;
    public static final int APP_STATUS_PREVIEW_STOPPED = 16;
    //Action states
    public static final int APP_STATUS_ACTION_PHOTO = 32;
    public static final int APP_STATUS_ACTION_VIDEO = 64;
    public static final int APP_STATUS_ACTION_PHOTO_TAKING = 128;
    public static final int APP_STATUS_ACTION_VIDEO_RECORDING = 256;
    public static final int APP_STATUS_ACTION_RUNNING = 512;
    //Application/Activity states
    public static final int APP_STATUS_ACTIVITY_MAIN = 1024;
    public static final int APP_STATUS_ACTIVITY_SETTINGS = 2048;

    public static final String FullScreenAdId = "YOUR_FULLSCREEN_AD_UNIT_ID";
    public static final String AdId = "YOUR_BANNER_AD_UNIT_ID";
    /**
     * 60000 milliseconds is one minute.
     */
    public static final long FullScreenAdInterval = 60000;

    /**
     * The title and detail arrays are null until assigned, while the icon arrays below are filled
     * when the class loads.
     */
    public static String[] DrawerTitlesSettings;
    public static String[] DrawerTitlesMain2;
    public static String[] DrawerTitlesOnTop;
    public static String[] DrawerTitlesObd2;
    public static String[] DrawerTitlesPlay;
    public static String[] ListTitlesSplash;
    public static String[] ListDetailsSplash;
    public static String[] ListDetailsSettings;

    /**
     * Six drawable resource ids, resolved through R when the class loads.
     */
    public static int[] ListIconsSplash = {
                R.drawable.start_application_96,
                R.drawable.start_app2_96,
                R.drawable.record_setting_96,
                R.drawable.btn_speedo_white_96,
                R.drawable.start_obd_mode_96,
                R.drawable.play_record_96
    };

    /**
     * Seven drawable resource ids.
     */
    public static int[] DrawerIconsSettings = {
            R.drawable.ic_action_phone,
            R.drawable.ic_action_storage,
            R.drawable.ic_action_video,
            R.drawable.mph,
            R.drawable.ic_action_web_site,
            R.drawable.ic_menu_compass,
            R.drawable.ic_action_picture
    };

    /**
     * Six drawable resource ids.
     */
    public static int[] DrawerIconsMain2 = {
            R.drawable.btn_setting_up,
            R.drawable.btn_refresh_up,
            R.drawable.btn_share_up,
            R.drawable.ic_action_settings,
            R.drawable.ic_action_bluetooth_connected,
            R.drawable.btn_stop_up
    };


    /**
     * Five drawable resource ids.
     */
    public static int[] DrawerIconsOnTop = {
            R.drawable.btn_refresh_up,
            R.drawable.btn_setting_up,
            R.drawable.btn_stop_up,
            R.drawable.ic_action_settings,
            R.drawable.ic_action_help
    };

    /**
     * Five drawable resource ids.
     */
    public static int[] DrawerIconsObd2 = {
            R.drawable.btn_bluetooth_down_2,
            R.drawable.btn_bluetooth_up_2,
            R.drawable.btn_share_up,
            R.drawable.ic_action_settings,
            R.drawable.ic_action_help
    };

    /**
     * Eleven drawable resource ids.
     */
    public static int[] DrawerIconsPlay = {
            R.drawable.btn_home_up,
            R.drawable.btn_folder_up,
            R.drawable.btn_stat_up,
            R.drawable.btn_track_up,
            R.drawable.btn_rotate_image_up,
            R.drawable.btn_export_up,
            R.drawable.btn_setting_up,
            R.drawable.btn_refresh_up,
            R.drawable.btn_share_up,
            R.drawable.ic_action_settings,
            R.drawable.ic_action_view_as_list
    };

    public static final String PREF_USER_FOLDER_KEY = "pref_user_folder_key";
    /**
     * Starts as an empty string, with no folder set.
     */
    public static String PrefUserFolder = "";
    /**
     * Accepts only regular files, so directories and anything that does not exist are left out of
     * a listing.
     */
    public static FileFilter FileListFilter_0 = new FileFilter() {
        public boolean accept(File file) {
            if (file.isFile()) {
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Accepts existing files whose lower-cased name ends in one of the listed image, media,
     * document or package extensions, and also accepts any existing directory so a browser can
     * descend into it.
     */
    public static FileFilter ImageListFilter_0 = new FileFilter() {
        public boolean accept(File file) {
            try {
                if (file.exists()) {
                    // Lower-casing first means PHOTO.JPG matches the ".jpg" test.
                    String lowercaseName = file.getName().toLowerCase();
                    if (lowercaseName.endsWith(".jpg") ||
                            lowercaseName.endsWith(".png") ||
                            lowercaseName.endsWith(".gif") ||
                            lowercaseName.endsWith(".mp4") ||
                            lowercaseName.endsWith(".mp3") ||  lowercaseName.endsWith(".mov") ||
                            lowercaseName.endsWith(".avi") || lowercaseName.endsWith(".wmv") || lowercaseName.endsWith(".gps") ||
                            lowercaseName.endsWith(".txt") || lowercaseName.endsWith(".txt") || lowercaseName.endsWith(".htm") || lowercaseName.endsWith(".html") || lowercaseName.endsWith(".rtf") || lowercaseName.endsWith(".doc") ||
                            lowercaseName.endsWith(".xml") || lowercaseName.endsWith(".csv") || lowercaseName.endsWith(".docx") || lowercaseName.endsWith(".apk") ||
                            file.isDirectory()) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } catch (Exception ex) {
                // File.exists can throw SecurityException. Any exception is printed here and the
                // method then returns false below.
                ex.printStackTrace();
            }
            return false;
        }
    };

    /**
     * Accepts only existing files whose names end in .mp4. Directories are rejected, so listing
     * with this filter stays within one folder.
     */
    public static FileFilter VideoListFilter_0 = new FileFilter() {
        public boolean accept(File file) {
            try {
                if (file.exists()) {
                    String lowercaseName = file.getName().toLowerCase();
                    if (lowercaseName.endsWith(".mp4"))  {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
    };

    public static String LastStatImagePath = "";
    /**
     * The GPS log of the record being recorded or played.
     */
    public static AppGps RecordGps = null;

    /**
     * Calls ClearGpsEntries on the old log before replacing it, so any code still holding the old
     * object sees whatever that call leaves behind. Everyone who reads RecordGps afterwards gets
     * the new, empty AppGps.
     */
    public static void ResetRecordGps() {
        if (RecordGps != null) RecordGps.ClearGpsEntries();
        RecordGps = new AppGps();
    }

    public static MyLocationManager gMyLocationManager= null;
    /**
     * DocumentFile and Uri handles for storage reached through the Storage Access Framework. Each
     * starts as null.
     */
    public static DocumentFile gLastDocumentFile = null;
    public static DocumentFile gCurrentDocumentFile = null;
    public static DocumentFile gCurrentGpsFile = null;
    public static DocumentFile gCurrentRecordingFolder = null;
    public static DocumentFile gCurrenRecordingFolderImages = null;
    public static Uri gLastDocumentFileUri = null;

    public static int gConnectionMode = CONNECTION_MODE_BLUETOOTH;
    public static WifiService gWifiService = null;
    public static BluetoothService gBluetoothService = null;
    public static WifiService.WifiEvent gWifiEvent = null;
    public static BluetoothService.BluetoothEvent gBluetoothEvent = null;
    public static boolean IsScreenShareRunning = false;
    public static boolean OnTopServiceMode = false;

    /**
     * The broadest name filter here. It adds .dng, .gpx, .summary, .pdf, spreadsheets and archive
     * extensions to the set used by ImageListFilter_0, and it also accepts existing directories.
     */
    public static FileFilter FileListFilter = new FileFilter() {
        public boolean accept(File file) {
            try {
                if (file.exists()) {
                    String lowercaseName = file.getName().toLowerCase();
                    lowercaseName = file.getName().toLowerCase();
                    if (lowercaseName.endsWith(".jpg") || lowercaseName.endsWith(".png") ||
                            lowercaseName.endsWith(".gif") || lowercaseName.endsWith(".dng")  ||
                            lowercaseName.endsWith(".mp4") ||
                            lowercaseName.endsWith(".mp3") || lowercaseName.endsWith(".mov") ||
                            lowercaseName.endsWith(".avi") || lowercaseName.endsWith(".wmv") ||
                            lowercaseName.endsWith(".gps") || lowercaseName.endsWith(".gpx") ||
                            lowercaseName.endsWith(".summary") || lowercaseName.endsWith(".pdf") ||
                            lowercaseName.endsWith(".txt") ||  lowercaseName.endsWith(".txt") ||
                            lowercaseName.endsWith(".htm") || lowercaseName.endsWith(".html") ||
                            lowercaseName.endsWith(".rtf") || lowercaseName.endsWith(".doc") ||
                            lowercaseName.endsWith(".xml") || lowercaseName.endsWith(".csv") ||
                            lowercaseName.endsWith(".docx") || lowercaseName.endsWith(".apk") ||
                            lowercaseName.endsWith(".xls") || lowercaseName.endsWith(".xlsx") ||
                            lowercaseName.endsWith(".zip") || lowercaseName.endsWith(".gz") ||
                            lowercaseName.endsWith(".7z") || lowercaseName.endsWith(".rz") ||
                            lowercaseName.endsWith(".rar") || lowercaseName.endsWith(".tar") ||
                            file.isDirectory()) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
    };

    /**
     * Accepts existing .mp4 files and existing directories.
     */
    public static FileFilter VideoFileListFilter = new FileFilter() {
        public boolean accept(File file) {
            try {
                if (file.exists()) {
                    String lowercaseName = file.getName().toLowerCase();
                    if (lowercaseName.endsWith(".mp4") ||
                            file.isDirectory()) {
                        return true;
                    } else {
                    return false;
                    }
                } else {
                return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
    };

    /**
     * Accepts .gps and .summary files, .mp4 files and directories, so recordings appear alongside
     * their GPS logs.
     */
    public static FileFilter GpsFileListFilter = new FileFilter() {
        public boolean accept(File file) {
            try {
                if (file.exists()) {
                    String lowercaseName = file.getName().toLowerCase();
                    if (lowercaseName.endsWith(".gps") || lowercaseName.endsWith(".summary") ||
                            lowercaseName.endsWith(".mp4") ||
                            file.isDirectory()) {
                        return true;
                    } else {
                    return false;
                    }
                } else {
                return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
    };

    /**
     * Accepts .jpg, .png and .dng files plus directories. Unlike ImageListFilter, it leaves out
     * .gif.
     */
    public static FileFilter ImageFileListFilter = new FileFilter() {
        public boolean accept(File file) {
            try {
                if (file.exists()) {
                    String lowercaseName = file.getName().toLowerCase();
                    if (lowercaseName.endsWith(".jpg") || lowercaseName.endsWith(".png") ||
                            lowercaseName.endsWith(".dng") ||
                            file.isDirectory()) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
    };

    /**
     * Accepts only directories, so a listing with this filter shows folders and no files.
     */
    public static FileFilter DirectoryListFilter = new FileFilter() {
        public boolean accept(File file) {
            if (file.isDirectory()) {
                return true;
            } else {
                return false;
            }
        }
    };


    /**
     * Accepts regular files only; it decides exactly as FileListFilter_0 does.
     */
    public static FileFilter FileListFilter_AllFiles = new FileFilter() {
        public boolean accept(File file) {
            if (file.isFile()) {
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Adds .gif to the set accepted by ImageFileListFilter, and accepts directories.
     */
    public static FileFilter ImageListFilter = new FileFilter() {
        public boolean accept(File file) {
            try {
                if (file.exists()) {
                    String lowercaseName = file.getName().toLowerCase();
                    if (lowercaseName.endsWith(".jpg") || lowercaseName.endsWith(".png") ||
                            lowercaseName.endsWith(".gif") || lowercaseName.endsWith(".dng") ||
                            file.isDirectory()) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
    };

    /**
     * Decides exactly as VideoFileListFilter does: existing .mp4 files and existing directories.
     */
    public static FileFilter VideoListFilter = new FileFilter() {
        public boolean accept(File file) {
            try {
                if (file.exists()) {
                    String lowercaseName = file.getName().toLowerCase();
                    if (lowercaseName.endsWith(".mp4") ||
                            file.isDirectory()) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
    };

    /**
     * Accepts only existing entries whose names end in .gif. A directory is accepted only if its
     * own name ends in .gif.
     */
    public static FileFilter ImageListFilterGif = new FileFilter() {
        public boolean accept(File file) {
            try {
                if (file.exists()) {
                    String lowercaseName = file.getName().toLowerCase();
                    if (lowercaseName.endsWith(".gif")) {
                        return true;
                    } else {
                        file.isDirectory();
                        return false;
                    }
                } else {
                return false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
    };

    public static boolean gAutoFeedRemote = true;
    public static int PreviewFrameRateRemote = 500;
    public static boolean gDataProcessingRemote = false;

    // Shared options instance, reused between decodes
    public static BitmapFactory.Options GetCommonBitmapOptions(int inSampleSize) {
        // Rebuilds the shared instance if the field has been set to null.
        if (gBitmapOptions == null) {
            gBitmapOptions = new BitmapFactory.Options();
        }
        // A size of 0 or less keeps whatever an earlier call set. For example, a call with 4
        // followed by a call with 0 still decodes at a quarter of the width and height.
        if (inSampleSize > 0) {
            gBitmapOptions.inSampleSize = inSampleSize;
        }
        gBitmapOptions.inDither = false;
        gBitmapOptions.inPurgeable = true;
        gBitmapOptions.inInputShareable = true;
        // A new 32768-byte scratch buffer is allocated on every call and replaces the one set by
        // the previous call.
        gBitmapOptions.inTempStorage = new byte[32768];
        return gBitmapOptions;
    }

    /**
     * Returns a new object on every call, so settings on one result never affect another. A size
     * of 0 or less leaves inSampleSize at its default, which the decoder treats as 1.
     */
    public static BitmapFactory.Options GetNewBitmapOptions(int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (inSampleSize > 0) {
            options.inSampleSize = inSampleSize;
        }
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[32768];
        return options;
    }

    /**
     * Current position, speed and bearing as static fields. The two setters below fill them, and
     * the display strings speed, time, direction, degree and altitude are derived from them.
     */
    public static final class GpsInfo {
        public static GeoPoint geopoint = null;
        public static Location newLocation;
        public static Location lastLocation;
        /**
         * mCurrentGps holds a recorded entry only during playback. SetNewGpsInfo sets it to null
         * for live fixes.
         */
        public static AppGps.Gps mLastGps = null;
        public static AppGps.Gps mCurrentGps = null;
        public static float[] distance = new float[3];
        /**
         * Set by setSpeed to the distance between the last two fixes when no reported speed is
         * available.
         */
        public static float distanceVal;
        public static String speed = "";
        public static String time = "";
        public static String direction = "";
        public static String degree = "";
        public static String altitude = "";

        //Speed
        public static int mNewSpeed;
        /**
         * mNewSpeedKPH is always in km/h. mNewSpeedFloat and mNewSpeed hold the same speed in
         * SpeedMode units, as a float and rounded to an int.
         */
        public static float mNewSpeedKPH;
        public static float mNewSpeedFloat;
        public static float mLastSpeed = 0;

        //Compass
        public static GeomagneticField geoField;
        /**
         * Location.getAccuracy gives metres, truncated here to an int, so 4.8 becomes 4.
         */
        public static int locAccuracy = 0;
        public static float mRotation;
        public static float mRotationFixed;
        public static float mLastBearing = 0;
        public static float mNewBearing = 0;
        /**
         * Wall-clock milliseconds of the last accepted bearing. setRotation compares it against
         * fix times and the current time.
         */
        public static long mLastBearingTime = 0;
		
        /**
         * Converts km/h into the unit of SpeedMode (mph, km/h, knots or feet per second).
         */
        public static float GetSpeedInSpeedMode(float speedKPH) {
            // With 100 km/h the results are 62.1371 mph, 53.9957 knots, 91.1344 ft/s, or 100
            // unchanged for km/h.
            switch (AppShared.SpeedMode) {
                case SM_MPH: return speedKPH * 0.621371f;
                case SM_KNT: return speedKPH * 0.539957f;
                case SM_FPS: return speedKPH * 0.911344f;
                default: return speedKPH;
            }
        }

        /**
         * Takes a recorded GPS entry as the current fix, as playback does: the device's own
         * orientation plays no part, the rotation is the entry's bearing.
         */
        public static void SetNewGpsInfoNoDeviceOrientationFix(AppGps.Gps gps) {
            // A null entry returns before any field changes, so the previous values stay in place.
            if (gps == null) return;
            // The previous entry and location are shifted back before being replaced, so last and
            // new always refer to consecutive calls.
            mLastGps = mCurrentGps;
            mCurrentGps = gps;
            lastLocation = newLocation;
            newLocation = new Location(AppShared.provider);
            newLocation.setLatitude(gps.latitude);
            newLocation.setLongitude(gps.longitude);
            newLocation.setAltitude(gps.altitude);
            // The entry's speed is in km/h, while Location.setSpeed expects metres per second, so
            // 36 km/h is stored as 10.
            newLocation.setSpeed(gps.speed / 3.6f);
            newLocation.setBearing(gps.bearing);
            newLocation.setTime(gps.time);
            // The GeoPoint takes integer microdegrees. A latitude of 51.5 becomes 51500000, and
            // the cast truncates toward zero for negative values too.
            geopoint = new GeoPoint((int) (gps.latitude * 1E6), (int) (gps.longitude * 1E6));

            // The previous km/h value is saved before the entry's speed overwrites it.
            mLastSpeed = mNewSpeedKPH;
            mNewSpeedKPH = gps.speed;
            mNewSpeedFloat = GetSpeedInSpeedMode(mNewSpeedKPH);
            // Math.round rounds half up. For example, 99 km/h in mph is 61.515, which shows as 62.
            mNewSpeed = Math.round(mNewSpeedFloat);
            speed = String.valueOf(mNewSpeed);
            time = formatTimeHM.format(new Date(gps.time));
            // intValue truncates, so an altitude of 123.9 shows as 123.
            altitude = String.valueOf(gps.altitude.intValue());
            degree = String.valueOf((int) gps.bearing);
            direction = GetDirection(gps.bearing);

            // All four rotation fields take the entry's bearing, so if a later live fix makes
            // setRotation fall back to mLastBearing, it starts from this value.
            mRotation = gps.bearing;
            mRotationFixed = gps.bearing;
            mNewBearing = gps.bearing;
            mLastBearing = gps.bearing;
        }

        /**
         * Takes a live fix from MyLocationManager as the current one: setSpeed works out the speed
         * and setRotation the rotation, then the strings the overlays show are set from them.
         * lastLocation is left to setSpeed, and mCurrentGps is cleared, as no recorded entry
         * belongs to a live fix.
         */
        public static void SetNewGpsInfo(Location location) {
            // A null location returns before any field changes.
            if (location == null) return;
            mCurrentGps = null;
            newLocation = location;
            geopoint = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
            locAccuracy = (int) location.getAccuracy();
            // GeomagneticField takes the altitude in metres and the time in milliseconds.
            // setRotation reads its declination only when CompassComp is on.
            geoField = new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(),
                    (float) location.getAltitude(), location.getTime());

            // This must come before setSpeed, because the fallbacks in setSpeed read mLastSpeed as
            // the previous speed.
            mLastSpeed = mNewSpeedKPH;
            setSpeed();
            mNewSpeedFloat = GetSpeedInSpeedMode(mNewSpeedKPH);
            mNewSpeed = Math.round(mNewSpeedFloat);
            speed = String.valueOf(mNewSpeed);
            time = formatTimeHM.format(new Date(location.getTime()));
            altitude = String.valueOf((int) location.getAltitude());

            // setRotation runs after setSpeed because it reads mLastSpeed and the lastLocation
            // that setSpeed has just moved. The degree and direction strings are then taken from
            // its mRotationFixed.
            setRotation();
            degree = String.valueOf((int) mRotationFixed);
            direction = GetDirection(mRotationFixed);
        }

        /**
         * The compass point (DIR_*) of a bearing in degrees.
         */
        public static String GetDirection(float bearing) {
            // The eight points in clockwise order, each covering 45 degrees centred on its
            // heading.
            String[] points = {DIR_N, DIR_NE, DIR_E, DIR_SE, DIR_S, DIR_SW, DIR_W, DIR_NW};
            // Adding 360 and taking the modulo a second time folds negative bearings into 0 to
            // 360, and adding 22.5 centres each sector. For example, 100 gives 122.5 / 45 = 2,
            // which is e. -10 becomes 350, then 372.5 / 45 = 8, and 8 % 8 = 0, which is n. 337.4
            // gives 7, which is nw.
            return points[(int) (((bearing % 360 + 360) % 360 + 22.5f) / 45) % 8];
        }

		/**
		 * Sets mNewSpeedKPH from newLocation. The reported speed is used when the fix has one;
		 * otherwise speed is derived from the distance and time since lastLocation. The result is
		 * never negative, and every failure path yields 0. mLastSpeed, read here, is the previous
		 * speed that SetNewGpsInfo keeps before calling this.
		 */
		private static void setSpeed() {
            // Holds the speed in metres per second, as Location reports it.
            float speed_ms = 0;
            try {
                // On the first call the new fix becomes its own baseline, so the time gap below is
                // 0.
                if (lastLocation==null) lastLocation = newLocation; //check if already initiated
                // SetNewGpsInfo assigns newLocation before calling this, so this branch is reached
                // only if setSpeed runs while newLocation is still null.
                if(newLocation == null) {
                    mNewSpeedKPH = 0;
                    return;
                }
                if (newLocation.hasSpeed()) {
                    speed_ms = newLocation.getSpeed();
                    if (speed_ms > 0) {
                        // Multiplying by 3600 and dividing by 1000 converts m/s to km/h, so 10 m/s
                        // gives 36. lastLocation is not moved in this branch, so it keeps whatever
                        // baseline it already had.
                        mNewSpeedKPH = speed_ms * 3600 / 1000;
                    } else {
                        mNewSpeedKPH = 0;
                    }
                } else {
                    // The gap is in milliseconds. A fix older than lastLocation gives a negative
                    // gap, which passes the 10 s check. It then yields 0 when a distance is
                    // measured, or a quarter of mLastSpeed when none is.
                    Long timeDiff = (long)(newLocation.getTime() - lastLocation.getTime());
                    // A gap of more than 10 s makes the new fix the baseline and reports 0.
                    // Otherwise the new fix becomes the baseline once the distance is measured.
                    if (timeDiff > 10000) { //if older than 10s
                        lastLocation = newLocation;
                        mNewSpeedKPH = 0;
                        return;
                    }
                    distanceVal = Util.GetDistanceBetween(lastLocation, newLocation);
                    lastLocation = newLocation;
                    if (distanceVal > 0) {
                        if (timeDiff > 0) {
                            // timeDiff / 1000f is the gap in seconds as a float. With 50 m and 5000
                            // ms: 50 / 5 * 3.6 = 36 km/h. With 2500 ms: 50 / 2.5 * 3.6 = 72 km/h.
                            mNewSpeedKPH = (float) ((distanceVal) / (timeDiff / 1000f) * 3.6);
                        } else {
                            mNewSpeedKPH = 0;
                        }
                    } else {
                        // With no distance covered and a gap under 200 ms, the speed decays to a
                        // quarter of the last one. For example, a last speed of 40 km/h gives 10.
                        if (mLastSpeed > 0 && timeDiff < 200) { //GPS standstill or moving with very low speed
                            mNewSpeedKPH = (float) (mLastSpeed/4);
                        } else {
                            mNewSpeedKPH = 0;
                        }
                    }
                    // A non-finite result ends here. Infinity or NaN falls back to
                    // mLastSpeed instead of showing an unbounded value.
                    if (Float.isNaN(mNewSpeedKPH) || Float.isInfinite(mNewSpeedKPH)) {
                        mNewSpeedKPH = mLastSpeed;
                    }
                    if (mNewSpeedKPH < 0) mNewSpeedKPH = 0;
                }
            }catch(Exception ex){
                    // Any exception during the calculation leaves the speed at 0 rather than
                    // letting the exception escape.
                    mNewSpeedKPH = 0;
            }
		}

        /**
         * Sets mRotationFixed from either the fix bearing or the sensor rotation, depending on
         * CompassMode, and copies mNewBearing into mLastBearing for the next call. Exceptions are
         * swallowed, leaving each field as far as the code got.
         */
        private static void setRotation() {
            try{
                //real compass always shows the same direction
                mRotationFixed = (GpsInfo.mRotation + AppShared.gDegrees + 360) % 360;
                // In auto mode the cases are tried in order: a bearing from the fix, then a held
                // value while a fix is being processed, then a held value at standstill, and
                // finally a fallback when lastLocation is null.
                if (AppShared.CompassMode == COMPASS_MODE_AUTO) {
                    if (GpsInfo.newLocation != null && GpsInfo.newLocation.hasBearing()) {
                        //use the location bearing
                        mNewBearing = GpsInfo.newLocation.getBearing();
                        //some devices give zero values and that cause rotation issues, fix the rotation in that case
                        if ((int) mNewBearing == 0) {
                            // A bearing below 1 degree that differs from the sensor value by 10 or
                            // more is replaced, the difference taken across north. For example, a
                            // bearing of 0.4 with a sensor value of 200 gives 200. A bearing of 0.4
                            // with a sensor value of 5 or 355 keeps 0.4.
                            if (Math.abs(mNewBearing - mRotationFixed) >= 10 && Math.abs(mNewBearing - mRotationFixed) <= 350) {
                                mNewBearing = mRotationFixed;
                            }
                        }
                        // Records when this fix bearing was accepted, for the time comparisons in
                        // the other branches.
                        mLastBearingTime = new java.util.Date().getTime();
                        //add magnetic declination, changing part of true north
                        if (geoField != null) {
                            // The declination is added without folding the result back into 0 to
                            // 360. For example, 359 plus 3 gives 362. GetDirection still maps that
                            // to n through its modulo, but the degree string reads 362.
                            if (AppShared.CompassComp == COMPASS_COMP_ON)   mNewBearing += geoField.getDeclination();
                        }
                        mRotationFixed = mNewBearing;
                    } else if (MyLocationManager.gpsFixed && gDataProcessing) {
                        //use the last compass value while GPS is fixed
                        mRotationFixed = mLastBearing;
                        // Holds the previous bearing while MyLocationManager reports a fix and
                        // gDataProcessing is set, and restamps the time so the hold can continue.
                        mLastBearingTime = new java.util.Date().getTime();
                    } else if (GpsInfo.lastLocation != null) {
                        // Milliseconds from the last fix to the last accepted bearing. The hold
                        // applies only when this gap is between 1 and 19999 ms and mLastSpeed is
                        // 0.
                        Long timeDiff = (mLastBearingTime - GpsInfo.lastLocation.getTime());
                        if (mLastSpeed == 0 && MyLocationManager.lastLocation.hasBearing() && timeDiff > 0 && timeDiff < 20000) {
                            //at standstill location is kept and bearing can not change, use the last compass value
                            mRotationFixed = mLastBearing;
                            mLastBearingTime = new java.util.Date().getTime();
                        }
                    } else {
                        // Milliseconds from now to the last accepted bearing. When mLastSpeed is
                        // 0, the previous bearing is kept no matter what this gap is.
                        Long timeDiff = (mLastBearingTime - new java.util.Date().getTime());
                        if (mLastSpeed == 0 || (timeDiff > 0 && timeDiff < 10000)) {
                            //if speed is 0, but old location was not determined, but compass value is available, return that
                            mRotationFixed = mLastBearing;
                            mLastBearingTime = new java.util.Date().getTime();
                        }
                    }
                } else if (AppShared.CompassMode == COMPASS_MODE_COMPASS) {
                    // Sensor-only mode. mNewBearing ends up equal to mRotationFixed, so
                    // mLastBearing follows the sensor value.
                    mNewBearing = 0;
                    mRotationFixed = (mRotation + AppShared.gDegrees + 360) % 360;
                    mNewBearing = mRotationFixed;
                } else {
                    //Normal
                    mNewBearing = 0;
                    // Any CompassMode other than 1 or 2 ends up here and is handled exactly like
                    // COMPASS_MODE_COMPASS.
                    mRotationFixed = (mRotation + AppShared.gDegrees + 360) % 360;
                    mNewBearing = mRotationFixed;
                }
                // In the three auto-mode hold and fallback branches mNewBearing is left unchanged,
                // so mLastBearing keeps the bearing from the last fix that had one.
                mLastBearing = mNewBearing;
            }catch(Exception ex){
            }
        }
    }

}
