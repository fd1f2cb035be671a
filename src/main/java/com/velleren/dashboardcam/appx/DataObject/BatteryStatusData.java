/*
 * Plain mutable holder for one battery reading, which Status.SetBatteryStatus fills field by
 * field.
 */
package com.velleren.dashboardcam.appx.DataObject;

// Battery Status Data
public class BatteryStatusData {
    public int Level;
    public int Scale;
    public float Percent;
    public boolean Charging;
    public int ChargePlug;
    public boolean UsbPlug  ;
    public boolean AcPlug  ;
    public boolean WirelessPlug  ;

}
