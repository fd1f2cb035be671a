package com.velleren.dashboardcam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.maps.MapActivity;
import com.velleren.dashboardcam.appx.AppConstants;
import com.velleren.dashboardcam.appx.FileManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * The main app mode: the camera preview with the overlays that AppShared.DisplayOption switches
 * on, fed by the live location from MyLocationManager. A long press on an overlay opens UiDetector
 * to move or resize it; the Reset*SizeLoc methods place each one from its saved rectangle, or from
 * its default rectangle once the saved one is reset ("0", an empty Rect). Views are static, so
 * AreaDetectorView reaches them through those methods.
 */
public class AppMain2 extends MapActivity implements SurfaceHolder.Callback {

	private static final int REQUEST_PERMISSIONS = 1;

	static Context mContext = null;
	static Camera mCamera = null;
	private static FrameLayout layoutMain = null;
	private static FrameLayout layoutCameraView = null;
	private static SurfaceView surfaceCamera = null;
	private static TextView txtvwStatus = null;
	private static ImageButton imgbtnRec = null;
	private static UiSpeedAnalog layoutSpeedAnal = null;
	private static UiSpeedDigi layoutSpeedDigi = null;
	private static UiMapCompass layoutMap = null;
	private static UiMapTranslucent layoutMapT = null;
	private static UiZoomButton layoutZoomBtn = null;
	private static UiTime layoutTime = null;
	private static UiAltDir layoutAltDir = null;
	private static UiSetting layoutSetting = null;
	private static UiDetector layoutDetector = null;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_main2);

		mContext = this;
		AppShared.gActivity = this;
		AppShared.gContext = this;
		AppShared.gResources = getResources();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		AppShared.gDisplay = wm.getDefaultDisplay();
		AppShared.display = AppShared.gDisplay;
		AppShared.lcd = Typeface.createFromAsset(getAssets(), "fonts/lcd2b.otf");
		AppShared.DrawerTitlesMain2 = getResources().getStringArray(R.array.main2_drawer_titles);

		Util.LoadPreferenceSetting(this);
		Util.CheckAndCreateAppFolders();
		Util.LoadDeviceRotation(this);
		Util.LoadDisplayWidthHeight(this);
		Util.LoadNumberImages();
		WearListenerService.PrepareGoogleClient();
		if (getIntent().getIntExtra(WearListenerService.EXTRA_MESSAGE, 0) == WearListenerService.ACTION_START_FROM_WEAR)
			SendToWear(WearListenerService.MESSAGE_PATH_HEART_BEAT, String.valueOf(WearListenerService.ACTION_READY_FROM_MOBILE).getBytes());

		layoutMain = (FrameLayout) findViewById(R.id.layoutMain);
		layoutCameraView = (FrameLayout) findViewById(R.id.layoutCameraView);
		layoutCameraView.setOnLongClickListener(layoutLongClickListener);
		surfaceCamera = (SurfaceView) findViewById(R.id.surfaceViewCamera);
		surfaceCamera.getHolder().addCallback(this);
		txtvwStatus = (TextView) findViewById(R.id.txtvwStatus);
		txtvwStatus.setOnLongClickListener(layoutLongClickListener);
		imgbtnRec = (ImageButton) findViewById(R.id.imgbtnRec);
		imgbtnRec.setOnLongClickListener(layoutLongClickListener);
		imgbtnRec.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mRecording) StopRecord();
				else StartRecord();
			}
		});

		// Overlays stack in the order they are added; the detector, added last, sits above all.
		layoutSpeedAnal = new UiSpeedAnalog(this);
		layoutMain.addView(layoutSpeedAnal);
		layoutSpeedAnal.setOnLongClickListener(layoutLongClickListener);

		layoutSpeedDigi = new UiSpeedDigi(this);
		layoutMain.addView(layoutSpeedDigi);
		layoutSpeedDigi.setOnLongClickListener(layoutLongClickListener);

		layoutMap = new UiMapCompass(this);
		layoutMain.addView(layoutMap);
		UiMapCompass.mapView.setOnLongClickListener(layoutLongClickListener);
		layoutMapT = new UiMapTranslucent(this);
		layoutMain.addView(layoutMapT);
		layoutMapT.setOnLongClickListener(layoutLongClickListener);
		UiMapTranslucent.imgMapT.setOnLongClickListener(layoutLongClickListener);
		UiMapTranslucent.layoutMap = layoutMap;

		layoutZoomBtn = new UiZoomButton(this);
		layoutMain.addView(layoutZoomBtn);
		layoutZoomBtn.setOnLongClickListener(layoutLongClickListener);
		UiZoomButton.zmbtnDown.setOnLongClickListener(layoutLongClickListener);
		UiZoomButton.zmbtnUp.setOnLongClickListener(layoutLongClickListener);
		UiZoomButton.layoutMap = layoutMap;
		UiZoomButton.mapController = UiMapCompass.mapController;

		layoutTime = new UiTime(this);
		layoutMain.addView(layoutTime);
		layoutTime.setOnLongClickListener(layoutLongClickListener);

		layoutAltDir = new UiAltDir(this);
		layoutMain.addView(layoutAltDir);
		layoutAltDir.setOnLongClickListener(layoutLongClickListener);

		layoutSetting = new UiSetting(this);
		layoutMain.addView(layoutSetting);
		layoutSetting.setOnLongClickListener(layoutLongClickListener);
		UiSetting.btnSetting.setOnLongClickListener(layoutLongClickListener);
		UiSetting.btnShare.setOnLongClickListener(layoutLongClickListener);
		UiSetting.btnSetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActionDisplayItems();
			}
		});
		UiSetting.btnShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActionShareLocation();
			}
		});

		layoutDetector = new UiDetector(this);
		layoutMain.addView(layoutDetector);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_main2);
		mDrawerList = (ListView) findViewById(R.id.navigation_drawer_main2);
		mDrawerList.setAdapter(NewDrawerAdapter(this, AppShared.DrawerTitlesMain2, AppShared.DrawerIconsMain2));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});

		// The camera and the location need run-time permissions; once granted, onResume starts them.
		String[] permissions = { android.Manifest.permission.CAMERA, android.Manifest.permission.ACCESS_FINE_LOCATION };
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
				break;
			}
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		Util.LoadDeviceRotation(this);
		Util.LoadDisplayWidthHeight(this);
		ShowHideDisplayComponents();

		try {
			AppShared.gMyLocationManager = new MyLocationManager(1000, true);
			AppShared.gMyLocationManager.setOnNewLocationListener(newLocationListener);
			AppShared.gMyLocationManager.setOnNewRotationListener(newRotationListener);
		} catch (Exception ex) {
			// without the location permission no fix arrives
			ex.printStackTrace();
		}
		// A surface that outlived the pause gets no new callback, so the preview restarts here.
		SurfaceHolder holder = surfaceCamera.getHolder();
		if (holder.getSurface() != null && holder.getSurface().isValid()) StartCameraPreview(holder);
	}

	@Override
	public void onPause() {
		StopRecord();
		UiMapTranslucent.stopHandler = true;
		MyLocationManager.Close();
		StopCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// WearHandler carries out the watch's commands only while the screen is there.
		if (mContext == this) mContext = null;
		if (isFinishing() && AppShared.gWearConnected)
			SendToWear(WearListenerService.CLOSE_ACTIVITY_PATH, String.valueOf(WearListenerService.ACTION_CLOSE_FROM_MOBILE).getBytes());
		super.onDestroy();
	}

	/**
	 * The drawer rows of the main and on-top screens: each title with its icon.
	 */
	static ArrayAdapter<String> NewDrawerAdapter(Context context, String[] titles, final int[] icons) {
		return new ArrayAdapter<String>(context, R.layout.layout_drawer_app_main2_list_item, R.id.txtDrawer, titles) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				((ImageView) v.findViewById(R.id.imgDrawer)).setImageResource(icons[position]);
				return v;
			}
		};
	}

	// Camera preview ---------------------------------------------------------------------------
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		StartCameraPreview(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		StopCamera();
	}

	/**
	 * Opens the camera (FrontCameraId with FrontCameraOnly, else camera 0) when it is not open yet
	 * and (re)starts its preview on holder with the preview size and focus mode of the settings,
	 * when the camera supports them, turned to the display's rotation.
	 */
	static void StartCameraPreview(SurfaceHolder holder) {
		try {
			if (mCamera == null) {
				AppShared.CameraId = AppShared.FrontCameraOnly ? AppShared.FrontCameraId : 0;
				mCamera = Camera.open(AppShared.CameraId);
			}
			mCamera.stopPreview();
			Camera.Parameters parameters = mCamera.getParameters();
			Point size = Util.StringToCameraSize(AppShared.PreviewSize);
			for (Camera.Size s : parameters.getSupportedPreviewSizes()) {
				if (size != null && s.width == size.x && s.height == size.y) parameters.setPreviewSize(s.width, s.height);
			}
			if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes().contains(AppShared.FocusMode))
				parameters.setFocusMode(AppShared.FocusMode);
			mCamera.setParameters(parameters);
			AppShared.gCameraParameters = parameters;
			AppShared.gPreviewWidth = parameters.getPreviewSize().width;
			AppShared.gPreviewHeight = parameters.getPreviewSize().height;

			SetCameraDisplayOrientation(mCamera);

			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Turns the preview of AppShared.CameraId to match the display (gDegrees); the angle goes into
	 * AppShared.CameraRotation.
	 */
	static void SetCameraDisplayOrientation(Camera camera) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(AppShared.CameraId, info);
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
			AppShared.CameraRotation = (360 - (info.orientation + AppShared.gDegrees) % 360) % 360;
		else
			AppShared.CameraRotation = (info.orientation - AppShared.gDegrees + 360) % 360;
		camera.setDisplayOrientation(AppShared.CameraRotation);
	}

	static void StopCamera() {
		try {
			if (mCamera != null) {
				mCamera.stopPreview();
				mCamera.release();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		mCamera = null;
		mTakingPicture = false;
	}

	// Location ---------------------------------------------------------------------------------
	private static MyLocationManager.OnNewLocationListener newLocationListener = new MyLocationManager.OnNewLocationListener() {
		@Override
		public void onNewLocation(Location newLocation) {
			AppShared.GpsInfo.SetNewGpsInfo(newLocation);
			UpdateDisplayComponents();
			if (AppShared.gWearConnected) SendGpsData();
		}
	};

	private static MyLocationManager.OnNewSensorRotationListener newRotationListener = new MyLocationManager.OnNewSensorRotationListener() {
		@Override
		public void onNewSensorRotation(float newRotation) {
			AppShared.GpsInfo.mRotation = newRotation;
			if ((AppShared.DisplayOption & AppShared.DISPLAY_MAP) == AppShared.DISPLAY_MAP) UiMapCompass.RotateMap();
		}
	};

	// Refreshes the overlays that DisplayOption turns on from AppShared.GpsInfo.
	private static void UpdateDisplayComponents() {
		try {
			txtvwStatus.setText(String.format(Locale.US, "%.5f, %.5f",
					AppShared.GpsInfo.newLocation.getLatitude(), AppShared.GpsInfo.newLocation.getLongitude()));
			if ((AppShared.DisplayOption & AppShared.DISPLAY_MAP) == AppShared.DISPLAY_MAP) {
				UiMapCompass.LoadMapLocationOverlay();
				if (AppShared.TranslucentMap) UiMapTranslucent.SetMapImage();
			}
			if ((AppShared.DisplayOption & AppShared.DISPLAY_TIME) == AppShared.DISPLAY_TIME) UiTime.SetTimeText();
			if ((AppShared.DisplayOption & AppShared.DISPLAY_ALTDIR) == AppShared.DISPLAY_ALTDIR) UiAltDir.SetAltDirText();
			if ((AppShared.DisplayOption & AppShared.DISPLAY_SPEEDO_ANAL) == AppShared.DISPLAY_SPEEDO_ANAL)
				UiSpeedAnalog.SetSpeedoTextAndHand(AppShared.GpsInfo.mNewSpeed);
			if ((AppShared.DisplayOption & AppShared.DISPLAY_SPEEDO_DIGI) == AppShared.DISPLAY_SPEEDO_DIGI)
				UiSpeedDigi.SetSpeedoTextAndHand(AppShared.GpsInfo.mNewSpeed);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Overlays ---------------------------------------------------------------------------------
	/**
	 * Places every overlay and shows those that DisplayOption turns on. The map bit shows either
	 * the translucent map or the compass map, plus the zoom buttons.
	 */
	private static void ShowHideDisplayComponents() {
		try {
			ResetCameraViewSizeLoc(false);
			layoutCameraView.setVisibility(((AppShared.DisplayOption & AppShared.DISPLAY_CAMERA) == AppShared.DISPLAY_CAMERA) ? View.VISIBLE : View.GONE);

			ResetMapSizeLoc(false);
			ResetZoomSizeLoc(false);
			if ((AppShared.DisplayOption & AppShared.DISPLAY_MAP) == AppShared.DISPLAY_MAP) {
				if (AppShared.TranslucentMap) {
					UiMapTranslucent.stopHandler = false;
					UiMapTranslucent.SetTranslucentHandler.sendEmptyMessageDelayed(0, 50);
					UiMapTranslucent.Show();
					UiMapCompass.Hide();
				} else {
					UiMapTranslucent.stopHandler = true;
					UiMapCompass.Show();
					UiMapTranslucent.Hide();
				}
				UiZoomButton.Show();
			} else {
				UiMapTranslucent.stopHandler = true;
				UiMapCompass.Hide();
				UiMapTranslucent.Hide();
				UiZoomButton.Hide();
			}

			ResetSpeedoSizeLoc(false);
			if ((AppShared.DisplayOption & AppShared.DISPLAY_SPEEDO_ANAL) == AppShared.DISPLAY_SPEEDO_ANAL) UiSpeedAnalog.Show();
			else UiSpeedAnalog.Hide();

			ResetSpeedoSizeLocDigi(false);
			if ((AppShared.DisplayOption & AppShared.DISPLAY_SPEEDO_DIGI) == AppShared.DISPLAY_SPEEDO_DIGI) UiSpeedDigi.Show();
			else UiSpeedDigi.Hide();

			ResetTimeSizeLoc(false);
			if ((AppShared.DisplayOption & AppShared.DISPLAY_TIME) == AppShared.DISPLAY_TIME) UiTime.Show();
			else UiTime.Hide();

			ResetAltDirSizeLoc(false);
			if ((AppShared.DisplayOption & AppShared.DISPLAY_ALTDIR) == AppShared.DISPLAY_ALTDIR) UiAltDir.Show();
			else UiAltDir.Hide();

			ResetSettingSizeLoc(false);
			ResetRecButtonSizeLoc(false);
			ResetLocationSizeLoc(false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The rectangle an item takes once its saved one is reset: the speedometers along the bottom
	 * left, the map at the bottom right with the zoom buttons above it, time and altitude/direction
	 * at the top left, the setting buttons at the top right, the record button at the right, the
	 * location status at the top, and the camera view over the whole display. AppPlay takes the
	 * same places for its overlays.
	 */
	static Rect GetDefaultLocation(int moveSizeMode) {
		int w = AppShared.DisplayWidth, h = AppShared.DisplayHeight;
		int s = Math.min(w, h) / 2;
		switch (moveSizeMode) {
			case AppShared.MOVESIZE_SPEEDO:
				return new Rect(0, h - s, s, h);
			case AppShared.MOVESIZE_SPEEDO_DIGI:
				return new Rect(s, h - Util.GetDisplayPixel(AppShared.gContext, 60), s + Util.GetDisplayPixel(AppShared.gContext, 150), h);
			case AppShared.MOVESIZE_MAP:
				return new Rect(w - s, h - s, w, h);
			case AppShared.MOVESIZE_ZOOM:
				return new Rect(w - Util.GetDisplayPixel(AppShared.gContext, 48), h - s - Util.GetDisplayPixel(AppShared.gContext, 96), w, h - s);
			case AppShared.MOVESIZE_TIME:
				return new Rect(0, 0, Util.GetDisplayPixel(AppShared.gContext, 120), Util.GetDisplayPixel(AppShared.gContext, 48));
			case AppShared.MOVESIZE_ALTDIR:
				return new Rect(0, Util.GetDisplayPixel(AppShared.gContext, 48), Util.GetDisplayPixel(AppShared.gContext, 120), Util.GetDisplayPixel(AppShared.gContext, 96));
			case AppShared.MOVESIZE_SETTING:
				return new Rect(w - Util.GetDisplayPixel(AppShared.gContext, 96), 0, w, Util.GetDisplayPixel(AppShared.gContext, 48));
			case AppShared.MOVESIZE_RECBUTTON:
				int b = Util.GetDisplayPixel(AppShared.gContext, 72);
				return new Rect(w - b, (h - b) / 2, w, (h + b) / 2);
			case AppShared.MOVESIZE_STATUS:
				int sw = Util.GetDisplayPixel(AppShared.gContext, 200);
				return new Rect((w - sw) / 2, 0, (w + sw) / 2, Util.GetDisplayPixel(AppShared.gContext, 24));
			default:
				return new Rect(0, 0, w, h);
		}
	}

	/**
	 * Places one of this screen's own views as the Ui* overlays place themselves: the size from
	 * location, the position from DetectionArea in edit mode, where that rectangle is saved under
	 * prefKey and returned as the new location.
	 */
	private static Rect SetViewSizeLoc(View view, Rect location, boolean editMode, String prefKey) {
		Rect rt = editMode ? AppShared.DetectionArea : location;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(location.width(), location.height(), Gravity.TOP | Gravity.LEFT);
		lp.setMargins(rt.left, rt.top, 0, 0);
		view.setLayoutParams(lp);
		if (editMode) Util.SavePreferenceSetting(AppShared.gContext, prefKey, Util.GetLocationSizePreferenceString(rt));
		return rt;
	}

	public static void ResetLocationSizeLoc(boolean editMode) {
		if (!editMode && AppShared.StatusLocation.isEmpty()) AppShared.StatusLocation = GetDefaultLocation(AppShared.MOVESIZE_STATUS);
		AppShared.StatusLocation = SetViewSizeLoc(txtvwStatus, AppShared.StatusLocation, editMode, AppShared.PREF_STATUS_LOCATION_KEY);
	}

	public static void ResetRecButtonSizeLoc(boolean editMode) {
		if (!editMode && AppShared.RecButtonLocation.isEmpty()) AppShared.RecButtonLocation = GetDefaultLocation(AppShared.MOVESIZE_RECBUTTON);
		AppShared.RecButtonLocation = SetViewSizeLoc(imgbtnRec, AppShared.RecButtonLocation, editMode, AppShared.PREF_RECBUTTON_LOCATION_KEY);
	}

	public static void ResetCameraViewSizeLoc(boolean editMode) {
		if (!editMode && AppShared.CameraViewLocation.isEmpty()) AppShared.CameraViewLocation = GetDefaultLocation(AppShared.MOVESIZE_CAMERAVIEW);
		AppShared.CameraViewLocation = SetViewSizeLoc(layoutCameraView, AppShared.CameraViewLocation, editMode, AppShared.PREF_CAMERAVIEW_LOCATION_KEY);
	}

	public static void ResetSpeedoSizeLoc(boolean editMode) {
		if (!editMode && AppShared.SpeedoALocation.isEmpty()) AppShared.SpeedoALocation = GetDefaultLocation(AppShared.MOVESIZE_SPEEDO);
		UiSpeedAnalog.SetUiSizeLoc(editMode);
	}

	public static void ResetSpeedoSizeLocDigi(boolean editMode) {
		if (!editMode && AppShared.SpeedoDLocation.isEmpty()) AppShared.SpeedoDLocation = GetDefaultLocation(AppShared.MOVESIZE_SPEEDO_DIGI);
		UiSpeedDigi.SetUiSizeLoc(editMode);
	}

	public static void ResetMapSizeLoc(boolean editMode) {
		if (!editMode && AppShared.MapLocation.isEmpty()) AppShared.MapLocation = GetDefaultLocation(AppShared.MOVESIZE_MAP);
		UiMapCompass.SetUiSizeLoc(editMode);
		UiMapTranslucent.SetUiSizeLoc(editMode);
	}

	public static void ResetZoomSizeLoc(boolean editMode) {
		if (!editMode && AppShared.ZoomButtonLocation.isEmpty()) AppShared.ZoomButtonLocation = GetDefaultLocation(AppShared.MOVESIZE_ZOOM);
		UiZoomButton.SetUiSizeLoc(editMode);
	}

	public static void ResetTimeSizeLoc(boolean editMode) {
		if (!editMode && AppShared.TimeLocation.isEmpty()) AppShared.TimeLocation = GetDefaultLocation(AppShared.MOVESIZE_TIME);
		UiTime.SetUiSizeLoc(editMode);
	}

	public static void ResetAltDirSizeLoc(boolean editMode) {
		if (!editMode && AppShared.AltDirLocation.isEmpty()) AppShared.AltDirLocation = GetDefaultLocation(AppShared.MOVESIZE_ALTDIR);
		UiAltDir.SetUiSizeLoc(editMode);
	}

	public static void ResetSettingSizeLoc(boolean editMode) {
		if (!editMode && AppShared.SettingLocation.isEmpty()) AppShared.SettingLocation = GetDefaultLocation(AppShared.MOVESIZE_SETTING);
		UiSetting.SetUiSizeLoc(editMode);
	}

	// Opens the detector over the long-pressed item, with MoveSizeMode telling it which one.
	private static View.OnLongClickListener layoutLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			View item = v;
			if (v == layoutSpeedAnal) {
				AppShared.MoveSizeMode = AppShared.MOVESIZE_SPEEDO;
			} else if (v == layoutSpeedDigi) {
				AppShared.MoveSizeMode = AppShared.MOVESIZE_SPEEDO_DIGI;
			} else if (v == UiMapCompass.mapView || v == layoutMapT || v == UiMapTranslucent.imgMapT) {
				AppShared.MoveSizeMode = AppShared.MOVESIZE_MAP;
				item = layoutMap;
			} else if (v == layoutZoomBtn || v == UiZoomButton.zmbtnUp || v == UiZoomButton.zmbtnDown) {
				AppShared.MoveSizeMode = AppShared.MOVESIZE_ZOOM;
				item = layoutZoomBtn;
			} else if (v == layoutTime) {
				AppShared.MoveSizeMode = AppShared.MOVESIZE_TIME;
			} else if (v == layoutAltDir) {
				AppShared.MoveSizeMode = AppShared.MOVESIZE_ALTDIR;
			} else if (v == layoutSetting || v == UiSetting.btnSetting || v == UiSetting.btnShare) {
				AppShared.MoveSizeMode = AppShared.MOVESIZE_SETTING;
				item = layoutSetting;
			} else if (v == imgbtnRec) {
				AppShared.MoveSizeMode = AppShared.MOVESIZE_RECBUTTON;
			} else if (v == layoutCameraView) {
				AppShared.MoveSizeMode = AppShared.MOVESIZE_CAMERAVIEW;
			} else if (v == txtvwStatus) {
				AppShared.MoveSizeMode = AppShared.MOVESIZE_STATUS;
			}
			AppShared.DetectorWidth = item.getWidth();
			AppShared.DetectorHeight = item.getHeight();
			// Coordinates are relative to layoutMain, as the detector's are.
			AppShared.DetectionArea = new Rect(item.getLeft(), item.getTop(),
					item.getLeft() + AppShared.DetectorWidth, item.getTop() + AppShared.DetectorHeight);
			UiDetector.ReloadDetector(mContext);
			UiDetector.Show();
			return true;
		}
	};

	// Drawer -----------------------------------------------------------------------------------
	// Rows follow AppShared.DrawerTitlesMain2 and DrawerIconsMain2.
	private void selectItem(int position) {
		mDrawerLayout.closeDrawer(mDrawerList);
		switch (position) {
			case 0:
				ActionDisplayItems();
				break;
			case 1:
				ActionResetItems();
				break;
			case 2:
				ActionShareLocation();
				break;
			case 3:
				Util.ProcessUserAction(this, this, AppShared.AdActionSettings);
				break;
			case 4:
				Intent intent = new Intent(this, AppRemoteDisplay.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				break;
			case 5:
				finish();
				break;
		}
	}

	/**
	 * Turns the display items on and off: each change is saved at once, as a DisplayOption bit
	 * and under its own key, and OK shows the new set.
	 */
	private void ActionDisplayItems() {
		final int[] bits = { AppShared.DISPLAY_CAMERA, AppShared.DISPLAY_MAP, AppShared.DISPLAY_SPEEDO_ANAL,
				AppShared.DISPLAY_SPEEDO_DIGI, AppShared.DISPLAY_TIME, AppShared.DISPLAY_ALTDIR };
		final String[] keys = { AppShared.PREF_DISPLAY_CAMERA_KEY, AppShared.PREF_DISPLAY_MAP_KEY,
				AppShared.PREF_DISPLAY_SPEEDO_ANALOG_KEY, AppShared.PREF_DISPLAY_SPEEDO_DIGITAL_KEY,
				AppShared.PREF_DISPLAY_TIME_KEY, AppShared.PREF_DISPLAY_ALT_DIR_KEY };
		boolean[] checked = new boolean[bits.length];
		for (int i = 0; i < bits.length; i++) checked[i] = (AppShared.DisplayOption & bits[i]) == bits[i];

		new AlertDialog.Builder(this)
				.setTitle(AppShared.DrawerTitlesMain2[0])
				.setMultiChoiceItems(R.array.main2_display_items, checked, new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						if (isChecked) AppShared.DisplayOption |= bits[which];
						else AppShared.DisplayOption &= ~bits[which];
						Util.SavePreferenceSetting(mContext, keys[which], isChecked);
						Util.SavePreferenceSetting(mContext, AppShared.PREF_DISPLAY_KEY, AppShared.DisplayOption);
					}
				})
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ShowHideDisplayComponents();
					}
				})
				.show();
	}

	/**
	 * After a confirmation, every item's saved rectangle is reset ("0") and the display items go
	 * back to the default set (camera view, map, analog speedometer, time, altitude/direction), so
	 * each item takes its default place.
	 */
	private void ActionResetItems() {
		new AlertDialog.Builder(this)
				.setTitle(AppShared.DrawerTitlesMain2[1])
				.setMessage(R.string.str_reset_items_confirm)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String[] keys = { AppShared.PREF_MAPLOCATION_KEY, AppShared.PREF_SPEEDOA_LOCATION_KEY,
								AppShared.PREF_SPEEDOD_LOCATION_KEY, AppShared.PREF_TIME_LOCATION_KEY,
								AppShared.PREF_ALTDIR_LOCATION_KEY, AppShared.PREF_RECBUTTON_LOCATION_KEY,
								AppShared.PREF_ZOOMBUTTON_LOCATION_KEY, AppShared.PREF_STATUS_LOCATION_KEY,
								AppShared.PREF_CAMERAVIEW_LOCATION_KEY, AppShared.PREF_SETTING_LOCATION_KEY };
						for (String key : keys) Util.SavePreferenceSetting(mContext, key, "0");
						AppShared.DisplayOption = AppShared.DISPLAY_CAMERA | AppShared.DISPLAY_MAP
								| AppShared.DISPLAY_SPEEDO_ANAL | AppShared.DISPLAY_TIME | AppShared.DISPLAY_ALTDIR;
						Util.SavePreferenceSetting(mContext, AppShared.PREF_DISPLAY_KEY, AppShared.DisplayOption);
						Util.LoadPreferenceSetting(mContext);
						ShowHideDisplayComponents();
					}
				})
				.show();
	}

	// Shares a map link to the current location.
	private void ActionShareLocation() {
		Location location = AppShared.GpsInfo.newLocation;
		if (location == null) {
			Toast.makeText(this, R.string.str_no_location, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.str_sharealocation));
		intent.putExtra(Intent.EXTRA_TEXT, "http://maps.google.com/maps?z=12&t=m&q=loc:"
				+ location.getLatitude() + "+" + location.getLongitude());
		startActivity(Intent.createChooser(intent, getString(R.string.str_sharealocation)));
	}

	// Recording --------------------------------------------------------------------------------
	static MediaRecorder mMediaRecorder = null;
	static boolean mRecording = false;
	private static int mSessionMode = AppShared.RECORD_MODE_VIDEO;
	private static int mSessionAction = AppShared.RECORD_BUTTON_ACTION_FULL;
	private static String mRecordFolder = "";
	private static int mRecordTicks = 0;
	private static boolean mTakingPicture = false;
	private static final Handler RecordHandler = new Handler(Looper.getMainLooper());

	private static boolean IsVideoMode(int mode) {
		return mode == AppShared.RECORD_MODE_VIDEO_LOW_GPS || mode == AppShared.RECORD_MODE_VIDEO_HIGH_GPS || mode == AppShared.RECORD_MODE_VIDEO;
	}

	private static boolean IsPhotoMode(int mode) {
		return mode == AppShared.RECORD_MODE_DEFAULT || mode == AppShared.RECORD_MODE_DEFAULT_GPS || mode == AppShared.RECORD_MODE_IMAGE_GPS;
	}

	private static boolean IsGpsMode(int mode) {
		return mode != AppShared.RECORD_MODE_DEFAULT && mode != AppShared.RECORD_MODE_VIDEO;
	}

	/**
	 * The length of one session in ms, 0 for no end: a timed button action (1, 2, 4, 10 minutes)
	 * records once for its minutes, a full record is cut every RecordSplit (none, 5, 10, 15, 20
	 * minutes) and goes on in a new session.
	 */
	static long GetSessionLength(int buttonAction, int split) {
		switch (buttonAction) {
			case AppShared.RECORD_BUTTON_ACTION_1MIN: return 60000L;
			case AppShared.RECORD_BUTTON_ACTION_2MIN: return 2 * 60000L;
			case AppShared.RECORD_BUTTON_ACTION_4MIN: return 4 * 60000L;
			case AppShared.RECORD_BUTTON_ACTION_10MIN: return 10 * 60000L;
		}
		if (split >= AppShared.RECORD_SPLIT_5MIN && split <= AppShared.RECORD_SPLIT_20MIN) return (split - 1) * 5 * 60000L;
		return 0;
	}

	/**
	 * Whether the free space (Util's storage figures) is over the low mark of the mode: video needs
	 * AppConstants.LowStorageVideoRecording MB, photos and GPS LowStorageDataRecording. With loop
	 * the oldest sessions are deleted (FileManager) until it is, while there are some.
	 */
	private static boolean IsStorageEnough(int mode, boolean loop) {
		long low = IsVideoMode(mode) ? AppConstants.LowStorageVideoRecording : AppConstants.LowStorageDataRecording;
		while (Util.GetSpaceAndAvailableMB()[1] <= low) {
			if (!loop || !FileManager.DeleteOldestRecordSession()) return false;
		}
		return true;
	}

	/**
	 * Starts a session of RecordMode in a new folder <root>records/<folder>/ (the widget's naming):
	 * video into <folder>.mp4, photos numbered from 1.jpg (one a second with Record1PS, else one
	 * every TimelapseValue seconds) with their overlay images in <folder>-overlay/ in modes 1 and
	 * 2, and the GPS log <folder>.gps in the GPS modes, one entry a photo or a second. The large
	 * photo button action takes one photo at the largest picture size. GPS only with
	 * GpsOnlyBatterySave lets the camera go for the session.
	 */
	static void StartRecord() {
		if (mRecording || mContext == null) return;
		int mode = AppShared.RecordMode;
		if (!IsStorageEnough(mode, AppShared.RecordLoop)) {
			Toast.makeText(mContext, R.string.str_low_storage, Toast.LENGTH_SHORT).show();
			return;
		}
		boolean photoLarge = AppShared.RecordButtonAction == AppShared.RECORD_BUTTON_ACTION_PHOTO_LARGE;
		if ((photoLarge || IsVideoMode(mode) || IsPhotoMode(mode)) && mCamera == null) return;
		AppShared.FrameBurstStart = System.currentTimeMillis();
		if (!Util.CreateCurrentRecordFolderForWidget(AppShared.getInstance())) return;
		mRecordFolder = AppShared.gRootFolder + AppShared.RecordFolderName + "/" + AppShared.CurrentBurstFolder + "/";
		mSessionMode = mode;
		mSessionAction = AppShared.RecordButtonAction;
		long length = GetSessionLength(mSessionAction, AppShared.RecordSplit);
		AppShared.FrameBurstEnd = (length > 0) ? AppShared.FrameBurstStart + length : 0L;
		AppShared.FrameNumber = 0;
		AppShared.ResetRecordGps();
		mRecordTicks = 0;
		mRecording = true;
		if (!photoLarge && IsVideoMode(mode) && !StartVideo(mRecordFolder + AppShared.CurrentBurstFolder + ".mp4")) {
			mRecording = false;
			return;
		}
		AppShared.gDataProcessing = true;
		imgbtnRec.setImageResource(R.drawable.btn_rec_down);
		if (photoLarge) {
			SetLargestPictureSize();
			TakePhoto();
		} else {
			if (mode == AppShared.RECORD_MODE_GPS && AppShared.GpsOnlyBatterySave) StopCamera();
			RecordHandler.post(RecordTick);
		}
	}

	/** Ends the session: the video is closed, the GPS log saved, and the preview comes back. */
	static void StopRecord() {
		if (!mRecording) return;
		mRecording = false;
		RecordHandler.removeCallbacks(RecordTick);
		StopVideo();
		if (IsGpsMode(mSessionMode) && AppShared.RecordGps != null)
			AppShared.RecordGps.SaveToFile(new File(mRecordFolder + AppShared.CurrentBurstFolder + ".gps"));
		AppShared.gDataProcessing = false;
		imgbtnRec.setImageResource(R.drawable.btn_rec_up);
		if (mCamera == null) StartCameraPreview(surfaceCamera.getHolder());
	}

	// Once a second: the end of the session (a full record goes on in a new one, also after low
	// storage with RecordLoop), low storage, a photo when its interval is up, else a GPS entry.
	private static final Runnable RecordTick = new Runnable() {
		public void run() {
			if (!mRecording) return;
			boolean low = !IsStorageEnough(mSessionMode, false);
			if (low || (AppShared.FrameBurstEnd > 0 && System.currentTimeMillis() >= AppShared.FrameBurstEnd)) {
				boolean goOn = mSessionAction == AppShared.RECORD_BUTTON_ACTION_FULL && (!low || AppShared.RecordLoop);
				StopRecord();
				if (low && !goOn) Toast.makeText(mContext, R.string.str_low_storage, Toast.LENGTH_SHORT).show();
				if (goOn) StartRecord();
				return;
			}
			int interval = AppShared.Record1PS ? 1 : Math.max(1, AppShared.TimelapseValue);
			if (IsPhotoMode(mSessionMode)) {
				if (mRecordTicks % interval == 0) TakePhoto();
			} else if (IsGpsMode(mSessionMode)) {
				AddGpsEntry();
			}
			mRecordTicks++;
			RecordHandler.postDelayed(this, 1000);
		}
	};

	/** One entry of the session's GPS log from the current fix; without a fix only the time. */
	private static void AddGpsEntry() {
		AppGps.Gps gps = new AppGps.Gps();
		gps.time = System.currentTimeMillis();
		gps.timegps = gps.time;
		Location location = AppShared.GpsInfo.newLocation;
		if (location != null) {
			gps.timegps = location.getTime();
			gps.latitude = location.getLatitude();
			gps.longitude = location.getLongitude();
			gps.altitude = location.getAltitude();
			gps.accuracy = location.getAccuracy();
		}
		gps.speed = AppShared.GpsInfo.mNewSpeedKPH;
		gps.bearing = AppShared.GpsInfo.mRotationFixed;
		if (AppShared.GpsInfo.geoField != null) gps.declination = AppShared.GpsInfo.geoField.getDeclination();
		AppShared.RecordGps.AddGpsEntry(gps);
	}

	private static void SetLargestPictureSize() {
		try {
			Camera.Parameters parameters = mCamera.getParameters();
			Camera.Size largest = null;
			for (Camera.Size s : parameters.getSupportedPictureSizes()) {
				if (largest == null || s.width * s.height > largest.width * largest.height) largest = s;
			}
			if (largest != null) parameters.setPictureSize(largest.width, largest.height);
			mCamera.setParameters(parameters);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static void TakePhoto() {
		if (mCamera == null || mTakingPicture) return;
		mTakingPicture = true;
		try {
			mCamera.takePicture(null, null, PhotoCallback);
		} catch (Exception ex) {
			mTakingPicture = false;
			ex.printStackTrace();
		}
	}

	// Saves the next numbered photo with its GPS entry (so entry id and photo number agree) and,
	// in modes 1 and 2, its overlay image; a large photo ends its session.
	private static final Camera.PictureCallback PhotoCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			mTakingPicture = false;
			try {
				camera.startPreview();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (!mRecording) return;
			AppShared.FrameNumber++;
			try {
				FileOutputStream out = new FileOutputStream(mRecordFolder + AppShared.FrameNumber + ".jpg");
				try {
					out.write(data);
				} finally {
					out.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (IsGpsMode(mSessionMode)) AddGpsEntry();
			if (mSessionMode == AppShared.RECORD_MODE_DEFAULT || mSessionMode == AppShared.RECORD_MODE_DEFAULT_GPS)
				SaveOverlayImage(data, AppShared.FrameNumber);
			if (mSessionAction == AppShared.RECORD_BUTTON_ACTION_PHOTO_LARGE) StopRecord();
		}
	};

	/**
	 * The photo with the overlays on show drawn over it where they stand on the screen, saved as
	 * <number>.jpg or .png (FileExtension, JpgQuality) in the record's overlay folder, where
	 * playback saves its own.
	 */
	private static void SaveOverlayImage(byte[] photo, int number) {
		try {
			int w = layoutMain.getWidth(), h = layoutMain.getHeight();
			if (w <= 0 || h <= 0) return;
			AppImages.FinalOverlayImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(AppImages.FinalOverlayImage);
			AppImages.NewPhotoImage = BitmapFactory.decodeByteArray(photo, 0, photo.length);
			if (AppImages.NewPhotoImage != null) canvas.drawBitmap(AppImages.NewPhotoImage, null, new Rect(0, 0, w, h), null);
			View map = layoutMapT.isShown() ? layoutMapT : layoutMap;
			AppImages.MapImage = map.isShown() ? Util.GetMapViewBitmap(map) : null;
			AppImages.SpeedoAImage = layoutSpeedAnal.isShown() ? Util.GetSpeedoAViewBitmap(layoutSpeedAnal) : null;
			AppImages.SpeedoDImage = layoutSpeedDigi.isShown() ? Util.GetSpeedoDViewBitmap(layoutSpeedDigi) : null;
			AppImages.TimeImage = layoutTime.isShown() ? Util.GetTimeViewBitmap(layoutTime) : null;
			AppImages.AltDirImage = layoutAltDir.isShown() ? Util.GetAltDirViewBitmap(layoutAltDir) : null;
			DrawOverlay(canvas, AppImages.MapImage, map);
			DrawOverlay(canvas, AppImages.SpeedoAImage, layoutSpeedAnal);
			DrawOverlay(canvas, AppImages.SpeedoDImage, layoutSpeedDigi);
			DrawOverlay(canvas, AppImages.TimeImage, layoutTime);
			DrawOverlay(canvas, AppImages.AltDirImage, layoutAltDir);

			File folder = new File(AppShared.gRootFolder + AppShared.RecordFolderName + "/" + AppShared.CurrentBurstFolder + AppShared.RecordOverlayFolderSurfix);
			folder.mkdirs();
			boolean png = AppShared.FileExtension == AppShared.IMG_PNG;
			int quality = Util.GetJpgQuality();
			Util.SaveBitmapToFile(AppImages.FinalOverlayImage, new File(folder, number + (png ? ".png" : ".jpg")).getPath(),
					png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		AppImages.ResetAllImages();
	}

	private static void DrawOverlay(Canvas canvas, Bitmap image, View view) {
		if (image != null) canvas.drawBitmap(image, view.getLeft(), view.getTop(), null);
	}

	/**
	 * Records the camera into path: the low mode with the device's low-quality profile and size,
	 * the others with its high-quality rates at RecordVideoSize; sound with RecordSound.
	 */
	private static boolean StartVideo(String path) {
		try {
			boolean lowQuality = mSessionMode == AppShared.RECORD_MODE_VIDEO_LOW_GPS;
			int quality = lowQuality ? CamcorderProfile.QUALITY_LOW : CamcorderProfile.QUALITY_HIGH;
			CamcorderProfile profile = CamcorderProfile.hasProfile(AppShared.CameraId, quality) ? CamcorderProfile.get(AppShared.CameraId, quality) : null;
			Point size = lowQuality ? null : Util.StringToCameraSize(AppShared.RecordVideoSize);
			if (size == null) size = (profile != null) ? new Point(profile.videoFrameWidth, profile.videoFrameHeight)
					: new Point(AppShared.gPreviewWidth, AppShared.gPreviewHeight);

			mCamera.unlock();
			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.setCamera(mCamera);
			if (AppShared.RecordSound) mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			if (AppShared.RecordSound) mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mMediaRecorder.setVideoSize(size.x, size.y);
			mMediaRecorder.setVideoFrameRate(profile != null ? profile.videoFrameRate : 30);
			mMediaRecorder.setVideoEncodingBitRate(profile != null ? profile.videoBitRate : (lowQuality ? 1000000 : 4000000));
			mMediaRecorder.setOrientationHint(AppShared.CameraRotation);
			mMediaRecorder.setOutputFile(path);
			mMediaRecorder.setPreviewDisplay(surfaceCamera.getHolder().getSurface());
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			StopVideo();
			return false;
		}
	}

	private static void StopVideo() {
		if (mMediaRecorder == null) return;
		try {
			mMediaRecorder.stop();
		} catch (Exception ex) {
			// nothing was recorded yet
			ex.printStackTrace();
		}
		mMediaRecorder.reset();
		mMediaRecorder.release();
		mMediaRecorder = null;
		try {
			if (mCamera != null) mCamera.lock();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Remote commands from the watch -----------------------------------------------------------
	/**
	 * Carries out what WearListenerService forwards from the watch: open (-1000), close (-1001),
	 * an action (-3001: start or stop recording, map zoom in or out, map image) and a setting
	 * (-6001: the record mode).
	 */
	public static final Handler WearHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (mContext == null) return;
			int command = msg.getData().getInt("command");
			switch (msg.what) {
				case AppShared.MESSAGE_OPEN_ACTIVITY:
					Intent intent = new Intent(mContext, AppMain2.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					mContext.startActivity(intent);
					SendToWear(WearListenerService.MESSAGE_PATH_HEART_BEAT, String.valueOf(WearListenerService.ACTION_READY_FROM_MOBILE).getBytes());
					break;
				case AppShared.MESSAGE_CLOSE_ACTIVITY:
					((Activity) mContext).finish();
					break;
				case AppShared.MESSAGE_ACTION_COMMAND:
					if (command == WearListenerService.ACTION_COMMAND_START_RECORDING) StartRecord();
					else if (command == WearListenerService.ACTION_COMMAND_STOP_RECORDING) StopRecord();
					else if (command == WearListenerService.ACTION_REQUEST_MAP_ZOOM_IN) UiZoomButton.zmbtnUp.performClick();
					else if (command == WearListenerService.ACTION_REQUEST_MAP_ZOOM_OUT) UiZoomButton.zmbtnDown.performClick();
					else if (command == WearListenerService.ACTION_REQUEST_MAP_IMAGE) SendMapImage();
					break;
				case AppShared.MESSAGE_SETTINGS_SET:
					if (command == WearListenerService.ACTION_COMMAND_SET_RECORD_MODE) SetRecordMode(msg.getData().getString("value"));
					break;
			}
		}
	};

	private static final String[] WearRecordModes = { "g", "gv", "gp", "go" };
	private static final int[] WearRecordModeValues = { AppShared.RECORD_MODE_GPS, AppShared.RECORD_MODE_VIDEO_HIGH_GPS, AppShared.RECORD_MODE_IMAGE_GPS, AppShared.RECORD_MODE_DEFAULT_GPS };

	/**
	 * The watch's record modes: g GPS only, gv video and GPS, gp photo and GPS, go photo with the
	 * overlays and GPS; the mode is saved. Any other value leaves the mode as it is.
	 */
	private static void SetRecordMode(String value) {
		for (int i = 0; i < WearRecordModes.length; i++) {
			if (WearRecordModes[i].equals(value)) {
				AppShared.RecordMode = WearRecordModeValues[i];
				Util.SavePreferenceSetting(mContext, AppShared.PREF_RECORD_MODE_KEY, WearRecordModeValues[i]);
			}
		}
	}

	// The map on show as a PNG to the watch's nodes, on the image path.
	private static void SendMapImage() {
		try {
			AppImages.MapImage = Util.GetMapViewBitmap(AppShared.TranslucentMap ? layoutMapT : layoutMap);
			if (AppImages.MapImage == null) return;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			AppImages.MapImage.compress(Bitmap.CompressFormat.PNG, 100, out);
			SendToWear(WearListenerService.IMAGE_PATH, out.toByteArray());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The fix on show as the watch reads it (its WearGpsDataClass): recording, unit, speed,
	 * direction, altitude in metres, rotation, fix and record mode (the number of a mode the watch
	 * has no letters for).
	 */
	private static void SendGpsData() {
		AppSharedWear.WearGpsDataClass data = new AppSharedWear.WearGpsDataClass();
		data.RecordingStatus = mRecording;
		data.SpeedMode = mContext.getResources().getStringArray(R.array.ontop_speed_units)[AppShared.SpeedMode - 1];
		data.Speed = String.format(Locale.US, "%03d", AppShared.GpsInfo.mNewSpeed);
		data.Direction = AppShared.GpsInfo.direction.toUpperCase(Locale.US);
		data.Altitude = String.format(Locale.US, "%04d", (int) AppShared.GpsInfo.newLocation.getAltitude());
		data.Rotation = String.valueOf((int) AppShared.GpsInfo.mRotationFixed);
		data.GpsFixed = MyLocationManager.gpsFixed;
		data.RecordMode = String.valueOf(AppShared.RecordMode);
		for (int i = 0; i < WearRecordModes.length; i++)
			if (WearRecordModeValues[i] == AppShared.RecordMode) data.RecordMode = WearRecordModes[i];
		SendToWear(WearListenerService.DATA_PATH, data.toString().getBytes());
	}

	// To every node of the phone's client; getNodes waits for its answer, so off the UI thread.
	private static void SendToWear(final String path, final byte[] data) {
		new Thread(new Runnable() {
			public void run() {
				for (String node : WearListenerService.getNodes())
					WearListenerService.SendWearMessage(node, path, data);
			}
		}).start();
	}
}
