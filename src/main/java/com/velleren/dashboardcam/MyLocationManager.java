/*
 * Wraps the system LocationManager and SensorManager behind static state that every instance
 * shares. RegisterLocationListeners starts a fine and a coarse location listener, each on its best
 * enabled provider, plus a GPS status listener. Fixes are stored in newLocation and passed to the
 * single OnNewLocationListener. Fine fixes come first, and coarse fixes are used only while no
 * fine provider reports itself available. The status listener judges a fix from the number of
 * satellites used and reports it through OnGpsFixedListener. An optional orientation sensor sends
 * its first value to OnNewSensorRotationListener. Listener setters should be called before
 * registration, and the UnRegister, Disable and Close methods undo registration and reset the fix
 * state.
 */
package com.velleren.dashboardcam;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import java.util.Iterator;
import java.util.List;

public class MyLocationManager {
	/**
	 * One system manager is shared by all instances; null means updates are not running, and the
	 * status listener and IsLocationManagerRunning check for it.
	 */
	private static LocationManager locationManager;
	private static Criteria criteriaFine;
	private static Criteria criteriaCoarse; 
	/**
	 * newLocation is the last fix passed on; lastLocation is the reference time the listeners use
	 * to space out fixes.
	 */
	public static Location lastLocation;
	public static Location newLocation;
	/**
	 * The GPS status listener sets gpsFixed and gpsCount, and every unregister path resets them to
	 * false and zero.
	 */
	public static boolean gpsFixed=false;
	public static int gpsCount=0;

	/**
	 * One callback of each kind is held statically, and each setter replaces the previous one for
	 * all instances.
	 */
	private static OnNewLocationListener mNewLocationListener;
	private static OnGpsAvailabilityChangedListener mGpsAvailabilityChangedListener;
	private static OnGpsFixedListener mGpsFixedListener;
	private static SensorManager sensorManager;
	private static Sensor orientationSensor;
	private static OnNewSensorRotationListener mNewRoationListener;
	/**
	 * The time between updates in milliseconds; each constructor and ChangeUpdateInterval
	 * overwrite it for all instances.
	 */
	private static long updateInterval = 1000;
	/**
	 * These availability flags are set only by the listeners' onStatusChanged, and each listener
	 * reads the other's flag before reporting.
	 */
	private static boolean coarseLocAvailable = false;
	private static boolean fineLocAvailable = false;
	private static Sensor accelerometer;
	private static Sensor magnetometer;
	private static SensorEventListener sensorListener;
	private static LocationListener locationListenerFine;
	private static LocationListener locationListenerCoarse;
	private static GpsStatus.Listener gpsstatusListener;
    /**
     * This only records the interval; RegisterLocationListeners must still be called to start
     * updates.
     */
    public MyLocationManager(long updateIntervalInMils){
    	updateInterval = updateIntervalInMils;
    }
    public MyLocationManager(long updateIntervalInMils,
    		boolean registerSensorListener){
    	updateInterval = updateIntervalInMils;
    	RegisterLocationListeners();
    	if (registerSensorListener) RegisterSensorListeners();
    }
    /**
     * Both cleanups run in order, and any exception they throw is swallowed.
     */
    public static void Close() {
    	try {
	    	UnRegisterLocationListeners();
	    	UnRegisterSensorListeners();
    	} catch (Exception ee) {
    	}
    }
    public boolean IsLocationManagerRunning(){
    	return locationManager!=null;
    }
    public boolean IsGPSEnabled(){
    	return locationManager!=null
    			&& locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    public void setOnNewLocationListener(OnNewLocationListener listener){
    	mNewLocationListener = listener;
    }
    public void setOnGpsAvailabilityChangedListener(OnGpsAvailabilityChangedListener listener){
    	mGpsAvailabilityChangedListener= listener;
    } 
    public void setOnNewRotationListener(OnNewSensorRotationListener listener){
    	mNewRoationListener= listener;
    }
    public void setOnGpsFixedListener(OnGpsFixedListener listener){
    	mGpsFixedListener= listener;
    }
    /**
     * Acts only in GPS mode 1, and the listener is called only when the provider has a cached fix.
     */
    public static void RequestLastKnownLocation(String locationProvider){
    		if (AppShared.gGpsMode==1){
	    		newLocation = locationManager.
	    			getLastKnownLocation(locationProvider);
	    		if (newLocation!=null)
	    			if (mNewLocationListener!=null)
	    				mNewLocationListener.onNewLocation(newLocation);
    		}
    }
    /**
     * If the manager is running in mode 1, the GPS cache is tried and then the network cache. In
     * any other mode the current newLocation is returned unchanged, and if the manager is not
     * running the result is null.
     */
    public static Location RequestLastKnownLocation(){
    	Location loc=null;
    	if (locationManager!=null){
    		if (AppShared.gGpsMode==1){
	    			newLocation =locationManager.
	    			getLastKnownLocation(LocationManager.GPS_PROVIDER);
			    	if (newLocation==null)
				   		newLocation =locationManager.
					    	getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			    	}
			    	loc=newLocation;
    	
    	}
    	return loc;
    }
    /**
     * The interval is fixed when updates are requested, so the listeners are removed and
     * registered again; the sensor stays registered, but gpsFixed and gpsCount are reset.
     */
    public void ChangeUpdateInterval(long updateIntervalInMils){
    	updateInterval = updateIntervalInMils;
    	DisableLocationUpdate(false);
    	RegisterLocationListeners();
    }
    /**
     * The sensor is unregistered only when the location manager was non-null. sensorListener is
     * kept, so a later RegisterSensorListeners can reuse it.
     */
    public static void DisableLocationUpdate(boolean unregisterSensor){
   

    	try {
    		gpsFixed=false;
    		gpsCount=0;
    		
    	if (locationManager!=null){
    		if (gpsstatusListener !=null)
	    		try {
	    			locationManager.removeGpsStatusListener(gpsstatusListener);
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
	    	
    		if (locationListenerCoarse != null)
	    		locationManager.removeUpdates(locationListenerCoarse);
	    	
    		if (locationListenerFine!= null)
	    		locationManager.removeUpdates(locationListenerFine);

    		locationListenerCoarse=null;
    		locationListenerFine=null;
    		gpsstatusListener=null;
    		locationManager = null;
    		
    		if (unregisterSensor){
    			sensorManager.unregisterListener(sensorListener, orientationSensor);
    			sensorManager=null;
    		}
    	}
    	} catch (Exception ee) {
    		ee.printStackTrace();
    	}
    } 
    /**
     * Does the same location cleanup as DisableLocationUpdate(false), and leaves sensors
     * untouched.
     */
    public static void UnRegisterLocationListeners(){
    	try{
    		gpsFixed=false;
    		gpsCount=0;
    		
    		if (locationManager!=null){
		    	if (gpsstatusListener !=null)
		    		try {
		    			locationManager.removeGpsStatusListener(gpsstatusListener);
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
		    	
		    	if (locationListenerCoarse != null)
		    		locationManager.removeUpdates(locationListenerCoarse);
		    	
		    	if (locationListenerFine!= null)
		    		locationManager.removeUpdates(locationListenerFine);

	    		locationListenerCoarse=null;
	    		locationListenerFine=null;
	    		gpsstatusListener=null;
	    		locationManager = null;
    		}
    	} catch (Exception ee) {
    		ee.printStackTrace();
    	}
    }
    public static void UnRegisterSensorListeners(){
    	try {
    		if (sensorManager!=null){
    			sensorManager.unregisterListener(sensorListener, orientationSensor);
    			sensorListener = null;
    			sensorManager=null;
    		}
    	} catch (Exception ee) {
    		ee.printStackTrace();
    	}    	
    }
    /**
     * Needs AppShared.gContext to be set. The listeners are created before the requests that take
     * them, and a minimum distance of 0 means updates come by time alone.
     */
    public static void RegisterLocationListeners(){
    		locationManager = (LocationManager)  AppShared.gContext.
    		getSystemService(Context.LOCATION_SERVICE);
    		
    		criteriaFine = new Criteria(); 
    		criteriaCoarse = new Criteria(); 
    		
    	    criteriaFine.setAccuracy(Criteria.ACCURACY_FINE); 
    	    criteriaCoarse.setAccuracy(Criteria.ACCURACY_COARSE); 
    	    CreateLocationListeners();

    	    // getBestProvider with enabledOnly true returns null when no enabled provider matches,
    	    // and then that listener is not registered.
    	    String provider = locationManager.getBestProvider(criteriaFine, true); 
    		if (provider!=null)    	    	    
    			locationManager.requestLocationUpdates(provider, updateInterval, 0, locationListenerFine);    	  
    	    
    	    provider = locationManager.getBestProvider(criteriaCoarse, true); 
    	    if (provider!=null)    	    	    
    	    	locationManager.requestLocationUpdates(provider, updateInterval, 0, locationListenerCoarse);

    	    // A failure here is printed and leaves the location requests in place.
    	    try {
    	    	locationManager.addGpsStatusListener(gpsstatusListener);    	    	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
  }
    private static void CreateLocationListeners() {
  	    // Coarse fixes are taken only while fineLocAvailable is false and the fix carries an
  	    // accuracy.
  	    locationListenerCoarse = new LocationListener() {
  	    	public void onLocationChanged(Location location) {
  	    		try {
  	    			if (lastLocation != null) {
  	    				Long diffTime = Math.abs(location.getTime() - lastLocation.getTime());
  	    				if (diffTime < 4000) {
  	    				}
  	    			}  	    				  	    		
  	    			// coarse fixes are only used while no fine provider is available
  	    			if (!fineLocAvailable && location.hasAccuracy()) {
  	    				newLocation = location;
  	    				if (newLocation != null) {
  	    					if (mNewLocationListener!=null)
  	    						mNewLocationListener.onNewLocation(newLocation);
  	    				}
  	    			}  	    	
  	    		}	catch (Exception ex) {
		    	}
  	    	}
  	    	public void onProviderDisabled(String provider) {

  	    	}
  	    	public void onProviderEnabled(String proiver) {}
  	    	// Out-of-service and temporarily unavailable share one branch. A false availability is
  	    	// reported only when the fine side is also unavailable, while true is reported
  	    	// whenever this side becomes available.
  	    	public void onStatusChanged(String provider, int status, Bundle extras) {
  	    		switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                {
                	coarseLocAvailable= false;
                	if (!fineLocAvailable)
                		if (mGpsAvailabilityChangedListener!=null)
                			mGpsAvailabilityChangedListener.onGpsAvailabilityChanged(false);	

                	break;
                }
                case LocationProvider.AVAILABLE:
                {
                	coarseLocAvailable = true;	
                	if (mGpsAvailabilityChangedListener!=null)
                		mGpsAvailabilityChangedListener.onGpsAvailabilityChanged(true);	

                	break;
                }
                }
                if (!extras.isEmpty()){}
  	    	}
  	    };   
  	    
  	    locationListenerFine= new LocationListener() {
  	    	public void onLocationChanged(Location location) {
  	    		try{
  	    			// Fixes whose provider is "network" are dropped here.
  	    			if (!location.getProvider().equalsIgnoreCase("network")) {
  	    				// With lastLocation at 10,000 ms, a fix at 10,300 ms gives a gap of 300
  	    				// and is dropped, while one at 10,500 ms passes.
  	    				if (lastLocation != null) {
	  	    				Long diffTime = Math.abs(location.getTime() - lastLocation.getTime());
	  	    				// ignore fixes arriving too close to the last one
	  	    				if (diffTime < 400) {
	  	    					return;
	  	    				}
	  	    			}
  	    				newLocation = location;
  	    				if (newLocation != null)
	  	    				if (mNewLocationListener!=null)
	  	    					mNewLocationListener.onNewLocation(newLocation);
  	    			}
  	    		} catch (Exception ee) {
  	    			ee.printStackTrace();
  	    		}
  	    	}
  	    	public void onProviderDisabled(String provider) {
  	    		;
  	    	}
  	    	public void onProviderEnabled(String proiver) {}
  	    	// The fine side keeps its own flag and reports false only when the coarse side is also
  	    	// unavailable.
  	    	public void onStatusChanged(String provider, int status, Bundle extras) {
  	    		switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                {
                	fineLocAvailable = false;
                	if (!coarseLocAvailable)
                		if (mGpsAvailabilityChangedListener!=null)
                			mGpsAvailabilityChangedListener.onGpsAvailabilityChanged(false);	
                	break;
                }
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                {
                	fineLocAvailable = false;	
                	if (!coarseLocAvailable)
                		if (mGpsAvailabilityChangedListener!=null)
                			mGpsAvailabilityChangedListener.onGpsAvailabilityChanged(false);	
                	break;
                }
                case LocationProvider.AVAILABLE:
                {
                	fineLocAvailable = true;	
                	if (mGpsAvailabilityChangedListener!=null)
                		mGpsAvailabilityChangedListener.onGpsAvailabilityChanged(true);	
                	break;
                }
                }
                if (!extras.isEmpty()){
                }
  	    	}
  	    };   
  	    
          // Reports GPS start, stop, first fix and satellite status as a fixed or not fixed state.
          gpsstatusListener = new GpsStatus.Listener() {
              public void onGpsStatusChanged(int event) { 
                	// Events that arrive after the manager has been released are ignored.
                	if (locationManager==null) return;
                	
                	if(event==GpsStatus.GPS_EVENT_STARTED || 
                            event==GpsStatus.GPS_EVENT_STOPPED) {
                		gpsCount=0;
            gpsFixed =false;
            if (mGpsFixedListener!=null)
    			mGpsFixedListener.onGpsFixedListener(gpsFixed);    		            			            		
            	}
                	
                	if(event==GpsStatus.GPS_EVENT_FIRST_FIX) {
                		gpsFixed=true;
                        if (mGpsFixedListener!=null)
                			mGpsFixedListener.onGpsFixedListener(gpsFixed);    		            			            		
                	}
              if(event==GpsStatus.GPS_EVENT_SATELLITE_STATUS) { 
            	         	
            // Counts visible satellites and those used in the fix, and builds a text line for each
            // satellite.
            int SatCount = 0;
            int SatInUse = 0;
            int iSatMinSNR = 100;
            gpsCount = 0;
            StringBuilder satInfoX = new StringBuilder();
            GpsStatus xGpsStatus=locationManager.getGpsStatus(null);
            Iterable<GpsSatellite>			iSatellites = xGpsStatus.getSatellites(); 
            Iterator<GpsSatellite>			it = iSatellites.iterator(); 
            while (it.hasNext()) {
                SatCount++;
                GpsSatellite oSat = (GpsSatellite) it.next();
                satInfoX.append(oSat.getPrn());
                satInfoX.append(": ").append((int) oSat.getSnr()).append(" Snr");
                if (oSat.usedInFix()) {
                	satInfoX.append(" (*) ");
                	SatInUse++;
                	if (iSatMinSNR > (int) oSat.getSnr())
                		iSatMinSNR = (int) oSat.getSnr();
                }
                if (oSat.hasEphemeris()) satInfoX.append(" Eph ");
                if (oSat.hasAlmanac()) satInfoX.append(" Alm ");                	   
                }
            	// gpsCount was zeroed above, so it ends equal to SatInUse; for example, 5 visible
            	// satellites with 3 used give gpsCount 3 and a fix.
            	if( SatInUse > gpsCount) 
            		gpsCount=SatInUse;
           
            // more than two satellites used in the fix count as a fix
            if (gpsCount > 2){
            	gpsFixed = true;
            } else {
            	gpsFixed = false;
            }
                        // The callback runs on every satellite status event, even when gpsFixed
                        // has not changed.
                        if (mGpsFixedListener!=null)
                			mGpsFixedListener.onGpsFixedListener(gpsFixed);    		            			            		
            }  
            } 
            }; 
    }
    /**
     * Unregistering first keeps the listener from being registered twice.
     */
    public void RegisterSensorListeners(){
    	UnRegisterSensorListeners();
    	
		sensorManager = (SensorManager) AppShared.gContext.getSystemService(Context.SENSOR_SERVICE);
		
		if (sensorListener == null)
			CreateSensorListeners();
		
		// Only the first orientation sensor is used; with none, orientationSensor is null and no
		// rotation events come.
		List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
		if (sensorList.size()>0) {
			orientationSensor=sensorList.get(0);
			sensorManager.registerListener(sensorListener, orientationSensor, SensorManager.SENSOR_DELAY_UI);
		}else{
			orientationSensor=null;
		}
    }
    
    /**
     * Needs sensorManager and sensorListener to be set already; a missing sensor of that type is
     * skipped.
     */
    private void registerSensor(int type){
    	Sensor sensor = sensorManager.getDefaultSensor(type);
		if (sensor!=null)
			sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI);    	
    }
    private void CreateSensorListeners(){
    	sensorListener = new SensorEventListener() {
    	 	    // For the orientation sensor, values[0] is the azimuth in degrees, and it is
    	 	    // passed on as the rotation.
    	 	    public void onSensorChanged(SensorEvent event) {
			if (mNewRoationListener!=null)
				mNewRoationListener.onNewSensorRotation(event.values[0]);
			}
    		@Override
    		public void onAccuracyChanged(Sensor sensor, int accuracy) {
    		}
    	}; 
    }
    /**
     * The four callback interfaces are each set through their own setter and are all called from
     * the listeners above.
     */
    public interface OnNewLocationListener {
        void onNewLocation(Location newLocation);
    }
    public interface OnGpsAvailabilityChangedListener {
        void onGpsAvailabilityChanged(boolean gpsAvailable);
    }
    public interface OnNewSensorRotationListener {
        void onNewSensorRotation(float newRotation);
    }
    public interface OnGpsFixedListener {
        void onGpsFixedListener(boolean gpsIsFixed);
    }
}
