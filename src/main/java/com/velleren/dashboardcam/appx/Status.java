/*
 * Gathers the per-area status objects into one mutable object and adds setters for the hardware
 * and battery fields, plus two checks that decide whether recording may start. The checks read
 * Shared.gAppStatus instead of this instance, so they describe the shared instance whichever
 * Status object they are called on, and they need Shared.gAppStatus set first.
 */
package com.velleren.dashboardcam.appx;

import com.velleren.dashboardcam.appx.DataObject.BatteryStatusData;
import com.velleren.dashboardcam.appx.DataObject.HardwareStatusData;
import com.velleren.dashboardcam.appx.DataObject.NetworkStatusData;
import com.velleren.dashboardcam.appx.DataObject.RecordingStatusData;
import com.velleren.dashboardcam.appx.DataObject.StorageStatusData;

// != == ==  S T A T U S == == ==  = = = =  = = =  =  =   =   =    =     =       =         =         =
public class Status {
    // HARDWARE status
    public HardwareStatusData HardwareStatus = new HardwareStatusData();
    // OBD service state, one of ObdService.STATE_*
    public int ObdServiceState = 0;

    // NETWORK status
    public NetworkStatusData NetworkStatus = new NetworkStatusData();

    // RECORDING status
    public RecordingStatusData RecordingStatus = new RecordingStatusData();

    // STORAGE status
    public StorageStatusData StorageStatus = new StorageStatusData();

    // BATTERY status
    public BatteryStatusData BatteryStatus = new BatteryStatusData();



    public boolean IsBatteryGoodForRecording()
    {
        // Recording is allowed above 5 percent or while charging: at 4.5 percent unplugged this
        // returns false, and at 4.5 percent while charging it returns true. Exactly 5.0 percent
        // unplugged also returns false.
        if( (Shared.gAppStatus.BatteryStatus.Percent > 5.0f) || (Shared.gAppStatus.BatteryStatus.Charging) )
            return true;

        return false;
    }

    public boolean IsStorageEnoughForRecording()
    {
        // The comparison is strict, so Available equal to AppConstants.LowStorageVideoRecording
        // counts as not enough.
        if( Shared.gAppStatus.StorageStatus.Available > AppConstants.LowStorageVideoRecording )
            return true;

        return false;
    }


    /**
     * The engine and OBD flags always move together, so one call marks both on or both off.
     */
    public void SetObdEngineStatus(boolean status)
    {
        HardwareStatus.EngineOn = status;
        HardwareStatus.ObdOn = status;
    }

    public void SetGpsStatus(boolean status)
    {
        HardwareStatus.GpsOn = status;
    }

    /**
     * Copies each argument into the existing BatteryStatus object without checking it; percent is
     * stored as given, not derived from level and scale.
     */
    public void SetBatteryStatus(int level, int scale, float percent, boolean charging, int plug, boolean plugUSB, boolean plugAC, boolean plugWireless )
    {
        this.BatteryStatus.Level = level;
        this.BatteryStatus.Scale = scale;
        this.BatteryStatus.Percent = percent;
        this.BatteryStatus.Charging = charging;
        this.BatteryStatus.ChargePlug = plug;
        this.BatteryStatus.UsbPlug = plugUSB;
        this.BatteryStatus.AcPlug = plugAC;
        this.BatteryStatus.WirelessPlug = plugWireless;
    }


}
