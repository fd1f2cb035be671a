/*
 * Mutable on/off flags for attached hardware, all starting false; Status.SetObdEngineStatus sets
 * two together.
 */
package com.velleren.dashboardcam.appx.DataObject;

// Hardware Status Data
public class HardwareStatusData {
    public boolean GpsOn = false;
    public boolean ObdOn = false;
    public boolean SensorOn = false;
    public boolean EngineOn = false;
}
