package com.velleren.dashboardcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * On-top mode: a small dashboard window (the camera view when gOnTopCamEnable, the speed) that a
 * WindowManager overlay keeps above other apps, at AppShared.OTLocation. The drawer's "setting"
 * shows AreaDetectorViewOT, whose box is the window's place: a drag saves it as
 * pref_ot_location_key and ResetOnTopSizeLoc moves the window there. The window neither takes
 * focus nor touches, so the apps under it, and the detector, keep them.
 */
public class AppOnTop extends Activity implements SurfaceHolder.Callback {

	private static final int REQUEST_PERMISSIONS = 1;
	private static final int REQUEST_OVERLAY_PERMISSION = 2;

	static Context mContext = null;
	static FrameLayout layoutOnTop = null;
	private static FrameLayout layoutCameraViewOT = null;
	private static TextView txtvwSpeedOT = null;
	private static FrameLayout layoutDetectorOT = null;
	private static WindowManager mWindowManager = null;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_on_top);

		mContext = this;
		AppShared.gActivity = this;
		AppShared.gContext = this;
		AppShared.gResources = getResources();
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		AppShared.gDisplay = mWindowManager.getDefaultDisplay();
		AppShared.display = AppShared.gDisplay;
		AppShared.lcd = Typeface.createFromAsset(getAssets(), "fonts/lcd2b.otf");
		AppShared.DrawerTitlesOnTop = getResources().getStringArray(R.array.ontop_drawer_titles);

		Util.LoadPreferenceSetting(this);
		Util.LoadDeviceRotation(this);
		Util.LoadDisplayWidthHeight(this);

		layoutDetectorOT = (FrameLayout) findViewById(R.id.layoutDetectorOT);
		findViewById(R.id.btnDetectorOkOT).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				layoutDetectorOT.setVisibility(View.GONE);
			}
		});

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_ontop);
		mDrawerList = (ListView) findViewById(R.id.navigation_drawer_ontop);
		mDrawerList.setAdapter(AppMain2.NewDrawerAdapter(this, AppShared.DrawerTitlesOnTop, AppShared.DrawerIconsOnTop));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});

		// The camera and the location permissions are asked first, then the overlay permission.
		String[] permissions = { android.Manifest.permission.CAMERA, android.Manifest.permission.ACCESS_FINE_LOCATION };
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
				return;
			}
		}
		CheckOverlayPermission();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_PERMISSIONS) CheckOverlayPermission();
	}

	// Shows the window when the app may draw over other apps, else asks for it in the system settings.
	private void CheckOverlayPermission() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
			ShowOnTopWindow();
		} else {
			startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + getPackageName())), REQUEST_OVERLAY_PERMISSION);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_OVERLAY_PERMISSION) return;
		if (Settings.canDrawOverlays(this)) {
			ShowOnTopWindow();
		} else {
			Toast.makeText(this, R.string.str_ontop_no_permission, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		RemoveOnTopWindow();
		super.onDestroy();
	}

	// Window ----------------------------------------------------------------------------------
	/**
	 * Adds the window at OTLocation (at its default place while OTLocation is not placed yet),
	 * with the camera view when gOnTopCamEnable, and starts the live location for the speed.
	 */
	private void ShowOnTopWindow() {
		if (AppShared.OTLocation.isEmpty()) AppShared.OTLocation = GetDefaultLocation();
		layoutOnTop = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.layout_on_top, null);
		layoutCameraViewOT = (FrameLayout) layoutOnTop.findViewById(R.id.layoutCameraViewOT);
		layoutCameraViewOT.setVisibility(AppShared.gOnTopCamEnable ? View.VISIBLE : View.GONE);
		((SurfaceView) layoutOnTop.findViewById(R.id.surfaceViewCameraOT)).getHolder().addCallback(this);
		txtvwSpeedOT = (TextView) layoutOnTop.findViewById(R.id.txtvwSpeedOT);
		txtvwSpeedOT.setTypeface(AppShared.lcd);
		SetSpeedText();
		mWindowManager.addView(layoutOnTop, GetWindowLayoutParams());
		AppShared.OnTopServiceMode = true;

		try {
			AppShared.gMyLocationManager = new MyLocationManager(1000, false);
			AppShared.gMyLocationManager.setOnNewLocationListener(newLocationListener);
		} catch (Exception ex) {
			// without the location permission no fix arrives
			ex.printStackTrace();
		}
	}

	// Removes the window (its surface goes, and the camera with it) and stops the location.
	private static void RemoveOnTopWindow() {
		if (layoutOnTop == null) return;
		MyLocationManager.Close();
		mWindowManager.removeView(layoutOnTop);
		AppMain2.StopCamera();
		layoutOnTop = null;
		AppShared.OnTopServiceMode = false;
	}

	// The window's place until one is saved: half the shorter side wide, 4:3, at the top left.
	static Rect GetDefaultLocation() {
		int s = Math.min(AppShared.DisplayWidth, AppShared.DisplayHeight) / 2;
		return new Rect(0, 0, s, s * 3 / 4);
	}

	private static WindowManager.LayoutParams GetWindowLayoutParams() {
		Rect rt = AppShared.OTLocation;
		int type = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(rt.width(), rt.height(), type,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		lp.x = rt.left;
		lp.y = rt.top;
		return lp;
	}

	/**
	 * Takes the detector's rectangle as OTLocation and moves the window there; AreaDetectorViewOT
	 * calls it once the box is let go.
	 */
	public static void ResetOnTopSizeLoc() {
		AppShared.OTLocation = AppShared.DetectionAreaOT;
		if (layoutOnTop != null) mWindowManager.updateViewLayout(layoutOnTop, GetWindowLayoutParams());
	}

	// Camera preview ---------------------------------------------------------------------------
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		AppMain2.StartCameraPreview(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		AppMain2.StopCamera();
	}

	// Location ---------------------------------------------------------------------------------
	private static MyLocationManager.OnNewLocationListener newLocationListener = new MyLocationManager.OnNewLocationListener() {
		@Override
		public void onNewLocation(Location newLocation) {
			AppShared.GpsInfo.SetNewGpsInfo(newLocation);
			SetSpeedText();
		}
	};

	// The speed of AppShared.GpsInfo in the unit of SpeedMode; 0 until a fix arrives.
	private static void SetSpeedText() {
		if (txtvwSpeedOT == null) return;
		String speed = AppShared.GpsInfo.speed.isEmpty() ? "0" : AppShared.GpsInfo.speed;
		String unit = mContext.getResources().getStringArray(R.array.ontop_speed_units)[AppShared.SpeedMode - 1];
		txtvwSpeedOT.setText(mContext.getString(R.string.str_ontop_speed, speed, unit));
	}

	// Drawer -----------------------------------------------------------------------------------
	// Rows follow AppShared.DrawerTitlesOnTop and DrawerIconsOnTop.
	private void selectItem(int position) {
		mDrawerLayout.closeDrawer(mDrawerList);
		switch (position) {
			case 0:
				ActionRefresh();
				break;
			case 1:
				AreaDetectorViewOT.InitDetectionArea();
				layoutDetectorOT.setVisibility(View.VISIBLE);
				break;
			case 2:
				RemoveOnTopWindow();
				finish();
				break;
			case 3:
				Util.ProcessUserAction(this, this, AppShared.AdActionSettings);
				break;
			case 4:
				Util.ShowMessage(this, AppShared.DrawerTitlesOnTop[4], getString(R.string.str_ontop_help), R.drawable.ic_action_help);
				break;
		}
	}

	// Reads the settings again and adds the window anew with them.
	private void ActionRefresh() {
		RemoveOnTopWindow();
		Util.LoadPreferenceSetting(this);
		CheckOverlayPermission();
	}
}
