/*
 * Mutable storage snapshot, with SD card figures kept in separate fields;
 * Status.IsStorageEnoughForRecording compares Available against a low-storage limit.
 */
package com.velleren.dashboardcam.appx.DataObject;

// Storage Status Data
public class StorageStatusData {
    public long TotalSpace = 0;
    public long Available = 0;
    public long Percent = 0;

    public long TotalSpaceSD = 0;
    public long AvailableSD = 0;
    public long PercentSD = 0;
    public boolean SdAvailable = false;
    public boolean Low = false;

}
