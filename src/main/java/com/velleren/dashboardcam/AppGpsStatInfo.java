/*
 * Holds one trip's accumulated statistics in public mutable fields and formats a few of them as
 * display text. Other code fills the fields, and the string methods only read PrefDistance,
 * MaxSpeed, AvgSpeed and the three display time fields, plus the global AppShared.SpeedMode to
 * pick a unit label. Numbers above 1000 are divided by 1000 and shown as thousands.
 */
package com.velleren.dashboardcam;

import java.util.ArrayList;

public class AppGpsStatInfo {
    public int StatCount = 0;
    public float TotalSpeed = 0;
    public float MaxSpeed = 0;
    public float MinSpeed = 0;
    public float AvgSpeed = 0;

    public int MaxAlt = 0;
    public int MinAlt = 0;

    public float TotalDistance = 0;
    public float PrefDistance = 0;

    public long QuarterTotalMili = 0;
    public long TotalTimeMili = 0;
    public long TotalTimeSec = 0;
    public long TotalTimeMin = 0;
    public long TotalTimeHour = 0;

    /**
     * TotalTimeString reads only these display parts, not the TotalTime fields above, so whoever
     * updates the totals has to fill these as well.
     */
    public long TotalTimeSecForDisplay = 0;
    public long TotalTimeMinForDisplay = 0;
    public long TotalTimeHourForDisplay = 0;

    public int TotalSensorEvents = 0;
    public int TotalHardAcceleration = 0;
    public int TotalHardStop = 0;

    /**
     * Per-sample series; nothing in this class reads or trims them.
     */
    public ArrayList<Float> DistanceTraveled = new ArrayList<Float>();
    public ArrayList<Long> TimeElapsed = new ArrayList<Long>();





    /**
     * Each part is padded to at least two digits, so hour 1, minute 5 and second 9 give
     * "01:05:09". %02d sets only a minimum width, so 125 hours prints as "125".
     */
    public String TotalTimeString()
    {
        String retValue = "";
        retValue = String.format("%02d", TotalTimeHourForDisplay)+":"+String.format("%02d", TotalTimeMinForDisplay)+":"+String.format("%02d", TotalTimeSecForDisplay);

        return retValue;
    }

    /**
     * Formats PrefDistance, not TotalDistance. Above 1000 the value is divided by 1000 and a
     * K-prefixed unit is used: 2500 in KPH mode gives "2.50 KM", while exactly 1000 stays "1000.00
     * Meter". If SpeedMode matches none of the four modes, the number is returned with no unit.
     */
    public String TotalDistanceString()
    {
        String retValue = "";

        if (PrefDistance > 1000)
            retValue = ""+String.format("%4.2f", PrefDistance/1000.0F);
        else
            retValue = ""+String.format("%4.2f", PrefDistance);

        if (AppShared.SpeedMode == AppShared.SM_FPS)
        {
            if (PrefDistance > 1000)
                retValue = retValue + " K Feet"; //fps
            else
                retValue = retValue + " Feet"; //fps
        }
        else if (AppShared.SpeedMode == AppShared.SM_KPH)
        {
            if (PrefDistance > 1000)
                retValue = retValue + " KM";
            else
                retValue = retValue + " Meter";
        }
        else if (AppShared.SpeedMode == AppShared.SM_KNT)
        {
            if (PrefDistance > 1000)
                retValue = retValue + " K Nautical Mile"; //knots
            else
                retValue = retValue + " Nautical Mile";
        }
        else if (AppShared.SpeedMode == AppShared.SM_MPH)
        {
            if (PrefDistance > 1000)
                retValue = retValue + " K Mile"; //mph
            else
                retValue = retValue + " Mile";
        }

        return retValue;
    }

    /**
     * Uses the same scaling as the distance text, but the thousands mark is a trailing "(K)": 1500
     * in MPH mode gives "1.50 MPH (K)", and 88 gives "88.00 MPH".
     */
    public String MaxSpeedString()
    {
        String retValue = "";

        if (MaxSpeed > 1000)
            retValue = ""+String.format("%4.2f", MaxSpeed/1000.0F);
        else
            retValue = ""+String.format("%4.2f", MaxSpeed);

        if (AppShared.SpeedMode == AppShared.SM_FPS)
            retValue = retValue + " FPS"; //fps
        else if (AppShared.SpeedMode == AppShared.SM_KPH)
            retValue = retValue + " KPH";
        else if (AppShared.SpeedMode == AppShared.SM_KNT)
            retValue = retValue + " KNOTS"; //knots
        else if (AppShared.SpeedMode == AppShared.SM_MPH)
            retValue = retValue + " MPH"; //mph

        if (MaxSpeed > 1000)
            retValue = retValue + " (K)";

        return retValue;
    }

    /**
     * Shows AvgSpeed as stored; it does not derive an average from TotalSpeed and StatCount.
     */
    public String AvgSpeedString()
    {
        String retValue = "";

        if (AvgSpeed > 1000)
            retValue = ""+String.format("%4.2f", AvgSpeed/1000.0F);
        else
            retValue = ""+String.format("%4.2f", AvgSpeed);

        if (AppShared.SpeedMode == AppShared.SM_FPS)
            retValue = retValue + " FPS"; //fps
        else if (AppShared.SpeedMode == AppShared.SM_KPH)
            retValue = retValue + " KPH";
        else if (AppShared.SpeedMode == AppShared.SM_KNT)
            retValue = retValue + " KNOTS"; //knots
        else if (AppShared.SpeedMode == AppShared.SM_MPH)
            retValue = retValue + " MPH"; //mph

        if (AvgSpeed > 1000)
            retValue = retValue + " (K)";

        return retValue;
    }

}
