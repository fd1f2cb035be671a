/*
 * Shows one recorded trip: its video or its images, a map track with event markers, running
 * distance, speed, fuel and elapsed time, and speed and sensor charts, all kept at one current GPS
 * entry. A caller first hands over the record through one of the static Set methods. These fill
 * the static Data, entry count, start and end points and image list that onCreate and onStart then
 * read. Every position change, whether from a drag, the video poll or the GPS playback poll, goes
 * through the seek bar listener, which sends the chosen entry to the map, stats, video, chart
 * highlight and image. The video poll ticks every 400 ms and the GPS poll every second, both on
 * main-thread Handlers. onStop clears AppEvents and the map, and onStart builds them again.
 */
package com.velleren.dashboardcam.appx.activity;

import android.animation.Animator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import com.velleren.dashboardcam.AppGps;
import com.velleren.dashboardcam.AppGpsStatInfo;
import com.velleren.dashboardcam.AppShared;
import com.velleren.dashboardcam.R;
import com.velleren.dashboardcam.Util;
import com.velleren.dashboardcam.Util;
import com.velleren.dashboardcam.appx.GeneralHelper;
import com.velleren.dashboardcam.appx.helper.MyRecordsHelper;
import com.velleren.dashboardcam.util.UriUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Most state is static, so a record passed to the static setters before the activity exists is
 * still there in onCreate, and the static listeners and helpers can reach it. The static view
 * fields point at whichever instance ran prepareApp last.
 */
public class AppXRecordDetail extends AppCompatActivity
{   
	// Layout Views
	
	private AdView adView;
	/**
	 * Plays the record's video only when prepareVideoInformation finds a playable file; its
	 * MediaPlayer reaches the mediaPlayer field only once onPrepared fires.
	 */
	VideoView videoView;
	int videoWidth, videoHeight;
	/**
	 * Shown in place of videoView whenever hasVideo ends up false.
	 */
	TextView videoNa;
	/**
	 * Both chart containers start INVISIBLE in prepareApp and are shown or hidden together with
	 * their chart by the button and chart click listeners.
	 */
	FrameLayout speedContainer;
	FrameLayout sensorContainer;
	/**
	 * Built by loadChartSpeed; updateChartPosition highlights the current entry in its first
	 * (index 0) data set.
	 */
	public LineChart ChartSpeed;
	/**
	 * Built by loadChartSensor with four data sets in the order X, Y, Z, G; updateChartPosition
	 * highlights data set index 3.
	 */
	public LineChart ChartSensor;
	
	/**
	 * The stat views below are written only by updateStats, which picks unit labels from
	 * AppShared.RecordUnit on every call.
	 */
	LinearLayout statContainer;
	TextView fuel;
	TextView fuelUnit;
	TextView distance;
	TextView distanceUnit;
	TextView duration;
	TextView speed;
	TextView speedUnit; 
	
	Button buttonSpeed;
	Button buttonSensor;
	ImageButton buttonPlay;
	/**
	 * Static so that the static prepareImageRecordMode can show or hide it;
	 * prepareVideoInformation also changes its visibility, and the later call wins.
	 */
	static ImageButton buttonFullView;
	
	SeekBar seekBar;
	TextView startTime;
	TextView endTime;
	
	TextView textTitle;
	/**
	 * Static so that the static displayCurrentImage can set its bitmap from the UI thread.
	 */
	static ImageView imageViewImage; 
	
	// Miscellaneous
	
	public static MyRecordsHelper.RecordData Data;
	/**
	 * Record folder for file-path mode, set by SetRecordFolder; PrepareImages looks for an
	 * "images" subfolder under it.
	 */
	private static File mRecordFolder = null;
	/**
	 * Record folder for user-folder mode, set by SetRecordFolderUserFolder;
	 * PrepareImagesUserFolder looks up its "images" child.
	 */
	private static DocumentFile mRecordFolder2 = null;
	/**
	 * Set to the running instance in onCreate; the static helpers and the anonymous click
	 * listeners use these to start viewer activities and to post work to the UI thread.
	 */
	static Context mContext = null;
	static Activity mActivity = null;
	
	// Google Map
	
	static GoogleMap mGoogleMap = null; 
	/**
	 * Found in setupMap from the layout fragment; its getMapAsync delivers the map to
	 * mapReadyCallback.
	 */
	private static SupportMapFragment mMapFragment = null;
	/**
	 * Each of these event-marker fields keeps only the last marker of its kind that onMapReady
	 * added; earlier ones stay on the map but are no longer referenced.
	 */
	private static Marker myMarkerRed;
	private static Marker myMarkerBlue;
	private static Marker myMarkerGreen;
	private static Marker myMarkerBlack;
	/**
	 * Moving position marker: created yellow at the start point in onMapReady, moved by the two
	 * update methods, and created black there if it is still null; ClearMap sets it back to null.
	 */
	private static Marker myMarker = null;
	private static Marker startMarker = null;
	private static Marker endMarker = null;
	/**
	 * Filled by PrepareGpsRecordTimes or its user-folder twin. They place the start and end
	 * markers and the first camera view, and startPoint.time is the zero point for video seeking
	 * in updateVideoPosition.
	 */
	private static AppGps.Gps startPoint;
	private static AppGps.Gps endPoint;
	private static Location mLocation = null;
    private static Location mLocationLast = null;
	/**
	 * Camera state shared by every animateCamera call; the setters reset the zoom to 14, and the
	 * camera listener overwrites zoom, tilt and bearing as the user moves the map.
	 */
	private static float mZoom   = 14.0f;
	private static float mTilt   = 60.0f;
	private static float mBearing;
	/**
	 * Set true when the map becomes ready.
	 */
	private static boolean mSetZoom;
    /**
     * Written by the geocoding thread and read by that click's Handler once the lookup ends; it is
     * reset to empty before each lookup so lines from an earlier tap do not pile up.
     */
    private static String mapAddress = "";
	
	// Timers & Timer Handlers 
	
    private TimerRunner mTimerRunner;
    /**
     * Null means GPS playback polling is off; GpsTimerHandler ignores every message while this is
     * null, so nulling it stops a tick already waiting in the queue.
     */
    private GpsTimerRunner mGpsTimerRunner;
    
    // Variables
    
    private static AppGpsStatInfo gpsStatInfo;
    
    /**
     * Epoch milliseconds of the first and last entries (they are passed to new Date), plus their
     * difference; e.g. start 1,000,000 and end 1,125,500 give 125,500 ms and RecGpsDuration 125
     * seconds.
     */
    private static Long RecGpsMinTime = 0L;
    private static Long RecGpsMaxTime = 0L;
    private static Long RecGpsDurationL = 0L;
    private static int RecGpsDuration = 0;
    /**
     * The entry currently shown. Null means none has been chosen yet; refreshGpsInformationDisplay
     * then starts from GetGpsEntry(0), and the GetGpsEntryBy methods return GetGpsEntry(1).
     */
    private static AppGps.Gps RecGpsItem = null;
    
    /**
     * Number of GPS entries; it is both the seek bar maximum and the divisor used to spread the
     * video length over the entries.
     */
    private static int RecGpsCount = 0;
    
	/**
	 * Obtained from VideoView in onPrepared; until then it is null, and the play button and video
	 * seeking skip the video paths.
	 */
	static MediaPlayer mediaPlayer;
	/**
	 * Length of the video in milliseconds, read in onPrepared; the onCompletion seek also uses it.
	 */
	static int videoDuration;
	/**
	 * Last playback position in milliseconds read by checkVideoStatus while the video plays;
	 * GetGpsEntryByVideoPosition matches it against elapsed GPS times.
	 */
	static int videoCurrentPosition = 0;
	static int videoPreviousPosition = 0;
	/**
	 * True only when prepareVideoInformation found an existing, playable video; it decides whether
	 * seek changes drive the video or the GPS-only path.
	 */
	static boolean hasVideo = false;
	/**
	 * Set by the Prepare*Images methods and worked out again by prepareImageRecordMode from
	 * whether either image array exists.
	 */
	static boolean hasImages;
    /**
     * Image lists sorted oldest first by last-modified time; getImages and getImagesUserFolder map
     * a 1-based entry id to index id-1 of these arrays.
     */
    static File[] RecordImages;
    static File CurrentImage;
    static Bitmap CurrentBitmap;
    static DocumentFile[] RecordImagesUserFolder;
    static DocumentFile CurrentImageUserFolder;
    static Bitmap CurrentBitmapUserFolder;
    
    // Listeners
    
    private static GoogleMap.OnCameraChangeListener mapCameraChangeListener = new GoogleMap.OnCameraChangeListener()
    {
        // Keeps the user's zoom, tilt and bearing so each later animateCamera holds the same view.
        // A zoom of 12 or less is not stored; for example, zooming out from 15 to 10 keeps mZoom
        // at 15, and the next position update zooms back to 15.
        @Override
        public void onCameraChange(CameraPosition arg0)
        {
        	if (arg0.zoom > 12)
        	{
        		mZoom = arg0.zoom;
        	}
        	mTilt = arg0.tilt;
        	mBearing = arg0.bearing;
        }
    };
    
    /**
     * Shows the street address of a tapped info window. It clears the snippet, shows a progress
     * dialog, looks up to five addresses on a new thread, and then the Handler puts the text into
     * the snippet, reopens the window and closes the dialog.
     */
    public static GoogleMap.OnInfoWindowClickListener mapInfoWindowClickListener = new GoogleMap.OnInfoWindowClickListener()
    {
		@Override
		public void onInfoWindowClick(Marker marker)
		{
			 final LatLng loc = marker.getPosition();
			 marker.setSnippet("");
			 AppXRecordDetail.mapAddress = "";
			 // Uses the AppShared context that onCreate points at this activity.
			 final ProgressDialog dialog = ProgressDialog.show(AppShared.gContext, "", "Processing...", true);
			 
			 // Created on the thread handling the click, the main thread, so handleMessage runs
			 // there too, where the marker and dialog may be changed.
			 final Handler handler = new Handler()
			 {
		        public void handleMessage(Message msg)
		        {
		        	marker.setSnippet(AppXRecordDetail.mapAddress);
		            marker.showInfoWindow();
		            dialog.dismiss();
		        }
		     };
 
			 new Thread()
			 {
		       public void run()
		       {
		    	   try
		    	   {
		    		   // Geocoder lookups block, which is why this runs on its own thread instead
		    		   // of the UI thread.
		    		   Geocoder geocoder = new Geocoder(AppShared.gContext, Locale.getDefault());

		    		   List<Address> addresses = geocoder.getFromLocation(loc.latitude, loc.longitude, 5);

				      // Three outcomes: a null list sets the failure text, a non-empty list joins
				      // the lines of the first address, and an empty list appends the failure text
				      // to the string reset to empty before the thread started.
				      if (addresses == null)
				      {
				    	  mapAddress = "Address: not available, try again.";
				      }
				      
				      else if (addresses.size() > 0)
				      {
				    	  for (int i=0; i<=addresses.get(0).getMaxAddressLineIndex(); i++)
				    	  {
				    		  mapAddress += addresses.get(0).getAddressLine(i)+" ";
				    	  }
				      }
				      
				      else
				      {
				    	  mapAddress += "Address: not available, try again.";
				      }
		    	   }
		    	   
		    	   catch (IOException e)
		    	   {
		    	      e.printStackTrace();
		    	      mapAddress = "Address: not available, try again.";
		    	   }
		         
		         // Sent after the normal path and after an IOException alike, so in those cases
		         // the dialog is always dismissed and the snippet filled.
		         handler.sendEmptyMessage(0);
		       }
		    }.start();
		}
    };
    
    /**
     * Every position change ends up here: a user drag, setProgress from the video and GPS polls,
     * stopGpsStatusCheckTimer, and onCompletion. The listener sets RecGpsItem and sends it to the
     * map, video, stats, charts and image.
     */
    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
    {
        public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser)
        {
        	try
        	{
	        	// The bar's range is 0..RecGpsCount, but list indexes stop at RecGpsCount-1; e.g.
	        	// with 50 entries a progress of 50 picks index 49. With no entries the index
	        	// becomes -1, get throws, and the catch below drops the change.
	        	if (progressValue >= RecGpsCount)
	        	{
	        		progressValue = RecGpsCount -1;
	        	}
        		
	        	// The progress value is used directly as a 0-based list index, and the entry
	        	// becomes the shared current entry that updateStats and the map methods read.
	        	RecGpsItem = Data.Data.GpsEntries.get(progressValue);
	        	
	            if (hasVideo)
	            {
	                // Dragging while the video plays pauses the player and sets continuePlaying,
	                // so updateVideoPosition starts it again after seeking; any other change,
	                // including poll-driven ones, clears the flag.
	                if (fromUser && videoPlaying)
	                {
	                    // playing...
	                    if (mediaPlayer != null)
	                    {
	                        mediaPlayer.pause();
	                        continuePlaying = true;
	                    }
	                }
	                
	                else
	                {
		                continuePlaying = false;
	                }
	
	                // onProgressChanged runs on the UI thread, so runOnUiThread inside this call
	                // runs its body at once: stats, video seek and camera move finish before the
	                // chart highlight.
	                updateMapAndVideoByPosition(RecGpsItem, progressValue, fromUser);
	                updateChartPosition(RecGpsItem);
	            }
	            
	            else
	            {
	            	// In GPS-only mode the same flag records whether a user drag happened during
	            	// GPS playback.
	            	if (fromUser && isGpsPlaying)
	            	{
	            		// playing...
	            		continuePlaying = true;
	            	}
	            	
	            	else
	            	{
	                	continuePlaying = false;
	            	}
	            	
	            	// Same map, marker and stats update as the video path, without touching the
	            	// player.
	            	updateGpsMapByPosition(RecGpsItem, progressValue, fromUser);
	            	updateChartPosition(RecGpsItem);
	            	
	            	// Only user drags change the image here; during GPS playback
	            	// GpsDataPositionChanged loads the image instead.
	            	if (fromUser)
	            	{
	            		if (Util.isUserFolderMode())
	            		{
	            			getImagesUserFolder(RecGpsItem.id);
	            		}
	            		
	            		else
	            		{
	                		getImages(RecGpsItem.id);
	            		}
	                	
	                    displayCurrentImage();
	            	}
	            }
        	}
        	
        	catch(Exception e)
        	{
        		// Any failure, such as an index outside the entry list, is printed and that single
        		// position change is skipped.
        		e.printStackTrace();
        	}
        }

        public void onStartTrackingTouch(SeekBar seekBar)
        {
            
        }

        public void onStopTrackingTouch(SeekBar seekBar)
        {
            
        }
    };
    
    /**
     * Builds the map overlays once the map is loaded: a polyline through every entry in list
     * order, start and end markers, one marker per flagged event, and the position marker at the
     * start. It then animates the camera to the start point.
     */
    private OnMapReadyCallback mapReadyCallback  = new OnMapReadyCallback()
    {
        @SuppressWarnings("deprecation")
		@Override
        public void onMapReady(GoogleMap googleMap)
        {
            try
            {
            	mGoogleMap = googleMap;
            	// The listeners are attached to each new map object, because onStop drops the map
            	// and onStart asks for a fresh one.
            	mGoogleMap.setOnCameraChangeListener(mapCameraChangeListener);
            	mGoogleMap.setOnInfoWindowClickListener(mapInfoWindowClickListener);
            	
	            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL); // MAP_TYPE_NORMAL | MAP_TYPE_SATELLITE | MAP_TYPE_TERRAIN
	            mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
	            
	            mSetZoom = true;
                
	            // create a polyline
	            PolylineOptions options = new PolylineOptions();
	            for (AppGps.Gps gps : AppXRecordDetail.Data.Data.GpsEntries)
	            {
	                LatLng point = new LatLng(gps.latitude, gps.longitude);
	                options.add(point);
	            }

	            // Alpha 200 of 255 draws the track slightly see-through.
	            options.color(Color.argb(200, 51, 181, 229));

	            mGoogleMap.addPolyline(options);
	            
	            // add markers
	            Bitmap bitmap = GeneralHelper.getMarkerBitmap("mrk_start");
	            
	            // Anchor 0.5, 0.5 centres each icon on its coordinate instead of hanging it above
	            // the point, as the default anchor would.
	            startMarker = mGoogleMap.addMarker
	            (
	            	new MarkerOptions()
	            		.position(new LatLng(startPoint.latitude, startPoint.longitude))
	                    .title("Start Location")
	                    .anchor(0.5f, 0.5f)
	                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
	            );
	            
	            bitmap = GeneralHelper.getMarkerBitmap("mrk_end");
	            
	            endMarker = mGoogleMap.addMarker(
	            		new MarkerOptions()
	            		.position(new LatLng(endPoint.latitude, endPoint.longitude))
	            		.title("End Location")
	            		.anchor(0.5f, 0.5f)
	            		.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
	            		);
	            
	            Bitmap bitmap3 = GeneralHelper.getMarkerBitmap("redLt");
	            Bitmap bitmap4 = GeneralHelper.getMarkerBitmap("red2");
	            Bitmap bitmap5 = GeneralHelper.getMarkerBitmap("green2");
	            
	            // add event markers
	            for (AppGps.Gps gps : AppXRecordDetail.Data.Data.GpsEntries)
	            {
	            	// One marker per entry at most, with sensorevent checked before hardstop and
	            	// hardstop before hardaccel; an entry flagged as both sensor event and hard
	            	// stop shows only the "Sensor" marker.
	            	if (gps.sensorevent)
	            	{
		            	myMarkerRed = mGoogleMap.addMarker(new MarkerOptions()
		            	.position(new LatLng(gps.latitude, gps.longitude))
		        		.title("Sensor")
		        		.anchor(0.5f, 0.5f)
		        		.icon(BitmapDescriptorFactory.fromBitmap(bitmap3))
		        		);
	            	}
	            	
	            	else if (gps.hardstop)
	            	{
	            		myMarkerGreen = mGoogleMap.addMarker(new MarkerOptions()
		            	.position(new LatLng(gps.latitude, gps.longitude))
		        		.title("Hard Stop")
		        		.anchor(0.5f, 0.5f)
		        		.icon(BitmapDescriptorFactory.fromBitmap(bitmap5))
		        		);
	            	}
	            	
	            	else if (gps.hardaccel)
	            	{
	            		myMarkerBlue = mGoogleMap.addMarker(new MarkerOptions()
		            	.position(new LatLng(gps.latitude, gps.longitude))
		        		.title("Hard Acceleration")
		        		.anchor(0.5f, 0.5f)
		        		.icon(BitmapDescriptorFactory.fromBitmap(bitmap4))
		        		);
	            	}
	            }
	            
	            // add yellow marker to start point
	            Bitmap bitmap2 = GeneralHelper.getMarkerBitmap("mrk_yellow");
	            
	            // The position marker starts on the start point, and the update methods later move
	            // this same marker.
	            myMarker = mGoogleMap.addMarker(new MarkerOptions()
            	.position(new LatLng(startPoint.latitude, startPoint.longitude))
        		.title("Gps Location")
        		.anchor(0.5f, 0.5f)
        		.icon(BitmapDescriptorFactory.fromBitmap(bitmap2))
        		);
	            
	            // Move the camera to the start point
	            LatLng pos = new LatLng(startPoint.latitude, startPoint.longitude);
                // This first camera move sets only target and zoom; later moves also apply the
                // stored tilt and bearing.
                CameraPosition cp = new CameraPosition.Builder().target(pos).zoom(mZoom).build();
                mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
            }
            
            catch(Exception e)
            {
            }
            
            finally
            {
            	// This runs even if building the overlays failed partway, as long as the map was
            	// stored, and moves the new map to the current position.
            	if (mGoogleMap != null)
            	{
            		refreshGpsInformationDisplay();
            	}
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
		// The fullscreen flag is set before super.onCreate and setContentView, so the first layout
		// pass already has no status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_app_xrecord_detail);
        // Keeps the display awake while the recording is being watched.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
    	// Points the static and shared global references at this instance; the geocoding dialog,
    	// Geocoder and display-size helpers read the AppShared values.
    	mActivity = this;
    	mContext = this;
    	AppShared.gContext = this;
    	AppShared.gActivity = this;
    	AppShared.gResources = getResources();
    	AppShared.gDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    	AppShared.display = AppShared.gDisplay;
        
        // Requires one of the static Set methods to have run first. Without a record,
        // prepareVideoInformation's use of Data throws and is caught there, and the video is left
        // hidden.
        prepareApp();
        loadAd();
    }
    
    /**
     * Binds the views, wires the listeners, and sets the seek bar range. It then decides video
     * mode before image mode, because prepareImageRecordMode reads hasVideo to decide on the
     * full-view button.
     */
    private void prepareApp()
    {
    	try
    	{
	    	videoView = (VideoView) findViewById(R.id.videoView);
	    	videoNa = (TextView) findViewById(R.id.video_not_available);
	    		    	
	    	speedContainer = (FrameLayout) findViewById(R.id.speedContainer);
	    	sensorContainer = (FrameLayout) findViewById(R.id.sensorContainer);
	    	
	    	ChartSpeed = (LineChart) findViewById(R.id.lineChartSpeed);
	    	ChartSensor = (LineChart) findViewById(R.id.lineChartSensor);
	    	
	    	statContainer = (LinearLayout) findViewById(R.id.stats);
	    	fuel = (TextView) findViewById(R.id.text_consumption);
	    	fuelUnit = (TextView) findViewById(R.id.text_consumption_units);
	    	distance = (TextView) findViewById(R.id.text_distance);
	    	distanceUnit = (TextView) findViewById(R.id.text_distance_units);
	    	duration = (TextView) findViewById(R.id.text_time);
	    	speed = (TextView) findViewById(R.id.text_speed);
	    	speedUnit = (TextView) findViewById(R.id.text_speed_units); 
	    	
	    	buttonPlay = (ImageButton) findViewById(R.id.imageButtonPlay);
	    	buttonSpeed = (Button) findViewById(R.id.buttonChartSpeed);
	    	buttonSensor = (Button) findViewById(R.id.buttonChartSensor);
	    	
	    	seekBar = (SeekBar) findViewById(R.id.trip_progress);
	    	startTime = (TextView) findViewById(R.id.text_start_time);
	    	endTime = (TextView) findViewById(R.id.text_end_time);
	    	
	    	imageViewImage = (ImageView) findViewById(R.id.imageViewImage);
	    	textTitle = (TextView) findViewById(R.id.textViewTitle);
	    	buttonFullView = (ImageButton) findViewById(R.id.buttonFullView);
	    	
	    	// The chart containers stay hidden until a chart button is pressed.
	    	speedContainer.setVisibility(View.INVISIBLE);
	    	sensorContainer.setVisibility(View.INVISIBLE);
	    	
	    	buttonPlay.setOnClickListener (playClickListener);
	    	buttonSpeed.setOnClickListener (buttonSpeedClickListener);
	    	buttonSensor.setOnClickListener (buttonSensorClickListener);
	    	
	    	ChartSpeed.setOnClickListener (chartSpeedClickListener);
	    	ChartSensor.setOnClickListener (chartSensorClickListener);
	    	
	    	// Opens the current image in an external viewer chosen by the user, then ends GPS
	    	// playback so the poll does not keep stepping while the viewer is open.
	    	imageViewImage.setOnClickListener(new View.OnClickListener()
	    	{
				@Override
				public void onClick(View v)
				{
					try
					{
				    	// User-folder mode hands the DocumentFile's content Uri to the viewer;
				    	// file-path mode builds a file Uri from the path, after
				    	// UriUtil.DisableDeathOnFileUriException.
				    	if (Util.isUserFolderMode())
				    	{
				    		// USER FOLDER MODE
				    		if (CurrentImageUserFolder == null)
					    	{
					    		return;
					    	}
				    		
				    		if (CurrentImageUserFolder.isDirectory())
				    		{
				    			return;
				    		}
				    		
				    		UriUtil.DisableDeathOnFileUriException();
				    		
				    		// The MIME type comes from the file extension, so an unknown extension
				    		// yields a null type and the chooser gets a Uri with no type.
				    		String ext  = MimeTypeMap.getFileExtensionFromUrl(CurrentImageUserFolder.getName());
				            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
				            
				            Intent intent = new Intent(Intent.ACTION_VIEW);
				            intent.setDataAndType(CurrentImageUserFolder.getUri(), type);
				            // setFlags here replaces the intent flags, while the file branch uses
				            // addFlags; either way the read grant is the flag that is set.
				            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				            
				            mContext.startActivity(Intent.createChooser(intent, "Select Viewer"));
				    	}
				    	
				    	else
				    	{
					    	if (CurrentImage == null)
					    	{
					    		return;
					    	}
					    	
					    	if (CurrentImage.isDirectory())
					    	{
					    		return;
					    	}
					    	
					    	UriUtil.DisableDeathOnFileUriException();
					    	
					    	Uri uri  = Uri.fromFile(CurrentImage);
					    	
				            String ext  = MimeTypeMap.getFileExtensionFromUrl(CurrentImage.getAbsolutePath());
				            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
				     
				            Intent intent = new Intent(Intent.ACTION_VIEW);
				            intent.setDataAndType(uri, type);
				            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				            
				            mContext.startActivity(Intent.createChooser(intent, "Select Viewer"));
				    	}
				            
			            // The play icon is reset before stopGpsStatusCheckTimer, which also sets
			            // it, then syncs the seek bar and clears isGpsPlaying.
			            if (isGpsPlaying)
			            {
			            	buttonPlay.setImageResource(R.drawable.ic_play_circle_filled_black_48dp_wa);
			            	
			            	stopGpsStatusCheckTimer();
			            }
					}
					
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
	    	});
	    	
	    	// Hidden until prepareVideoInformation or prepareImageRecordMode finds a video or
	    	// images.
	    	buttonFullView.setVisibility(View.GONE);
	    	// Opens the video when one exists, otherwise the current image. After handing over a
	    	// video it stops local playback; after an image it stops GPS playback.
	    	buttonFullView.setOnClickListener(new View.OnClickListener()
	    	{
				@Override
				public void onClick(View v)
				{
					try
					{
						if (!hasVideo && !hasImages)
						{
							return;
						}
						
						if (hasVideo)
						{
							if (Util.isUserFolderMode())
						    {
								// USER FOLDER MODE
								DocumentFile file = Data.VideoFile;
								
								if (file.isDirectory())
								{
									return;
								}
								
								UriUtil.DisableDeathOnFileUriException();
								
								String ext  = MimeTypeMap.getFileExtensionFromUrl(file.getUri().toString().toLowerCase());
						        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
						        
						        Intent intent = new Intent(Intent.ACTION_VIEW);
						        intent.setDataAndType(file.getUri(), type);
						        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						        
						        mContext.startActivity(Intent.createChooser(intent, "Select Viewer"));
						        
						        // videoPlaying can still be true from the last poll tick even if
						        // the view has just stopped, so either signal triggers the stop.
						        if (videoView.isPlaying() || videoPlaying)
						        {
					            	stopVideoView();
						        }
							}
							
							else
							{
								File file = new File(Data.VideoFilePath);
								
								if (file.isDirectory())
								{
									return;
								}
								
								UriUtil.DisableDeathOnFileUriException();
								
								Uri uri  = Uri.fromFile(file);
								
								String ext  = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
						        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
						        
						        Intent intent = new Intent(Intent.ACTION_VIEW);
						        intent.setDataAndType(uri, type);
						        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						        
						        mContext.startActivity(Intent.createChooser(intent, "Select Viewer"));
						        
						        if (videoView.isPlaying() || videoPlaying)
						        {
					            	stopVideoView();
						        }
							}
						}
						
						else if (hasImages)
						{
							// The image branch repeats the image-click logic so the button also
							// works when the image view is small or covered.
							if (Util.isUserFolderMode())
							{
								if (CurrentImageUserFolder == null)
						    	{
						    		return;
						    	}
					    		
					    		if (CurrentImageUserFolder.isDirectory())
					    		{
					    			return;
					    		}
					    		
					    		UriUtil.DisableDeathOnFileUriException();
					    		
					    		String ext  = MimeTypeMap.getFileExtensionFromUrl(CurrentImageUserFolder.getName());
					            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
					            
					            Intent intent = new Intent(Intent.ACTION_VIEW);
					            intent.setDataAndType(CurrentImageUserFolder.getUri(), type);
					            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					            
					            mContext.startActivity(Intent.createChooser(intent, "Select Viewer"));
							}
							
							else
							{
						    	if (CurrentImage == null)
						    	{
						    		return;
						    	}
						    	
						    	if (CurrentImage.isDirectory())
						    	{
						    		return;
						    	}
						    	
						    	UriUtil.DisableDeathOnFileUriException();
						    	
						    	Uri uri  = Uri.fromFile(CurrentImage);
						    	
					            String ext  = MimeTypeMap.getFileExtensionFromUrl(CurrentImage.getAbsolutePath());
					            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
					     
					            Intent intent = new Intent(Intent.ACTION_VIEW);
					            intent.setDataAndType(uri, type);
					            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					            
					            mContext.startActivity(Intent.createChooser(intent, "Select Viewer"));
							}
				            
				            if (isGpsPlaying)
				            {
				            	buttonPlay.setImageResource(R.drawable.ic_play_circle_filled_black_48dp_wa);
				            	
				            	stopGpsStatusCheckTimer();
				            }
						}
					}
					
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
	    	});
	    	
	    	// The range is 0..RecGpsCount inclusive, and onProgressChanged clamps the top value. The
	    	// seek bar works without the map, which may never load; onMapReady only adds the track.
	    	seekBar.setMax(RecGpsCount);
	    	// The listener is attached after setMax, so setting up the range causes no position
	    	// update.
	    	seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
	    	// The order matters: hasVideo must be final before prepareImageRecordMode reads it.
	    	prepareVideoInformation();
	    	prepareImageRecordMode();
    	}
    	
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * Entry point for file-path mode. It clears the current entry and zoom, builds RecordData from
     * the folder, then fills the times, start and end points, stats and images. It must be called
     * before the activity is created.
     */
    public static void SetRecordFolder(File recordFolder)
    {
    	mRecordFolder = recordFolder;
        RecGpsItem = null;
        mZoom = 14.0f;
    	 
        MyRecordsHelper mg = new MyRecordsHelper();
        // The "mg.new" form creates RecordData as an inner class instance bound to the helper.
        Data = mg.new RecordData(mRecordFolder);
        // Where the stats are loaded from depends on Util.isUserFolderMode at call time, not on
        // which setter was used.
        PrepareGpsRecordTimes();
        PrepareImages();
    }
    
    /**
     * User-folder twin of SetRecordFolder, using the DocumentFile folder and the user-folder image
     * lookup.
     */
    public static void SetRecordFolderUserFolder(DocumentFile recordFolder)
    {
    	mRecordFolder2 = recordFolder;
        RecGpsItem = null;
        mZoom = 14.0f;
    	 
        MyRecordsHelper mg = new MyRecordsHelper();
        Data = mg.new RecordData(mRecordFolder2);
        PrepareGpsRecordTimesUserFolder();
        PrepareImagesUserFolder();
    }
    
    /**
     * Takes a RecordData that is already built. Unlike the folder setters, it leaves RecGpsItem
     * and mZoom as they were, so the previous record's position and zoom carry over. PrepareImages
     * still reads the last folder set through SetRecordFolder.
     */
    public static void SetRecordData(MyRecordsHelper.RecordData data)
    {
        Data = data;
        PrepareGpsRecordTimes();
        PrepareImages();
    }
    
    /**
     * Like SetRecordData, but images come from the last folder given to SetRecordFolderUserFolder.
     */
    public static void SetRecordDataUserFolder(MyRecordsHelper.RecordData data)
    {
        Data = data;
        PrepareGpsRecordTimesUserFolder();
        PrepareImagesUserFolder();
    }
    
    /**
     * Works out hasImages only from whether either array exists, so an images folder that exists
     * but is empty leaves a zero-length array and counts as having images here. The full-view
     * button ends up visible if images exist or hasVideo is true.
     */
    private static void prepareImageRecordMode()
    {
    	try
    	{
    		if (RecordImagesUserFolder == null && RecordImages == null)
    		{
    			hasImages = false;
    			imageViewImage.setVisibility(View.GONE);
    			buttonFullView.setVisibility(View.GONE);
    		}
    		
    		else 
    		{
            	hasImages = true;
            	imageViewImage.setVisibility(View.VISIBLE);
            	buttonFullView.setVisibility(View.VISIBLE);
            	buttonFullView.bringToFront();
    		}
        	
    		if (!hasImages && hasVideo == true)
        	{
    			buttonFullView.setVisibility(View.VISIBLE);
            	buttonFullView.bringToFront();
        	}
    		
    		if (!hasImages && hasVideo == false)
    		{
    			buttonFullView.setVisibility(View.GONE);
    		}
    	}
    	
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * Looks for an "images" child of the user folder; a missing child gives null, which leaves the
     * array null and hasImages false.
     */
    private static void PrepareImagesUserFolder()
    {
    	try
    	{
    		hasImages = false;
    		DocumentFile imagesFolder = mRecordFolder2.findFile("images");
    		
    		if (imagesFolder == null || !imagesFolder.exists())
    		{
    			RecordImagesUserFolder = null;
    			hasImages = false;
    			return;
    		}
    		
    		RecordImagesUserFolder = imagesFolder.listFiles();
    		// Sorts ascending by last-modified time; e.g. files stamped 2000 and 1000 end up as
    		// 1000, 2000. Arrays.sort on objects is stable, so equal stamps keep their listing
    		// order.
    		Arrays.sort(RecordImagesUserFolder, new Comparator<DocumentFile>()
    		{
	            public int compare(DocumentFile o1, DocumentFile o2)
	            {
	                Long d1 = o1.lastModified();
	                Long d2 = o2.lastModified();
	                return d1.compareTo(d2);
	            }
	        });
    		
    		// A folder with no files leaves a zero-length array and hasImages false.
    		if (RecordImagesUserFolder.length > 0)
        	{
	        	hasImages = true;
        	}
    	}
    	
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * File-path twin of PrepareImagesUserFolder. If "images" exists but is a plain file, listFiles
     * returns null, the sort throws, and the catch leaves RecordImages null and hasImages false.
     */
    private static void PrepareImages()
    {
    	try
    	{
    		hasImages = false;
    		File imagesFolder = new File(mRecordFolder.getAbsoluteFile() + "/images");
    		
    		if (!imagesFolder.exists())
    		{
    			RecordImages = null;
    			hasImages = false;
    			return;
    		}
    		
	        RecordImages = imagesFolder.listFiles();
	        
	        Arrays.sort(RecordImages, new Comparator<File>()
	        {
	            public int compare(File o1, File o2)
	            {
	                Long d1 = o1.lastModified();
	                Long d2 = o2.lastModified();
	                return d1.compareTo(d2);
	            }
	        });
	        
	        if (RecordImages.length > 0)
	        {
	        	hasImages = true;
	        }
    	}
    	
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}		
    }
    
    /**
     * Reloads preferences and display sizes, creates AppEvents for the polls, asks for the map,
     * fills the header, and shows the current position. It restarts the video poll when a player
     * already exists, then queues the chart builds.
     */
    @Override
	public void onStart()
    {
        super.onStart();
        
        try
        {
        	Util.LoadPreferenceSetting(mContext);
        	
        	if (Util.isUserFolderMode())
        	{
        		Util.CheckAndCreateUserFolders(AppShared.PrefUserFolder);
        	}
        	
        	AppShared.gDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        	AppShared.display = AppShared.gDisplay;
        	
            Util.LoadDisplayWidthHeight(AppXRecordDetail.mActivity);

            // Created on each start and cleared in onStop; the Handlers check it before they call
            // into it.
            AppEvents = new IAppEvents()
            {
                @Override
                public void VideoPositionChanged(int pos)
                {
            		// Maps the video time to an entry and moves the seek bar to that entry's id,
            		// and the seek bar listener then updates the map, stats and charts.
            		RecGpsItem = GetGpsEntryByVideoPosition();
            		
            		if (RecGpsItem != null)
            		{
            			seekBar.setProgress(RecGpsItem.id);
            		}
                }
                
                @Override
                public void GpsDataPositionChanged(int id)
                {
            		// Keeps the current entry, moves the seek bar to its id, then loads and shows
            		// that entry's image.
            		RecGpsItem = GetGpsEntryByGpsDataId();
            		
            		if (RecGpsItem != null)
            		{
            			seekBar.setProgress(RecGpsItem.id);
            		}
            		
                	// A separate try keeps an image failure, such as a null entry, from undoing
                	// the seek bar move above.
                	try
                	{
                		if (Util.isUserFolderMode())
                		{
                			getImagesUserFolder(RecGpsItem.id);
                		}
                		
                		else
                		{
                    		getImages(RecGpsItem.id);
                		}
                    	
                        displayCurrentImage();
                	}
                	
                	catch (Exception e)
                	{
                		e.printStackTrace();
                	}
                }
            };

            // setupMap asks for a map only when none is held, which is the case on first start and
            // after onStop dropped it.
            setupMap();
            updateMainUi();
            
            // The stats and image show now; the finally block in onMapReady refreshes again once
            // the map exists.
            refreshGpsInformationDisplay();
            
            // On first start the player is not ready yet, and onPrepared starts the poll; after a
            // stop and restart the player exists already, so the poll is restarted here.
            if (hasVideo && mediaPlayer != null)
            {
            	startVideoStatusCheckTimer();
            }
            
            // Both tasks do nothing in the background, and their onPostExecute builds the chart on
            // the main thread. Thread.sleep blocks this main thread for one second, and the speed
            // chart cannot be built until onStart returns.
            new LoadChartSpeedTask().execute();
        	Thread.sleep(1000);        	
            new LoadChartSensorTask().execute();
        }
        
        catch (Exception e)
        {
        	e.printStackTrace();
        }
    }
    
    /**
     * Clears both playing flags before the activity closes; System.gc is only a request to the
     * runtime.
     */
    public void finish()
    {
    	try
    	{
	        videoPlaying = false;
	        isGpsPlaying = false;
    	}
    	
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	
    	finally
    	{
    		System.gc();
    	}
        
        super.finish();
    }
    
    /**
     * Chooses the entry to show (the first one if none is current), updates stats and picks its
     * image at once. After a delay, 2000 ms with video and 200 ms without, it shows the image,
     * moves the map, highlights the charts and seeks the video.
     */
    private void refreshGpsInformationDisplay()
    {
    	try
    	{
	        if (Data == null) 	   {return;} // Not Ready
	        if (Data.Data == null) {return;} // Not Ready
	        if (Data.Data.GpsEntries == null) {return;} // Not Ready
	        if (Data.Data.GpsEntries.size() < 1) {return;} // Not Ready
	        
            if (RecGpsItem == null)
            {
            	// The first display takes GetGpsEntry(0) for the stats but asks for image id 1,
            	// which is array index 0, the oldest image.
            	RecGpsItem = Data.Data.GetGpsEntry(0);
            	updateStats(RecGpsItem);
            	
            	if (Util.isUserFolderMode())
            	{
                	getImagesUserFolder(1);
            	}
            	
            	else
            	{
                	getImages(1);
            	}
            }
            
            else
            {
            	updateStats(RecGpsItem);
            	
            	if (Util.isUserFolderMode())
            	{
            		getImagesUserFolder(RecGpsItem.id);
            	}
            	
            	else
            	{
            		getImages(RecGpsItem.id);
            	}
            }
            
            long delay = 200L;
            
            if (hasVideo)
            {
            	delay = 2000L;
            }
           
	        // A main-looper Handler makes the delayed block run on the UI thread whoever calls
	        // this method, including the onMapReady finally block.
	        Handler handler = new Handler(Looper.getMainLooper()); 
	        
	        handler.postDelayed(new Runnable()
	        {
	            @Override
	            public void run()
	            {
	            	try
	            	{
	            		displayCurrentImage();
	            		// Both map updates run. Without video the second one only repeats the
	            		// stats and camera move, because updateVideoPosition checks hasVideo.
	            		updateGpsMapByPosition(RecGpsItem, RecGpsItem.id, true);
		           	  
		            	updateChartPosition(RecGpsItem);
		                updateMapAndVideoByPosition(RecGpsItem, RecGpsItem.id, true);
	            	}
	            	
	            	catch (Exception e)
	            	{
	            		e.printStackTrace();
	            	}
	            }
	        }, delay);
    	}
    	
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    public void onRestart()
    {
        super.onRestart();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
    }
    
    /**
     * Maps a 1-based entry id to an image. An id past the end clamps to the last image; e.g. with
     * 3 images, id 5 picks index 2 and id 2 picks index 1. Id 0 gives index -1, which throws and
     * leaves the current image null.
     */
    private void getImagesUserFolder(int id)
    {
    	// Cleared first so any early return or failure leaves no stale image for
    	// displayCurrentImage to show.
    	CurrentImageUserFolder = null;
    	
    	try
    	{
        	if (RecordImagesUserFolder == null)
        	{
        		return;
        	}
    		
    	    if (RecordImagesUserFolder.length < id)
    	    {
    	        CurrentImageUserFolder = RecordImagesUserFolder[RecordImagesUserFolder.length-1];
    	    }
    	    
    	    else
    	    {
    	    	CurrentImageUserFolder = RecordImagesUserFolder[id-1];
    	    }
    	}
    	
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * File-path twin of getImagesUserFolder with the same 1-based mapping and clamping.
     */
    private void getImages(int id)
    {
    	CurrentImage = null;
    	
    	try
    	{
        	if (RecordImages == null)
        	{
        		return;
        	}
    		
    	    if (RecordImages.length < id)
    	    {
    	        CurrentImage = RecordImages[RecordImages.length-1];
    	    }
    	    
    	    else
    	    {
    	    	CurrentImage = RecordImages[id-1];
    	    }
    	}
    	
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * Decodes and shows the current image on the UI thread. If no image is current, the view keeps
     * whatever bitmap it had; if decoding returns null, the view is cleared.
     */
    private static void displayCurrentImage()
    {
    	try
    	{
    		mActivity.runOnUiThread(new Runnable()
    		{
				@Override
				public void run()
				{
					try
					{
				    	if (Util.isUserFolderMode())
				    	{
				    		if (CurrentImageUserFolder == null)
					    	{
					    		return;
					    	}
					    	
					    	// Decoding runs on the UI thread inside this runnable, so a large
					    	// image holds up the UI while it loads.
					    	Bitmap bmp = UriUtil.getBitmapFromUri(CurrentImageUserFolder.getUri());
					    	CurrentBitmapUserFolder = bmp;
					    	
				            if (CurrentBitmapUserFolder != null)
				            {
				            	imageViewImage.setImageBitmap(CurrentBitmapUserFolder);
				            }
				            
				            else
				            {
				            	imageViewImage.setImageBitmap(null);
				            }
				    	}
				    	
				    	else
				    	{
					    	if (CurrentImage == null)
					    	{
					    		return;
					    	}
					    	
					    	Bitmap photo2 = Util.GetImageBitmap(CurrentImage.getAbsolutePath());
				            CurrentBitmap = photo2;
					            
				            if (CurrentBitmap != null)
				            {
				            	imageViewImage.setImageBitmap(CurrentBitmap);
				            }
				            
				            else
				            {
				            	imageViewImage.setImageBitmap(null);
				            }
				    	}
					}
					
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
    		});
    	}
    	
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    public void onStop()
    {
        super.onStop();
        
        try
        {
        	// The video poll always stops here; the GPS timer stops only when the video is playing
        	// at this moment.
        	stopVideoStatusCheckTimer();
        	
        	if (videoView.isPlaying())
        	{
        		stopGpsStatusCheckTimer();
        	}
            
            // Nulling AppEvents makes the poll Handlers skip their callbacks until onStart sets it
            // again.
            AppEvents = null;
            
            if (mGoogleMap != null)
            {
            	// Clearing removes every overlay, and nulling the field makes setupMap request the
            	// map again on the next start, where onMapReady builds the overlays again.
            	mGoogleMap.clear();
            	mGoogleMap = null;
            }
        }
        
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Requests the map only while none is held; getMapAsync calls mapReadyCallback on the main
     * thread once the map is loaded.
     */
    private void setupMap()
    {
        try
        {
        	if (mGoogleMap == null)
        	{
	        	mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.app_map_view);
	        	mMapFragment.getMapAsync(this.mapReadyCallback);
        	}
        }
        
        catch (Exception e)
        {
        }
    }
    
    /**
     * Removes every overlay and drops the position marker reference, so the next update creates a
     * fresh black marker.
     */
    @SuppressWarnings("unused")
	private static void ClearMap()
    {
        try
        {
        	if (mGoogleMap == null) {return;}
        	mGoogleMap.clear();
            myMarker = null;
        }
        
        catch (Exception e)
        {
        }
    }
    
    private void updateGpsPosition(boolean fromUser)
    {
        
    }
    
    /**
     * Runs on the UI thread and updates the stats, seeks the video, then animates the camera to
     * the entry, keeping the stored bearing, tilt and zoom. It moves the position marker, or
     * creates one if none exists. The stats read RecGpsItem while the camera uses gps; callers
     * pass RecGpsItem for both.
     */
    private void updateMapAndVideoByPosition(final AppGps.Gps gps, int playPosition, final boolean fromUser)
    {
        try
        {
            mActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                	if (RecGpsItem == null) {return;}
                	boolean update = true;
                	
                	if (update)
                	{
	                    updateStats(RecGpsItem);
	                    updateVideoPosition(fromUser);
	                	// Only the camera and the marker wait for the map.
	                	if (mGoogleMap == null) {return;}
	                    
	                    LatLng pos = new LatLng(gps.latitude, gps.longitude);
	                    // Bearing, tilt and zoom come from the camera listener, so the user's view
	                    // survives each step.
	                    CameraPosition cp = new CameraPosition.Builder().target(pos).bearing(mBearing).tilt(mTilt).zoom(mZoom).build();
	                    mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
	                    
	                    if (myMarker != null)
	                    {
	                    	myMarker.setPosition(pos);
	                    }
	                    
	                    else
	                    {
	                    	// A black marker is created only when no position marker exists, such
	                    	// as after ClearMap; onMapReady normally creates a yellow one first.
	                    	Bitmap bitmap = GeneralHelper.getMarkerBitmap("black");
	
	                    	myMarker = mGoogleMap.addMarker(new MarkerOptions()
			                    	.position(pos)
			                		.title("Gps Location")
			                		.anchor(0.5f, 0.5f)
			                		.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
	                    			);
	                    }
                	}
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * GPS-only twin of updateMapAndVideoByPosition: the same stats, camera and marker work,
     * without seeking the video.
     */
    private void updateGpsMapByPosition(final AppGps.Gps gps, int playPosition, final boolean fromUser)
    {
        try
        {
            mActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                	if (RecGpsItem == null) {return;}
                	boolean update = true;
                	
                	if (update)
                	{
	                    updateStats(RecGpsItem);
	                    updateGpsPosition(fromUser);
	                	if (mGoogleMap == null) {return;}
	                    
	                    LatLng pos = new LatLng(gps.latitude, gps.longitude);
	                    CameraPosition cp = new CameraPosition.Builder().target(pos).bearing(mBearing).tilt(mTilt).zoom(mZoom).build();
	                    mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
	                    
	                    if (myMarker != null)
	                    {
	                    	myMarker.setPosition(pos);
	                    }
	                    
	                    else
	                    {
	                    	Bitmap bitmap = GeneralHelper.getMarkerBitmap("black");
	
	                    	myMarker = mGoogleMap.addMarker(new MarkerOptions()
			                    	.position(pos)
			                		.title("Gps Location")
			                		.anchor(0.5f, 0.5f)
			                		.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
	                    			);
	                    }
                	}
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Fills the stat views for one entry. Unit labels depend on RecordUnit 1; elapsed time is
     * measured from the first entry; distance is the stats list value at id-1; fuel is that
     * distance divided by AppShared.FuelDistancePerUnit.
     */
    private void updateStats(AppGps.Gps gps)
    {
    	if (gps == null) {return;}
    	
    	try
    	{
    	    if (AppShared.RecordUnit == 1)
    	    {
    	    	distanceUnit.setText("Miles");
    	        speedUnit.setText("MPH");
    	        fuelUnit.setText("Gallon");
    	    }
    	    
    	    else
    	    {
    	    	distanceUnit.setText("KM");
    	        speedUnit.setText("KPH");
    	        fuelUnit.setText("Liter");
    	    }
    	    
    	    if (gps != null)
    	    {
    	        // Splits elapsed milliseconds into whole units; e.g. 3,725,000 ms gives 1 hour,
    	        // leaving 125,000 ms, which is 2 minutes, leaving 5,000 ms, which is 5 seconds,
    	        // shown as "01:02:05".
    	        long elapseTimeMs = (gps.time - RecGpsMinTime);
    	        long hours = TimeUnit.MILLISECONDS.toHours(elapseTimeMs);
    	        elapseTimeMs = elapseTimeMs - TimeUnit.HOURS.toMillis(hours);
    	        long min = TimeUnit.MILLISECONDS.toMinutes(elapseTimeMs);
    	        elapseTimeMs = elapseTimeMs - TimeUnit.MINUTES.toMillis(min);
    	        long sec = TimeUnit.MILLISECONDS.toSeconds(elapseTimeMs);
    	        
    			String durationString = String.format("%02d:%02d:%02d", hours, min, sec); // hh:mm:ss
    	        duration.setText(durationString);
    	    }
    	    
    	    else
    	    {
                duration.setText("00:00:00");
    	    }
    	    
	        // The value at index id-1 is taken as meters; e.g. 12,500 gives 12.5 km, and 12.5 ×
	        // 0.6222 gives 7.7775, shown as "7.8" in the mile branch.
	        float totalMeter = gpsStatInfo.DistanceTraveled.get(gps.id-1);
	        double distanceTraveledKm = totalMeter/1000;
	        double distanceTraveledMl = (distanceTraveledKm) * .6222;
	        double fuelConsumptionL; // Liter
	        double fuelConsumptionG; // Gallon
	        
			// RecordUnit 2 takes the kilometre branch and sets SpeedMode 2; any other value takes
			// the mile branch and sets SpeedMode 1.
			if (AppShared.RecordUnit == 2)
			{
				AppShared.SpeedMode = 2;
				// E.g. 12.5 km with FuelDistancePerUnit 10 shows "1.25".
				fuelConsumptionL = distanceTraveledKm / AppShared.FuelDistancePerUnit;
		        fuel.setText(String.format("%.2f", fuelConsumptionL));
				distance.setText(String.format("%.1f", distanceTraveledKm));
				speed.setText(String.format("%.0f", gps.speed));
			}
			
			else
			{
				AppShared.SpeedMode = 1;
				fuelConsumptionG = distanceTraveledMl / AppShared.FuelDistancePerUnit;
				fuel.setText(String.format("%.2f", fuelConsumptionG));
				distance.setText(String.format("%.1f", distanceTraveledMl));
				// Speed is stored in km/h and scaled for display; e.g. 100 becomes 62.1371, shown
				// as "62".
				speed.setText(String.format("%.0f", gps.speed * 0.621371));
			}
    	}
    	
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * Puts the first and last entry times under the seek bar and the trip date in the title.
     */
    private void updateMainUi()
    {
    	try
    	{
	    	Date minDate = new Date(RecGpsMinTime);
			Date maxDate = new Date(RecGpsMaxTime);
			// "hh" is the 12-hour clock with no AM/PM marker, so a start at 14:05:09 shows as
			// 02:05:09; the format uses the default locale and time zone.
			SimpleDateFormat sdfT = new SimpleDateFormat("hh:mm:ss");
			startTime.setText(sdfT.format(minDate));
			endTime.setText(sdfT.format(maxDate));
			
			// The title is the month name, day, year, and 12-hour time with AM/PM, then two spaces
			// and the weekday name, all in the default locale.
			String dateStamp = new SimpleDateFormat("MMMM d, yyyy hh:mm a", Locale.getDefault()).format(minDate);
			String dayOfTheWeek = new SimpleDateFormat("EEEE", Locale.getDefault()).format(minDate);
			dateStamp += ("  " + dayOfTheWeek);
			textTitle.setText(dateStamp);
    	}
    	
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * Seeks the video to the current entry's offset from the start entry; e.g. an entry 30,500 ms
     * after the start seeks to 30,500. It seeks only while the video is not playing, and restarts
     * playback only for a user drag that paused it.
     */
    private void updateVideoPosition(boolean fromUser)
    {
        try
        {
            if (videoView != null && hasVideo)
            {
                long currentInMs = RecGpsItem.time - startPoint.time;
                // With RecGpsCount 0 this division throws, and the catch skips the seek.
                int avgTimePerLoc = videoDuration / RecGpsCount;
              
                if (!videoView.isPlaying() && mediaPlayer != null)
                {
                	mediaPlayer.seekTo((int)currentInMs);
                	  
                	if (fromUser && continuePlaying)
                	{
                		videoView.start();
                	}
                }
            }
        }
        
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Loads the stats for the record, counts the entries, and takes the start and end entries from
     * GetGpsEntry(0) and GetGpsEntry(RecGpsCount). With at least one entry it sets the min, max
     * and duration values; with none those keep the previous record's values.
     */
    private static void PrepareGpsRecordTimes()
    {
        if (Util.isUserFolderMode())
        {
            gpsStatInfo = Util.GetGpsStatInformationUserFolder(Data.GpsFile);
        }
        
        else
        {
            gpsStatInfo = Util.GetGpsStatInformation(Data.GpsFilePath);
        }
        
        RecGpsCount = Data.Data.GpsEntries.size();
        startPoint = Data.Data.GetGpsEntry(0);
        endPoint = Data.Data.GetGpsEntry(RecGpsCount);
        
        if (RecGpsCount > 0)
        {
            RecGpsMinTime = startPoint.time;
            RecGpsMaxTime = endPoint.time;
            Date minDate = new Date(RecGpsMinTime);
            Date maxDate = new Date(RecGpsMaxTime);
            RecGpsDurationL = (maxDate.getTime() - minDate.getTime());
            RecGpsDuration = (int) TimeUnit.MILLISECONDS.toSeconds(RecGpsDurationL);
        }
    }
    
    /**
     * Same steps as PrepareGpsRecordTimes; this one also picks the stats source with
     * Util.isUserFolderMode.
     */
    private static void PrepareGpsRecordTimesUserFolder()
    {
        if (Util.isUserFolderMode())
        {
            gpsStatInfo = Util.GetGpsStatInformationUserFolder(Data.GpsFile);
        }
        
        else
        {
            gpsStatInfo = Util.GetGpsStatInformation(Data.GpsFilePath);
        }
        
        RecGpsCount = Data.Data.GpsEntries.size();
        
        startPoint = Data.Data.GetGpsEntry(0);
        endPoint = Data.Data.GetGpsEntry(RecGpsCount);
        
        if (RecGpsCount > 0)
        {
            RecGpsMinTime = startPoint.time;
            RecGpsMaxTime = endPoint.time;
            Date minDate = new Date(RecGpsMinTime);
            Date maxDate = new Date(RecGpsMaxTime);
            RecGpsDurationL = (maxDate.getTime() - minDate.getTime());
            RecGpsDuration = (int) TimeUnit.MILLISECONDS.toSeconds(RecGpsDurationL);
        }
    }
    
    /**
     * Finds the first entry whose epoch time falls in a 250 ms window starting at the first
     * entry's time plus the video position; e.g. min 1,000,000 and video 4,000 search 1,004,000 up
     * to 1,004,249. If nothing matches, the current entry is kept, and with no current entry
     * GetGpsEntry(1) is used.
     */
    @SuppressWarnings("unused")
	private AppGps.Gps GetGpsEntryByPlayPosition()
    {
    	AppGps.Gps result = null;

    	if (RecGpsItem != null)
    	{
	    	Long currentPosition = (RecGpsMinTime + videoCurrentPosition);
	    	
	    	int avgTimePerLoc = videoDuration / RecGpsCount;
	    	
	    	for (AppGps.Gps loc : Data.Data.GpsEntries)
	    	{
	    	    boolean con1 = (loc.time >= currentPosition && loc.time < (currentPosition + 250L));
	    	 
	    	    if (con1)
	    	    {
	    	        result = loc;
	    	        break;
	    	    }
	    	}
    	}
    	
    	else
    	{
    		result = Data.Data.GetGpsEntry(1);
    	}

        if (result == null)
        {
        	result = RecGpsItem;
        }
        
    	return result;
    }
    
    /**
     * Matches the video position to elapsed GPS times. interval = videoDuration / RecGpsCount;
     * e.g. 60,000 ms and 120 entries give 500. At position 10,000 it takes the first elapsed value
     * in [10,000, 11,000), then makes the entry at that value's index current. It keeps the
     * current entry when the bar is at its end or nothing matches.
     */
    @SuppressWarnings("unused")
	private AppGps.Gps GetGpsEntryByVideoPosition()
    {
    	if (RecGpsItem == null)
    	{
    		return Data.Data.GetGpsEntry(1);
    	}

    	long gpsIntervalMsTime = videoDuration / RecGpsCount;
    	Long gpsCurrentPosition = (videoCurrentPosition + gpsIntervalMsTime);
    	long foundPosition = -1;
    	boolean con = false;
    	
    	int curSeekPosition = seekBar.getProgress();
    	
    	if (curSeekPosition >= RecGpsCount)
    	{
    		return RecGpsItem;
    	}
    	
    	Long gpsCurPos = gpsStatInfo.TimeElapsed.get(curSeekPosition);

    	for (Long loc : gpsStatInfo.TimeElapsed)
    	{
    		// The upper bound is the position plus two intervals, because gpsCurrentPosition
    		// already holds one interval.
    		con = (loc >= videoCurrentPosition && loc < (gpsCurrentPosition + gpsIntervalMsTime));
    	 
    	    if (con)
    	    {
    	    	foundPosition =  loc;
    	    	break;
    	    }
    	}
    	
    	if (foundPosition < 0)
    	{
    		return RecGpsItem;
    	}
    	
    	// If an elapsed value appears more than once, the entry at its last occurrence is chosen;
    	// the boxed Long is compared with equals.
    	int index = gpsStatInfo.TimeElapsed.lastIndexOf(foundPosition);
    	
    	if (index < 0)
    	{
    		return RecGpsItem;
    	}
    	
    	// Sets RecGpsItem as well as returning it, so the caller and the seek bar listener see the
    	// same entry.
    	RecGpsItem = Data.Data.GpsEntries.get(index);
    	
    	return RecGpsItem;
    }
    
    /**
     * Returns the current entry unchanged whenever one exists, and GetGpsEntry(1) when none does.
     */
    @SuppressWarnings("unused")
	private AppGps.Gps GetGpsEntryByGpsDataId()
    {
    	if (RecGpsItem == null)
    	{
    		return Data.Data.GetGpsEntry(1);
    	}
    	
    	if (seekBar.getProgress() >= RecGpsCount)
    	{
    		return RecGpsItem;
    	}
    	
    	if (RecGpsItem.id >= RecGpsCount)
    	{
    		return RecGpsItem;
    	}
    	
    	return RecGpsItem;
    }
    
    /**
     * Decides video mode for the active storage mode. A missing or unplayable file hides the video
     * and shows the not-available text; otherwise the listeners are attached before the source is
     * set, so onPrepared is delivered to them. In both cases a click listener is registered that
     * opens the video externally.
     */
    private void prepareVideoInformation()
    {
        try
        {
        	if (Util.isUserFolderMode())
        	{
        		DocumentFile videoFile = Data.VideoFile;
        		
        		if (videoFile != null && videoFile.exists())
        		{
	        		if (!Util.isVideoPlayableDocumentUri(videoFile.getUri()))
	        		{
	        			hasVideo = false;
	            		videoView.setVisibility(View.GONE);
	            		videoNa.setVisibility(View.VISIBLE);
	            		return;
	        		}
	        		
	        		hasVideo = true;
	        		videoView.setVisibility(View.VISIBLE);
	        		videoNa.setVisibility(View.GONE);
	        		
	        		videoView.bringToFront();
	        		videoView.setOnPreparedListener(this.videoViewPreparedListener);
	            	videoView.setOnCompletionListener(this.videoViewCompletionListener);
	            	videoView.setOnErrorListener(this.videoViewErrorListener);
	        		videoView.setVideoURI(Data.VideoFile.getUri());
	        		
	        		buttonFullView.setVisibility(View.VISIBLE);
	            	buttonFullView.bringToFront();
        		}
        		
        		else
        		{
        			hasVideo = false;
            		videoView.setVisibility(View.GONE);
            		videoNa.setVisibility(View.VISIBLE);
            		buttonFullView.setVisibility(View.GONE);
        		}
            	
            	// The click handler checks the storage mode again at click time, so the registered
            	// listener works in either mode.
            	videoView.setOnClickListener(new View.OnClickListener()
        		{
    				@Override
    				public void onClick(View v)
    				{
    					if (!hasVideo)
    					{
    						return;
    					}
    					
    					if (Util.isUserFolderMode())
    					{
    						// USER FOLDER MODE
    						DocumentFile file = Data.VideoFile;
    						
    						if (file.isDirectory())
    						{
    							return;
    						}
    						
    						UriUtil.DisableDeathOnFileUriException();
    						
    						String ext  = MimeTypeMap.getFileExtensionFromUrl(file.getUri().toString().toLowerCase());
    				        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    				        
    				        Intent intent = new Intent(Intent.ACTION_VIEW);
    				        intent.setDataAndType(file.getUri(), type);
    				        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    				        
    				        mContext.startActivity(Intent.createChooser(intent, "Select Viewer"));
    				        
    				        if (videoView.isPlaying() || videoPlaying)
    				        {
    			            	stopVideoView();
    				        }
    					}
    					
    					else
    					{
    						File file = new File(Data.VideoFilePath);
    						
    						if (file.isDirectory())
    						{
    							return;
    						}
    						
    						UriUtil.DisableDeathOnFileUriException();
    						
    						Uri uri  = Uri.fromFile(file);
    						
    						String ext  = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
    				        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    				        
    				        Intent intent = new Intent(Intent.ACTION_VIEW);
    				        intent.setDataAndType(uri, type);
    				        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    				        
    				        mContext.startActivity(Intent.createChooser(intent, "Select Viewer"));
    				        
    				        if (videoView.isPlaying() || videoPlaying)
    				        {
    			            	stopVideoView();
    				        }
    					}
    				}
		    	});
        	}
        	
        	else
        	{
        		// File-path mode also checks playability with Util.isVideoPlayable before
        		// VideoView is given the path.
        		File file = new File(Data.VideoFilePath);
        		
        		if (file.exists())
        		{
        			if (!Util.isVideoPlayable(file.getAbsolutePath()))
        			{
            			hasVideo = false;
                		videoView.setVisibility(View.GONE);
                		videoNa.setVisibility(View.VISIBLE);
                		buttonFullView.setVisibility(View.GONE);
            			return;
        			}
            		
            		hasVideo = true;
            		videoView.setVisibility(View.VISIBLE);
            		videoNa.setVisibility(View.GONE);
            		
            		videoView.bringToFront();
            		videoView.setOnPreparedListener(this.videoViewPreparedListener);
                	videoView.setOnCompletionListener(this.videoViewCompletionListener);
                	videoView.setOnErrorListener(this.videoViewErrorListener);
            		videoView.setVideoPath(Data.VideoFilePath);
            		
            		buttonFullView.setVisibility(View.VISIBLE);
	            	buttonFullView.bringToFront();
        		}
        		
        		else
        		{
        			hasVideo = false;
            		videoView.setVisibility(View.GONE);
            		videoNa.setVisibility(View.VISIBLE);
            		buttonFullView.setVisibility(View.GONE);
        		}
        		
        		// In this branch the click opens the external viewer but does not stop local
        		// playback.
        		videoView.setOnClickListener(new View.OnClickListener()
        		{
    				@Override
    				public void onClick(View v)
    				{
    					if (!hasVideo)
    					{
    						return;
    					}
    					
    					if (Util.isUserFolderMode())
    					{
    						// USER FOLDER MODE
    						DocumentFile file = Data.VideoFile;
    						
    						if (file.isDirectory())
    						{
    							return;
    						}
    						
    						UriUtil.DisableDeathOnFileUriException();
    						
    						String ext  = MimeTypeMap.getFileExtensionFromUrl(file.getUri().toString().toLowerCase());
    				        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    				        
    				        Intent intent = new Intent(Intent.ACTION_VIEW);
    				        intent.setDataAndType(file.getUri(), type);
    				        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    				        
    				        mContext.startActivity(Intent.createChooser(intent, "Select Viewer"));
    					}
    					
    					else
    					{
    						File file = new File(Data.VideoFilePath);
    						
    						if (file.isDirectory())
    						{
    							return;
    						}
    						
    						UriUtil.DisableDeathOnFileUriException();
    						
    						Uri uri  = Uri.fromFile(file);
    						
    						String ext  = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
    				        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    				        
    				        Intent intent = new Intent(Intent.ACTION_VIEW);
    				        intent.setDataAndType(uri, type);
    				        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    				        
    				        mContext.startActivity(Intent.createChooser(intent, "Select Viewer"));
    					}
    				}
        		});
        	}
        }
        
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Stops VideoView playback; VideoView gives up its player on stopPlayback, so the old
     * mediaPlayer reference is not usable afterwards.
     */
    private void stopVideoView()
    {
    	try
    	{
	    	if (videoView != null)
	    	{
	    		videoView.stopPlayback();
	    	}
    	}
    	
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * Copies the VideoView playing state into videoPlaying; while playing it reads the player
     * position and raises VideoPositionChanged, which moves the seek bar.
     */
    private void checkVideoStatus()
    {
        try
        {
        	if (videoView == null) {return;}
        	videoPlaying = videoView.isPlaying();
        	
        	if (videoPlaying)
        	{
        		videoCurrentPosition = mediaPlayer.getCurrentPosition();
        		AppEvents.VideoPositionChanged(videoCurrentPosition);
        	}
        }
        
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Removes any pending runner before posting a new one, so only one poll chain runs. The first
     * tick comes after 200 ms; TimerHandler posts the later ticks every 400 ms.
     */
    private void startVideoStatusCheckTimer()
    {
        TimerHandler.removeCallbacks(mTimerRunner);
        mTimerRunner = new TimerRunner();
        TimerHandler.postDelayed(mTimerRunner, 200L);
    }
    
    /**
     * Removes the pending runner and nulls it. A tick already in the queue still runs once, but
     * does not post another because mTimerRunner is null. The -1 message matches no case.
     */
    private void stopVideoStatusCheckTimer()
    {
    	try
    	{
	        TimerHandler.removeCallbacks(mTimerRunner);
	        TimerHandler.sendEmptyMessage(-1);
	        
	        if (mTimerRunner != null)
	        {
	            mTimerRunner = null;
	        }
    	}
    	
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * At or past the last entry id, GPS playback stops; while it is still on, each tick raises
     * GpsDataPositionChanged for the current entry.
     */
    private void checkGpsDataPlayingStatus()
    {
    	if (RecGpsItem == null)
    	{
    		return;
    	}
    	
    	if (RecGpsItem.id >= RecGpsCount)
    	{
    		isGpsPlaying = false;
    		stopGpsStatusCheckTimer();
    	}
    	
    	if (isGpsPlaying)
    	{
    		AppEvents.GpsDataPositionChanged(RecGpsItem.id);
    	}
    }
    
    /**
     * The first tick comes after 10 ms; GpsTimerHandler then posts one every second while
     * isGpsPlaying stays true.
     */
    private void startGpsStatusCheckTimer()
    {
    	mGpsTimerRunner = new GpsTimerRunner();
    	GpsTimerHandler.postDelayed(mGpsTimerRunner, 10L);
    }
    
    /**
     * Ends GPS playback: cancels the pending tick, nulls the runner so queued ticks are ignored,
     * resets the play icon, and moves the seek bar to the current entry's id before clearing the
     * flag.
     */
    private void stopGpsStatusCheckTimer()
    {
    	try
    	{
	        GpsTimerHandler.removeCallbacks(mGpsTimerRunner);
	        GpsTimerHandler.sendEmptyMessage(-1);
	        
	        if (mGpsTimerRunner != null)
	        {
	        	mGpsTimerRunner = null;
	        }
	        
            buttonPlay.setImageResource(R.drawable.ic_play_circle_filled_black_48dp_wa);
    		
    		if (RecGpsItem == null)
    		{
    			isGpsPlaying = false;
    			return;
    		}
    		
    		seekBar.setProgress(RecGpsItem.id);
    		isGpsPlaying = false;
    	}
    	
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * Highlights the current entry in both charts, using the entry id as the x value. The sensor
     * chart is highlighted on data set 3 and the speed chart on data set 0.
     */
    private void updateChartPosition(AppGps.Gps gps)
    {
    	try
    	{
	    	// getData stays null until a chart has been built, so highlights are skipped before
	    	// the chart tasks run.
	    	if (ChartSensor.getData() != null && (((LineData)ChartSensor.getData()).getDataSetCount() > 0))
			{
				Highlight h = new Highlight(gps.id, gps.dx.floatValue(), 3);
				ChartSensor.highlightValue(h);
			}
	    	
	    	if (ChartSpeed.getData() != null && (((LineData)ChartSpeed.getData()).getDataSetCount() > 0))
			{
				Highlight h = new Highlight(gps.id, gps.speed.floatValue(), 0);
				ChartSpeed.highlightValue(h);
			}
    	}
    	
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * Builds the speed chart: one point per entry at x = index, an x axis that turns the index
     * into elapsed time, and a y axis from zero to the stats maximum plus padding. Values are
     * scaled for RecordUnit 1.
     */
    private void loadChartSpeed()
    {
    	try
    	{
	    	if (Data.Data.GpsEntries == null)
	    	{
	    		return;
	    	}
	    	
			// no description text
	    	ChartSpeed.getDescription().setEnabled(false);
	        
	        // enable touch gestures
	    	ChartSpeed.setTouchEnabled(true);
	 
	    	ChartSpeed.setDragDecelerationFrictionCoef(0.9f);
	        
	        // disable scaling and dragging
	    	ChartSpeed.setDragEnabled(false);
	    	ChartSpeed.setScaleEnabled(false);
	    	ChartSpeed.setDrawGridBackground(false);
	    	ChartSpeed.setHighlightPerDragEnabled(true);
	 
	        // set custom chart offsets (automatic offset calculation is hereby disabled)
	    	ChartSpeed.setBackgroundColor(Color.WHITE);
	    	ChartSpeed.setViewPortOffsets(0f, 0f, 0f, 0f);
	 
	        Legend l = ChartSpeed.getLegend();
	        
	        // modify the legend ...
	        l.setEnabled(true);
	        l.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
	        l.setFormSize(10f);
	        l.setForm(Legend.LegendForm.SQUARE);
	        l.setTextColor(ColorTemplate.getHoloBlue());
	        l.setXEntrySpace(5f);
	        l.setYEntrySpace(5f);
	 
	        XAxis xAxis = ChartSpeed.getXAxis();
	        xAxis.setPosition(XAxis.XAxisPosition.TOP_INSIDE);
	        xAxis.setTextSize(10f);
	        xAxis.setTextColor(Color.WHITE);
	        xAxis.setDrawAxisLine(false);
	        xAxis.setDrawGridLines(true);
	        xAxis.setTextColor(Color.rgb(60,60,60));
	        xAxis.setCenterAxisLabels(true);
	        
			 if (Data.Data.GpsEntries == null) {return;}
			 int n = Data.Data.GpsEntries.size();
			 if (n < 1) {return;}
			 AppGps.Gps firstLoc = Data.Data.GetGpsEntry(0);
			 AppGps.Gps lastLoc = Data.Data.GetGpsEntry(n);
			 // Average time per point; e.g. first 1,000,000, last 1,600,000 and 120 entries give
			 // 5,000 ms. A label at x = 30 is then 150,000 ms, shown as "00:02:30", and x = 720
			 // reaches 3,600,000 ms, shown as "01:00:00".
			 long timeInterval = ((lastLoc.time - firstLoc.time) / n);
			 
			 
			final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
	 		// Only sdf is set to UTC; sdf2 keeps the default time zone, and its leading "00" is
	 		// literal text.
	 		final SimpleDateFormat sdf2 = new SimpleDateFormat("00:mm:ss");
	 		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			 
	 		xAxis.setValueFormatter(new IAxisValueFormatter()
			{
			    @Override
			    public String getFormattedValue(float value, AxisBase axis)
			    {
			    	long timeInMillis = (long) (timeInterval * value);
			    	
			    	// From one hour of elapsed time on, the UTC HH:mm:ss formatter is used. Below it
			    	// a pattern whose leading 00 is literal text, so only minutes and seconds vary.
			    	if (timeInMillis >= TimeUnit.HOURS.toMillis(1)) // FORMAT: HH:mm:ss
			    	{
			    		return sdf.format(new Date(timeInMillis));
			    	}
			    	
			    	else // FORMAT: 00:mm:ss
			    	{
			    		return sdf2.format(new Date(timeInMillis));
			    	}
			    }
			});
	        
	        YAxis leftAxis = ChartSpeed.getAxisLeft();
	        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
	        leftAxis.setTextColor(ColorTemplate.getHoloBlue());
	        leftAxis.setDrawGridLines(true);
	 
	        // Pads the axis top: if the spread is under a quarter of the maximum, the top is
	        // raised by half, otherwise by a quarter. E.g. max 100, min 80 gives a spread of 20 <
	        // 25, so the top is 150; max 100, min 10 gives 125.
	        float max = gpsStatInfo.MaxSpeed;
			float min = gpsStatInfo.MinSpeed;
			
			if ((max - min) < (max/4))
			{
				max = max + (max/2);
			}
			
			else
			{
				max = max + (max/4);
			}
	        
	        leftAxis.setAxisMinimum(0.0f); // start at zero
	        leftAxis.setAxisMaximum(max);
	        leftAxis.setYOffset(-9f);
	        leftAxis.setTextColor(Color.rgb(60, 60, 60));
	        
	        YAxis rightAxis = ChartSpeed.getAxisRight();
	        rightAxis.setEnabled(false);
	        
	        ArrayList<Entry> values = new ArrayList<Entry>();
	        for (int i = 0; i < n; i++)
	        {
	        	// Chart points use x = i while entries are fetched with GetGpsEntry(i + 1).
	        	AppGps.Gps loc = Data.Data.GetGpsEntry(i + 1);
	            float val = loc.speed;
	            
	            if (AppShared.RecordUnit == 1)
	            {
	                val = (float)(val * .6222);
	            }
	            
	            values.add(new Entry(i, val));
	        }
	        
	        String label = "Speed";
	        
	        if (AppShared.RecordUnit == 1)
	        {
	        	label += " (mph)";
	        }
	        
	        else
	        {
	        	label += " (kph)";
	        }
	        
	        // Kept in a field so the data set stays reachable after the build.
	        DataSet = new LineDataSet(values, label);
	 
	        DataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
	        DataSet.setColor(ColorTemplate.getHoloBlue());
	        DataSet.setValueTextColor(ColorTemplate.getHoloBlue());
	        DataSet.setLineWidth(1.5f);
	        DataSet.setDrawCircles(false);
	        DataSet.setDrawValues(false);
	        DataSet.setFillAlpha(65);
	        DataSet.setFillColor(ColorTemplate.getHoloBlue());
	        DataSet.setHighLightColor(Color.rgb(244, 117, 117));
	        DataSet.setDrawCircleHole(false);
	        
	        DataSet.setHighlightLineWidth(1.5f);
	        // Replaces the highlight colour set a few lines above, so the highlight line ends up
	        // translucent grey.
	        DataSet.setHighLightColor(Color.argb(120, 60, 60, 60));
	 
	        // create a data object with the datasets
	        LineData data2 = new LineData(DataSet);
	        data2.setValueTextColor(Color.WHITE);
	        data2.setValueTextSize(9f);
	 
	        // set data
	        ChartSpeed.setData(data2);
    	}
    	
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * Builds the sensor chart with four series (dx, dy, dz and g per entry) on the left axis. It
     * uses the same time-labelled x axis as the speed chart, and since no y range is set the chart
     * scales to the data.
     */
    private void loadChartSensor()
    {
    	try
    	{
	    	if (Data.Data.GpsEntries == null) {return;}
	    	
		    // no description text
	    	ChartSensor.getDescription().setEnabled(false);
	        
	        // enable touch gestures
	    	ChartSensor.setTouchEnabled(true);
	 
	    	ChartSensor.setDragDecelerationFrictionCoef(0.9f);
	        
	        // disable scaling and dragging
	    	ChartSensor.setDragEnabled(false);
	    	ChartSensor.setScaleEnabled(false);
	    	ChartSensor.setDrawGridBackground(false);
	    	ChartSensor.setHighlightPerDragEnabled(true);
	   	 
	        // set custom chart offsets (automatic offset calculation is hereby disabled)
	    	ChartSensor.setBackgroundColor(Color.WHITE);
	    	ChartSensor.setViewPortOffsets(0f, 0f, 0f, 0f);
	 
	        Legend l = ChartSensor.getLegend();
	        
	        // modify the legend ...
	        l.setEnabled(true);
	        l.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
	        l.setFormSize(10f);
	        l.setForm(Legend.LegendForm.SQUARE);
	        
	        l = ChartSensor.getLegend();
	        
	        // modify the legend ...
	        l.setEnabled(true);
	        l.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
	        l.setFormSize(10f);
	        l.setForm(Legend.LegendForm.SQUARE);
	        
	        l = ChartSensor.getLegend();
	        
	        // modify the legend ...
	        l.setEnabled(true);
	        l.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
	        l.setFormSize(10f);
	        l.setForm(Legend.LegendForm.SQUARE);
	        
	        l = ChartSensor.getLegend();
	        
	        // modify the legend ...
	        l.setEnabled(true);
	        l.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
	        l.setFormSize(10f);
	        l.setForm(Legend.LegendForm.SQUARE);
	        l.setXEntrySpace(5f);
	        l.setYEntrySpace(5f);
	 
	        XAxis xAxis = ChartSensor.getXAxis();
	        xAxis.setPosition(XAxis.XAxisPosition.TOP_INSIDE);
	        xAxis.setTextSize(10f);
	        xAxis.setTextColor(Color.WHITE);
	        xAxis.setDrawAxisLine(false);
	        xAxis.setDrawGridLines(true);
	        xAxis.setTextColor(Color.rgb(20,20,20));
	        xAxis.setCenterAxisLabels(true);
	        
			 if (Data.Data.GpsEntries == null) {return;}
			 int n = Data.Data.GpsEntries.size();
			 if (n < 1) {return;}
			 AppGps.Gps firstLoc = Data.Data.GetGpsEntry(0);
			 AppGps.Gps lastLoc = Data.Data.GetGpsEntry(n);
			 long timeInterval = ((lastLoc.time - firstLoc.time) / n);
			 
			final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
	 		final SimpleDateFormat sdf2 = new SimpleDateFormat("00:mm:ss");
	 		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			 
	 		xAxis.setValueFormatter(new IAxisValueFormatter()
			{
			    @Override
			    public String getFormattedValue(float value, AxisBase axis)
			    {
			    	long timeInMillis = (long) (timeInterval * value);
			    	
			    	// This uses the same index-to-time labelling and one-hour threshold as the speed
			    	// chart.
			    	if (timeInMillis >= TimeUnit.HOURS.toMillis(1)) // FORMAT: HH:mm:ss
			    	{
			    		return sdf.format(new Date(timeInMillis));
			    	}
			    	
			    	else // FORMAT: 00:mm:ss
			    	{
			    		return sdf2.format(new Date(timeInMillis));
			    	}
			    }
			});
	        
	        YAxis leftAxis = ChartSensor.getAxisLeft();
	        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
	        leftAxis.setTextColor(ColorTemplate.getHoloBlue());
	        leftAxis.setDrawGridLines(true);
	        leftAxis.setYOffset(-9f);
	        leftAxis.setTextColor(Color.rgb(60, 60, 60));
		 
	        YAxis rightAxis = ChartSensor.getAxisRight();
	        rightAxis.setEnabled(false);
	        
	        ArrayList<Entry> xValues = new ArrayList<Entry>();
	        ArrayList<Entry> yValues = new ArrayList<Entry>();
	        ArrayList<Entry> zValues = new ArrayList<Entry>();
	        ArrayList<Entry> gValues = new ArrayList<Entry>();
	        
	        AppGps.Gps loc;
	        for (int i = 0; i < n; i++)
	        {
	            loc = Data.Data.GetGpsEntry(i + 1);
	            
	            xValues.add(new Entry(i, loc.dx.floatValue()));
	            yValues.add(new Entry(i, loc.dy.floatValue()));
	            zValues.add(new Entry(i, loc.dz.floatValue()));
	            gValues.add(new Entry(i, loc.g.floatValue()));
	        }
	        
	        // The order of these data sets fixes their indexes in LineData: X is 0 and G is 3, the
	        // index updateChartPosition highlights.
	        DataSetX = new LineDataSet(xValues, "X");
	        DataSetY = new LineDataSet(yValues, "Y");
	        DataSetZ = new LineDataSet(zValues, "Z");
	        DataSetG = new LineDataSet(gValues, "G");
	        DataSetX.setAxisDependency(YAxis.AxisDependency.LEFT);
	        DataSetX.setColor(Color.argb(80, 0, 160, 255));
	        DataSetX.setValueTextColor(Color.argb(80, 0, 160, 255));
	        DataSetX.setLineWidth(1.5f);
	        DataSetX.setDrawCircles(false);
	        DataSetX.setDrawValues(false);
	        DataSetX.setFillAlpha(65);
	        DataSetX.setFillColor(Color.argb(80, 0, 160, 255));
	        DataSetX.setHighLightColor(Color.rgb(244, 117, 117));
	        DataSetX.setDrawCircleHole(false);
	        
	        DataSetY.setAxisDependency(YAxis.AxisDependency.LEFT);
	        DataSetY.setColor(Color.argb(80, 100, 255, 0));
	        DataSetY.setValueTextColor(Color.argb(80, 100, 255, 0));
	        DataSetY.setLineWidth(1.5f);
	        DataSetY.setDrawCircles(false);
	        DataSetY.setDrawValues(false);
	        DataSetY.setFillAlpha(65);
	        DataSetY.setFillColor(Color.argb(80, 100, 255, 0));
	        DataSetY.setHighLightColor(Color.rgb(244, 117, 117));
	        DataSetY.setDrawCircleHole(false);
	        
	        DataSetZ.setAxisDependency(YAxis.AxisDependency.LEFT);
	        DataSetZ.setColor(Color.argb(80, 255, 140, 0));
	        DataSetZ.setValueTextColor(Color.argb(80, 255, 140, 0));
	        DataSetZ.setLineWidth(1.5f);
	        DataSetZ.setDrawCircles(false);
	        DataSetZ.setDrawValues(false);
	        DataSetZ.setFillAlpha(65);
	        DataSetZ.setFillColor(Color.argb(80, 255, 140, 0));
	        DataSetZ.setHighLightColor(Color.rgb(244, 117, 117));
	        DataSetZ.setDrawCircleHole(false);
	        
	        DataSetG.setAxisDependency(YAxis.AxisDependency.LEFT);
	        // G is drawn with alpha 160 against 80 for the axes, so it is the most opaque line.
	        DataSetG.setColor(Color.argb(160, 255, 0, 0));
	        DataSetG.setValueTextColor(Color.argb(160, 255, 0, 0));
	        DataSetG.setLineWidth(1.5f);
	        DataSetG.setDrawCircles(false);
	        DataSetG.setDrawValues(false);
	        DataSetG.setFillAlpha(65);
	        DataSetG.setFillColor(Color.argb(160, 255, 0, 0));
	        DataSetG.setHighLightColor(Color.rgb(244, 117, 117));
	        DataSetG.setDrawCircleHole(false);
	        
	        DataSetX.setHighlightLineWidth(1.5f);
	        DataSetY.setHighlightLineWidth(1.5f);
	        DataSetZ.setHighlightLineWidth(1.5f);
	        DataSetG.setHighlightLineWidth(1.5f);
	        
	        DataSetX.setHighLightColor(Color.argb(120, 60, 60, 60));
	        DataSetY.setHighLightColor(Color.argb(120, 60, 60, 60));
	        DataSetZ.setHighLightColor(Color.argb(120, 60, 60, 60));
	        DataSetG.setHighLightColor(Color.argb(120, 60, 60, 60));
	        
	        // create a data object with the datasets
	        LineData data = new LineData(DataSetX, DataSetY, DataSetZ, DataSetG);
	        data.setValueTextColor(Color.WHITE);
	        data.setValueTextSize(9f);
	 
	        // set data
	        ChartSensor.setData(data);
    	}
    	
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * Hides the banner when AppShared.ShowAdView is false; otherwise shows it and requests an ad.
     */
    private void loadAd()
	{
		try
		{			 
			adView = (AdView) findViewById(R.id.adView);

			if (!AppShared.ShowAdView)
			{
				if (adView != null)
				{
					adView.setVisibility(View.GONE);
				}

				return;
			}

			if (adView != null)
			{
				adView.setVisibility(View.VISIBLE);
			}
			
			
			if (adView == null) {return;}
			
			AdRequest.Builder adRequest = new AdRequest.Builder();

			adView.loadAd(adRequest.build());
		}
		
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
    
    /**
     * Does not poll itself: it sends message 0, and GpsTimerHandler does the work and schedules
     * the next tick.
     */
    private class GpsTimerRunner implements Runnable
    {
        public void run()
        {
        	GpsTimerHandler.removeCallbacks(mGpsTimerRunner);
        	GpsTimerHandler.sendEmptyMessage(0);
        }
    }
    
    /**
     * Sends message 0 to TimerHandler, which runs the video check and posts this runner again.
     */
    private class TimerRunner implements Runnable
    {
        public void run()
        {
        	try
        	{
	            TimerHandler.removeCallbacks(mTimerRunner);
	            TimerHandler.sendEmptyMessage(0);
        	}
        	
        	catch (Exception e)
        	{
        	}
        }
    }
    
	/**
	 * doInBackground does nothing; onPostExecute runs on the main thread, so the chart is built
	 * there once the current main-thread work returns.
	 */
	public class LoadChartSensorTask extends AsyncTask<Object, Object, Object>
	{
		@Override
		protected void onPreExecute()
		{
		}
		
		@Override
		protected Object doInBackground(Object... params)
		{
		    return null;
		}
		
		@Override
		protected void onPostExecute(Object result)
		{
		    loadChartSensor();
		}
	}
	
	public class LoadChartSpeedTask extends AsyncTask<Object, Object, Object>
	{
		@Override
		protected void onPreExecute()
		{
		}
		
		@Override
		protected Object doInBackground(Object... params)
		{
		    return null;
		}
		
		@Override
		protected void onPostExecute(Object result)
		{
			loadChartSpeed();
		}
	}
    
    /**
     * Created with no looper argument while the activity is constructed on the main thread, so its
     * messages run on the UI thread.
     */
    private final Handler TimerHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            int what = msg.what;
            switch (what)
            {
                case 0:
                    // AppEvents is null between onStop and the next onStart; onStop also stops
                    // this poll, and onStart or onPrepared starts it again.
                    if (AppEvents != null)
                    {
                        checkVideoStatus();
                    }
                    
                    if (mTimerRunner != null)
                    {
                        // Posts the next tick 400 ms later only while the runner is set;
                        // stopVideoStatusCheckTimer nulls it to end the chain.
                        TimerHandler.postDelayed(mTimerRunner, 400L);
                    }
                    break;
            }
        }
    };
    
    /**
     * Drops every message once mGpsTimerRunner is null, so a tick already queued when playback
     * stopped does nothing.
     */
    private final Handler GpsTimerHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            int what = msg.what;
            
            if (mGpsTimerRunner == null)
            {
            	return;
            }
            
            switch (what)
            {
                case 0:
					if (AppEvents != null)
					{
						checkGpsDataPlayingStatus();
					}

					if (isGpsPlaying)
					{
						// Ticks once a second during GPS playback; each tick checks for the end
						// and raises GpsDataPositionChanged.
						GpsTimerHandler.postDelayed(mGpsTimerRunner, 1000L);
					}

                    break;
            }
        }
    };
    
    /**
     * Callbacks from the poll Handlers; onStart supplies the only implementation, which moves the
     * seek bar to the chosen entry.
     */
    public interface IAppEvents
    {
        public void VideoPositionChanged(int pos);
        public void GpsDataPositionChanged(int id);
    }
    
    /**
     * Null between onStop and the next onStart.
     */
    public IAppEvents AppEvents;
    
	public LineDataSet DataSet = null;
	public LineDataSet DataSetX = null;
	public LineDataSet DataSetY = null;
	public LineDataSet DataSetZ = null;
	public LineDataSet DataSetG = null;
    
	/**
	 * videoPlaying follows VideoView through the poll; continuePlaying marks a drag that
	 * interrupted playback; isGpsPlaying keeps the GPS poll going.
	 */
	boolean videoPlaying = false;
	boolean continuePlaying = false;
	boolean isGpsPlaying = false;
    
    /**
     * Three cases: a playing video is paused; a video with a ready player is started; otherwise
     * GPS playback is switched on or off, with the icon changed to match.
     */
    View.OnClickListener playClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        	try
        	{
	            if (videoView != null && videoView.isPlaying())
	            {
	            	// VideoView reports playing only after preparation, so mediaPlayer has been
	            	// set by onPrepared on this path.
	            	mediaPlayer.pause();
	            	buttonPlay.setImageResource(R.drawable.ic_play_circle_filled_black_48dp_wa);
	            }
	            
	            else if (hasVideo && mediaPlayer != null)
	            {
	            	videoView.start();
	                buttonPlay.setImageResource(R.drawable.btn_stop_down2);
	            }
	            
	            else
	            {
	            	// Playing Gps Data
	            	
	            	if (isGpsPlaying)
	            	{
	            		// stop playing
	            		buttonPlay.setImageResource(R.drawable.ic_play_circle_filled_black_48dp_wa);
	            		stopGpsStatusCheckTimer();
	            	}
	            	
	            	else
	            	{
	            		// start playing
	            		buttonPlay.setImageResource(R.drawable.btn_stop_down2);
	            		isGpsPlaying = true;
	            		startGpsStatusCheckTimer();
	            	}
	            }
        	}
        	
        	catch (Exception e)
        	{
        		e.printStackTrace();
        	}
        }
    };
    
    /**
     * Stores the player, rewinds to 0, records the video size and its length in milliseconds, and
     * starts the video poll.
     */
    MediaPlayer.OnPreparedListener videoViewPreparedListener = new MediaPlayer.OnPreparedListener()
    {
        public void onPrepared(MediaPlayer mp)
        {
            try
            {
                mediaPlayer = mp;
                mp.seekTo(0);
                videoWidth = mp.getVideoWidth();
                videoHeight= mp.getVideoHeight();
                videoDuration = mp.getDuration();
                startVideoStatusCheckTimer();
            }
            
            catch (Exception e)
            {
            	e.printStackTrace();
            }
        }
        
    };
    
    /**
     * At the end, seeks the player to its length, resets the icon, and moves the seek bar to
     * RecGpsCount, which the seek bar listener clamps to the last entry.
     */
    MediaPlayer.OnCompletionListener videoViewCompletionListener = new MediaPlayer.OnCompletionListener()
    {
        public void onCompletion(MediaPlayer mp)
        {
            try
            {
                videoPlaying = false;
                mp.seekTo(videoDuration);
                seekBar.setEnabled(true);
                buttonPlay.setImageResource(R.drawable.ic_play_circle_filled_black_48dp_wa);
                seekBar.setProgress(RecGpsCount);
            }
            
            catch (Exception e)
            {
            	e.printStackTrace();
            }
        }
    };
    
    /**
     * Stops a player that is still running; returning false reports the error as unhandled, so the
     * default handling still runs.
     */
    MediaPlayer.OnErrorListener videoViewErrorListener = new MediaPlayer.OnErrorListener()
    {
        public boolean onError(MediaPlayer mp, int what, int extra)
        {
	        if (mp != null && mp.isPlaying())
	        {
	        	mp.stop();
	        }
	            
	        return false;
        }
    };
    
	/**
	 * Slides the speed chart up by its own height while fading it out, then hides the chart and
	 * its container when the animation ends.
	 */
	View.OnClickListener chartSpeedClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        	try
        	{
	        	float destTrans = ChartSpeed.getHeight();
	
	        	ChartSpeed.animate().translationY(-destTrans)
	                .alpha(0.0f)
	                .setListener(new Animator.AnimatorListener()
	                {
	                    @Override
	                    public void onAnimationStart(Animator animation)
	                    {
	                    	
	                    }
	
	                    @Override
	                    public void onAnimationEnd(Animator animation)
	                    {
	                    	ChartSpeed.setVisibility(View.GONE);
	                    	speedContainer.setVisibility(View.INVISIBLE);
	                    }
	
	                    @Override
	                    public void onAnimationCancel(Animator animation)
	                    {
	                    	
	                    }
	
	                    @Override
	                    public void onAnimationRepeat(Animator animation)
	                    {
	                    	
	                    }
	                });
        	}
        	
        	catch (Exception e)
        	{
        		e.printStackTrace();
        	}
        }
    };

	/**
	 * Hides the sensor chart if it is showing, builds the speed chart again from the data, and
	 * fades it in from alpha 0, sliding it back to translation 0 in case an earlier hide moved it
	 * up.
	 */
	View.OnClickListener buttonSpeedClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        	try
        	{
	        	if (ChartSensor.getVisibility() == View.VISIBLE)
	    		{
	    			ChartSensor.setVisibility(View.GONE);
	    	    	sensorContainer.setVisibility(View.INVISIBLE);
	    		}
	
	        	loadChartSpeed();
	    		ChartSpeed.setVisibility(View.VISIBLE);
	    		speedContainer.setVisibility(View.VISIBLE);
	        	ChartSpeed.setAlpha(0.0f);
	        	
		        ChartSpeed.animate().translationY(0)
		            .alpha(1.0f)
		            .setListener(new Animator.AnimatorListener()
		            {
		                @Override
		                public void onAnimationStart(Animator animation)
		                {
		                	
		                }
		
		                @Override
		                public void onAnimationEnd(Animator animation)
		                {
		                	speedContainer.setVisibility(View.VISIBLE);
		                	ChartSpeed.setVisibility(View.VISIBLE);
		                }
		
		                @Override
		                public void onAnimationCancel(Animator animation)
		                {
		                	
		                }
		
		                @Override
		                public void onAnimationRepeat(Animator animation)
		                {
		                	
		                }
		            });
        	}
        	
        	catch (Exception e)
        	{
        		e.printStackTrace();
        	}
        }
    };
    
	/**
	 * Mirror of the speed button: hides the speed chart, builds the sensor chart again, and fades
	 * it in from alpha 0 at translation 0.
	 */
	View.OnClickListener buttonSensorClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        	try
        	{
	        	if (ChartSpeed.getVisibility() == View.VISIBLE)
	    		{
	    			ChartSpeed.setVisibility(View.GONE);
	    	    	speedContainer.setVisibility(View.INVISIBLE);
	    		}
	
	        	loadChartSensor();
	    		ChartSensor.setVisibility(View.VISIBLE);
	    		sensorContainer.setVisibility(View.VISIBLE);
	        	ChartSensor.setAlpha(0.0f);
	        	
		        ChartSensor.animate().translationY(0)
		            .alpha(1.0f)
		            .setListener(new Animator.AnimatorListener()
		            {
		                @Override
		                public void onAnimationStart(Animator animation)
		                {
		                	
		                }
		
		                @Override
		                public void onAnimationEnd(Animator animation)
		                {
		                	sensorContainer.setVisibility(View.VISIBLE);
		                	ChartSensor.setVisibility(View.VISIBLE);
		                }
		
		                @Override
		                public void onAnimationCancel(Animator animation)
		                {
		                	
		                }
		
		                @Override
		                public void onAnimationRepeat(Animator animation)
		                {
		                	
		                }
		            });
        	}
        	
        	catch (Exception e)
        	{
        		e.printStackTrace();
        	}
        }
    };
	
	/**
	 * Slides the sensor chart up by its own height while fading it out, then hides the chart and
	 * its container.
	 */
	View.OnClickListener chartSensorClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        	try
        	{
        		float destTrans = ChartSensor.getHeight();
	
	        	ChartSensor.animate().translationY(-destTrans)
	                .alpha(0.0f)
	                .setListener(new Animator.AnimatorListener()
	                {
	                    @Override
	                    public void onAnimationStart(Animator animation)
	                    {
	                    	
	                    }
	
	                    @Override
	                    public void onAnimationEnd(Animator animation)
	                    {
	                    	ChartSensor.setVisibility(View.GONE);
	                    	sensorContainer.setVisibility(View.INVISIBLE);
	                    }
	
	                    @Override
	                    public void onAnimationCancel(Animator animation)
	                    {
	                    	
	                    }
	
	                    @Override
	                    public void onAnimationRepeat(Animator animation)
	                    {
	                    	
	                    }
	                });
        	}
        	
        	catch (Exception e)
        	{
        		e.printStackTrace();
        	}
        }
    };
}
