/*
 * Shows a list of map markers over a MapView, with a circle around one location whose radius is
 * that location's accuracy. Markers can be turned to match the location's bearing. Items enter
 * through addOverlay, which calls populate() so the base overlay reads them back through size()
 * and createItem(). draw() converts the accuracy from meters to pixels by projecting a point that
 * many meters west of the location. Tapping an item starts a worker thread that reverse-geocodes
 * the item's point into the shared add and point fields. It then signals a Handler, which shows
 * the address as a toast, closes the progress dialog and pans the map there.
 */
package com.velleren.dashboardcam;

import android.app.ProgressDialog;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MapItemizedOverlay<Item> extends ItemizedOverlay<OverlayItem> {
    private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
    private GeoPoint myGeo;
    private Location newLocation;
    private float accuracy;
    private Drawable drawable;
    private MapView mapView;
    private Paint accuracyPaint;
    private Point center;
    private Point left;
    private Paint compassPaint;
    private int width;
    private int height;
    /**
     * Static, so one switch serves every instance; when true, draw() rotates the markers about the
     * center point by the location's bearing.
     */
    public static boolean mRotateMark = false;
    
    /**
     * The geocoding thread in onTap writes add and point, and the Handler reads them after that
     * thread sends its message.
     */
    String add = "";
    GeoPoint point = null;
    final MapController mc;
    /**
     * The context of this parent view decides in SetAddressInfoText whether an address toast is
     * shown.
     */
    private View parent;
      
    /**
     * The location may be null, in which case draw() paints only the markers and no accuracy
     * circle.
     */
    public MapItemizedOverlay(Drawable defaultMarker, MapView mapView, GeoPoint myGeo, Location location, float accuracy) {
      super(boundCenter(defaultMarker));
      setMapView(mapView);
      this.mc = mapView.getController();
      this.myGeo = myGeo;
      this.newLocation = location;
      this.accuracy = accuracy;
      this.drawable = defaultMarker; 
      this.parent = ((View)mapView.getParent()); 
    }
    /**
     * Copies the GPS record into a Location named "gps", so draw() can read position and bearing
     * the same way as in the other constructor.
     */
    public MapItemizedOverlay(Drawable defaultMarker, MapView mapView, GeoPoint myGeo, AppGps.Gps gpsData) {
        super(boundCenter(defaultMarker));
        setMapView(mapView);
        this.mc = mapView.getController();
        this.myGeo = myGeo;
        this.accuracy = gpsData.accuracy;
        this.drawable = defaultMarker; 
        this.parent = ((View)mapView.getParent()); 
        
        this.newLocation = new Location("gps");
        this.newLocation.setLatitude(gpsData.latitude);
        this.newLocation.setLongitude(gpsData.longitude);
        this.newLocation.setAccuracy((float)gpsData.accuracy);
        this.newLocation.setAltitude(gpsData.altitude);
        this.newLocation.setSpeed(gpsData.speed * 1000);
        this.newLocation.setBearing(gpsData.bearing);
      }
    /**
     * populate() must follow each add so the base overlay rereads size() and createItem();
     * skipping it leaves the new item undrawn and untappable.
     */
    public void addOverlay(OverlayItem overlay) {
      mOverlays.add(overlay);
      populate();
    }
    @Override
    protected OverlayItem createItem(int i) {
      return mOverlays.get(i);
    }
    public int size() {
      return mOverlays.size();
    }
    public void setMapView(MapView mapView) {
        this.mapView = mapView;
    }
    public MapView getMapView() {
        return this.mapView;
    }
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) 
    { 
    	if (this.accuracy < 1.0f)
    	{
    	
    	}
        // The matrix is saved so the bearing rotation below is undone by restore() on both return
        // paths and does not carry over to later drawing on the canvas.
        canvas.save(Canvas.MATRIX_SAVE_FLAG); 
        this.accuracyPaint = new Paint();
        this.accuracyPaint.setAntiAlias(true);
        this.accuracyPaint.setStrokeWidth(2.0f);
        this.width = this.drawable.getIntrinsicWidth(); 
        this.height = this.drawable.getIntrinsicHeight(); 
        this.center = new Point(); 
        this.left = new Point(); 
        Projection projection = mapView.getProjection();
        if (this.newLocation == null) {
            super.draw(canvas, mapView, false);
            canvas.restore();
            return;        	
        }
        double latitude = this.newLocation.getLatitude(); 
        double longitude = this.newLocation.getLongitude();           
                    
	   // length in meters of one degree of longitude at this latitude
	   float[] result = new float[1];
	   // result[0] holds the meters in one degree of longitude at this latitude, so
	   // accuracy/oneMeter is the accuracy in degrees; near the equator one degree is about 111
	   // km, so 50 m gives an offset of about 0.00045 degrees.
	   Location.distanceBetween(latitude, longitude,
	        latitude, longitude + 1, result);
	   float oneMeter = result[0];

           // GeoPoint takes integer microdegrees, so 12.5 degrees becomes 12500000.
           GeoPoint leftGeo = new GeoPoint((int)(latitude * 1E6), 
                                             (int)((longitude - this.accuracy/oneMeter)*1E6));
           
           projection.toPixels(leftGeo, this.left); 
           projection.toPixels(this.myGeo, this.center); 
           // accuracy circle radius in pixels
           int radius = this.center.x - this.left.x;
           // The same circle is drawn twice, first as an outline and then as a fill.
           this.accuracyPaint.setColor(0xff808080);
           this.accuracyPaint.setStyle(Paint.Style.STROKE); 
           canvas.drawCircle(center.x, center.y, radius, accuracyPaint);
           this.accuracyPaint.setColor(0x18808080); 
           this.accuracyPaint.setStyle(Paint.Style.FILL); 
           canvas.drawCircle(center.x, center.y, radius, accuracyPaint);
           // The rotation comes after the circles, so only the markers drawn by super.draw are
           // turned.
           if (MapItemizedOverlay.mRotateMark) {
        	   canvas.rotate(newLocation.getBearing(),center.x,center.y);
           }
           super.draw(canvas, mapView, false); 
           canvas.restore();         
    } 
        
    @Override      
    final protected boolean onTap(final int index) {
      super.onTap(index);
      this.add = "";
      final ProgressDialog dialog = ProgressDialog.show(getMapView().getContext(), "", "Prosessing...", true);
      final int inx = index;
      // A Handler created here is bound to the thread that runs onTap, so handleMessage can work
      // with the dialog and the map from that thread.
      final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	SetAddressInfoText(add);
            dialog.dismiss();
            mc.animateTo(point);

        };
    };
    Thread checkUpdate = new Thread() {
        public void run() {
        	try{
                point = createItem(inx).getPoint();
                Geocoder gc = new Geocoder(getMapView().getContext(), Locale.getDefault());
                // The point is converted back from microdegrees, up to five results are asked for,
                // and only the first is used; its lines are joined with a space each. If it has no
                // lines, add stays empty.
                List<Address> addr = gc.getFromLocation((double)(point.getLatitudeE6() / 1E6), (double)(point.getLongitudeE6() / 1E6), 5);
                
                if(addr == null)
                    add ="Address: not available, try again.";
                else if(addr.size()>0)
                  for(int i = 0; i <= addr.get(0).getMaxAddressLineIndex(); i ++)
                    add += addr.get(0).getAddressLine(i) + " ";
                else add += "Address: not available, try again.";
          } catch (IOException e) {
              e.printStackTrace();
              add ="Address: not available, try again.";
          }

            // The message is sent after both the success path and the IOException path, so the
            // dialog is dismissed in either case.
            handler.sendEmptyMessage(0);
        };
    };
    checkUpdate.start();
      // Returning true marks the tap as handled while the lookup is still running.
      return true;
    }

    private void SetAddressInfoText(String strAddressInfo){
		// A toast appears only when the context's class name ends with AppMain2; the AppGpsTrack
		// branch shows nothing.
		if(parent.getContext().getClass().getName().endsWith("AppMain2")){
			
				AppMain2 frmMain = (AppMain2)parent.getContext();
				Toast.makeText(frmMain, strAddressInfo, Toast.LENGTH_LONG).show();
				
		}
		else if(parent.getContext().getClass().getName().endsWith("AppGpsTrack")){
		}
    }
    private void setBalloonTouchListener(final int thisIndex)
    {
    }
  }
