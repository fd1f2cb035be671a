/*
 * Mutable flags and counters describing connectivity and upload activity, held by Status; every
 * boolean here starts false.
 */
package com.velleren.dashboardcam.appx.DataObject;

// Network Status Data
public class NetworkStatusData
{
    public boolean WiFiConnected = false;
    public boolean MobileConnected = false;
    public boolean BluetoothConnected = false;
    public boolean EthernetConnected = false;
    public boolean Connected = false;
    public boolean Uploading = false;
    public boolean Posting = false;


    /**
     * These counter and time values have no initializer, so they read as zero until something
     * assigns them.
     */
    public long TotalUpload;
    public long StartTime;
    public long EndTime;

    public boolean RemoteAvailableData = false;
    public boolean RemoteAvailableVideo = false;

}
