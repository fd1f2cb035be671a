/*
 * Mutable record of the current recording session's folder and file names plus two flags; strings
 * start empty and Clear returns every field to those starting values.
 */
package com.velleren.dashboardcam.appx.DataObject;

// Recording Status Data
public class RecordingStatusData
{
    public boolean Recording = false;
    public String RecordFolderPath = "";
    public String VideoFileName = "";
    public String GpsFileName = "";
    public String SensorFileName = "";
    public String ObdFileName = "";
    public String DataFileName = "";
    public String CurrentFileName = "";
    public String PreviousRecordFolderPath = "";
    public String PreviousFileName = "";
    public boolean UploadByEvent = false;

    /**
     * Brings the object back to the same state as a newly built one, with every string set to
     * empty rather than null and both flags set to false.
     */
    public void Clear()
    {
        Recording = false;
        RecordFolderPath = "";
        VideoFileName = "";
        GpsFileName = "";
        SensorFileName = "";
        ObdFileName = "";
        DataFileName = "";
        CurrentFileName = "";
        PreviousRecordFolderPath = "";
        PreviousFileName = "";
        UploadByEvent = false;
    }

}
