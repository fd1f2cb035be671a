/*
 * Parses NMEA GPS sentences passed one at a time to LoadSentence, which picks the RMC, GGA, GSA or
 * GSV record by prefix and updates it in place; these records are static, so every instance and
 * caller share them. For RMC it keeps the previous fix beside the current one and marks the
 * current one valid when its transmitted checksum matches the XOR computed by getChecksum.
 * Latitude and longitude become UTM zone, easting and northing only when a caller passes a record
 * to DecDeg2UTM. SetBearing and GetDistanceTravelled work on those projected metres, so both fixes
 * must be projected first. Parse failures are printed and swallowed: fields assigned before the
 * failure take the new values and the rest keep the earlier ones.
 */
package com.velleren.dashboardcam;

import java.util.ArrayList;
import java.util.Date;

public class AppGpsNmea {

	private final double WGS84_E2 = 0.006694379990197;
    private final double WGS84_E4 = 4.481472345314999e-05;
    private final double WGS84_E6 = 3.000067879509795e-07;
    private final double WGS84_SEMI_MAJOR_AXIS = 6378137;
    private final double WGS84_SEMI_MINOR_AXIS = 6356752.314245;

    private final double UTM_LONGITUDE_OF_ORIGIN = 0.05235987755982988;
    private final double UTM_LATITUDE_OF_ORIGIN = 0.0;
    private final double UTM_FALSE_EASTING = 500000.0;
    private final double UTM_FALSE_NORTHING_N = 0.0;
    private final double UTM_FALSE_NORTHING_S = 10000000.0;
    private final double UTM_SCALE_FACTOR = 0.9996;
	
	/**
	 * Static, so all instances see one set of records, and constructing another AppGpsNmea
	 * replaces all of them.
	 */
	public static Gprmc CurrentGprmc;
	public static Gprmc LastGprmc;
	public static Gpgga LastGpgga;
	public static Gpgsa LastGpgsa;
	public static Gpgsv LastGpgsv;
	
    public AppGpsNmea()
    {
		CurrentGprmc = new Gprmc();
		// Null until the first RMC sentence arrives; GetDistanceTravelled treats that state as
		// zero distance.
		LastGprmc = null;
		LastGpgga = new Gpgga();
		LastGpgsa = new Gpgsa();
		LastGpgsv = new Gpgsv();
    }
    
    /**
     * A null sentence throws on startsWith and is only printed; sentences with any other prefix
     * are ignored.
     */
    public void LoadSentence(String sentence)
    {
    	try
    	{
   		
	    	if (sentence.startsWith("$GPRMC"))
	    	{
	    		
	    		
	    		// On the first RMC both records are parsed from the same sentence, so previous and
	    		// current fix start out the same.
	    		if (LastGprmc == null)
	    		{
	    			LastGprmc = new Gprmc(sentence);	    			
	    		}
	    		else
	    		{
	    			// Must run before CurrentGprmc.Update: it re-parses the text of the current
	    			// fix into LastGprmc before that fix is overwritten.
	    			LastGprmc.Update(CurrentGprmc.Sentence);
	    		}
	    		
	    		CurrentGprmc.Update(sentence);
	    		
	    		String calcCheckSum = getChecksum(sentence);
	    		CurrentGprmc.ChecksumCheck = calcCheckSum;
	    		
	    		// Compared without regard to case with the digits after '*'. On a fresh record
	    		// whose Update failed before Checksum was set, Checksum is null, this throws, and
	    		// Valid keeps its old value.
	    		if (CurrentGprmc.Checksum.toLowerCase().equals(calcCheckSum.toLowerCase()))
	    		{
	    			CurrentGprmc.Valid = true;
	    		}
	    		else
	    		{
	    			CurrentGprmc.Valid = false;
	    		}
	    		
	    	} 
	    	else if (sentence.startsWith("$GPGGA"))
	    	{
	    		LastGpgga.Update(sentence);
	    	}
	    	else if (sentence.startsWith("$GPGSA"))
	    	{
	    		LastGpgsa.Update(sentence);
	    	}
	    	else if (sentence.startsWith("$GPGSV"))
	    	{
	    		LastGpgsv.Update(sentence);
	    	}
    	
    	
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}

    }
        
    public boolean isValid(String sentence)
    {
        int ix = sentence.indexOf("*");
        String Check = sentence.substring(ix + 1);
        String checksum = getChecksum(sentence);
        
        // Without a '*', ix is -1 and Check is the whole sentence including '$', so it never
        // equals a hex checksum. Unlike LoadSentence, this comparison is case-sensitive, and
        // getChecksum gives upper case.
        return Check.equals(checksum);
    }
	    
	/**
	 * A null data throws inside the try with checksum still 0, so the result is "00".
	 */
	public String getChecksum(String data)
	{
	    int checksum = 0;
	    Exception err;
	    
	    try 
	    {
	        int strLen = data.length();
	        for (int i = 0; i < strLen; i++) 
	        {
	            char strPos = data.charAt(i);
	            if (strPos == '$')
	                continue;
	            if (strPos == '*')
	                break;
	            // Starting from 0 this is a plain XOR over the characters between '$' and '*'. For
	            // "$AB*", 0x41 ^ 0x42 gives "03", two upper-case hex digits as NMEA sends them.
	            checksum = (checksum == 0) ? (byte)strPos : checksum ^ (byte)strPos;
	        }
	    } 
	    catch (Exception e) 
	    {
	        err = e;
	        err.printStackTrace();
	    }
	    return String.format("%02X", checksum);
	}
	
	/**
	 * Computes the direction of travel in degrees clockwise from grid north from the easting and
	 * northing change between two projected fixes, and writes it to lastGprmc, not currentGprmc.
	 * Example: deltaX 1, deltaY 1 gives pi/2 - pi/4, so 45; deltaX -1, deltaY 0 gives pi/2 + pi,
	 * so 270.
	 */
	public void SetBearing(Gprmc lastGprmc, Gprmc currentGprmc)
	{
		double bearing=0;
		
		try
		{
			double deltaX = currentGprmc.Easting - lastGprmc.Easting;
			double deltaY = currentGprmc.Northing - lastGprmc.Northing;
			
			// Avoids dividing by a zero deltaX: due north or no movement gives 0, due south gives
			// 180.
			if (deltaX==0)
			{
				if (deltaY<0)
				{
					bearing = Math.PI;
				}
			}
			else
			{
				bearing = (Math.PI / 2) - Math.atan(deltaY/deltaX);
			}
			// atan only spans -90 to 90 degrees, so westward moves get a half turn added and land
			// between 180 and 360.
			if (deltaX<0)
			{
				bearing += Math.PI;
			}
			
			bearing = bearing * 180 / Math.PI;
			
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// A null Easting or Northing throws on unboxing inside the try, so 0 is stored here.
		lastGprmc.Bearing = bearing;
		
	}
	
	/**
	 * Projects the record's decimal-degree position to UTM with the transverse Mercator series on
	 * WGS84, writing Zone, Northing and Easting back into the same record. A null Longitude throws
	 * before anything is written, while a null Latitude throws after Zone is already set.
	 */
	public void DecDeg2UTM(Gprmc gprmc )
	{    	
    	try {
	    	Double Latitude = gprmc.Latitude; 
	    	Double Longitude = gprmc.Longitude;
	    	
	    	// The cast truncates toward zero, so negative longitudes need the decrement to reach
	    	// the zone to the west. Example: 10.5 gives 1, zoneLongitude 4.5, zone 32; -3.5 gives
	    	// 0, then -1, zoneLongitude 2.5, zone 30.
	    	int ZoneNumber = (int)(Longitude / 6.0);
	        if (Longitude < 0) 
	            ZoneNumber--;
	        // longitude relative to the western edge of the zone
	        Double zoneLongitude = Longitude - ZoneNumber * 6.0;
	        ZoneNumber += 31;
	        gprmc.Zone = ZoneNumber;
	        double longitudeRad = zoneLongitude * (Math.PI / 180.0);
	        double latitudeRad = Latitude * (Math.PI / 180.0);
	
	        // M0 is the arc up to the equator and comes out 0, since every sine term in m_calc
	        // vanishes at latitude 0.
	        double M = m_calc(latitudeRad) * WGS84_SEMI_MAJOR_AXIS;
	        double M0 = m_calc(UTM_LATITUDE_OF_ORIGIN) * WGS84_SEMI_MAJOR_AXIS;
	        // UTM_LONGITUDE_OF_ORIGIN is 3 degrees in radians, the middle of a 6-degree zone, so a
	        // is the offset from the zone's central meridian scaled by cos(latitude).
	        double a = (longitudeRad - UTM_LONGITUDE_OF_ORIGIN) * Math.cos(latitudeRad);
	        double a2 = a * a;
	        // second eccentricity squared, e^2 / (1 - e^2), times cos^2(lat)
	        double empriceSquaredPrime = Math.pow(Math.cos((latitudeRad)), 2) * 0.006739496742332871;
	        double UTM_TAN_SQ = Math.tan((latitudeRad));
	        UTM_TAN_SQ *= UTM_TAN_SQ;
	        double rho = WGS84_SEMI_MAJOR_AXIS / Math.sqrt(1 - WGS84_E2 * Math.pow(Math.sin((latitudeRad)), 2));
	        
	        double northing = M - M0 + Math.tan(latitudeRad) * rho * ( a2 / 2  
	        				+ (5 - UTM_TAN_SQ + 9 * empriceSquaredPrime + 4 * empriceSquaredPrime * empriceSquaredPrime) * a2 * a2 / 24
	        				+ 	(61 - 58 * UTM_TAN_SQ  + (UTM_TAN_SQ * UTM_TAN_SQ)  + 600 * empriceSquaredPrime - 2.2240339249698473d) * a2 * a2 * a2 / 720 );
	        
	        // The 0.9996 scale factor applies to the whole series; southern latitudes then get the
	        // 10,000,000 m false northing so that northings stay positive.
	        gprmc.Northing = (northing * UTM_SCALE_FACTOR);
	        
	        if (latitudeRad < 0.0) 
	            gprmc.Northing = gprmc.Northing + UTM_FALSE_NORTHING_S;
	        
	        // The 500,000 m false easting means a point on the central meridian, where a is 0,
	        // gets exactly 500000.
	        gprmc.Easting = rho * UTM_SCALE_FACTOR * (a + (1 - UTM_TAN_SQ + empriceSquaredPrime) * a2 * a / 6
	                + (5 - UTM_TAN_SQ * 18 + (UTM_TAN_SQ * UTM_TAN_SQ) + empriceSquaredPrime * 72 - 0.3908908110553065d) * a2 * a2 * a / 120) + UTM_FALSE_EASTING;
	    
        } catch (Exception e) {
	    	e.printStackTrace();
    	}
	}
	
    // meridian arc length series, in units of the semi-major axis
    private double m_calc(double lat) {
        double m0;
        
        try {
            m0 = 0.9983242984527814 * lat;
            m0 = m0 - Math.sin(2 * lat) * 0.0025146070605396565
                    + Math.sin(4 * lat) * 2.639046594381634e-06
                    - Math.sin(lat * 6) * 3.4180460866810813e-09;
        } catch (Exception e) {
            e.printStackTrace();
            m0 = 0.0;
        }
        
        return m0;
    }
	 
    /**
     * Straight-line distance in the units of the inputs, which is metres for UTM coordinates.
     * Example: (0,0) to (3,4) gives 5.
     */
    public double GetDistance(double x1, double y1, double x2, double y2)
    {
    	double distance = 0;
    	
    	try
    	{
    		distance = Math.sqrt(Math.pow(x1-x2, 2) + Math.pow(y1-y2, 2));
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	
    	return distance;
    }
    
    /**
     * Planar distance between the previous and current RMC fixes taken from their projected
     * coordinates, so DecDeg2UTM must have run on both of them. A null Easting or Northing throws
     * on unboxing and gives 0.
     */
    public double GetDistanceTravelled()
    {
    	double distanceTravelled = 0;
    	
		try
		{
			
			if (LastGprmc==null)
			{
				return 0.0;				
			}
			
			distanceTravelled = Math.sqrt(Math.pow(CurrentGprmc.Easting - LastGprmc.Easting, 2) + Math.pow(CurrentGprmc.Northing - LastGprmc.Northing, 2));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return distanceTravelled;
    	
    }

	/**
	 * Keeps the fields of the last GGA sentence as text. The constructor and Update parse the same
	 * way, by position after splitting on commas.
	 */
	public class Gpgga
	{
		public String Sentence;
		public String StationID;
		public String Utc;
		public String Latitude;
		public String NS;
		public String Longitude;
		public String EW;
		public String Quality;
		public String SatelitesInUse;
		public String HDOP;
		public String Altitude;
		public String AltitudeUnit;
		public String Geodial;
		public String GeodialUnit;
		public String AgeInSecond;
		public String Checksum;
		
		public Gpgga()
		{
			
		}
		
		public Gpgga(String sentence)
		{
			try
			{
				Sentence = sentence;
				String[] values = sentence.split(",");
				
				Utc = values[1];
				Latitude = values[2];
				NS = values[3];
				Longitude = values[4];
				EW = values[5];
				Quality = values[6];
				SatelitesInUse = values[7];
				HDOP = values[8];
				
				
				Altitude = values[9];
				AltitudeUnit = values[10];
				Geodial = values[11];
				GeodialUnit = values[12];
				AgeInSecond = values[13];
				
				// More than 15 pieces means the checksum has its own field. Otherwise field 14 is
				// "station*checksum" and is split at '*': "0000*47" gives StationID "0000" and
				// Checksum "47", and "*47" gives an empty StationID.
				if (values.length>15)
				{
					StationID = values[14];
					Checksum = values[15];					
				}
				else
				{
					String[] values2 = values[14].split("\\*");
					StationID = values2[0];
					Checksum = values2[1];
				}
				
				
				// Altitude becomes the antenna altitude plus the geoid separation, so "12.0" and
				// "3.5" give "15.5". An empty altitude becomes "0", and an empty separation leaves
				// the altitude as it was sent.
				if(Altitude.length()>0)
				{
					if(Geodial.length()>0)
					{
						Altitude = String.valueOf(Double.parseDouble(Altitude) + Double.parseDouble(Geodial));	
					}					
				}
				else
				{
					Altitude =  "0";
				}
								
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		public void Update(String sentence)
		{
			try
			{
				
				Sentence = sentence;
				String[] values = sentence.split(",");
				
				Utc = values[1];
				Latitude = values[2];
				NS = values[3];
				Longitude = values[4];
				EW = values[5];
				Quality = values[6];
				SatelitesInUse = values[7];
				HDOP = values[8];
				
				
				Altitude = values[9];
				AltitudeUnit = values[10];
				Geodial = values[11];
				GeodialUnit = values[12];
				AgeInSecond = values[13];
				
				if (values.length>15)
				{

					StationID = values[14];
					Checksum = values[15];								
				}
				else
				{
					String[] values2 = values[14].split("\\*");
					StationID = values2[0];
					Checksum = values2[1];
				}
				if(Altitude.length()>0)
				{
					if(Geodial.length()>0)
					{
						Altitude = String.valueOf(Double.parseDouble(Altitude) + Double.parseDouble(Geodial));	
					}					
				}
				else
				{
					Altitude =  "0";
				}
				
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		@Override
		public String toString()
		{
			return Sentence;
		}
	}
	/**
	 * Keeps the last GSA sentence: the two mode fields, twelve satellite ID slots and the three
	 * dilution values, with VDOP stripped of its "*checksum" suffix.
	 */
	public class Gpgsa
	{
		public String Sentence;
		public String Mode;
		public String Mode2;
		public String SVID01;
		public String SVID02;
		public String SVID03;
		public String SVID04;
		public String SVID05;
		public String SVID06;
		public String SVID07;
		public String SVID08;
		public String SVID09;
		public String SVID10;
		public String SVID11;
		public String SVID12;
		public String PDOP;		
		public String HDOP;
		public String VDOP;
		public String Checksum;
		public int SVUsedInPosition = 0;
		
		public Gpgsa()
		{
			
		}
		
		public Gpgsa(String sentence)
		{
			try
			{
				//"$GPGSA,A,3,04,07,08,09,11,18,12,,,,,,6.37,4.24,4.75*08"
				Sentence = sentence;
				String[] values = sentence.split(",");
				
				Mode = values[1];
				Mode2 = values[2];
				
				SVID01 = values[3];
				SVID02 = values[4];
				SVID03 = values[5];
				SVID04 = values[6];
				SVID05 = values[7];
				SVID06 = values[8];
				SVID07 = values[9];
				SVID08 = values[10];
				SVID09 = values[11];
				SVID10 = values[12];
				SVID11 = values[13];
				SVID12 = values[14];
				PDOP = values[15];
				HDOP = values[16];
				String vdopField = values[17];
				String[] values0 = vdopField.split("\\*");
				VDOP = values0[0];
				
				// Counts the non-empty ID slots, fields 3 to 14; the sample sentence gives 7. The
				// constructor relies on the field's initial 0.
				for (int ix = 3; ix<15; ix++)
				{
					if ((values[ix] != null) && (values[ix].length()>0))
					{
						SVUsedInPosition++;
					}
				}
							
							
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		public void Update(String sentence)
		{
		
		try
		{
			//"$GPGSA,A,3,04,07,08,09,11,18,12,,,,,,6.37,4.24,4.75*08"
			Sentence = sentence;
			String[] values = sentence.split(",");
			
			Mode = values[1];
			Mode2 = values[2];
			
			SVID01 = values[3];
			SVID02 = values[4];
			SVID03 = values[5];
			SVID04 = values[6];
			SVID05 = values[7];
			SVID06 = values[8];
			SVID07 = values[9];
			SVID08 = values[10];
			SVID09 = values[11];
			SVID10 = values[12];
			SVID11 = values[13];
			SVID12 = values[14];
			PDOP = values[15];
			HDOP = values[16];
			String vdopField = values[17];
			String[] values0 = vdopField.split("\\*");
			VDOP = values0[0];			
			
			// The object is reused for each sentence, so the count has to restart here.
			SVUsedInPosition = 0;
			for (int ix = 3; ix<15; ix++)
			{
				if ((values[ix] != null) && (values[ix].length()>0))
				{
					SVUsedInPosition++;
				}
			}
			
							
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
		
		
		@Override
		public String toString()
		{
			return Sentence;
		}
	}
	
	/**
	 * Holds one RMC fix, plus Easting, Northing and Zone, which only DecDeg2UTM fills, and a
	 * Bearing that SetBearing may overwrite.
	 */
	public class Gprmc
	{
		public String Sentence;
		public String Utc;  //101721.00
		public String Status;  //A
		public Double Latitude;
		public String NS; //N
		public Double Longitude;
		public String EW; //E
		public String Speed; //, 19.430,
		public Double Bearing = 0d; //159.25
		public String UtcDevice; //"070615",,,
		public String MagneticVar;
		public String MagneticEW;
		public String Checksum;
		public Long GpsTime;
		public Date GpsDate;
		public boolean Valid = false;
		
		public String ChecksumCheck;	
		
		public Double Easting;
		public Double Northing;
		public  int Zone;
		
		/**
		 * Update uses this to round latitude and longitude to six decimal places; the constructor
		 * does not round. Example: 48.1173004 times 1e6 rounds to 48117300, which gives 48.1173.
		 */
		double factor = 1000000;
		
		
		
		public Gprmc()
		{
			
		}
		
		public Gprmc(String sentence)
		{
			try
			{
				Sentence = sentence;
				
				String[] values = sentence.split(",");		
				Utc = values[1];  //101721.00
				Status = values[2];  //A
				
				Latitude = ParseNmeaToDecDeg(values[3], values[4]);
				NS = values[4]; //N
				Longitude = ParseNmeaToDecDeg(values[5], values[6]);
				EW = values[6]; //E
				
				// An empty speed field becomes "0" and an empty course field becomes 0.0, so
				// neither is left null.
				if (values[7].length()>0)
				{
					Speed = values[7];
				}
				else
				{
					Speed = "0";
				}
				
				if (values[8].length()>0)
				{
					Bearing = Double.parseDouble(values[8]);
				}
				else
				{
					Bearing = 0.0;
				}
								
				UtcDevice = values[9]; //"070615",,,
				MagneticVar = values[10];
				
				// Field 11 holds the magnetic direction, and "*checksum" unless a mode field follows.
				String[] values2 = values[11].split("\\*");
				MagneticEW = values2[0];
				// Takes everything after '*'. Without a '*', indexOf returns -1 and the whole
				// sentence is taken, which can never equal the two-digit checksum in LoadSentence.
				Checksum = sentence.substring(sentence.indexOf("*") + 1);
				// Depends on Utc and UtcDevice having been assigned above.
				ParseGpsDateTime();
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
			
		public void Update(String sentence)
		{
			try
			{
				Sentence = sentence;
				String[] values = sentence.split(",");		
				
				Utc = values[1];  //101721.00
				Status = values[2];  //A
				Latitude = Math.round(ParseNmeaToDecDeg(values[3], values[4]) * factor) / factor;
				NS = values[4]; //N
				Longitude =  Math.round(ParseNmeaToDecDeg(values[5], values[6]) * factor) / factor;
				
				EW = values[6]; //E
				
				if (values[7].length()>0)
				{
					Speed = values[7];
				}
				else
				{
					Speed = "0";
				}
				
				if (values[8].length()>0)
				{
					Bearing = Double.parseDouble(values[8]);
				}
				else
				{
					Bearing = 0.0;
				}
								
				UtcDevice = values[9]; //"070615",,,
				MagneticVar = values[10];
				
				String[] values2 = values[11].split("\\*");
				MagneticEW = values2[0];
				Checksum = sentence.substring(sentence.indexOf("*") + 1);
				
				ParseGpsDateTime();
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		@Override
		public String toString()
		{
			return Sentence;
		}
		
		/**
		 * Builds GpsDate, and GpsTime as its epoch milliseconds, from hhmmss in Utc and ddmmyy in
		 * UtcDevice; fractional seconds are dropped. Empty fields make substring throw and leave
		 * both values as they were.
		 */
		public void ParseGpsDateTime()
		{
			try
			{
			
				//Time
				String sHour = Utc.substring(0, 2);
				String sMinute = Utc.substring(2, 4);
				String sSecond = Utc.substring(4, 6);											
				
				//Date
				String sDay = UtcDevice.substring(0, 2);
				String sMonth = UtcDevice.substring(2 ,4);
				String sYear = UtcDevice.substring(4, 6);
				
				// The fields are UTC. Date months are zero-based and its years count from 1900, so
				// the two-digit year yy is 100 + yy.
				Date GpsDT = new Date(Date.UTC(Integer.parseInt(sYear) + 100, Integer.parseInt(sMonth)-1, Integer.parseInt(sDay), Integer.parseInt(sHour), Integer.parseInt(sMinute), Integer.parseInt(sSecond))); 
				GpsDate = GpsDT;
				GpsTime = GpsDT.getTime();
			}
	    	catch (Exception ex)
	    	{
	    		ex.printStackTrace();
	    	}
		}
		
		
		/**
		 * Reads ddmm.mmmm or dddmm.mmmm: the two digits before the dot start the minutes and
		 * everything before them is degrees. Example: "4807.038" with "N" gives 48 + 7.038/60 =
		 * 48.1173, and with "S" gives -48.1173. No dot, an empty or null field, or fewer than two
		 * digits before the dot all give 0.0.
		 */
		public Double ParseNmeaToDecDeg(String NmeaValue, String Direction)
		{
			Double dDecDeg = 0.0;
			
			try
			{
				
				int ixDot = NmeaValue.indexOf(".");
				if (ixDot!=-1)
				{
					int ixMin = ixDot - 2;
					String sDecZ1 = NmeaValue.substring(0, ixMin);
					String sDecZ2 = NmeaValue.substring(ixMin);
					
					double dMin = Double.parseDouble(sDecZ2);
					dDecDeg = Double.parseDouble(sDecZ1) + (dMin/60); 
					
					if (Direction.equals("W") || Direction.equals("S"))
					{
						dDecDeg = -dDecDeg;
					}				
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			return dDecDeg;
		}
		
	}

	/**
	 * Collects the GSV messages of one cycle. Message 1 clears the list, and later messages are
	 * appended in arrival order with no check for duplicates or gaps.
	 */
	public class Gpgsv
	{
		public String TotalMessages;
		public String TotalSV;
		
		public ArrayList<GsvSentence> Sentences = new ArrayList<GsvSentence>();
		
		public Gpgsv()
		{
			
		}
		
		public Gpgsv(String sentence)
		{
			try
			{
				//"$GPGSV,3,1,12,16,,,40,09,,,32,05,,,28,13,,,28*79"
				//"$GPGSV,3,1,12,16,,,41,09,,,32,05,,,26,13,,,28*73"
				
				String[] values = sentence.split(",");
				
				TotalMessages = values[1];
				TotalSV = values[3];
				int MessageID = Integer.parseInt(values[2]);
				// Built before the clear, so a sentence that fails to parse leaves the list
				// untouched.
				GsvSentence GsvSentence1 = new GsvSentence(MessageID, sentence, values);
				
				if (MessageID == 1)
				{
					Sentences.clear();
				}
				
				Sentences.add(GsvSentence1);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		public void Update(String sentence)
		{
			try
			{
				//"$GPGSV,3,1,12,16,,,40,09,,,32,05,,,28,13,,,28*79"
				//"$GPGSV,3,1,12,16,,,41,09,,,32,05,,,26,13,,,28*73"
				
				String[] values = sentence.split(",");
				
				TotalMessages = values[1];
				TotalSV = values[3];
				int MessageID = Integer.parseInt(values[2]);
				GsvSentence GsvSentence1 = new GsvSentence(MessageID, sentence, values);

				
				if (MessageID == 1)
				{
					Sentences.clear();
				}
				
				Sentences.add(GsvSentence1);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		private class GsvSentence
		{
			public int MessageID;
			public String Sentence;
			public ArrayList<Gsv> Gsvs = new ArrayList<Gsv>();
			public String Checksum;
			
			public GsvSentence()
			{
				
			}
			
			/**
			 * ixO counts the satellites covered by earlier messages. Block k, fields 4k to 4k+3,
			 * is read only while ixO + k is within TotalSV, because the last message may hold
			 * fewer than four satellites. Example: TotalSV 10 and message 3 give ixO 8, so blocks
			 * 1 and 2 are read and blocks 3 and 4 are skipped. There is no try here, so failures
			 * reach Gpgsv's catch.
			 */
			public GsvSentence(int MessageID, String Sentence, String[] values)
			{
				this.MessageID = MessageID;
				this.Sentence = Sentence;

				int TotalSV = Integer.parseInt(values[3]);
				int ixO = (this.MessageID-1)*4;
				if (ixO + 1 <= TotalSV)
				{
					// The last block read carries "*checksum" on its SNR: "28*79" gives SNR "28"
					// and Checksum "79".
					if (values[7].contains("*"))
					{
						String[] values0 = values[7].split("\\*");
						Checksum = values0[1];
						Gsv Gsv1 = new Gsv(values[4], values[5], values[6], values0[0]);
						Gsvs.add(Gsv1);							
					}
					else
					{
						Gsv Gsv1 = new Gsv(values[4], values[5], values[6], values[7]);
						Gsvs.add(Gsv1);						
					}
				}
				if (ixO + 2 <= TotalSV)
				{
					if (values[11].contains("*"))
					{
						String[] values0 = values[11].split("\\*");
						Checksum = values0[1];
						Gsv Gsv1 = new Gsv(values[8], values[9], values[10], values0[0]);
						Gsvs.add(Gsv1);							
					}
					else
					{
						Gsv Gsv1 = new Gsv(values[8], values[9], values[10], values[11]);
						Gsvs.add(Gsv1);							
					}				}
				if (ixO + 3 <= TotalSV)
				{
					if (values[15].contains("*"))
					{
						String[] values0 = values[15].split("\\*");
						Checksum = values0[1];
						Gsv Gsv1 = new Gsv(values[12], values[13], values[14], values0[0]);
						Gsvs.add(Gsv1);							
					}
					else
					{
						Gsv Gsv1 = new Gsv(values[12], values[13], values[14], values[15]);
						Gsvs.add(Gsv1);							
					}			
				}
				if (ixO + 4 <= TotalSV)
				{
					if (values[19].contains("*"))
					{
						String[] values0 = values[19].split("\\*");
						Checksum = values0[1];
						Gsv Gsv1 = new Gsv(values[16], values[17], values[18], values0[0]);
						Gsvs.add(Gsv1);							
					}					
					else
					{
						Gsv Gsv1 = new Gsv(values[16], values[17], values[18], values[19]);
						Gsvs.add(Gsv1);					
					}
				}
			}
		}
		
		private class Gsv
		{
			public String SV;
			public String Elevation;
			public String Azimuth;
			public String SNR;
			
			public Gsv()
			{
				
			}
			
			public Gsv(String SV, String Elevation, String Azimuth, String SNR)
			{
				try
				{
					this.SV = SV;
					this.Elevation = Elevation;
					this.Azimuth = Azimuth;
					this.SNR = SNR;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			/**
			 * Prefixes each field with a comma, so SV "16" with empty elevation and azimuth and
			 * SNR "40" gives ",16,,,40".
			 */
			@Override
			public String toString()
			{
				String sOut = "";
				
				try
				{
					sOut += "," + this.SV;
					sOut += "," + this.Elevation;
					sOut += "," + this.Azimuth;
					sOut += "," + this.SNR;					
				}
				catch (Exception e)
				{
					
				}
				
				return sOut;
			}
			
		}
	}

}
