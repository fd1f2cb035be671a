/*
 * Drives a home-screen speedometer widget that shows GPS speed, a needle, a unit label and GPS and
 * record buttons, and records a track of position entries in five-minute sessions. Location, fix
 * and rotation callbacks registered on the shared location manager update static speed, bearing
 * and location fields. Each accepted location broadcasts a widget update, which onReceive turns
 * into redrawn RemoteViews. The lock button flips WidgetOn and starts or stops location updates;
 * the record button works only while WidgetOn and starts a session that GpsRecordHandler and
 * GpsRecordRun drive at about one entry per second. When a session ends its entries are written to
 * a .gps file, and a FileObserver starts the next session once that file is closed, with all state
 * static and shared through the AppShared singleton.
 */
package com.velleren.dashboardcam;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.os.Build;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;

import java.io.File;
import java.util.Date;

public class DashboardCamWidget extends AppWidgetProvider
{	
	/**
	 * The AppShared singleton that holds settings, the context, the location manager and the
	 * record buffer; several entry points fetch it again and refresh its context before they use
	 * it.
	 */
	public static AppShared _appShared = AppShared.getInstance();
		
	/**
	 * Custom broadcast actions carried by the lock and record buttons' PendingIntents and matched
	 * in onReceive.
	 */
	public static String ACTION_WIDGET_ONOFF= "WidgetOnOff";
	public static String ACTION_WIDGET_REC_ONOFF= "WidgetRecOnOff";
	// Android 12 (S) and later want every PendingIntent marked; before M the flag doesn't exist.
	private static final int FLAG_IMMUTABLE = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.FLAG_IMMUTABLE : 0;
	
	/**
	 * bmpNeedle caches the decoded needle image for the configured colour; needle holds the last
	 * rotated copy, which GetSpeedoHandMatrix returns again if drawing fails.
	 */
	public static Bitmap bmpPanel,bmpNeedle,needle;
	public static Matrix matrix;
	/**
	 * WidgetOn is the lock button state and means location updates are wanted; WidgetRecOn is the
	 * record button state and onReceive only flips it while WidgetOn is true.
	 */
	public static boolean WidgetOn = false;
	public static boolean WidgetRecOn = false;
	
	/**
	 * Time of the last broadcast widget update in ms; zero means no location has arrived yet, and
	 * onNewLocation uses that to skip its first call.
	 */
	public static Long lastUpdate = Long.valueOf( 0 );
	
	/**
	 * mLastSpeed and mNewSpeedKPH are in km/h; mNewSpeed is the rounded integer in the chosen unit
	 * that the digits and needle show, and mNewSpeedFloat is its unrounded value.
	 */
	public static float mLastSpeed = 0;
	public static float mNewSpeedKPH = 0;
	public static int mNewSpeed = 0; 
	public static float mNewSpeedFloat = 0; 
	public static float[] distance = new float[3];
	public static float distanceVal = 0;
	/**
	 * mRotation is the sensor heading plus any declination; mRotationFixed is the heading after
	 * the screen orientation or a GPS bearing is applied, and AddGpsEntry records it as the
	 * bearing whenever no GPS bearing is used.
	 */
	public static float mRotation = 0;
	/**
	 * mLastBearing is the bearing kept from the previous rotation callback and restored when the
	 * GPS bearing is missing; mLastBearingTime is when a bearing was last taken or held.
	 */
	public static float mLastBearing=   0;
	public static float mNewBearing =   0;
	public static long mLastBearingTime =   0;
	public static float mRotationFixed = 0;
    public static Drawable panelBg;
    /**
     * newLocation is the best location GetNewLocation has chosen so far, and geopoint, locAccuracy
     * and geoField are derived from it; curLocation is the candidate fetched on each call.
     */
    public static Location newLocation;
    private static Location curLocation;
    public static GeoPoint geopoint;
    public static int locAccuracy;
    public static GeomagneticField geoField;

    /**
     * gpsAvailable picks the blue or grey GPS icon; mProcessing stops a location callback from
     * starting another update while one is in progress.
     */
    public static boolean gpsAvailable = false;
    private static boolean mProcessing = false;
	
	/**
	 * Throttles location callbacks to at most one widget update per 750 ms. It refreshes the
	 * chosen location and speed, sets WidgetAction so both speed and GPS icon are redrawn, and
	 * broadcasts ACTION_APPWIDGET_UPDATE for every widget id so that onReceive repaints them.
	 */
	private static MyLocationManager.OnNewLocationListener NewLocationListener = new MyLocationManager.OnNewLocationListener( ) {

		@SuppressLint("NewApi")
		@Override
		public void onNewLocation(Location newLocation) {
			Long curtime = System.currentTimeMillis();
			// The first callback only records its time, so nothing is drawn until a later callback
			// arrives at least 750 ms after it.
			if( lastUpdate == 0 )
            {
				lastUpdate =  curtime;
            }
			else
			{
				// For example, with the last update at 10000 ms a callback at 10600 gives 600 and
				// is dropped, while one at 10800 gives 800 and goes ahead.
				Long timeDiff = (curtime-lastUpdate);
				if(timeDiff >= 750 && !mProcessing )
				{	
					mProcessing = true;
					GetNewLocation();
					GetNewSpeed();
					_appShared.WidgetAction = AppShared.WIDGET_ACTION_UPDATEDISPLAY_ALL;
					
					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance( _appShared.gContext );
					ComponentName _thisWidget =  new ComponentName( _appShared.gContext, DashboardCamWidget.class);
					int[] _widgetIds = appWidgetManager.getAppWidgetIds(_thisWidget);	
					
					Intent _widget = new Intent( _appShared.gContext, DashboardCamWidget.class );
					_widget.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		        	_widget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, _widgetIds);
		        	_appShared.gContext.sendBroadcast( _widget );
		        	// The time is taken after the broadcast, so the 750 ms gap is counted from
		        	// when the update was sent.
		        	lastUpdate =  System.currentTimeMillis();
		        	
		        	mProcessing = false;
				}
			}
		}
	};
	
	/**
	 * Copies the location manager's availability flag into gpsAvailable, which SetGpsAvailability
	 * reads on the next redraw.
	 */
	private static MyLocationManager.OnGpsAvailabilityChangedListener GpsAvailabilityListener = new MyLocationManager.OnGpsAvailabilityChangedListener( ) {
		
		@Override
		public void onGpsAvailabilityChanged(boolean _gpsAvailable) {
			gpsAvailable = _gpsAvailable;
		}
	};
	
	/**
	 * Turns each sensor heading into mRotationFixed and mNewBearing. The sensor value gets the
	 * declination when compass compensation is on, gains 90 degrees in landscape and is
	 * normalised. In CompassMode 1 a GPS bearing replaces it when the newest location has one;
	 * other modes use the sensor heading directly.
	 */
	private static MyLocationManager.OnNewSensorRotationListener NewRotationListener = new MyLocationManager.OnNewSensorRotationListener( ) {

		@SuppressLint("NewApi")
		@Override
		public void onNewSensorRotation(float rotation) {
			
			// Declination stays 0 until GetNewLocation has built geoField from a location.
			float Declination = 0;
			if( geoField != null && _appShared.CompassComp == 1 )
			{
	            Declination = geoField.getDeclination();
			}
			
			mRotation = (rotation+Declination );
			_appShared.gDegrees = 0;
			_appShared.gRotation = 1;
			
			// gDegrees is the offset for screen orientation, 90 in landscape and 0 otherwise, and
			// gRotation is set to match.
			Configuration c = _appShared.gContext.getResources().getConfiguration();
			if (c.orientation == Configuration.ORIENTATION_LANDSCAPE )
			{
				_appShared.gRotation = 1;
				_appShared.gDegrees = 90;
				_appShared.gDeviceUpsideDown = false;
			}
			else
			{
				_appShared.gDegrees = 0;
				_appShared.gRotation = 0;
				_appShared.gDeviceUpsideDown = false;
			}
			
			// For example rotation 300 in landscape gives (300+90+360)%360 = 30, and -20 in
			// portrait gives 340; the +360 keeps the result positive for inputs above -360.
			mRotationFixed = (mRotation+_appShared.gDegrees+360)%360;
			if( _appShared.CompassMode == 1 )
			{
				if(_appShared.gMyLocationManager.newLocation != null && _appShared.gMyLocationManager.newLocation.hasBearing() )
				{
					float newBearing = _appShared.gMyLocationManager.newLocation.getBearing();
					
					// a zero GPS bearing is only trusted when it agrees with the sensor rotation
					if( (int)newBearing == 0 )
					{
						// Bearings that truncate to 0 lie in [0,1), so a zero bearing is kept only
						// when mRotationFixed is within about 10 degrees of north.
						if( Math.abs(newBearing-mRotationFixed) < 10 || Math.abs(newBearing-mRotationFixed) > 350 )
						{
							mNewBearing = newBearing;
						}
						else
						{
							mNewBearing = mRotationFixed;
						}
					}
					else
					{
						mNewBearing = newBearing;
					}
					mLastBearingTime = (new Date()).getTime();
					if( geoField != null && _appShared.CompassComp == 1 )
					{
						mNewBearing = mNewBearing+ geoField.getDeclination();
					}
					// In this mode the drawn and recorded heading follows the GPS bearing, with
					// declination added when compensation is on, rather than the sensor.
					mRotationFixed = mNewBearing;
				}
				else
				{
					// With no GPS bearing, while a fix exists and a recording is running,
					// mRotationFixed takes the previous bearing and the method returns before the
					// final mLastBearing assignment.
					if(_appShared.gMyLocationManager.gpsFixed && _appShared.gDataProcessing )
					{
						mRotationFixed = mLastBearing;
						mLastBearingTime = (new Date()).getTime();
						mLastBearing = mNewBearing;
						return;
					}
					// With a previous location, the last bearing is held only when the speed was
					// zero, that location had a bearing and mLastBearingTime falls 0 to 20 s after
					// its time.
					if(_appShared.gMyLocationManager.lastLocation != null)
					{
						
						Long timeDiffLong = (mLastBearingTime-_appShared.gMyLocationManager.lastLocation.getTime());
						if(mLastSpeed ==0 && _appShared.gMyLocationManager.lastLocation.hasBearing() && timeDiffLong>0 && timeDiffLong<20000 )
						{
							mRotationFixed =  mLastBearing;
							mLastBearingTime = (new Date()).getTime();
						}
					
					}
					else
					{
						// With no previous location the last bearing is held when the last speed
						// was zero or mLastBearingTime lies 0 to 10 s ahead of now.
						Long timeDiffLong = (mLastBearingTime-(new Date()).getTime() );
						if(mLastSpeed ==0 || (timeDiffLong>0 && timeDiffLong<10000 ))	
						{
							mRotationFixed =  mLastBearing;
							mLastBearingTime = (new Date()).getTime();
						}
					}
				}
			}
			else if( _appShared.CompassMode == 2 )
			{
				// Modes other than 1 use the normalised sensor heading as both the displayed
				// heading and the bearing.
				mNewBearing = 0;
				mRotationFixed = (mRotation+_appShared.gDegrees+360)%360;
				mNewBearing = mRotationFixed;
			}
			else
			{
				mNewBearing = 0;
				mRotationFixed = (mRotation+_appShared.gDegrees+360)%360;
				mNewBearing = mRotationFixed;
				
			}	
			// Saved for the next callback, whose no-GPS-bearing branches restore mRotationFixed
			// from it.
			mLastBearing = mNewBearing; 
		}
	};
	
	
	/**
	 * Sets gpsAvailable to the fix state. Whenever gpsAvailable was false before the call it also
	 * sets WidgetAction, so the next update redraws just the GPS icon. On losing the fix it asks
	 * for the last known gps and network locations.
	 */
	private static MyLocationManager.OnGpsFixedListener GpsFixedListener = new MyLocationManager.OnGpsFixedListener() 
    {
	    public void onGpsFixedListener(boolean fixed)
	    {
	    	if( gpsAvailable)
	    		gpsAvailable = fixed;
	    	else
	    	{
	    		gpsAvailable = fixed; 
	    		_appShared.WidgetAction = AppShared.WIDGET_ACTION_UPDATEDISPLAY_GPSAVAILABLE;
	    	}
	    	
	    	if(!fixed )
	    	{
	    		MyLocationManager.RequestLastKnownLocation("gps");
	    	
	    		MyLocationManager.RequestLastKnownLocation("network");
	    	}
	    }
    };

	/**
	 * Wraps GetNewLocation so it can be posted to a Handler.
	 */
	public static Runnable RequestNewLocation = new Runnable() 
	{
	    public void run() 
	    {
	    	GetNewLocation();
	    }
	};


	/**
	 * Rebuilds every widget. It loads settings and images on first use, redraws the static parts
	 * while the speed is zero, and attaches three click broadcasts aimed at this class; all ids
	 * receive the same RemoteViews.
	 */
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) 
	{
		ComponentName _thisWidget =  new ComponentName( context, DashboardCamWidget.class);
		int[] _widgetIds = appWidgetManager.getAppWidgetIds(_thisWidget);
		
		RemoteViews remoteView = new RemoteViews( context.getPackageName(),R.layout.dashboardcamwidget_ui);
		// ListNumbers null marks that the digit images are not loaded, as after a process start,
		// so settings, folders and images are loaded and the speedo initialised before any
		// drawing.
		if(_appShared.ListNumbers == null )
		{
			_appShared.gContext = context;	
			_appShared.gResources = context.getResources();
			Util.LoadPreferenceSetting( context );
			Util.CheckAndCreateAppFolders();
			Util.LoadNumberImages();
			Util.LoadAlphaImages();
			
			DashboardCamWidget.InitSpeedo( context, remoteView );
		}
		
		for(int _id : _widgetIds ) 
		{
			// The panel, unit, dial, needle and buttons are only repainted here while the speed is
			// zero, so a moving vehicle skips this full redraw.
			if( DashboardCamWidget.mNewSpeed ==0)
			{
				LoadPanelColor( remoteView, context.getApplicationContext().getResources() );
				SetSpeedoMode( remoteView );	
				SetSpeedoColor( context, remoteView, context.getApplicationContext().getResources() );
				SetSpeedoHandColor( context, remoteView, context.getApplicationContext().getResources() );
				SetControlButtonsImg( remoteView );
			}
			
			// Tapping the widget body sends ACTION_APPWIDGET_UPDATE for all ids, which onReceive
			// treats as a redraw.
			Intent intent = new Intent( context, DashboardCamWidget.class );
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, _widgetIds);

            // All three PendingIntents use request code 0 but stay distinct because their actions
            // differ; FLAG_UPDATE_CURRENT refreshes the id extras on the body intent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE);
            remoteView.setOnClickPendingIntent(R.id.widgetUi, pendingIntent); 
			
            Intent _onoff = new Intent(context, DashboardCamWidget.class);
            _onoff.setAction(DashboardCamWidget.ACTION_WIDGET_ONOFF);
            _onoff.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, _widgetIds);
            PendingIntent _onoffPending= PendingIntent.getBroadcast(context, 0, _onoff, FLAG_IMMUTABLE);
			remoteView.setOnClickPendingIntent(R.id.imgWidgetLock, _onoffPending);
		
			Intent _reconoff = new Intent(context, DashboardCamWidget.class);
			_reconoff.setAction(DashboardCamWidget.ACTION_WIDGET_REC_ONOFF);
			_reconoff.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, _widgetIds);
			PendingIntent _reconoffPending = PendingIntent.getBroadcast(context, 0, _reconoff, FLAG_IMMUTABLE);
			remoteView.setOnClickPendingIntent(R.id.imgWidgetRec, _reconoffPending);
			
			appWidgetManager.updateAppWidget(_id, remoteView);
		}
		 
		 
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	/**
	 * Nothing is kept per widget id, so removing one needs no cleanup.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
	}
	
	/**
	 * Runs when the first instance is placed. It loads settings, folders and images without
	 * checking ListNumbers, initialises the speedo at zero and wires the same three click
	 * broadcasts as onUpdate to every id.
	 */
	@SuppressLint("NewApi")
	public void onEnabled(Context context) 
	{
		_appShared = AppShared.getInstance();
		_appShared.gContext = context;
		_appShared.gResources = context.getResources();
		Util.LoadPreferenceSetting( context );
		Util.CheckAndCreateAppFolders();
		Util.LoadNumberImages();
		Util.LoadAlphaImages();
		
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance( context );
		ComponentName _thisWidget =  new ComponentName( context, DashboardCamWidget.class );
		int[] _widgetIds = appWidgetManager.getAppWidgetIds(_thisWidget);		
		
		final RemoteViews remoteView = new RemoteViews( context.getPackageName(),R.layout.dashboardcamwidget_ui);
		DashboardCamWidget.InitSpeedo( context, remoteView );
		
		for(int _id : _widgetIds  )
        {
			Intent intent = new Intent( context, DashboardCamWidget.class );
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, _widgetIds);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE);
            remoteView.setOnClickPendingIntent(R.id.widgetUi, pendingIntent); 
			
            Intent _onoff = new Intent(context, DashboardCamWidget.class);
            _onoff.setAction(DashboardCamWidget.ACTION_WIDGET_ONOFF);
            _onoff.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, _widgetIds);
            PendingIntent _onoffPending= PendingIntent.getBroadcast(context, 0, _onoff, FLAG_IMMUTABLE);
			remoteView.setOnClickPendingIntent(R.id.imgWidgetLock, _onoffPending);
		
			Intent _reconoff = new Intent(context, DashboardCamWidget.class);
			_reconoff.setAction(DashboardCamWidget.ACTION_WIDGET_REC_ONOFF);
			_reconoff.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, _widgetIds);
			PendingIntent _reconoffPending = PendingIntent.getBroadcast(context, 0, _reconoff, FLAG_IMMUTABLE);
			remoteView.setOnClickPendingIntent(R.id.imgWidgetRec, _reconoffPending);
			
			appWidgetManager.updateAppWidget(_id, remoteView);
        }
		
		super.onEnabled(context);
	}
	
	/**
	 * Runs when the last instance is removed. It stops location updates and listeners, clears the
	 * speed and processing flag, and ends a running recording, saving it if a buffer exists;
	 * errors are printed and swallowed so teardown never throws.
	 */
	@Override
	public void onDisabled(Context context) 
	{
		try
		{
			
			_appShared = AppShared.getInstance();
			
			if(_appShared.gMyLocationManager != null )
			{	
				_appShared.gMyLocationManager.DisableLocationUpdate(true);
				_appShared.gMyLocationManager.UnRegisterLocationListeners();
				DashboardCamWidget.mNewSpeed = 0;
		    	DashboardCamWidget.mProcessing = false;
		    	
		    	if( DashboardCamWidget.WidgetRecOn )
		    	{
		    		if( _appShared.RecordGps != null ) 
		    			DashboardCamWidget.StopGpsRecord();
					// WidgetRecOn is true inside this branch, so the flip leaves it false.
					DashboardCamWidget.WidgetRecOn = (DashboardCamWidget.WidgetRecOn)?false:true;	
		    	}
			}	
		}
		catch(Exception ex) {ex.printStackTrace();}
	}
	

	/**
	 * Handles every broadcast to the widget. Lock and record actions flip their flags first, then
	 * a fresh RemoteViews is built, assets are loaded if needed, and each id gets the action's
	 * changes. super.onReceive then dispatches the standard widget actions, such as update, to
	 * onUpdate and the other callbacks.
	 */
	public void onReceive(Context context, Intent intent)
	{		
		if( _appShared== null )
			_appShared = AppShared.getInstance();
		// The context is refreshed on every broadcast because Toasts and the location listeners
		// reach it through AppShared.
		_appShared.gContext = context;
		_appShared.gResources = context.getResources();
		
		String action = intent.getAction();
	
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action))
		{
			// The extras carry a single id here; an invalid id skips onDeleted.
			final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
				this.onDeleted(context, new int[] { appWidgetId });
		}
		else
		{		
			if( action.equals(DashboardCamWidget.ACTION_WIDGET_ONOFF))
			{
				// The flag is flipped before the loop so SetControlButtonsImg and ToggleGpsService
				// see the new state.
				WidgetOn = (WidgetOn)?false:true;	
				
			}
			else if( action.equals(DashboardCamWidget.ACTION_WIDGET_REC_ONOFF))
			{
				// Recording can only be toggled while the widget is on; otherwise the flag stays
				// and the loop just redraws the buttons.
				if( WidgetOn )
					WidgetRecOn = (WidgetRecOn)?false:true;	
			}
			else if( action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE))
			{
				
			}
		
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance( context );
			ComponentName _thisWidget =  new ComponentName( context, DashboardCamWidget.class);
			int[] _widgetIds = appWidgetManager.getAppWidgetIds(_thisWidget);
			
			RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.dashboardcamwidget_ui);
			
			// The same lazy load as in onUpdate, which also draws the static speedo parts into
			// this RemoteViews.
			if(AppShared.ListNumbers == null )
			{
				AppShared.gResources = context.getResources();
				Util.LoadPreferenceSetting( context );
				Util.CheckAndCreateAppFolders();
				Util.LoadNumberImages();	
				Util.LoadAlphaImages();
				
				LoadPanelColor( remoteView, context.getApplicationContext().getResources() );
				SetSpeedoMode( remoteView );	
				SetSpeedoColor( context, remoteView, context.getApplicationContext().getResources() );
				SetSpeedoHandColor( context, remoteView, context.getApplicationContext().getResources() );
			}
		
			// The action is applied once for each widget id, except that GPS and recording start or
			// stop only for the first, and the same RemoteViews is sent to every id.
			for (int _id : _widgetIds) 
			{
				if( action.equals(DashboardCamWidget.ACTION_WIDGET_ONOFF))
				{
					SetControlButtonsImg( remoteView );	
					if( _id == _widgetIds[0] ) ToggleGpsService( context, remoteView );
				}
				else if( action.equals(DashboardCamWidget.ACTION_WIDGET_REC_ONOFF) )
				{			
					SetControlButtonsImg( remoteView );	
					if( _id == _widgetIds[0] && DashboardCamWidget.WidgetRecOn )
					{
						// WidgetRecOn was already flipped above, so true means the tap started
						// recording and false means it stopped.
						DashboardCamWidget.StartNewRecordSession( _appShared.gContext  );
					}
					else if( _id == _widgetIds[0] )
					{
						DashboardCamWidget.StopGpsRecord();
					}
				}
				else if( action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE))
				{
					// WidgetAction picks what to redraw. RESET reinitialises the speedo, ALL draws
					// speed and the GPS icon, GPSAVAILABLE draws only the icon, SPEED draws only the
					// speed, and any other value draws both.
					if( _appShared.WidgetAction == AppShared.WIDGET_ACTION_RESET) 
					{
						InitSpeedo( context, remoteView );
					}
					else if( _appShared.WidgetAction == AppShared.WIDGET_ACTION_UPDATEDISPLAY_ALL )
					{
						SetSpeedoTextAndHand( context, remoteView, context.getResources(), mNewSpeed );
						SetGpsAvailability( context, remoteView );
					}
					else if( _appShared.WidgetAction == AppShared.WIDGET_ACTION_UPDATEDISPLAY_GPSAVAILABLE )
					{
						SetGpsAvailability( context, remoteView );
					}
					else if( _appShared.WidgetAction == AppShared.WIDGET_ACTION_UPDATEDISPLAY_SPEED )
					{
						SetSpeedoTextAndHand( context, remoteView, context.getResources(), mNewSpeed );
					}
					else
					{
						SetSpeedoTextAndHand( context, remoteView, context.getResources(), mNewSpeed );
						SetGpsAvailability( context, remoteView );
					}
				}
				appWidgetManager.updateAppWidget(_id, remoteView);
			}
	
		}
		super.onReceive(context, intent);
	}
	
	/**
	 * Sets the lock and record icons from the flags. Turning off also clears gpsAvailable and
	 * greys the GPS icon, and a record flag left on while off shows a Toast instead of changing
	 * the record icon.
	 */
	public static void SetControlButtonsImg( RemoteViews remoteView )
	{
		if( DashboardCamWidget.WidgetOn )
		{
			remoteView.setImageViewResource(R.id.imgWidgetLock, R.drawable.widget_on );
		}
		else
		{
			gpsAvailable = false;
			remoteView.setImageViewResource(R.id.imgWidgetLock, R.drawable.widget_off );
			remoteView.setImageViewResource(R.id.imgWidgetGps, R.drawable.ic_menu_mylocation );
		}
		
		if( DashboardCamWidget.WidgetRecOn )
		{
			if( DashboardCamWidget.WidgetOn )
				remoteView.setImageViewResource(R.id.imgWidgetRec, R.drawable.widget_rec_on );
			else
				Toast.makeText(_appShared.gContext, "Gps service is not running..." , Toast.LENGTH_SHORT).show();
		}
		else
		{
			remoteView.setImageViewResource(R.id.imgWidgetRec, R.drawable.widget_rec_off );
		}
	}
	
	/**
	 * Blue icon while gpsAvailable is true, grey otherwise.
	 */
	public static void SetGpsAvailability( Context  context, RemoteViews remoteView )
	{
		if( gpsAvailable )
			remoteView.setImageViewResource(R.id.imgWidgetGps, R.drawable.ic_menu_mylocation_blue );
		else
			remoteView.setImageViewResource(R.id.imgWidgetGps, R.drawable.ic_menu_mylocation );
	}
	
	/**
	 * Resets the displayed speed to zero, loads assets if needed and draws panel, unit label, dial
	 * and needle at zero. It can run before any other entry point because it fetches AppShared and
	 * stores the context itself.
	 */
	public static void InitSpeedo( Context  context, RemoteViews remoteView )
	{
		if( _appShared == null )
		{	
			_appShared = AppShared.getInstance();
			_appShared.gContext = context;
			_appShared.gResources = context.getResources();
		}
		DashboardCamWidget.mNewSpeed = 0;
		DashboardCamWidget.mProcessing = false;
		if( _appShared.ListNumbers == null )
		{
			Util.LoadPreferenceSetting( context );
			Util.CheckAndCreateAppFolders();
			Util.LoadNumberImages();	
			Util.LoadAlphaImages();
		}
		
		LoadPanelColor( remoteView, context.getApplicationContext().getResources() );
		SetSpeedoMode( remoteView );	
		SetSpeedoColor( context, remoteView, context.getApplicationContext().getResources() );
		SetSpeedoHandColor( context, remoteView, context.getApplicationContext().getResources() );
	}
	
	/**
	 * Renders the panel drawable into a bitmap and tints it by drawing the bitmap onto itself
	 * through a MULTIPLY filter. Multiplying by white leaves each pixel unchanged, so
	 * PanelColorWhite keeps the original art; otherwise the colour comes from PanelColor through
	 * Util.getHsvToColor.
	 */
	public static void LoadPanelColor( RemoteViews remoteView, Resources res )
	{
		try
		{
			DashboardCamWidget.panelBg = res.getDrawable(R.drawable.new_speedo2_bg_widget);
			int  color = Color.WHITE;
			if( !_appShared.PanelColorWhite )
			{	
				color = Util.getHsvToColor(_appShared.PanelColor,1,1 );
			}
		
			// tint the panel background with the chosen color
			Bitmap bmp = drawableToBitmap( DashboardCamWidget.panelBg );
			Canvas c = new Canvas(bmp);
			Paint p = new Paint();
			p.setColor( color );
			p.setColorFilter(new PorterDuffColorFilter( color,PorterDuff.Mode.MULTIPLY));
			c.drawBitmap( bmp, 0,0, p );	
			
			
			remoteView.setImageViewBitmap(R.id.imgSpeedPanel,bmp);
		}
		catch(Exception ex) {ex.printStackTrace();}
	}
	
	/**
	 * Draws the drawable into a new ARGB_8888 bitmap of its intrinsic size; a drawable without an
	 * intrinsic size reports -1, for which Bitmap.createBitmap throws.
	 */
	public static Bitmap drawableToBitmap (Drawable drawable) 
	{
	    Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap);
	    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	    drawable.draw(canvas);
	    return bitmap;
	}
	
	/**
	 * Shows the unit label for SpeedMode; TextColor 1 picks the plain images and any other value
	 * the _bk set, and a SpeedMode matching none of the four leaves the label as the layout has
	 * it.
	 */
	public static void SetSpeedoMode( RemoteViews remoteView )
	{
		if( _appShared.SpeedMode == AppShared.SM_MPH )
		{
			if( _appShared.TextColor == 1 )
				remoteView.setImageViewResource(R.id.imgSpeedMode,R.drawable.mph);
			else
				remoteView.setImageViewResource(R.id.imgSpeedMode,R.drawable.mph_bk);
		}
		else if( _appShared.SpeedMode == AppShared.SM_KPH )
		{
			if( _appShared.TextColor == 1 )
				remoteView.setImageViewResource(R.id.imgSpeedMode,R.drawable.kph);
			else
				remoteView.setImageViewResource(R.id.imgSpeedMode,R.drawable.kph_bk);	
		}
		else if( _appShared.SpeedMode == AppShared.SM_KNT )
		{
			if( _appShared.TextColor == 1 )
				remoteView.setImageViewResource(R.id.imgSpeedMode,R.drawable.knt);
			else
				remoteView.setImageViewResource(R.id.imgSpeedMode,R.drawable.knt_bk);
		}
		else if( _appShared.SpeedMode == AppShared.SM_FPS )
		{
			if( _appShared.TextColor == 1 )
				remoteView.setImageViewResource(R.id.imgSpeedMode,R.drawable.fps);
			else
				remoteView.setImageViewResource(R.id.imgSpeedMode,R.drawable.fps_bk);
		
		}
	}
	
	/**
	 * Only SpeedoColor 1 and 6 have dial images here; other values leave the layout's default
	 * dial.
	 */
	private static void SetSpeedoColor( Context  context, RemoteViews remoteView, Resources res )
	{
		try
		{
			AppShared.GetNewBitmapOptions( -1 );
		
			if( _appShared.SpeedoColor== 1 )
			{	
				remoteView.setImageViewResource(R.id.imgSpeedBg,R.drawable.new_speedo2_widget );
			}
			else if(_appShared.SpeedoColor == 6)
			{
				remoteView.setImageViewResource(R.id.imgSpeedBg,R.drawable.new_speedo2_b_widget );
			}
		}
		catch(Exception ex) {ex.printStackTrace();}
	}
	
	/**
	 * Decodes the needle image for NeedleColor 1 to 6 into the bmpNeedle cache, keeping the
	 * previous image for other values, then draws it rotated for mNewSpeed. A colour change
	 * reaches the needle only through this call, since GetSpeedoHandMatrix decodes only when the
	 * cache is empty.
	 */
	public static void SetSpeedoHandColor( Context  context, RemoteViews remoteView, Resources res )
	{
		try
		{
			BitmapFactory.Options options = AppShared.GetCommonBitmapOptions( -1 );
			
			if( _appShared.NeedleColor == 1 )
			{	
				bmpNeedle = BitmapFactory.decodeResource(res, R.drawable.new_speedo2_needle_wh_s, options);
			}
			else if( _appShared.NeedleColor == 2 )
			{	
				bmpNeedle = BitmapFactory.decodeResource(res, R.drawable.new_speedo2_needle_gr_s, options );
			}
			else if( _appShared.NeedleColor == 3 )
			{	
				bmpNeedle = BitmapFactory.decodeResource(res, R.drawable.new_speedo2_needle_rd_s, options );
			}
			else if( _appShared.NeedleColor == 4 )
			{
				bmpNeedle = BitmapFactory.decodeResource(res, R.drawable.new_speedo2_needle_bl_s, options );
			}
			else if( _appShared.NeedleColor == 5 )
			{
				bmpNeedle = BitmapFactory.decodeResource(res, R.drawable.new_speedo2_needle_yl_s, options );
			}
			else if( _appShared.NeedleColor == 6 )
			{
				bmpNeedle = BitmapFactory.decodeResource(res, R.drawable.new_speedo2_needle_bk_s, options );
			}
			
			needle =  GetSpeedoHandMatrix( context, DashboardCamWidget.mNewSpeed );
			remoteView.setImageViewBitmap( R.id.imgSpeedoNeedle, needle );
			
		}
		catch(Exception ex) {ex.printStackTrace();}
	}
	
	/**
	 * Shows mSpeed as three digit images and turns the needle to the same value.
	 */
	public static void SetSpeedoTextAndHand( Context  context, RemoteViews remoteView, Resources res, int mSpeed )
	{
			
		// Digits are hundreds, tens and units, so 123 gives 1, 2, 3 and 45 gives 0, 4, 5; for 0 to
		// 999 each is a list index from 0 to 9. TextColor 1 uses ListNumbers and any other value
		// ListNumbersBlack.
		int imgNum1=mSpeed/100;
		int imgNum2=(mSpeed%100)/10;
		int imgNum3=(mSpeed%100)%10;
		
		if(_appShared.TextColor == 1 )
		{
			remoteView.setImageViewBitmap( R.id.imgSpeedo1, _appShared.ListNumbers.get( imgNum1 ));
			remoteView.setImageViewBitmap( R.id.imgSpeedo2, _appShared.ListNumbers.get( imgNum2 ));
			remoteView.setImageViewBitmap( R.id.imgSpeedo3, _appShared.ListNumbers.get( imgNum3 ));
		}
		else
		{
			remoteView.setImageViewBitmap( R.id.imgSpeedo1, _appShared.ListNumbersBlack.get( imgNum1 ));
			remoteView.setImageViewBitmap( R.id.imgSpeedo2, _appShared.ListNumbersBlack.get( imgNum2 ));
			remoteView.setImageViewBitmap( R.id.imgSpeedo3, _appShared.ListNumbersBlack.get( imgNum3 ));
		}
		
		needle =  GetSpeedoHandMatrix( context, mSpeed );
		remoteView.setImageViewBitmap( R.id.imgSpeedoNeedle, needle );
		
	}
	
	/**
	 * Scales the needle image to a w by w square and returns a copy rotated about its centre by
	 * the speed in degrees. If anything throws, the previous needle bitmap is returned, which is
	 * null before the first success.
	 */
	public static Bitmap GetSpeedoHandMatrix( Context  context, int mSpeed )
	{
		try 
		{		
			// w is the pixel size Util.GetDisplayPixel gives for 138; the pivot is one past half
			// of it, so w 138 gives 70.
			int w = Util.GetDisplayPixel( context, 138 );
			int h = w;
			matrix = new Matrix();
			
			// one degree per speed unit, capped at 240 degrees
			int pivot = (w/2+1);
			float rotate = mSpeed*1;
			if( rotate > 240)
				rotate = 240;
			
			matrix.setRotate(rotate, pivot, pivot);
					
			
			// Decodes from AppShared.gResources when no needle has been loaded yet, using the same
			// colour mapping as SetSpeedoHandColor.
			if( bmpNeedle == null )
			{
				BitmapFactory.Options options = AppShared.GetCommonBitmapOptions( -1 );
				
				if( _appShared.NeedleColor == 1 )
				{	
					bmpNeedle = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.new_speedo2_needle_wh_s, options);
				}
				else if( _appShared.NeedleColor== 2 )
				{	
					bmpNeedle = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.new_speedo2_needle_gr_s, options );
				}
				else if( _appShared.NeedleColor== 3 )
				{	
					bmpNeedle = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.new_speedo2_needle_rd_s, options );
				}
				else if( _appShared.NeedleColor== 4 )
				{
					bmpNeedle = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.new_speedo2_needle_bl_s, options );
				}
				else if( _appShared.NeedleColor== 5 )
				{
					bmpNeedle = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.new_speedo2_needle_yl_s, options );
				}
				else if( _appShared.NeedleColor== 6 )
				{
					bmpNeedle = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.new_speedo2_needle_bk_s, options );
				}
			}
			
			Bitmap temp = Bitmap.createScaledBitmap( bmpNeedle, w,h, false );	
			// Bitmap.createBitmap with a rotating matrix returns the rotated bounds, so the result
			// is larger than w by w at angles that aren't multiples of 90.
			needle = Bitmap.createBitmap(temp, 0,0,w,h, matrix, false);  
		}
		catch(Exception ex) { ex.printStackTrace(); }	
		
		return needle;
	}


	
	/**
	 * Acts on WidgetOn after onReceive has flipped it. Turning on drops any unsaved record
	 * entries, zeroes the speed and starts or re-registers the location manager. Turning off stops
	 * updates and, if recording, stops it, clears the record flag and redraws the buttons and a
	 * zero speed.
	 */
	public static void ToggleGpsService(Context  context, RemoteViews remoteView )
	{
		if( WidgetOn )
		{
			if(_appShared.RecordGps != null )
			{
				_appShared.RecordGps.GpsEntries.clear(); 
			}
			_appShared.RecordGps = null; 
			
			DashboardCamWidget.mNewSpeed = 0;
	    	DashboardCamWidget.mProcessing = false;
	    	
			PrepareMyLocationManager();
			Toast.makeText(_appShared.gContext, "Gps service is starting..." , Toast.LENGTH_SHORT).show();
		}
		else
		{
			if(_appShared.gMyLocationManager != null )
			{	
				Toast.makeText(_appShared.gContext, "Stopping gps service..." , Toast.LENGTH_SHORT).show();
				_appShared.gMyLocationManager.DisableLocationUpdate(true);
				_appShared.gMyLocationManager.UnRegisterLocationListeners();
				DashboardCamWidget.mNewSpeed = 0;
		    	DashboardCamWidget.mProcessing = false;
		    	
		    	if( WidgetRecOn )
		    	{
		    		if( _appShared.RecordGps != null ) 
		    			StopGpsRecord();
					WidgetRecOn = (WidgetRecOn)?false:true;	
					SetControlButtonsImg(remoteView);	
					SetSpeedoTextAndHand( context, remoteView, context.getResources(), 0 );
		    	}
			}	
		}
	}
	
	/**
	 * Creates the shared location manager on first use, otherwise registers its location and
	 * sensor listeners again after a stop, then attaches this class's four callbacks either way.
	 */
	public static void PrepareMyLocationManager( )
	{
		if(_appShared.gMyLocationManager == null)
			_appShared.gMyLocationManager = new MyLocationManager( 1000, true );
		else
		{
			_appShared.gMyLocationManager.RegisterLocationListeners();
			_appShared.gMyLocationManager.RegisterSensorListeners();
		}
	
		_appShared.gMyLocationManager.setOnGpsAvailabilityChangedListener( GpsAvailabilityListener );
		_appShared.gMyLocationManager.setOnGpsFixedListener(GpsFixedListener);
		_appShared.gMyLocationManager.setOnNewLocationListener( NewLocationListener );
		_appShared.gMyLocationManager.setOnNewRotationListener( NewRotationListener );
		
	}
	
	/**
	 * Chooses between the stored newLocation and the manager's last known location. The first
	 * location found is only stored; later calls pick by accuracy or provider and then derive
	 * geopoint, the magnetic field used for declination, and locAccuracy.
	 */
	public static void GetNewLocation()
	{
		// Falls back to the manager's newest location when there is no last known one; with
		// neither, nothing changes.
		curLocation = _appShared.gMyLocationManager.RequestLastKnownLocation();
		if( MyLocationManager.newLocation == null && curLocation == null )
			return;	
		
		if( curLocation == null )
			curLocation = MyLocationManager.newLocation;
		if( newLocation == null )
			newLocation = curLocation;
		else
		{				
			// With accuracy on both, the smaller radius wins, so 5 m replaces 20 m but 30 m does
			// not. Otherwise the candidate wins when providers match or it comes from gps, and a
			// stored gps location is replaced only when the manager's last and new locations lie
			// under 100 m apart.
			if( newLocation.hasAccuracy() && curLocation.hasAccuracy() )
			{
				if( curLocation.getAccuracy() < newLocation.getAccuracy() )
					newLocation = curLocation;	
			}
			else if( TextUtils.equals( curLocation.getProvider(), newLocation.getProvider() ) )
			{
				newLocation = curLocation;
			}
			else if( curLocation.getProvider().equals("gps") )
			{
				newLocation = curLocation;
			}
			else if( newLocation.getProvider().equals("gps") )
			{
				distanceVal = Util.GetDistanceBetween( MyLocationManager.lastLocation, MyLocationManager.newLocation );
				if(distanceVal < 100 )
					newLocation = curLocation;	
			}
			
			if( newLocation != null )
			{
				
				// Coordinates become integer microdegrees for GeoPoint, so latitude 48.5 becomes
				// 48500000; the cast truncates the rest.
				int longTemp = (int) (newLocation.getLongitude() * 1E6);
				int latTemp  = (int) (newLocation.getLatitude() * 1E6);
				geopoint = new GeoPoint( latTemp,longTemp );
				
				// The field at the current time supplies the declination added to headings and
				// recorded with each entry.
				geoField = new GeomagneticField(
                        (float)newLocation.getLatitude(),
                        (float)newLocation.getLongitude(),
                        (float)newLocation.getAltitude(),
                        System.currentTimeMillis());
				
				if( geopoint != null )
				{
					// An accuracy of 0 keeps the previous locAccuracy, while a location without
					// accuracy sets it to 0.
					if( newLocation.hasAccuracy() )
					{
						if( newLocation.getAccuracy() > 0 )
							locAccuracy = (int) newLocation.getAccuracy();
					}
					else
					{
						locAccuracy = 0;
					}
				}
			}
		}
	}

	
	/**
	 * Computes km/h from the manager's newest location, rejects jumps, converts to the chosen unit
	 * and rounds into mNewSpeed. lastLocation advances only when a speed is accepted or after a
	 * gap over 10 s, so a rejected reading is measured next time over the longer span.
	 */
	private static void GetNewSpeed()
	{
		try
		{
			// With no previous location the first reading is compared with itself, giving zero
			// time and distance.
			if(_appShared.gMyLocationManager.lastLocation == null) 
	        {
				_appShared.gMyLocationManager.lastLocation = _appShared.gMyLocationManager.newLocation;
	        }
			if(_appShared.gMyLocationManager.newLocation == null)
			{
				mNewSpeedKPH = 0;
			}
			else
			{
				if(_appShared.gMyLocationManager.newLocation.hasSpeed())
				{
					// getSpeed is in m/s, so 10 m/s gives 3600*10/1000 = 36 km/h.
					float newspeed = _appShared.gMyLocationManager.newLocation.getSpeed();
					if( newspeed > 0 )
						mNewSpeedKPH = (3600 * newspeed) / 1000;	
					else
						mNewSpeedKPH = 0;
				}
				else
				{
					Long timeDiffLong = (_appShared.gMyLocationManager.newLocation.getTime()-_appShared.gMyLocationManager.lastLocation.getTime());
					
					// A gap over 10 s restarts from the new location and reports 0.
					if( timeDiffLong > 10000 ) 
					{
						_appShared.gMyLocationManager.lastLocation = _appShared.gMyLocationManager.newLocation;
						mNewSpeedKPH = 0;
						return;	
					}
					// Without a reported speed, distance over time is used, so 50 m in 2000 ms
					// gives 50/2.0*3.6 = 90 km/h. Zero distance within 200 ms of a moving reading
					// quarters the last speed.
					distanceVal = Util.GetDistanceBetween( _appShared.gMyLocationManager.lastLocation, _appShared.gMyLocationManager.newLocation );
					if(distanceVal > 0 )
					{
						if( timeDiffLong > 0 )
							mNewSpeedKPH = (float) ((distanceVal / (timeDiffLong/1000.0)) * 3.6 );
						else
							mNewSpeedKPH = 0;
					}
					else if( mLastSpeed > 0 && timeDiffLong < 200 )
						mNewSpeedKPH = mLastSpeed/4;
					else
						mNewSpeedKPH = 0;
				}
			
				// ignore implausible jumps in speed
				if( Math.abs( mNewSpeedKPH - mLastSpeed ) > 100 )
				{
					// Returning keeps mLastSpeed, mNewSpeed and lastLocation unchanged, so 30
					// followed by 140 km/h leaves 30 displayed.
					return;
				}
				
				if ( Float.isNaN(mNewSpeedKPH) || Float.isInfinite(mNewSpeedKPH))
	            {
					mNewSpeedKPH = mLastSpeed;
	            }
				
				if( mNewSpeedKPH < 0 )
					mNewSpeedKPH = 0;
				
				if(_appShared.SpeedMode == AppShared.SM_MPH)
				{	
					// The value is converted from km/h, for example 100 * 0.621371 gives 62.14. A
					// SpeedMode outside 1..4 leaves the previous values.
					mNewSpeedFloat = (float) (mNewSpeedKPH * 0.621371);
					mNewSpeed = (int)mNewSpeedFloat;
				}
				else if(_appShared.SpeedMode == AppShared.SM_KPH)
				{	
					mNewSpeedFloat = mNewSpeedKPH;
					mNewSpeed = (int) mNewSpeedKPH;
				}
				else if(_appShared.SpeedMode == AppShared.SM_KNT)
				{	
					mNewSpeedFloat = (float)(mNewSpeedKPH * 0.539);
					mNewSpeed = (int)mNewSpeedFloat;
				}
				else if(_appShared.SpeedMode == AppShared.SM_FPS)
				{	
					mNewSpeedFloat = (float)(mNewSpeedKPH * 0.912);
					mNewSpeed = (int)mNewSpeedFloat;
				}
				// Rounds half up from the truncated value: 47.5 becomes 48 and 47.4 stays 47.
				if ( (float)(mNewSpeedFloat - mNewSpeed) >= 0.5 )
					mNewSpeed +=1;
				
				// Above 1000 only the thousands count is kept, so 2500 becomes 2, and that count
				// also replaces the km/h value.
				if ( mNewSpeed > 1000 )
				{	
					int overK=mNewSpeed/1000;
					mNewSpeedKPH=overK;
					mNewSpeed=overK;
				}
				else if( mNewSpeed < 0 )
					mNewSpeed = 0;
				
				// The km/h value is kept for the next jump check and as the fallback speed for
				// recorded entries.
				mLastSpeed = mNewSpeedKPH;
				_appShared.gMyLocationManager.lastLocation = _appShared.gMyLocationManager.newLocation;
			}
		}
		catch(Exception ex) {ex.printStackTrace();}	
	}
	

	
	/**
	 * Time the last entry was added, which GpsRecordHandler uses to space entries; 0 when no
	 * session runs.
	 */
	public static Long mLastGpsTime = Long.valueOf( 0 );
	/**
	 * Opens a session lasting 5*60*1000 = 300000 ms from now, with frame numbering from 0 and an
	 * empty record buffer, then starts the entry loop if the record folder could be created. When
	 * it can't, mRecordFullStop is set so no later session chains on.
	 */
	public static void StartNewRecordSession( Context context )
	{
		try
		{
			if( _appShared==null)
			{
				_appShared = AppShared.getInstance();
				_appShared.gContext = context;
				_appShared.gResources = context.getResources();
			}
			_appShared.FrameNumber = 0;
			_appShared.FrameBurstStart = System.currentTimeMillis();
			_appShared.FrameBurstEnd   = _appShared.FrameBurstStart + (5*60*1000);
			_appShared.gGpsFilePath = "";
			_appShared.ResetRecordGps();
			
			if( Util.CreateCurrentRecordFolderForWidget( _appShared ) )
			{
				// BURSTMODE_FULL keeps GpsRecordRun adding entries, and BURSTMODE_NONE stops it.
				_appShared.FrameBurstMode = AppShared.BURSTMODE_FULL;	
				mRecordFullStop = false;
				GpsRecordHandler.post( GpsRecordRun );
			}
			else	
			{
				mRecordFullStop = true;
				_appShared.FrameBurstMode = AppShared.BURSTMODE_NONE;	
			}
		}
		catch(Exception ex) { ex.printStackTrace(); }
	}
	
	/**
	 * One step of the recording loop: it adds an entry with the next frame number, then schedules
	 * message 0 after 950 ms, whose handler decides whether to run again or end the session.
	 * gDataProcessing stays true while the loop runs, which makes the rotation listener hold the
	 * last bearing.
	 */
	public static Runnable GpsRecordRun = new Runnable() 
	{
	    public void run() 
	    {
	    	if(_appShared.FrameBurstMode ==AppShared.BURSTMODE_NONE )
	    	{
	    		GpsRecordHandler.removeCallbacks(GpsRecordRun);
	    		_appShared.FrameBurstEnd = System.currentTimeMillis();
	    		_appShared.gDataProcessing = false;	
	    	}
	    	else
	    	{	
	    		_appShared.gDataProcessing = true;
		    	_appShared.FrameNumber = _appShared.FrameNumber+1;
		    	AddGpsEntry( _appShared.FrameNumber );
	    		mLastGpsTime = System.currentTimeMillis();
	    		
	    		GpsRecordHandler.sendEmptyMessageDelayed(0, 950 );
	    	}
	    }
	};
	
	/**
	 * Ends recording on a user tap or teardown and saves the buffer through RunGpsSaveToFile,
	 * posted on a Handler for the calling thread's looper.
	 */
	public static void StopGpsRecord()
	{
		mRecordFullStop = true;
		// Moving the end time 10 s into the past ends the session. removeCallbacks does not
		// remove a queued message 0, so removeMessages drops it, and mRecordFullStop keeps any
		// pending observer from starting another session.
		_appShared.FrameBurstEnd = (System.currentTimeMillis()- 10000 );
		GpsRecordHandler.removeCallbacks(GpsRecordRun);
		GpsRecordHandler.removeMessages(0);
		
		_appShared.FrameBurstMode =AppShared.BURSTMODE_NONE;
		_appShared.gDataProcessing = false;
		mLastGpsTime = Long.valueOf( 0 );
		
		Handler h = new Handler( );
		h.post(new RunGpsSaveToFile() );
	}
	
	/**
	 * Watches the record folder for the written .gps file; a new one is created each time a
	 * session ends.
	 */
	public static FileObserver mFileObserver = null;
	/**
	 * True after a user stop or a failed folder creation; it stops the observer from chaining a
	 * new session.
	 */
	public static boolean mRecordFullStop=false;
	/**
	 * Runs on the looper of the thread that initialises this class. Each message 0 either
	 * schedules the next GpsRecordRun or, once FrameBurstEnd has passed, ends the session, saves
	 * it and waits for the file before starting the next one.
	 */
	public static final Handler GpsRecordHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Dropping pending runs first keeps a single loop even if messages pile up.
			removeCallbacks(GpsRecordRun);
			Long CurrentTime = System.currentTimeMillis();
			if( CurrentTime < _appShared.FrameBurstEnd )
			{
				// keep entries about one second apart
				int nextGps = ((1000)-(int)(new Date().getTime() - mLastGpsTime) );
				if( nextGps < 0 )
					nextGps = 0;
				
				postDelayed( GpsRecordRun, nextGps);
			}
			else
			{
				_appShared.FrameBurstMode = AppShared.BURSTMODE_NONE;
				_appShared.gDataProcessing = false;
				mLastGpsTime = Long.valueOf( 0 );
				
				Handler h = new Handler( );
				h.post(new RunGpsSaveToFile() );
			
				// start the next session once the gps file has been written
				final String watch = _appShared.gRootFolder + "records/" + _appShared.CurrentBurstFolder + "/";
				// Events name files relative to the watched folder, so the match is on the bare
				// file name SaveGpsToFile writes, and CLOSE_WRITE means that write has finished.
				mFileObserver = new FileObserver (watch, FileObserver.ALL_EVENTS)
				{
					@Override
					public void onEvent(int event, String path )
					{
						if( path == null )
							return;
						if( path.equals(_appShared.CurrentBurstFolder + ".gps") )
						{
							if(event == FileObserver.CLOSE_WRITE )
							{
								// The observer stops itself so only one new session starts for
								// each file.
								mFileObserver.stopWatching();
								if(!mRecordFullStop)
								{
									StartNewRecordSession( _appShared.gContext );
				
								}
								return;
							}
						}
					}
				};
				mFileObserver.startWatching(); 
			}
		}
	};
	
	
	
	/**
	 * Fills the entry for a frame number with device time, the manager's newest fix and the
	 * current heading and speed, creating the record buffer if needed. The entry is added in
	 * finally, so it is recorded even when filling it throws.
	 */
	public static void AddGpsEntry( int position )
	{
		if( _appShared.RecordGps == null )
			_appShared.RecordGps = new AppGps();
		
		AppGps.Gps gps = _appShared.RecordGps.GetGpsInstance( position );
		try
		{
	        gps.time = (new Date()).getTime();
	        if( MyLocationManager.newLocation !=null )
	        {
	        	gps.timegps = _appShared.gMyLocationManager.newLocation.getTime();
		        gps.latitude = _appShared.gMyLocationManager.newLocation.getLatitude();
		        gps.longitude = _appShared.gMyLocationManager.newLocation.getLongitude();
		        
		        if(_appShared.gMyLocationManager.newLocation.hasAccuracy()) 
		        	gps.accuracy = _appShared.gMyLocationManager.newLocation.getAccuracy();
		        if(_appShared.gMyLocationManager.newLocation.hasAltitude())      
		        	gps.altitude = _appShared.gMyLocationManager.newLocation.getAltitude();
		        
		        // The bearing follows the rotation listener's rules: in CompassMode 1 a GPS
		        // bearing is used unless it truncates to 0 and differs from mRotationFixed by 10
		        // to 350 degrees; in every other case mRotationFixed is used.
		        if( _appShared.CompassMode == 1 )
		        {
		        	if( _appShared.gMyLocationManager.newLocation.hasBearing() )
		        	{
		        		float newBearing = _appShared.gMyLocationManager.newLocation.getBearing();
		        		if( (int)newBearing == 0 )
		        		{
		        			if( Math.abs(newBearing-mRotationFixed) < 10 || Math.abs(newBearing-mRotationFixed) > 350 )
		        			{
		        				gps.bearing =  newBearing;
			        		}	
		        			else
		        			{
		        				gps.bearing = mRotationFixed;
		        			}
		        		}
		        		else
		        		{
		        			gps.bearing =  newBearing;
		        		}
		        	}	
		        	else
		        		gps.bearing = mRotationFixed;
		        }
		        else
		        {
		        	gps.bearing = mRotationFixed;
		        }
	        }
	        else
	        {
	        	// Without a fix the GPS time falls back to device time, and only heading, speed
	        	// and declination are set.
	        	gps.timegps = gps.time;
	        	gps.bearing = mRotationFixed;
	        }
	        if( !Float.isInfinite(mNewSpeedKPH) && !Float.isNaN(mNewSpeedKPH) )
	        	gps.speed = mNewSpeedKPH;
	        else
	        	gps.speed = mLastSpeed;
	        if( geoField != null )
	        	gps.declination = geoField.getDeclination();      
		}	
		catch(Exception ex) { ex.printStackTrace(); }	
		finally { _appShared.RecordGps.AddGpsEntry(gps); }	
	}
	
	/**
	 * Lets the save run later on a Handler rather than inside the caller.
	 */
	public static class RunGpsSaveToFile implements Runnable
	{
	    public void run() 
	    {
	    	SaveGpsToFile();
	    }
	}
	
	/**
	 * Writes the buffer to root/records/<folder>/<folder>.gps, the name the session observer waits
	 * for, then clears and drops it so the next AddGpsEntry starts a new buffer. With no buffer
	 * nothing is written, so no close-write arrives to chain a session.
	 */
	private static void SaveGpsToFile()
	{
		try
		{
			if( _appShared.RecordGps != null )
			{
				_appShared.gGpsFilePath = _appShared.gRootFolder + "records/" + _appShared.CurrentBurstFolder + "/" + _appShared.CurrentBurstFolder + ".gps";
				
				File file = new File( _appShared.gGpsFilePath );
				
				_appShared.RecordGps.SaveToFile( file );
				if( _appShared.RecordGps != null )
				{
					_appShared.RecordGps.GpsEntries.clear();
				}
				_appShared.RecordGps = null;
			}
		}
		catch(Exception ex) {ex.printStackTrace();}	
	}
}
