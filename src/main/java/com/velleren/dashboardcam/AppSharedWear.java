/*
 * Holds process-wide state for the wear side of the app in static fields: the API client, the
 * current page, text and preview data received from the mobile side, camera zoom limits, UI
 * context references, and integer codes for status flags and for mobile-wear message types.
 * WearGpsDataClass turns a GPS status line into fields and back. When a parsed line carries a new
 * record mode, it posts a message to the settings fragment's UpdateModeHandler. A broadcast
 * receiver reads the path, message and static-flag extras from each intent and branches on the
 * path.
 */
package com.velleren.dashboardcam;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;

/**
 * Everything is static, so the empty constructor creates an object with no state of its own.
 */
public class AppSharedWear {
    /**
     * Starts null; any reader must handle the case where no client has been assigned yet.
     */
    public static GoogleApiClient googleClient = null;
    public static int gCurrentPage = 0;
    public static String gPathFromMobile = "";
    public static String gMessageFromMobile = "";
    public static String gMessageFromMobileDisplay = "";
    public static boolean gActivityFromSettings = false;

    /**
     * The zoom value, limits and value list start at 0, 0, 0 and null until camera data arrives.
     */
    public static int gCameraZoomValue = 0;
    public static int gCameraZoomMin = 0;
    public static int gCameraZoomMax = 0;
    public static List<Integer> gCameraZoomValues = null;
    public static boolean gCameraZoomEnabled = true;

    /**
     * The preview string, bytes, message array and bitmap start empty or null.
     */
    public static String gPreviewDataString = "";
    public static byte[] gPreviewData = null;
    public static String[] gPreviewDataMessages = null;
    public static Bitmap gPreviewFromMobile = null;
    /**
     * Static references to a context, resources and an activity, all null at first.
     */
    public static Context gContext = null;
    public static Resources gResources = null;
    public static Activity gActivity = null;
    public static boolean gIsRound = false;

    public AppSharedWear(){
    }

    /**
     * CameraAction starts as photo mode (10).
     */
    public static final int CAMERA_ACTION_PHOTO = 10;
    public static final int CAMERA_ACTION_VIDEO = 11;
    public static int CameraAction = CAMERA_ACTION_PHOTO;
    /**
     * Each non-zero status constant is a distinct power of two from 2 to 2048, so a combined value
     * such as 2 | 4 = 6 keeps each flag recoverable with a bitwise AND.
     */
    public static final int APP_STATUS_NONE = 0;
    public static final int APP_STATUS_CONNECTED = 2;
    public static final int APP_STATUS_PREVIEW_RUNNING = 4;
    public static final int APP_STATUS_PREVIEW_PAUSED = 8;
    public static final int APP_STATUS_PREVIEW_STOPPED = 16;
    public static final int APP_STATUS_ACTION_PHOTO = 32;
    public static final int APP_STATUS_ACTION_VIDEO = 64;
    public static final int APP_STATUS_ACTION_PHOTO_TAKING = 128;
    public static final int APP_STATUS_ACTION_VIDEO_RECORDING = 256;
    public static final int APP_STATUS_ACTION_RUNNING = 512;
    public static final int APP_STATUS_ACTIVITY_MAIN = 1024;
    public static final int APP_STATUS_ACTIVITY_SETTINGS = 2048;
    public static int AppStatus = APP_STATUS_NONE;

    // mobile-wear messages and responses
    public static final int MESSAGE_PREVIEW_STARTED = 1;
    /**
     * Every message code in this class differs from every other, including the negative ones, so a
     * new code must not reuse an existing value.
     */
    public static final int MESSAGE_PREVIEW_STOPPED = 2;
    public static final int MESSAGE_PREVIEW_DATA_NONE = 3;
    public static final int MESSAGE_PREVIEW_DATA_READY = 4;

    public static final int MESSAGE_CAMERA_AUTOFOCUSING = 5;
    public static final int MESSAGE_CAMERA_ZOOMING = 6;
    public static final int MESSAGE_PHOTO_TAKE = 7;
    public static final int MESSAGE_PHOTO_SAVED = 8;
    public static final int MESSAGE_PHOTO_READY = 9;
    public static final int MESSAGE_ERROR_PREVIEW = 10;
    public static final int MESSAGE_ERROR_CAMERA = 11;
    public static final int MESSAGE_ERROR_PHOTO = 12;
    public static final int MESSAGE_PREVIEW_REQUEST = 13;
    public static final int MESSAGE_PHOTO_RESULT = 14;
    public static final int MESSAGE_PHOTO_TAKE_BY_CAM = 15;

    public static final int MESSAGE_PREVIEW_STOP_REQUSET = 16;
    public static final int MESSAGE_PREVIEW_RESTART = 20;
    public static final int MESSAGE_PREVIEW_PAUSE_REQUEST = 21;

    public static final int MESSAGE_VIDEO_RECORD = 30;
    public static final int MESSAGE_VIDEO_STOP = 31;
    public static final int MESSAGE_VIDEO_READY = 32;
    public static final int MESSAGE_VIDEO_ERROR = 33;
    public static final int MESSAGE_VIDEO_RECORDING = 34;
    public static final int MESSAGE_VIDEO_SAVED = 35;
    public static final int MESSAGE_VIDEO_RESULT = 36;
    public static final int MESSAGE_VIDEO_RECORD_BY_CAM = 37;

    public static final int MESSAGE_SETTINGS_REQUEST = 50;
    public static final int MESSAGE_PICTURESIZE_REQUEST = 51;
    public static final int MESSAGE_JPEGQUALITY_REQUEST = 52;
    public static final int MESSAGE_FOCUSMODE_REQUEST = 53;
    public static final int MESSAGE_FLASHMODE_REQUEST = 54;
    public static final int MESSAGE_SET_PICTURESIZE = 55;
    public static final int MESSAGE_SET_JPEGQUALITY = 56;
    public static final int MESSAGE_SET_FOCUSMODE = 57;
    public static final int MESSAGE_SET_FLASHMODE = 58;
    public static final int MESSAGE_SET_VIDEOMODE = 59;
    public static final int MESSAGE_FRAMERATE_REQUEST = 60;

    public static final int MESSAGE_SET_VIDEOSIZE = 500;
    public static final int MESSAGE_SET_VIDEODURATION = 501;
    public static final int MESSAGE_VIDEOSIZE_REQUEST = 502;
    public static final int MESSAGE_VIDEODURATION_REQUEST = 503;

    public static final int MESSAGE_PREVIEWSIZE_REQUEST = 510;
    public static final int MESSAGE_PREVIEWQUALITY_REQUEST = 511;
    public static final int MESSAGE_SET_PREVIEWSIZE = 512;
    public static final int MESSAGE_SET_PREVIEWQUALITY = 513;

    public static final int MESSAGE_ZOOMDEFAULT_REQUEST = 70;
    public static final int MESSAGE_ZOOMIN_REQUEST = 71;
    public static final int MESSAGE_ZOOMOUT_REQUEST = 72;
    public static final int MESSAGE_ZOOM_SET = 73;
    public static final int MESSAGE_ZOOM_SET_VALUE_REQUEST = 74;
    public static final int MESSAGE_ZOOM_VALUES_REQUEST = 75;
    public static final int MESSAGE_ZOOM_TOGGLE = 76;
    public static final int MESSAGE_GPS_TOGGLE = 77;

    public static final int MESSAGE_OPEN_ACTIVITY = -1000;
    public static final int MESSAGE_CLOSE_ACTIVITY = -1001;
    public static final int MESSAGE_DISPLAY_MESSAGE = -2001;
    public static final int MESSAGE_STATUS_MESSAGE = -2002;
    public static final int MESSAGE_GPS_DATA_READY = -4;
    public static final int MESSAGE_ACTION_COMMAND = -3001;
    public static final int MESSAGE_SETTINGS_COMMAND = -4001;
    public static final int MESSAGE_SETTINGS_VALUES = -5001;
    public static final int MESSAGE_SETTINGS_SET = -6001;

    public static final int MESSAGE_PHOTO_TAKE_REQUEST = 700;
    public static final int MESSAGE_ACTION_CANCEL = -999;

    //gps data message to wear
    public static class WearGpsDataClass{
        /**
         * These defaults stay in place until a valid GPS line is parsed.
         */
        public String SpeedMode = "MPH";
        public String Direction = "N";
        public String Speed = "000";
        public String Altitude = "0000";
        public boolean RecordingStatus = false;
        public boolean GpsFixed = false;
        public String Rotation = "0";
        public String RecordMode = "gv";
        /**
         * Only toString rebuilds this field, and it starts again from the prefix each time.
         */
        private String dataString = "GPS:::";
        public WearGpsDataClass(){

        }
        /**
         * Parses a ":::"-separated line. For example,
         * "GPS:::true:::KMH:::045:::NE:::0120:::90:::true:::gv" sets RecordingStatus=true,
         * SpeedMode=KMH, Speed=045, Direction=NE, Altitude=0120, Rotation=90, GpsFixed=true and
         * RecordMode=gv.
         */
        public void setValueFromString(String dataMessage){
            try{
                // A limit of -1 keeps trailing empty strings, so a line that ends in an empty
                // record mode still has an index 8.
                String[] dataValues = dataMessage.split(":::", -1);
                // Lines whose first part is not "GPS" change nothing. A null line throws inside
                // the try and is caught below.
                if(dataValues[0].equals("GPS")==true){
                    // Fields are assigned one by one, so a short line such as
                    // "GPS:::true:::KMH:::045:::NE" updates SpeedMode, Speed and Direction, then
                    // throws at index 5 and leaves the rest unchanged.
                    SpeedMode = dataValues[2];
                    Speed = dataValues[3];
                    Direction = dataValues[4];
                    Altitude = dataValues[5];
                    Rotation = dataValues[6];
                    // parseBoolean gives true only for "true" in any letter case; any other text
                    // gives false.
                    RecordingStatus = Boolean.parseBoolean(dataValues[1]);
                    GpsFixed = Boolean.parseBoolean(dataValues[7]);
                    String newRecordMode = dataValues[8];
                    // The handler is notified only when the mode changes, so repeated lines with
                    // the same mode post nothing.
                    if(newRecordMode.equals(RecordMode)==false){
                        RecordMode = newRecordMode;
                        AppSharedWearGridPagerAdapter.SettingFragment.UpdateModeHandler.sendEmptyMessage(0);
                    }else{
                        RecordMode = newRecordMode;
                    }
                }
            }catch (Exception ex){
                // Catches index errors, a null input and any exception thrown while posting to the
                // handler.
                ex.printStackTrace();
            }
        }
        @Override
        public String toString(){
            // Resetting is required because dataString is a field; without it each call would
            // append to the previous output.
            dataString = "GPS:::";
            // Fields are written in the same order as indices 0 to 8 read by setValueFromString.
            dataString += String.valueOf(RecordingStatus) + ":::";
            dataString += SpeedMode + ":::";
            dataString += Speed + ":::";
            dataString += Direction + ":::";
            dataString += Altitude + ":::";
            dataString += Rotation + ":::";
            dataString += String.valueOf(GpsFixed) + ":::";
            dataString += RecordMode;
            return dataString;
        }
    }
    /**
     * One shared instance that the parser updates in place.
     */
    public static WearGpsDataClass WearGpsData = new WearGpsDataClass();

    /**
     * The path extra must be present, because equals is called on it. getBoolean returns false
     * when "static_message" is absent.
     */
    public static BroadcastReceiver mWearMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            String extraPath = extras.getString("/dashboardcam_path");
            String extraMsg = extras.getString("com.velleren.dashboardcam.EXTRA_MESSAGE");
            boolean extraStaticMsg = extras.getBoolean("static_message");
            if(extraPath.equals("/message")){
            }else if(extraPath.equals("/settings")){
            }else if(extraPath.equals("/close-activity")){
            }
        }
    };
}
