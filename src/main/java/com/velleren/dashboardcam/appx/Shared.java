/*
 * Process-wide static registry holding the shared Status object, the preferences, the service
 * instances and their event callbacks, sensor and OBD objects, and the current Context and
 * Activity. Apart from gSensorData, every object reference here starts null, including DiskStatus
 * and BatteryStatus, and stays null until code elsewhere assigns it. Readers must therefore expect
 * null before startup code has run. Status reads its battery and storage figures through
 * gAppStatus rather than through its own fields, so gAppStatus must be set before either of its
 * check methods is called.
 */
package com.velleren.dashboardcam.appx;

import android.app.Activity;
import android.content.Context;

import com.velleren.dashboardcam.Util;
import com.velleren.dashboardcam.appx.interfaces.IStatusEvents;
import com.velleren.dashboardcam.obd2.Obd;
import com.velleren.dashboardcam.obd2.ObdData;
import com.velleren.dashboardcam.obd2.ObdService;
import com.velleren.dashboardcam.preference.Preference;
import com.velleren.dashboardcam.sensor.AppSensorManager;
import com.velleren.dashboardcam.sensor.SensorData;
import com.velleren.dashboardcam.services.AppTimerService;
import com.velleren.dashboardcam.services.BatteryStatusService;
import com.velleren.dashboardcam.services.NetworkStatusService;
import com.velleren.dashboardcam.services.StorageStatusService;

public class Shared {
    // != == ==  D E F I N E S  == == ==  = = = =  = = =  =  =   =   =    =     =       =         =         =
    public static final int MESSAGE_BATTERY_DISK_STATUS=2104;


    // != == ==  G L O B A L   V A R I A B L E S  == == ==  = = = =  = = =  =  =   =   =    =     =       =         =
    public static boolean DEBUG = true;
    public static boolean USE_EMULATOR_PARSING = false;
    public static boolean CMD_MODE = false;
    public static boolean EMULATOR_MODE = false;
    /**
     * The single shared Status instance; IsBatteryGoodForRecording and IsStorageEnoughForRecording
     * dereference this field, so calling them while it is null throws.
     */
    public static Status gAppStatus = null;
    public static Preference gPreference = null;

    // != == ==  S E R V I C E S  == == ==  = = = =  = = =  =  =   =   =    =     =       =         =         =

    public static MainServices gMainServices = null;
    /**
     * Service instances, each null until a startup path stores one here.
     */
    public static AppTimerService gTimerService = null;
    public static NetworkStatusService gNetworkStatusService = null;
    public static BatteryStatusService gBatteryStatusService = null;
    public static StorageStatusService gStorageStatusService = null;

    /**
     * No initializer, so both stay null until assigned; code that reads them must check for null
     * first.
     */
    public static long[] DiskStatus;
    public static Util.BatteryStatusData BatteryStatus;
    /**
     * Event callbacks for the services above, all null until registered.
     */
    public static AppTimerService.MainTimerEvent gTimerEvent = null;
    public static BatteryStatusService.BatteryStatusEvent gBatteryStatusEvent = null;
    public static NetworkStatusService.NetworkStatusEvent gNetworkStatusEvent = null ;
    public static StorageStatusService.StorageStatusEvent gStorageStatusEvent = null ;

    // != == ==  SENSOR == == ==  = = = =  = = =  =  =   =   =    =     =       =         =         =
    public static SensorData gSensorData = new SensorData();
    public static AppSensorManager gSensorManager = null;
    /**
     * Mutable static with a default of 2, so any code can change it at run time.
     */
    public static int SensorTriggerThreshold = 2;

    // != == ==  OBD  == == ==  = = = =  = = =  =  =   =   =    =     =       =         =         =
    public static String gObdDeviceAddress = null;
    public static ObdService gObdService = null;
    public static ObdData gObdData = null;
    public static Obd.ObdEvent gObdEvent = null;
    public static Obd.MainObdEvent MainObd2Event = null;
    public static ObdService.BluetoothEvent gBluetoothEvent = null;

    // != == ==  CONTEXT  == == ==  = = = =  = = =  =  =   =   =    =     =       =         =         =
    public static Context gContext = null;
    public static Activity gActivity = null;

    // != == ==  E V E N T S  == == ==  = = = =  = = =  =  =   =   =    =     =       =         =         =
    public static IStatusEvents gStatusEvents = null;

}
