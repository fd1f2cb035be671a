/*
 * Plays back one record folder, either as numerically named jpg/png frames or, when a same-named
 * mp4 exists, as video. Entries from a same-named .gps log feed the map, speed, time and
 * altitude/direction overlays. State is mostly static, so the static PlayHandler and
 * VideoStatusHandler can reach the views, bitmaps and counters that onCreate sets up. In image
 * mode, buttons, list taps and screen taps move mCurrentFrame and message PlayHandler, which
 * shifts a three-bitmap window and shows the frame; while mRunning, ShowCurrentFrame posts the
 * next message. In video mode, AppVideoView messages map the play position to a GPS entry.
 */
package com.velleren.dashboardcam;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.drawerlayout.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.velleren.dashboardcam.appx.AppXFileExplorer;
import com.velleren.dashboardcam.util.SystemUiHider;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.maps.MapActivity;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Extends MapActivity so the map view inside the compass overlay can be hosted here; that base
 * class also requires isRouteDisplayed, defined at the end. The lint suppressions cover API calls
 * guarded by SDK checks below and the toLowerCase calls made on file names without a Locale.
 */
@SuppressLint({ "NewApi", "DefaultLocale" })
@TargetApi(Build.VERSION_CODES.KITKAT)
public class AppPlay extends MapActivity {

	// Flags applied to the decor view to hide the system bars. onCreate ORs more layout and
	// immersive bits into this static value; ORing the same bits again on a later onCreate leaves
	// it unchanged. onWindowFocusChanged and the visibility listener reapply it when the bars
	// reappear.
	private static int HIDER_FLAGS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
	
	// The root frame layout, kept so SaveGpsOverlayImageToFile can capture it whole, with every
	// overlay drawn over the frame.
	static View mAppView;
	public static View decorView =null;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private CharSequence mTitle;
	private LinearLayout adLayout = null;
	private View myAdView = null;
	private InterstitialAd fullscreenAd = null;
	private static int fullscreenAdViewed = 0;
	static FrameLayout layoutMain = null;
	
	private ArrayList<MyDrawerItem> myDrawerItems = null;
	private MyDrawerAdapter myDrawerAdapter = null;
	
	// Static references to this activity, filled in onCreate, let the static handlers and helpers
	// show toasts, run code on the UI thread and read resources.
	static AppPlay mAppPlay = null;
	static Context mContext = null;
	static Activity mActivity = null;
	private static Resources mRes = null;
	private static LinearLayout layoutMediaController = null;
	private static FrameLayout layoutMainButtons = null;
	private static LinearLayout layoutVideo = null;
	private static UiSpeedAnalog layoutSpeedAnal = null;
	private static UiSpeedDigi layoutSpeedDigi = null;
	private static UiMapCompass layoutMap = null;
	private static UiMapTranslucent layoutMapT = null;
	private static UiZoomButton layoutZoomBtn = null;
	private static UiTime layoutTime = null;
	private static UiAltDir layoutAltDir = null;
	private static UiSetting layoutSetting = null;
	private static UiGpsInfo layoutGpsInfo = null;
	private static UiRecFileList layoutRecFileList = null;
	private static UiPlayButtons layoutPlayButtons = null;
	private static UiDetector layoutDetector = null;
	private static ImageButton imgbtnRec = null;
	private static Button btnGpsOverlay = null;
	// Overlay-saving switch, toggled by the record button. While it is true and stepping goes
	// forward, PlayHandler writes a screenshot of mAppView for each shown frame into
	// mFolderPathForSave.
	private static boolean boolRec = false;
	
	// Seconds each frame stays on screen during auto-play: the delay posted to PlayHandler is
	// mSpeed * 1000 ms, so the default 1.4 gives 1400 ms. The slower button raises it toward
	// MAX_SPEED and the faster button lowers it toward MIN_SPEED; ToggleButtons compares it with
	// those exact limits to disable a button.
	private static double mSpeed = 1.4D;
	private final double SPEED_RATE = 0.2D;
	private static final double MAX_SPEED = 2.0D;
	private static final double MIN_SPEED = 0.04D;
	
	
	// Selectors for LoadImage, relative to mCurrentFrame: the previous, current or next file name.
	private static final int FRAME_PREV = -1;
	private static final int FRAME_CURR = 0;
	private static final int FRAME_NEXT = 1;
	// mCurrentFrame is 1-based while mFolderFileNames is 0-based, so frame N is mFolderFileNames[N
	// - 1]. During auto-play the counter already points at the next frame while the current one is
	// on screen, because ShowCurrentFrame increments it when it schedules the next step.
	private static int mFrameCount = 0;
	private static int mCurrentFrame = 0;
	// mRunning means auto-play keeps scheduling frames. mProcessing is set while PlayHandler shows
	// a frame and cleared by ShowCurrentFrame. Buttons and list taps act only when mProcessing is
	// false.
	public static boolean mRunning = false;
	public static boolean mProcessing = false;
	private static boolean mFolderLoaded = false;
	private static Typeface lcd = null;
	
	// The frame files sorted by numeric name, and their names in the same order. For a record
	// without images both are built from GPS entry ids. mFrameCount equals the length of the name
	// array.
	private static File[] mFolderFiles = null;
	private static String[] mFolderFileNames = null;
	private static String mStatus = null;
	
	private static FileFilter fileFilter = new FileFilter() {
	    public boolean accept(File file) {
	    	
	        return file.isFile();
	    }
	};
	
	private static Dialog dialogFolderList = null;
	private static Dialog dialogDisplayItems = null;
	private static Dialog dialogResetItems = null;
	
	// Last path segment of the loaded record folder. It is shown in txtFolderName and used to
	// derive the name.gps and name.mp4 paths inside the folder.
	private static String mFolderName = null;
	// The record that onStart loads: the "folder" extra or the one picked in the record-folder
	// picker; null until then, and again once the screen finishes.
	private static String mPlayFolder = null;
	private static File mRecordFolderFile = null;
	// Root of all record folders; onCreate replaces it with gRootFolder plus RecordFolderName.
	// mCurrentFolder is the loaded record's path, and ClearAll resets it to the default records
	// path.
	private static String mRecordFolder = AppShared.gRootFolder + "records/";
	private static String mCurrentFolder = AppShared.gRootFolder + "records/";
	private static String mParentFolder = AppShared.gRootFolder;
	
	// Target of overlay screenshots: the record path with -overlay appended, so records/trip1
	// gives records/trip1-overlay. It is emptied when that folder cannot be created.
	private static String mFolderPathForSave = "";	
	
	private static ImageButton btnSort;
	private static boolean mSort = false;
	
	private static final int PopupDuration = 5000;
	private static String mFilePath = "";
	
	private static TextView txtFolderName = null;
	private static TextView txtStatus = null;
	private static TextView mViewReport = null;

	private static PopupWindow myPopup = null;
	// Screen position of the last tapped row in either list, plus its width, its height and the
	// left edge of its text; the item click handlers fill them.
	private static int[] mItemLocation = new int[2];
	private static int[] mItemInfo = new int[3];
	private static View mSelectedListItem = null;

	// Frame number parsed from the text of the last tapped file-list row; reset to 1 on each load.
	private static int mCurrentFileName = 1;
	private static int mPlayMessage = 0;
	// Message codes sent to PlayHandler. Its handleMessage does not branch on them: every message
	// takes the same path through the timing gate. The codes tell senders apart and let
	// hasMessages/removeMessages find a pending auto-play step.
	private static final int MESSAGE_STOP_PLAY = 0;
	private static final int MESSAGE_START_PLAY = 1;
	private static final int MESSAGE_NEXT_FRAME = 4;
	private static final int MESSAGE_PREV_FRAME = 5;


	// Runs each frame step on the main thread. A message proceeds when the scheduled time
	// mTimeNext has passed or no frame is being processed; manual steps pass because they are sent
	// only while mProcessing is false. Once the counter has gone past the last frame, auto-play
	// ends on the last frame.
	private static final Handler PlayHandler = new Handler() {

		public void handleMessage(Message msg) {
			
			mTimeNow = System.currentTimeMillis();
			if((mTimeNow  >= mTimeNext) || (mProcessing == false)) {
				
				// Saves the frame that was just on screen before moving on. Auto-play and the next
				// button have already advanced mCurrentFrame, so the shown frame is one less,
				// wrapping to the last frame at zero. Example: after frame 5 is shown during
				// auto-play the counter is 6, so 5 is saved; a next step from the last frame wraps
				// the counter to 1, so frame mFrameCount is saved. Backward steps save nothing.
				if(boolRec && !LoadForPrevious) {
					int savingImageframe = mCurrentFrame -1;
					if(savingImageframe <= 0) savingImageframe = mFrameCount;
					SaveGpsOverlayImageToFile(mFolderPathForSave, savingImageframe, false);	
				}
				
				// Past the end: hold the last frame, stop auto-play and restore the play buttons.
				if (mCurrentFrame<=mFrameCount) {
					mProcessing = true;
					ShowPlayFrame();
				}
				else {
					mCurrentFrame = mFrameCount;
					mRunning = false;
					mProcessing = false;
					layoutPlayButtons.SetPlayStatus();
					ToggleButtons();
				}
				if(msg.what==MESSAGE_STOP_PLAY) {
				}
			}
		}
	};

	
	// Three-bitmap window around mCurrentFrame. Stepping one frame reuses a decoded neighbour and
	// decodes only the new edge. When the frame jumps or stepping turns backward, the window is
	// emptied, by ClearPlayFrames or by nulling the neighbours on a list pick.
	private static Bitmap mImagePrev = null;
	private static Bitmap mImageCurrent = null;
	private static Bitmap mImageNext = null;
	// Direction of the last step: true after the previous button. In this mode LoadImage wraps
	// indices around both ends and PlayHandler saves no overlays. Play, next, list picks and
	// stopping by tap set it back to false.
	private static boolean LoadForPrevious = false;
	private static int playerImageScale = 0;
	
	// GPS entry matching the shown frame number in image mode; ActionShareLocation reads it.
	private static AppGps.Gps mCurrentGpsData = null;
	// Path of the record's .gps log, record/name.gps, set by LoadRecordFolderFiles.
	private static String mGpsFilePath = mCurrentFolder;
	private static String CaptureMode = "scr";
	
	// Player view created for every loaded record. In video mode it plays name.mp4; in image mode
	// its background shows the current frame. IsVideoRecording is true when name.mp4 exists, and
	// it selects between the two modes throughout.
	private static AppVideoView mVideoView = null;
	private static String mVideoPath = null;
	private static File mVideoFile = null;
	private static boolean IsVideoRecording = false;
	
	private static Bitmap mVideoThumb = null;
	// Drawable wrapping the current frame bitmap, set as mVideoView's background by
	// ShowCurrentFrame.
	private static BitmapDrawable mVideoThumbDrwable = null;	
	
	// Video duration and position readouts; ToggleButtons makes them visible only in video mode.
	private static TextView txtVideoDuration = null;
	private static TextView txtVideoPosition = null;
	
	private static BitmapFactory.Options scaleOption = null;
	private static TextView txtGpsInfo = null;
	private static TextView txtGpsTime = null;
	private static TextView txtGpsLatitude = null;
	private static TextView txtGpsLongitude = null;
	private static TextView txtGpsAccuracy = null;
	private static TextView txtGpsAltitude = null;
	private static TextView txtGpsSpeed = null;	
	private Handler myPopupHandler = new Handler();
	
	// Auto-hide settings for SystemUiHider: hide 2000 ms after the bars appear.
	private static final boolean AUTO_HIDE = true;
	private static final int AUTO_HIDE_DELAY_MILLIS = 2000;
	private static final boolean TOGGLE_ON_CLICK = true;
	private SystemUiHider mSystemUiHider;
	// Last touch position on the content view, which TouchedInScreenBlankArea tests against the
	// overlay rectangles.
	private static float mTouchX = 0;
	private static float mTouchY = 0;
		
	// mListView is the folder list inside the picker dialog and is reassigned each time the picker
	// is built. mFileListView is the frame list inside layoutRecFileList, pop2 is the rename
	// popup, and folderTitle shows free space in the picker.
	private static ListView mListView;
	private ListView mFileListView;
	private PopupWindow pop2;
	private static TextView folderTitle;
	
	// Brings buttons and panels in line with the current mode and state; call it after any change
	// to mSpeed, mRunning, mProcessing, mFolderLoaded or video playback. In image mode the speed
	// button at its limit is disabled (slower at MAX_SPEED, faster at MIN_SPEED), and any other
	// value enables both. The exact == tests depend on the listeners clamping to, or assigning,
	// these same values.
	private static void ToggleButtons() { 
		try { 
			if(!IsVideoRecording)  {
				
				txtStatus.setVisibility(View.VISIBLE);
				txtVideoDuration.setVisibility(View.GONE);
				txtVideoPosition.setVisibility(View.GONE);
				
				if(mSpeed == MAX_SPEED) {
					layoutPlayButtons.btnSlower.setEnabled(false);
				}
				else if(mSpeed == MIN_SPEED) {
					layoutPlayButtons.btnFaster.setEnabled(false);
				}
				else {
					layoutPlayButtons.btnSlower.setEnabled(true);
					layoutPlayButtons.btnFaster.setEnabled(true);	 	
				}
						
				// While auto-play runs or a frame is being shown, stepping is disabled and the GPS
				// panel and file list are hidden. When stopped, the play buttons show only if a
				// record is loaded.
				if((mRunning) || (mProcessing)) {
					layoutPlayButtons.Hide();
					layoutPlayButtons.SetPauseStatus();
					layoutPlayButtons.btnPrevious.setEnabled(false);
					layoutPlayButtons.btnNext.setEnabled(false);
					layoutGpsInfo.Hide();
					layoutRecFileList.Hide();
				}
				else {			
					if(mFolderLoaded) 
						layoutPlayButtons.Show();
					else
						layoutPlayButtons.Hide();	
					
					layoutPlayButtons.SetPlayStatus();
					layoutPlayButtons.btnPrevious.setEnabled(true);
					layoutPlayButtons.btnNext.setEnabled(true);
					layoutGpsInfo.Show();
					layoutRecFileList.Show();
				}
			}
			else {
				layoutPlayButtons.Hide();
				
				txtStatus.setVisibility(View.VISIBLE);
				txtVideoDuration.setVisibility(View.VISIBLE);
				txtVideoPosition.setVisibility(View.VISIBLE);
				
				if(mVideoView != null) {
				    if((mVideoView.mController != null)) {
						mVideoView.mController.invalidate();
				    }
				}

				if((mVideoView != null) && (mVideoView.isPlaying())) {
					layoutGpsInfo.Hide();
					layoutRecFileList.Hide();
				}
				else {
					layoutGpsInfo.Show();
					layoutRecFileList.Hide();
				}
				
				
			}
		}
		catch(Exception ex) {
			// Any of these views may be null before onCreate has built it or after
			// RemoveUiLayouts, so the exception is printed and the remaining updates are skipped.
			ex.printStackTrace();
		}
	}
	
	private static void SetTextFolderName() {
		try {
			txtFolderName.setText(mFolderName);
			txtFolderName.invalidate();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private static void SetStatusText() {
		try {
			txtStatus.setText(mStatus);
			txtStatus.invalidate();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	// True when the whole string parses as a long, e.g. "120" or "-3"; "img1" gives false.
	// PlayFileFilter uses it to admit only numerically named images.
	private boolean isLong(String val) {
		boolean retValue = false;
		Long k;
		try {
			k = Long.parseLong(val);
			retValue = true;
		}
		catch (Exception e) {
		}
		return retValue;
	}
	
	// Finds the row whose tag equals the given frame number by asking the adapter for a fresh view
	// at each position. Because getView with a null convertView inflates a new row, the returned
	// view is not the one shown in the list. The int tag is boxed to Integer for equals, which
	// matches the Integer tag set in getView. Returns null when nothing matches or the adapter is
	// missing.
	private View GetListItemViewByTag(int tag) {
		View retValue = null;
		try {
			FolderFileListAdapter adapter = (FolderFileListAdapter)mFileListView.getAdapter();
			for(int n=0; n < adapter.getCount(); n++) {
				View v = adapter.getView(n, null, null);
				if(v.getTag().equals(tag)) {
					retValue = v;
					break;
				}
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return retValue;
	}
	
	private static long mTimeNext = 0;
	private static long mTimeNow = 0;
	
	// One frame step: shift or refill the three-bitmap window, then display mImageCurrent and
	// refresh the overlays.
	private static void ShowPlayFrame()  {
		try {
			LoadPlayingFrames();
			ShowCurrentFrame(false);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	// Backward, current becomes next, previous becomes current, and the new previous is decoded.
	// Forward, current becomes previous, next becomes current, and a new next is decoded only
	// while a later frame exists. A missing bitmap is decoded for its own slot instead. Example
	// with 10 frames, stepping forward to 5 from a window of 3/4/5: the window becomes 4/5/6 and
	// only the sixth file is read.
	private static void LoadPlayingFrames() {
		
		try {
			if(LoadForPrevious) {
				if(mImageCurrent != null) {
					mImageNext = mImageCurrent;
				}
				else {
					LoadImage(FRAME_NEXT);
				}
				if(mImagePrev != null) {
					mImageCurrent = mImagePrev;
				}
				else {
					LoadImage(FRAME_CURR);
				}
				if(mCurrentFrame<=mFrameCount) {
					
				}
				LoadImage(FRAME_PREV);
			}
			else {
				if(mImageCurrent != null) {
					mImagePrev = mImageCurrent;
				}
				if(mImageNext != null) {
					mImageCurrent = mImageNext;
				}
				else {
					LoadImage(FRAME_CURR);
				}
				if(mCurrentFrame<mFrameCount) {
					LoadImage(FRAME_NEXT);
				}
			}
			
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
	// Draws the current frame. In image mode it also updates the status and every overlay enabled
	// in DisplayOption from the GPS entry with the same number as the frame. It then clears
	// mProcessing and, during auto-play, advances the counter and posts the next step mSpeed
	// seconds ahead.
	private static void ShowCurrentFrame(boolean fromFullscreen) {
		try {
			if ((mFolderFiles != null)) {
				if (IsVideoRecording) {
					if((mFolderFiles.length > 0) && (mFolderFiles.length >= mCurrentFrame)) {
						mVideoThumbDrwable = new BitmapDrawable(mImageCurrent);
						mVideoView.setBackgroundDrawable(mVideoThumbDrwable);
					}
				}
				else {
					if((mFolderFiles.length > 0) && (mFolderFiles.length >= mCurrentFrame)) {
						mVideoThumbDrwable = new BitmapDrawable(mImageCurrent);
						mVideoView.setBackgroundDrawable(mVideoThumbDrwable);
					}
			
					// Status reads (current/total), e.g. (5/120).
					mStatus = "(" + String.valueOf(mCurrentFrame) + "/"	+ String.valueOf(mFrameCount) + ")";
					SetStatusText();

					// GPS entries are looked up by frame number, so frame N shows entry N. A frame
					// without an entry leaves the overlays as they were.
					mCurrentGpsData = AppShared.RecordGps.GetGpsEntry(mCurrentFrame);
					if (mCurrentGpsData != null) {
						AppShared.GpsInfo.SetNewGpsInfoNoDeviceOrientationFix(mCurrentGpsData);
						layoutGpsInfo.SetGpsInformation(mCurrentGpsData);
						
						// DisplayOption is a bit mask, and each overlay is refreshed only when its
						// bit is set. The translucent map image is refreshed as well when
						// TranslucentMap is on.
						if((AppShared.DisplayOption & AppShared.DISPLAY_MAP) == AppShared.DISPLAY_MAP) {
							layoutMap.LoadMapLocationOverlay();
							
							if(AppShared.TranslucentMap) {
								layoutMapT.SetMapImage();
							}
						}
						
						if((AppShared.DisplayOption & AppShared.DISPLAY_TIME) == AppShared.DISPLAY_TIME) {
							layoutTime.SetTimeText();
						}
						
						if((AppShared.DisplayOption & AppShared.DISPLAY_ALTDIR) == AppShared.DISPLAY_ALTDIR) {
							layoutAltDir.SetAltDirText();
						}
						
						if((AppShared.DisplayOption & AppShared.DISPLAY_SPEEDO_ANAL) == AppShared.DISPLAY_SPEEDO_ANAL) {
							layoutSpeedAnal.SetSpeedoTextAndHand(
									AppShared.GpsInfo.mNewSpeed);
						}
						
						if((AppShared.DisplayOption & AppShared.DISPLAY_SPEEDO_DIGI) == AppShared.DISPLAY_SPEEDO_DIGI) {
							layoutSpeedDigi.SetSpeedoTextAndHand(
									AppShared.GpsInfo.mNewSpeed);
						}
					
					}
				}
				
				// With mProcessing cleared, the next PlayHandler message gets through its gate
				// whatever mTimeNext holds, and buttons can act between frames.
				mProcessing = false;
				if (mRunning)  {
					mTimeNow = System.currentTimeMillis();
					mTimeNext = System.currentTimeMillis() + (long)(mSpeed * 1000);
					// The counter is advanced now, before the posted step runs. That is why
					// PlayHandler saves mCurrentFrame - 1, and why pausing decrements the counter
					// when a step is still pending.
					mCurrentFrame++;
					PlayHandler.sendEmptyMessageDelayed(
							MESSAGE_NEXT_FRAME, (long)(mSpeed * 1000));
				}
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
	
	// Decodes one file of the window into mImagePrev, mImageCurrent or mImageNext. Indices are
	// relative to the 1-based mCurrentFrame: previous is N-2, current N-1 and next N in the name
	// array. Only jpg/png names in image mode are decoded, so records built from GPS ids decode
	// nothing. The path is kept in the static mFilePath.
	private static void LoadImage(int whichFrame) {
		try {
			if(mFolderFileNames == null) return;
			mFilePath = mCurrentFolder + (mCurrentFolder.endsWith("/")? "" : "/");
			
			// Stepping backward wraps at both ends: with 10 files and mCurrentFrame 1 the previous
			// file is index 9, and at frame 10 the next file is index 0. Forward mode does no
			// wrapping; LoadPlayingFrames asks for the next file only below the last frame.
			if(LoadForPrevious) {
				switch(whichFrame) {
					case FRAME_PREV:
						if(mCurrentFrame==1)
							mFilePath += mFolderFileNames[mFrameCount - 1];
						else
							mFilePath += mFolderFileNames[mCurrentFrame - 2];
						break;
					case FRAME_CURR:
						mFilePath += mFolderFileNames[mCurrentFrame - 1];
						break;
					case FRAME_NEXT:
						if(mCurrentFrame==mFrameCount) 
							mFilePath += mFolderFileNames[0];
						else
							mFilePath += mFolderFileNames[mCurrentFrame];
						break;
					default:
						break;
				}
			}
			else {
				switch(whichFrame) {
					case FRAME_PREV:
						mFilePath += mFolderFileNames[mCurrentFrame - 2];
						break;
					case FRAME_CURR:
						mFilePath += mFolderFileNames[mCurrentFrame - 1];
						break;
					case FRAME_NEXT:
						mFilePath += mFolderFileNames[mCurrentFrame];
						break;
					default:
						break;
				}
			}
			
			// The length test keeps the current index within the file array, and the extension
			// test skips the id-named pseudo files of GPS-only records.
			if ((mFolderFiles.length > 0) && (mFolderFiles.length >= mCurrentFrame)
					&& (IsVideoRecording == false)
				&& (mFilePath.toLowerCase().endsWith(".jpg") || mFilePath.toLowerCase().endsWith(".png"))) {
				BitmapFactory.Options options = AppShared.GetNewBitmapOptions(-1);
				if(whichFrame == FRAME_PREV)
					mImagePrev = BitmapFactory.decodeFile(mFilePath, options);
				else if(whichFrame == FRAME_CURR)
					mImageCurrent = BitmapFactory.decodeFile(mFilePath, options);
				else if(whichFrame == FRAME_NEXT)
					mImageNext = BitmapFactory.decodeFile(mFilePath, options);
					
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		finally {
			// A collection is requested after every decode attempt, successful or not, since the
			// replaced bitmaps are no longer referenced.
			System.gc();
		}

	}
	
		
	// A long press on an overlay opens the move/resize detector. Each branch records which overlay
	// is edited, its size in DetectorWidth/Height and its layout bounds, and the detector is then
	// shown over DetectionArea. A press on the translucent map or its image uses layoutMap's
	// bounds. A view that matches no branch yields a zero-size area at 0,0.
	View.OnLongClickListener layoutLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			layoutDetector.ReloadDetector(mContext);
			
			int width = 0, height = 0, left=0, top = 0;
			
			// MoveSizeMode tells the detector which overlay is being moved/resized
			if(v.equals(layoutSpeedAnal)) {
				AppShared.MoveSizeMode = AppShared.MOVESIZE_SPEEDO;
				AppShared.DetectorWidth = layoutSpeedAnal.getWidth();
				AppShared.DetectorHeight = layoutSpeedAnal.getHeight();
				left = layoutSpeedAnal.getLeft();
				top = layoutSpeedAnal.getTop();
				width = AppShared.DetectorWidth;
				height = AppShared.DetectorHeight;
			}
			else if(v.equals(layoutSpeedDigi)) {
				AppShared.MoveSizeMode = 0;
				AppShared.DetectorWidth = layoutSpeedDigi.getWidth();
				AppShared.DetectorHeight = layoutSpeedDigi.getHeight();
				left = layoutSpeedDigi.getLeft();
				top = layoutSpeedDigi.getTop();
				width = AppShared.DetectorWidth;
				height = AppShared.DetectorHeight;
			}
			else if( (v.equals(layoutMap)) || (v.equals(layoutMapT)) ||
					 (v.equals(layoutMapT.imgMapT)) ) {
				AppShared.MoveSizeMode = AppShared.MOVESIZE_MAP;
				AppShared.DetectorWidth = layoutMap.getWidth();
				AppShared.DetectorHeight = layoutMap.getHeight();
				left = layoutMap.getLeft();
				top = layoutMap.getTop();
				width = AppShared.DetectorWidth;
				height = AppShared.DetectorHeight;
			}
			else if( (v.equals(layoutZoomBtn)) || (v.equals(layoutZoomBtn.zmbtnUp)) ||
					 (v.equals(layoutZoomBtn.zmbtnDown)) ) {
				AppShared.MoveSizeMode = AppShared.MOVESIZE_ZOOM;
				AppShared.DetectorWidth = layoutZoomBtn.getWidth();
				AppShared.DetectorHeight = layoutZoomBtn.getHeight();
				left = layoutZoomBtn.getLeft();
				top = layoutZoomBtn.getTop();
				width = AppShared.DetectorWidth;
				height = AppShared.DetectorHeight;
			}
			else if(v.equals(layoutTime)) {
				AppShared.MoveSizeMode = AppShared.MOVESIZE_TIME;
				AppShared.DetectorWidth = layoutTime.getWidth();
				AppShared.DetectorHeight = layoutTime.getHeight();
				left = layoutTime.getLeft();
				top = layoutTime.getTop();
				width = AppShared.DetectorWidth;
				height = AppShared.DetectorHeight;
			}
			else if(v.equals(layoutAltDir)) {
				AppShared.MoveSizeMode = AppShared.MOVESIZE_ALTDIR;
				AppShared.DetectorWidth = layoutAltDir.getWidth();
				AppShared.DetectorHeight = layoutAltDir.getHeight();
				left = layoutAltDir.getLeft();
				top = layoutAltDir.getTop();
				width = AppShared.DetectorWidth;
				height = AppShared.DetectorHeight;
			}
			else if(v.equals(layoutSetting)) {
				AppShared.MoveSizeMode = AppShared.MOVESIZE_SETTING;
				AppShared.DetectorWidth = layoutSetting.getWidth();
				AppShared.DetectorHeight = layoutSetting.getHeight();
				left = layoutSetting.getLeft();
				top = layoutSetting.getTop();
				width = AppShared.DetectorWidth;
				height = AppShared.DetectorHeight;
			}
			
			
			// Bounds come from the overlay's layout position: left 40, top 60 and a 200x120 size
			// give Rect(40, 60, 240, 180).
			AppShared.DetectionArea = new Rect(left, top, left + width, top + height);
			layoutDetector.Show();
			
			return true;
		}
	
	};

	
	/*
	 * Process touched in screen blank area and decide to hide or show the UI
	 */
	public static boolean TouchedInScreenBlankArea(float x, float y) {
		boolean retValue = true;
		try {
		
			if((layoutMap.getVisibility()==View.VISIBLE) ||
				(layoutMapT.getVisibility()==View.VISIBLE)) {
				if( ((x >= AppShared.MapLocation.left) && (x <= AppShared.MapLocation.right)) && 
					((y >= AppShared.MapLocation.top) && (y <= AppShared.MapLocation.bottom)) ) {
					retValue = false;
				}
				
				if( ((x >= (AppShared.ZoomButtonLocation.left)) 
						&& (x <= (AppShared.ZoomButtonLocation.right))) && 
						((y >= (AppShared.ZoomButtonLocation.top))
								&& (y <= (AppShared.ZoomButtonLocation.bottom))) ) {
						retValue = false;
					}
			}
			
			if( (layoutSpeedAnal.getVisibility()==View.VISIBLE) && ((x >= AppShared.SpeedoALocation.left) && (x <= AppShared.SpeedoALocation.right)) && 
			    ((y >= AppShared.SpeedoALocation.top) && (y <= AppShared.SpeedoALocation.bottom)) ) {
				retValue = false;
			}
			
			if( (layoutSpeedDigi.getVisibility()==View.VISIBLE) && ((x >= AppShared.SpeedoDLocation.left) && (x <= AppShared.SpeedoDLocation.right)) && 
			    ((y >= AppShared.SpeedoDLocation.top) && (y <= AppShared.SpeedoDLocation.bottom)) ) {
				retValue = false;
			}
			
			if( (layoutTime.getVisibility()==View.VISIBLE) && ((x >= AppShared.TimeLocation.left) && (x <= AppShared.TimeLocation.right)) && 
				((y >= AppShared.TimeLocation.top) && (y <= AppShared.TimeLocation.bottom)) ) {
				retValue = false;
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return retValue;
	}
	
	// Restarts the hide countdown on touch when the SDK check passes and AUTO_HIDE is on.
	// Returning false leaves the event to the view's other handling.
	View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.BASE) {
				if (AUTO_HIDE) {
					delayedHide(AUTO_HIDE_DELAY_MILLIS);
				}
			} 
			return false;
		}
	};

	Handler mHideHandler = new Handler();
	// Hides the system UI through mSystemUiHider when it runs.
	Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			mSystemUiHider.hide();
		}
	};

	// Removes any pending hide before posting, so repeated calls push the hide later instead of
	// queueing several.
	private void delayedHide(int delayMillis) {
		mHideHandler.removeCallbacks(mHideRunnable);
		mHideHandler.postDelayed(mHideRunnable, delayMillis);
	}

  	// Shows the video controller on any touch and consumes the event by returning true.
  	private static View.OnTouchListener videoViewTouchListener = new View.OnTouchListener() {
	    public boolean onTouch(View v, MotionEvent event) {
	    	if(mVideoView != null) {	    		
	    		mVideoView.showHideController(true);
	    	}
	    	return true;
	    }
	};
	
	Location cLoc = null;
	Location lLoc = null;
	private long mapViewTouchTime = -1;
	// Detects a double tap on the map: a second ACTION_DOWN within 250 ms of the first opens the
	// detector for the map, as a long press would. Example: downs at 1000 ms and 1200 ms differ by
	// 200, so the detector opens and the stored time resets to -1, which makes the next tap a
	// first tap again. Only the second tap is consumed; the others return false so the map still
	// receives them.
	View.OnTouchListener mapViewTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean retValue = false;
			switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					long thisTime = System.currentTimeMillis();
					if(thisTime - mapViewTouchTime < 250) {
						
						AppShared.MoveSizeMode = AppShared.MOVESIZE_MAP;
						AppShared.DetectorWidth = layoutMap.getWidth();
						AppShared.DetectorHeight = layoutMap.getHeight();
						int left = layoutMap.getLeft();
						int top = layoutMap.getTop();
						int width = AppShared.DetectorWidth;
						int height = AppShared.DetectorHeight;
						AppShared.DetectionArea = new Rect(left, top, left + width, top + height);
						layoutDetector.Show();

						mapViewTouchTime = -1;
						retValue = true;
						break;
					}
					else {
						mapViewTouchTime = thisTime;
					}
					break;
			}
			
			return retValue;
		}
	};
	
	// Timing of the GPS log for video mode, filled by PrepareGpsRecordTimes: the first and last
	// entry times, the distance between them in ms and in whole seconds, the entry matching the
	// play position, and the number of entries.
	private static Long RecGpsMinTime = Long.valueOf(0L);
	private static Long RecGpsMaxTime = Long.valueOf(0L);
	private static Long RecGpsDurationL = Long.valueOf(0L);
	private static int RecGpsDuration = 0;
	private static AppGps.Gps RecGpsItem = null;
	private static int RegGpsCount = 0;
	
  	// Acts on ACTION_UP over the video area. While images auto-play or video plays, a tap stops
  	// image play or toggles the video controller and panels. With images stopped, it starts
  	// auto-play much like the play button; with video paused, it toggles the controller and
  	// panels. It returns false, so the event is not consumed.
  	View.OnTouchListener mainTouchListener = new View.OnTouchListener() {
	    public boolean onTouch(View v, MotionEvent event) {  
	    	float x = event.getX();
	        float y = event.getY();
	    	if(mVideoView != null) {
	    		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
	    		}
	        	if(event.getAction() == MotionEvent.ACTION_UP) {
	        		try {
		        		if((IsVideoRecording == true && mVideoView.isPlaying()) || mRunning)  {
		        			// Stopping by tap leaves the already posted step queued; with mRunning
		        			// false, PlayHandler shows that one frame and schedules nothing more.
		        			if(IsVideoRecording == false) {
		        				LoadForPrevious = false;
		        				mRunning = false;
		    					mProcessing = false;
		    					layoutPlayButtons.SetPlayStatus();
		        			}
		        			else {
		        				// The panels follow the controller: they are shown when the
		        				// controller was hidden and is about to appear, and hidden
		        				// otherwise.
		        				boolean showing = mVideoView.mController.isShowing();
								
		    					if(showing == false) {
		    						layoutGpsInfo.Show();
		        					layoutRecFileList.Show();
		        				}
		        				else {
		        					layoutGpsInfo.Hide();
		        					layoutRecFileList.Hide();
		        				}
		    					
		    					mVideoView.showHideController(showing == false);
		    					
		    					// Briefly sets the system bars visible, then after 1000 ms sets
		    					// the visibility flags to 8.
		    					if (Build.VERSION.SDK_INT > 11) {
		    						decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		    						Handler handler = new Handler();

		    						handler.postDelayed(new Runnable() {
		    						    public void run() {
		    						       decorView.setSystemUiVisibility(8);
		    						    }
		    						}, 1000);
		    			        }
		        			}
		        		}
		        		else if(IsVideoRecording == false){
		        			// Starts auto-play from the next frame, wrapping to frame 1 with an
		        			// emptied window after the last. The first step is posted mSpeed
		        			// seconds later, so the frame already on screen stays for a full
		        			// interval.
		        			mRunning = true;
		        			mVideoView.showHideController(false);
		        			layoutPlayButtons.SetPauseStatus();
		        			mCurrentFrame++;
							if(mCurrentFrame > mFrameCount) {
								mRunning = true;
								mCurrentFrame = 1;
								ClearPlayFrames();
							}
		
							mTimeNow = System.currentTimeMillis();
							mTimeNext = System.currentTimeMillis() + (long)(mSpeed * 1000);
		        			PlayHandler.sendEmptyMessageDelayed(
									MESSAGE_NEXT_FRAME, (long)(mSpeed * 1000));
		        		}
		        		else {
		        			boolean showing = mVideoView.mController.isShowing();
		        			mVideoView.showHideController(showing == false);
		        			
		        			if(showing == false) {
		        				layoutGpsInfo.Show();
		        				layoutRecFileList.Show();
		        			}
		        			else {
		        				layoutGpsInfo.Hide();
	        					layoutRecFileList.Hide();
		        			}
		        			
		        			if (Build.VERSION.SDK_INT > 11) {
	    						decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
	    						Handler handler = new Handler();

	    						handler.postDelayed(new Runnable() {
	    						    public void run() {
	    						       decorView.setSystemUiVisibility(8);
	    						    }
	    						}, 1000);
	    			        }
		        		}
		        		
		        		ToggleButtons();
	        		}
	        		catch(Exception ex) {
	        			ex.printStackTrace();
	        		}
            	}
	    		switch(event.getAction()) {
	    		
	    		    default:
	    		    	break;
	    		}
	    	}
	    	return false;
	    }
	};

	// Play/pause. If overlay saving is on but its folder cannot be created, saving is disabled by
	// emptying the path. In image mode it starts or pauses auto-play when a record is loaded and
	// no frame is mid-display. In video mode it pauses or resumes, and rebuilds a stopped or
	// missing player before starting.
	private View.OnClickListener playListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				if ((boolRec) && (!CheckFileFolderForOverlaySave(mFolderPathForSave))) {
					mFolderPathForSave = "";
					Toast.makeText(mContext,
							mRes.getString(R.string.str_filestorage_err_autosave_disabled),
							Toast.LENGTH_SHORT).show();
				}
				if(IsVideoRecording == false) {
					LoadForPrevious = false;
					if((mFolderLoaded)&&(mProcessing == false)) {
						if (mRunning == false) {
							mRunning = true;
							layoutPlayButtons.SetPauseStatus();
		        			// Example: paused on frame 120 of 120, play moves the counter to 121,
		        			// which wraps to 1 and empties the window, so playback restarts from
		        			// the first frame.
		        			mCurrentFrame++;
							if(mCurrentFrame > mFrameCount) {
								mRunning = true;
								mCurrentFrame = 1;
								ClearPlayFrames();
							}
		
							mTimeNow = System.currentTimeMillis();
							mTimeNext = System.currentTimeMillis() + (long)(mSpeed * 1000);
		        			PlayHandler.sendEmptyMessageDelayed(
									MESSAGE_NEXT_FRAME, (long)(mSpeed * 1000));
						}
						else {
							// A pending step means ShowCurrentFrame has already advanced the
							// counter for a frame not yet shown. Removing the step and
							// decrementing keeps mCurrentFrame on the frame that is visible.
							if(PlayHandler.hasMessages(MESSAGE_NEXT_FRAME)) {
								PlayHandler.removeMessages(MESSAGE_NEXT_FRAME);
								mCurrentFrame--;
							}
							mRunning = false;
							mProcessing = false;
							layoutPlayButtons.SetPlayStatus();
						}
						ToggleButtons();
					}
				}
				else {
					if(mVideoView != null) {
						if(mVideoView.isPlaying()) {
							mVideoView.pause();
						}
						else {
							if(mVideoView.mPlayerStopped) {
								ReloadVideoView();
								mVideoView.start();
							}
							else {
								mVideoView.start();
							}
						}
					}
					else {
						ReloadVideoView();
						mVideoView.start();
					}
					ToggleButtons();
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	// Steps back one frame, or rewinds video by 5 s. Switching into backward mode empties the
	// window, so all three bitmaps are decoded around the new frame. The counter wraps from frame
	// 1 to the last frame, and the step is sent at once.
	private View.OnClickListener previousListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {

				if(IsVideoRecording == false) {
					if(LoadForPrevious == false) ClearPlayFrames();
					LoadForPrevious = true;
					
					if((mFolderLoaded)&&(mProcessing == false)) {
								mRunning = false;
								layoutPlayButtons.SetPlayStatus();
								mCurrentFrame -= 1;
								if(mCurrentFrame < 1) mCurrentFrame = mFrameCount;
								
								PlayHandler.sendEmptyMessage(MESSAGE_PREV_FRAME);
								ToggleButtons();
					}
				}
				else {
					if(mVideoView != null) {
						if(mVideoView.mPlayerStopped) {
							ReloadVideoView();
						}
						// Video: seeks 5000 ms back, or to 0 when less than that has played. While
						// the video is not playing, the overlays and status are refreshed here
						// from the GPS entry for the new position.
						if(mVideoView.mVideoPosition < TimeUnit.SECONDS.toMillis(5)) {
							mVideoView.seekTo(0);
						}
						else {
							mVideoView.mVideoPosition -= (int)TimeUnit.SECONDS.toMillis(5);
							mVideoView.seekTo(mVideoView.mVideoPosition);
						}
						
						if (mVideoView.isPlaying() == false) {
							
							RecGpsItem = GetGpsEntryByPlayPosition();
		        			AppShared.GpsInfo.SetNewGpsInfoNoDeviceOrientationFix(RecGpsItem);
		        			layoutGpsInfo.SetGpsInformationForVideo(RecGpsItem);
		        			
		        			if((AppShared.DisplayOption & AppShared.DISPLAY_MAP) == AppShared.DISPLAY_MAP) {
		        				layoutMap.LoadMapLocationOverlay();	
		        			}
		        			
		        			if((AppShared.DisplayOption & AppShared.DISPLAY_TIME) == AppShared.DISPLAY_TIME) {
		        				layoutTime.SetTimeText();
		        			}
		        			
		        			if((AppShared.DisplayOption & AppShared.DISPLAY_ALTDIR) == AppShared.DISPLAY_ALTDIR) {
		        				layoutAltDir.SetAltDirText();
		        			}
		        			
		        			if((AppShared.DisplayOption & AppShared.DISPLAY_SPEEDO_ANAL) == AppShared.DISPLAY_SPEEDO_ANAL) {
		        				layoutSpeedAnal.SetSpeedoTextAndHand(
		        						AppShared.GpsInfo.mNewSpeed);
		        			}
		        			
		        			if((AppShared.DisplayOption & AppShared.DISPLAY_SPEEDO_DIGI) == AppShared.DISPLAY_SPEEDO_DIGI) {
		        				layoutSpeedDigi.SetSpeedoTextAndHand(
		        						AppShared.GpsInfo.mNewSpeed);
		        			}
		        			
		        			SetVideoStatusInformation();
							
						}
					}
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	// Steps forward one frame, or skips video ahead 5 s. The counter wraps from the last frame to
	// 1 with an emptied window. Leaving backward mode keeps the window, whose neighbours are still
	// adjacent to the current frame.
	private View.OnClickListener nextListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				if ((boolRec) && (!CheckFileFolderForOverlaySave(mFolderPathForSave))) {
					mFolderPathForSave = "";
					Toast.makeText(mContext,
							mRes.getString(R.string.str_filestorage_err_autosave_disabled),
							Toast.LENGTH_SHORT).show();
				}
				if(IsVideoRecording == false) {
					LoadForPrevious = false;
					if((mFolderLoaded)&&(mProcessing == false)) {
								mRunning = false;
								layoutPlayButtons.SetPlayStatus();
								mCurrentFrame += 1;
								if(mCurrentFrame > mFrameCount) {
									mCurrentFrame = 1;
									ClearPlayFrames();
								}
								PlayHandler.sendEmptyMessage(MESSAGE_NEXT_FRAME);
								ToggleButtons();
					}
				}
				else {
						if(mVideoView != null) {
							if(mVideoView.mPlayerStopped) {
								ReloadVideoView();
							}
							
							// Past the end, the seek stops 100 ms short of the duration while the
							// stored position is set to the full duration. Example: at 58000 of
							// 60000 ms, 63000 exceeds the duration, so the seek goes to 59900.
							int tempPosition = mVideoView.mVideoPosition + (int)TimeUnit.SECONDS.toMillis(5);
							if(tempPosition >= mVideoView.getDuration()) {
								mVideoView.seekTo(mVideoView.getDuration() - 100);
								mVideoView.mVideoPosition = mVideoView.getDuration();
							}
							else {
								mVideoView.mVideoPosition = tempPosition;
								mVideoView.seekTo(mVideoView.mVideoPosition);
							}

							if (mVideoView.isPlaying() == false) {
								RecGpsItem = GetGpsEntryByPlayPosition();
			        			AppShared.GpsInfo.SetNewGpsInfoNoDeviceOrientationFix(RecGpsItem);
			        			layoutGpsInfo.SetGpsInformationForVideo(RecGpsItem);
			        			
			        			if((AppShared.DisplayOption & AppShared.DISPLAY_MAP) == AppShared.DISPLAY_MAP) {
			        				layoutMap.LoadMapLocationOverlay();	
			        			}
			        			
			        			if((AppShared.DisplayOption & AppShared.DISPLAY_TIME) == AppShared.DISPLAY_TIME) {
			        				layoutTime.SetTimeText();
			        			}
			        			
			        			if((AppShared.DisplayOption & AppShared.DISPLAY_ALTDIR) == AppShared.DISPLAY_ALTDIR) {
			        				layoutAltDir.SetAltDirText();
			        			}
			        			
			        			if((AppShared.DisplayOption & AppShared.DISPLAY_SPEEDO_ANAL) == AppShared.DISPLAY_SPEEDO_ANAL) {
			        				layoutSpeedAnal.SetSpeedoTextAndHand(
			        						AppShared.GpsInfo.mNewSpeed);
			        			}
			        			
			        			if((AppShared.DisplayOption & AppShared.DISPLAY_SPEEDO_DIGI) == AppShared.DISPLAY_SPEEDO_DIGI) {
			        				layoutSpeedDigi.SetSpeedoTextAndHand(
			        						AppShared.GpsInfo.mNewSpeed);
			        			}
			        			
			        			SetVideoStatusInformation();
							}
						}
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	
	
	// Lengthens each frame's display time. Below 0.1 s the step is 0.02 s; from 0.1 to under 0.2
	// it jumps to 0.2; otherwise it adds 0.2, capped at MAX_SPEED. Example: 1.4 becomes about 1.6,
	// then 1.8, then 2.0, each value carrying the usual floating-point rounding.
	private View.OnClickListener slowerListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if((mSpeed>0)&&(mSpeed<0.1))
				mSpeed += 0.02;
			else {
				if( (mSpeed>=0.1) && (mSpeed<0.2) )
					mSpeed = 0.2;
				else 
					mSpeed += 0.20;
			}
			if(mSpeed > MAX_SPEED) mSpeed = MAX_SPEED;
			ToggleButtons();
		}
	};

	// Shortens each frame's display time. Between 0.1 and 0.2 s exclusive it drops to 0.04; from
	// 0.2 through 0.3 it drops to 0.1; at 0.1 or less it subtracts 0.02; above 0.3 it subtracts
	// 0.2. The result is floored at MIN_SPEED. Example: 0.3 becomes 0.1, then about 0.08, 0.06 and
	// 0.04; one more press computes 0.02, which the floor lifts back to MIN_SPEED.
	private View.OnClickListener fasterListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(((mSpeed-0.20))<0 && ( (mSpeed>0.1) ))
				mSpeed = 0.04;
			else if( (mSpeed>0.1)&&(mSpeed<=0.3))
				mSpeed = 0.1;
			else if (mSpeed<=0.1) {
				if((mSpeed-0.02)<0)
					mSpeed = 0.04;
				else
					mSpeed -= 0.02;
			}
			else
				mSpeed -= 0.20;
					
			if(mSpeed < MIN_SPEED) 
				mSpeed = MIN_SPEED;
			ToggleButtons();
		}
	};
		
	// Progress dialog shared by folder listing and deletion; the runnables that finish those jobs
	// dismiss it.
	private ProgressDialog mProgress = null;
	// Lists mRecordFolder and sorts the entries by lower-cased name, ascending when mSort is true
	// and descending otherwise. It then hands them to getFoldersList, which keeps the readable
	// directories. For a missing folder listFiles gives null, which skips sorting and yields an
	// empty list.
	private Runnable listFolderRun = new Runnable(){
		
		@Override
		public void run() {
			File f = new File(mRecordFolder);
	
	        File[] files = f.listFiles();
			if ((files != null) && (files.length > 0)) {
				Arrays.sort(files, new Comparator<File>() {
					public int compare(File f1, File f2) {
						return (mSort ? 
						(f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase())) :
						(f2.getName().toLowerCase().compareTo(f1.getName().toLowerCase())));
						}
					});
			}
			
			getFoldersList(files);
		}
	};
	
	private String FolderNameToDelete = "";
	
	// Deletes the readable plain files of the folder named in FolderNameToDelete, then the folder
	// itself. File.delete fails on a directory that still has entries, so a subfolder or
	// unreadable file keeps the folder in place. Afterwards it refreshes the free-space figure in
	// the picker title and lists the folders again.
	private Runnable deleteFolderRun = new Runnable() {
		public void run() {
			if((FolderNameToDelete == null) || (FolderNameToDelete.length()<1)) {
				return;
			}
			try {
				String recordFolderPath = mRecordFolder + FolderNameToDelete;
				File RecordFolder = new File(recordFolderPath);
				File[] files = RecordFolder.listFiles();
				for (File file : files) {
					if (file.canRead()) {
						if (file.isFile()) {
							try {
								file.delete();
							}
							catch (Exception ex) {
								// failed to delete file
							}
						}
					}	
				}

				RecordFolder.delete();
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			finally {
				
				if((mProgress != null)||(mProgress.isShowing()))
					mProgress.dismiss();
				
				if(folderTitle != null) {
					long spaceAvail = Util.GetSpaceAndAvailableMB()[1];
					folderTitle.setText(mRes.getString(R.string.str_record_folder_title) +  
							" (" + String.valueOf(spaceAvail) + " MB avail)");
				}
				ListFolders();
			}
		}
	};
	
	// Clears the records root one level deep: each readable subfolder loses its readable files and
	// is then deleted, and loose files are deleted. A subfolder that still has nested folders
	// stays, since File.delete fails on a non-empty directory. Failures are ignored per item, and
	// the list is rebuilt afterwards.
	private Runnable deleteAllFolderRun = new Runnable() {
		public void run() {
			try {

				File RecordFolder = new File(mRecordFolder);
				File[] files = RecordFolder.listFiles();
				for (File file : files) {
					if (file.canRead()) {
						if (file.isDirectory()) {
							try {
								File[] items = file.listFiles();
								for(File item : items) {
									if(item.canRead() && item.isFile()) {
										item.delete();
									}
								}
								file.delete();
							}
							catch (Exception ex) {
								// failed to delete folder
							}
						}
						
						if (file.isFile()) {
							try {
								file.delete();
							}
							catch (Exception ex) {
								// failed to delete file
							}
						}
					}	
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			finally {
				if((mProgress != null)||(mProgress.isShowing()))
					mProgress.dismiss();
				
				ListFolders();
			}
		}
	};
	
	
	// Adapter for the frame list of the loaded record. Each row shows the file name, lower-cased
	// and without .jpg/.png, is tagged with that number as an Integer and gets its position as id.
	// Example: 120.JPG shows 120 and is tagged 120; the id-named pseudo files of a GPS-only record
	// show the id.
	private class FolderFileListAdapter extends ArrayAdapter {
		 
		   private List files;
		 
		   public FolderFileListAdapter(Context context, int textViewResourceId, List objects) {
		       super(context, textViewResourceId, objects);
		       Context c = getContext();
		       this.files = objects;
		   }
		 
		   @Override
		   public View getView(int position, View convertView, ViewGroup parent) {
		       View v = convertView;
		       if (v == null) {
		           LayoutInflater vi = 
		           (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		           v = vi.inflate(R.layout.popuprecordfilelistitem, null);
		       }
		       
		       String f = (String)files.get(position);
		       if(f != null) { 
		    	   TextView txtFile = (TextView)v.findViewById(R.id.txtFileFolderName);
		    	   String filename = f.toLowerCase().replace(".jpg", "").replace(".png", ""); 
		    	   txtFile.setText(filename);
		    	   v.setTag(Integer.parseInt(filename));
		    	   v.setId(position);
		       }
		       return v;
		   }
	}
	
	// Admits a file only when its lower-cased name ends in jpg or png and the part before ".jpg"
	// or ".png" parses as a long. Example: 120.JPG passes, while cam120.jpg and 120.gps fail;
	// directories never pass.
	private class PlayFileFilter implements FileFilter {

		private String[] extension = new String[] {"jpg","png"};
		
		@Override
		public boolean accept(File pathname) {
			boolean retValue = false;
			if (pathname.isDirectory()) {
				retValue = false;
			} 
			else {
				String name = pathname.getName().toLowerCase();
				for (String anExt : extension) {
					if (name.endsWith(anExt)) {
						String nameWoExtentsion = name.replace("." + anExt, "");
						if(!isLong(nameWoExtentsion)) {
							retValue = false;
						}
						else {
							retValue = true;
						}
					}
				}
			}
			return retValue;
		}
	}
	
	// Adapter for the record folder picker. Each row shows the folder name, then the count of
	// frame images in parentheses after two spaces, plus " - GPS Data" when name/name.gps exists.
	// The edit control and both delete controls carry the folder name as their tag. The picker's
	// click handler takes the text before the first space as the folder name, so the row text must
	// start with the bare name.
	private class FolderListAdapter extends ArrayAdapter {
		 
		   private List files;
		 
		   public FolderListAdapter(Context context, int textViewResourceId, List objects) {
		       super(context, textViewResourceId, objects);
		       Context c = getContext();
		       this.files = objects;
		   }
		 
		   @Override
		   public View getView(int position, View convertView, ViewGroup parent) {
		       View v = convertView;
		       if (v == null) {
		           LayoutInflater vi = 
		           (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		           v = vi.inflate(R.layout.popuprecordlistitem, null);
		       }
		       
		       File f = (File)files.get(position);
		       String fileName = f.getName();
		       String fileCount = "(0)";
		       
		       if(fileName != null) { 
		    	   TextView txtFile = (TextView)v.findViewById(R.id.txtFileFolderName);
		    	   
		    	   Button btnEdit = (Button)v.findViewById(R.id.btnEdit);
		    	   btnEdit.setTag(fileName);
		    	   
		    	   btnEdit.setOnClickListener(new View.OnClickListener() {
					    public void onClick(View v) {
					    		ShowEditFolder((String)v.getTag());
					    }
		    	   });
		    	   
		    	   LinearLayout layoutDelete = (LinearLayout)v.findViewById(R.id.btnRecordMenuDelete);
		    	   layoutDelete.setTag(fileName);
		    	   layoutDelete.setOnClickListener(new View.OnClickListener() {
						    public void onClick(View v) {
						    		DeleteRecordFolder((String)v.getTag());
						    }
		    	   });
		    	   
		    	   Button btnDelete = (Button)v.findViewById(R.id.btnRecordDelete);
		    	   btnDelete.setTag(fileName);
		    	   
		    	   btnDelete.setOnClickListener(new View.OnClickListener() {
					    public void onClick(View v) {
					    		DeleteRecordFolder((String)v.getTag());
					    }
		    	   });
		    	   
		    	   if(position == -1) {
		    		   txtFile.setText(fileName);
		    	   }
		    	   else {
		    		   File[] f2 = f.listFiles(new PlayFileFilter());
		    		   if(f2 != null) {
			    		   fileCount = "  (" + String.valueOf(f2.length) + ")";
		    		   }
		    		   
		    		   File gpsF = new File(mRecordFolder + fileName + "/" + fileName + ".gps");
		    		   if(gpsF.exists()) {
		    			   fileCount += " - GPS Data";
		    		   }
		    		   
		    		   txtFile.setText(fileName + fileCount);
		    	   }
		       }
		       return v;
		   }
	}
	
	// Runnable form of ShowPlayFrame, for posting frame steps to a handler.
	private static class RunFramePlay implements Runnable {

		public void run() {
			ShowPlayFrame();
		}	
	}
	
	// Checkboxes of the display-items dialog, looked up each time it is built. SaveDisplayPref
	// identifies the changed box by comparing ids with these.
	private CheckBox chkPreview = null;
	private CheckBox chkMap = null;
	private CheckBox chkSpeedoA = null;
	private CheckBox chkSpeedoD = null;
	private CheckBox chkTime = null;
	private CheckBox chkAltDir = null;
	
	// Each toggle is saved at once; the dialog's Apply button only re-reads the settings and
	// redraws.
	CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {               
        	SaveDisplayPref((CheckBox)buttonView, isChecked);
        }
   };
   
	
	// Sets up the window, the shared globals, all overlay views and the navigation drawer; loading
	// a record is left to onStart.
	@Override
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void onCreate(Bundle savedInstanceState) {
		
		// Window features and fullscreen flags are set before setContentView, because
		// requestWindowFeature must come before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_app_play);
		
		// Publishes this activity, its resources, the display and the asset typeface through
		// AppShared and static fields, for code that has no reference to this activity.
		decorView = getWindow().getDecorView();
		mContext = this;
		mActivity = this;
		AppShared.gActivity = this;
		AppShared.gContext = this;
		AppShared.gResources= this.getResources();
		mRes = this.getResources();  
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		AppShared.gDisplay = wm.getDefaultDisplay(); 
		AppShared.display = AppShared.gDisplay;
		lcd = Typeface.createFromAsset(getAssets(), "fonts/lcd2b.otf");
		AppShared.lcd = lcd;
		mAppPlay = this;
		
		layoutMain = (FrameLayout)findViewById(R.id.layoutMain);
		mAppView = layoutMain;
 	    
  		// Preferences, app folders, play properties, rotation, display size and image sets are
  		// loaded before any overlay is created.
  		Util.LoadPreferenceSetting(this);
  		Util.CheckAndCreateAppFolders();
  		Util.LoadPlayProperties(this);
 		Util.LoadDeviceRotation(AppShared.gActivity);
 		Util.LoadDisplayWidthHeight(this);
 		Util.LoadNumberImages();
 		Util.LoadAlphaImages();

		txtFolderName = (TextView) findViewById(R.id.txtvwFolderName);	
		txtStatus = (TextView) findViewById(R.id.txtvwPlayStatus);	
		txtGpsInfo = (TextView)findViewById(R.id.txtGpsFileInfo);
		txtGpsTime = (TextView)findViewById(R.id.txtGpsDataTime);
		txtGpsLatitude = (TextView)findViewById(R.id.txtGpsDataLat);
		txtGpsLongitude = (TextView)findViewById(R.id.txtGpsDataLon);
		txtGpsAccuracy = (TextView)findViewById(R.id.txtGpsDataAccu);
		txtGpsAltitude = (TextView)findViewById(R.id.txtGpsDataAlti);
		txtGpsSpeed = (TextView)findViewById(R.id.txtGpsDataSpeed);
		
		layoutVideo = (LinearLayout)findViewById(R.id.layoutVideoView);
		
		txtVideoDuration = (TextView)findViewById(R.id.txtVideoDuration);
		txtVideoPosition = (TextView)findViewById(R.id.txtVideoPosition);
		
		imgbtnRec = (ImageButton) findViewById(R.id.imgbtnRec);
		imgbtnRec.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				HandleRecordPlay();
			}
		});
		
		// Overlays are added to layoutMain one after another. A FrameLayout draws later children
		// on top, so this order is the stacking order, and the detector, added last, covers them
		// all. The map, speedometer, zoom, time and altitude/direction overlays get the long-press
		// listener that opens the detector.
		layoutSpeedAnal = new UiSpeedAnalog(mContext);	
		layoutMain.addView(layoutSpeedAnal);
		layoutSpeedAnal.setOnLongClickListener(layoutLongClickListener);
		
		layoutSpeedDigi = new UiSpeedDigi(mContext);
		layoutMain.addView(layoutSpeedDigi);
		layoutSpeedDigi.setOnLongClickListener(layoutLongClickListener);
		
		layoutMap = new UiMapCompass(mContext);
		layoutMain.addView(layoutMap);
		// The map view gets the double-tap listener as well as the long press.
		layoutMap.mapView.setOnTouchListener(mapViewTouchListener);
		layoutMap.mapView.setOnLongClickListener(layoutLongClickListener);
		layoutMapT = new UiMapTranslucent(mContext);
		layoutMain.addView(layoutMapT);
		layoutMapT.setOnLongClickListener(layoutLongClickListener);
		layoutMapT.imgMapT.setOnLongClickListener(layoutLongClickListener);
		// The translucent map and the zoom buttons receive references to the compass map and its
		// map controller.
		layoutMapT.layoutMap = layoutMap;
		
		layoutZoomBtn = new UiZoomButton(mContext);
		layoutMain.addView(layoutZoomBtn);
		layoutZoomBtn.setOnLongClickListener(layoutLongClickListener);
		layoutZoomBtn.zmbtnDown.setOnLongClickListener(layoutLongClickListener);
		layoutZoomBtn.zmbtnUp.setOnLongClickListener(layoutLongClickListener);
		
		layoutZoomBtn.layoutMap = layoutMap;
		layoutZoomBtn.mapController = layoutMap.mapController;
		
		
		layoutTime = new UiTime(mContext);
		layoutMain.addView(layoutTime);
		layoutTime.setOnLongClickListener(layoutLongClickListener);
		
		layoutAltDir = new UiAltDir(mContext);
		layoutMain.addView(layoutAltDir);
		layoutAltDir.setOnLongClickListener(layoutLongClickListener);
		
		layoutGpsInfo = new UiGpsInfo(mContext);
		layoutMain.addView(layoutGpsInfo);
		// The GPS panel and the file list start with their contents hidden.
		layoutGpsInfo.HideContents();
		
		layoutRecFileList = new UiRecFileList(mContext);
		layoutMain.addView(layoutRecFileList);
		layoutRecFileList.HideContents();
		
		layoutPlayButtons = new UiPlayButtons(mContext);
		layoutMain.addView(layoutPlayButtons);
		
		layoutPlayButtons.btnPlay.setOnClickListener(playListener);
		layoutPlayButtons.btnPrevious.setOnClickListener(previousListener);
		layoutPlayButtons.btnNext.setOnClickListener(nextListener);
		layoutPlayButtons.btnSlower.setOnClickListener(slowerListener);
		layoutPlayButtons.btnFaster.setOnClickListener(fasterListener);
		
		// The play buttons stay hidden until a record is loaded.
		layoutPlayButtons.Hide();
		
		layoutMediaController = (LinearLayout)findViewById(R.id.layoutMediaController);
		
		layoutDetector = new UiDetector(mContext);
		layoutMain.addView(layoutDetector);
				
        // The "folder" extra, when present, is the record onStart loads; without it onStart opens
        // the record-folder picker on the records folder of the current root.
        mRecordFolder = AppShared.gRootFolder + AppShared.RecordFolderName + "/";
        Bundle extras = getIntent().getExtras(); 
        if (extras != null) {
        	mPlayFolder = extras.getString("folder");
        }
        
        if(AppShared.ShowAdView) {
        }
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.navigation_drawer_play);
        View mHeader = getLayoutInflater().inflate(R.layout.layout_drawer_app_play_list_item_header, null);
		mHeader.setLayoutParams(new AbsListView.LayoutParams(
	            WindowManager.LayoutParams.MATCH_PARENT,
	            WindowManager.LayoutParams.WRAP_CONTENT));
		// The header view takes ListView position 0, so the first drawer item is position 1, and
		// selectItem's cases count from there. The section headers sit at positions 2, 5 and 10
		// and have no action. Adding or reordering items shifts these numbers.
		mDrawerList.addHeaderView(mHeader);
		
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		
		myDrawerItems = new ArrayList<MyDrawerItem>();
		
		myDrawerItems.add(new MyDrawerItem(getString(R.string.title_drawer_play_folder), R.drawable.btn_folder_up));
		
		myDrawerItems.add(new MyDrawerItem(getString(R.string.title_drawer_play_header_display_items)));
		myDrawerItems.add(new MyDrawerItem(getString(R.string.title_drawer_play_display_items), R.drawable.btn_setting_up));
		myDrawerItems.add(new MyDrawerItem(getString(R.string.title_drawer_play_reset_items), R.drawable.btn_refresh_up));
		
		myDrawerItems.add(new MyDrawerItem(getString(R.string.title_drawer_play_header_gps_tools)));
		myDrawerItems.add(new MyDrawerItem(getString(R.string.title_drawer_play_gps_export), R.drawable.btn_export_up));
		myDrawerItems.add(new MyDrawerItem(getString(R.string.title_drawer_play_gps_stat), R.drawable.btn_stat_up));
		myDrawerItems.add(new MyDrawerItem(getString(R.string.title_drawer_play_share_location), R.drawable.btn_share_up));
		myDrawerItems.add(new MyDrawerItem(getString(R.string.title_drawer_play_rotate_image), R.drawable.btn_rotate_image_up));
		
		myDrawerItems.add(new MyDrawerItem(getString(R.string.title_drawer_play_header_app_options)));
		myDrawerItems.add(new MyDrawerItem(getString(R.string.title_drawer_play_app_settings), R.drawable.ic_action_settings));
		myDrawerItems.add(new MyDrawerItem(getString(R.string.title_drawer_play_file_explorer), R.drawable.ic_action_view_as_list));
		myDrawerItems.add(new MyDrawerItem(getString(R.string.title_drawer_upgrade_app), R.drawable.ic_action_screen_locked_to_portrait));

 		myDrawerAdapter = new MyDrawerAdapter(AppShared.gContext, R.layout.layout_drawer_app_play_list_item2, myDrawerItems);
 	    mDrawerList.setAdapter(myDrawerAdapter);

 	    mDrawerList.setOnItemClickListener(new DrawerItemClickListener());		
		
 	    mDrawerList.setItemChecked(0, true);
 	    
		// controlsView and contentView are used only by the SystemUiHider setup below.
		final View controlsView = findViewById(R.id.fullscreen_content_controls);
		final View contentView = findViewById(R.id.fullscreen_content);

		// Builds the full set of hiding flags; immersive sticky is added from KitKat on, and the
		// media controller layout gets the same flags as the decor view.
		if(Build.VERSION.SDK_INT >= 11) {
				HIDER_FLAGS |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

				HIDER_FLAGS |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

				HIDER_FLAGS |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

				HIDER_FLAGS |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

				HIDER_FLAGS |= View.SYSTEM_UI_FLAG_FULLSCREEN;
				
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					HIDER_FLAGS |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				}
				
				decorView.setSystemUiVisibility(HIDER_FLAGS);
				layoutMediaController.setSystemUiVisibility(HIDER_FLAGS);

        }
		        
        // This listener is registered only from KitKat on; onWindowFocusChanged also reapplies the
        // flags whenever focus returns.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        decorView
	    	.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					// Re-apply the hidden system UI flags once the system bars come back
					if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
						decorView.setSystemUiVisibility(HIDER_FLAGS);
						layoutMediaController.setSystemUiVisibility(HIDER_FLAGS);
					}
					else {
						
					    if(mVideoView != null) {
					    	if(IsVideoRecording) {
					    	}
					    }
					}
				}
			});
        }
		
        // SystemUiHider setup, all gated by this SDK check: it hides the system UI through the
        // helper and slides controlsView along with it. On ACTION_UP it toggles the bars when the
        // touch lands outside every overlay.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.BASE) {
			mSystemUiHider = SystemUiHider.getInstance(this, contentView, 
					HIDER_FLAGS);
			mSystemUiHider.setup();
			mSystemUiHider
					.setOnVisibilityChangeListener(new SystemUiHider.OnVisibilityChangeListener() {

						int mControlsHeight;
						int mShortAnimTime;

						@Override
						@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
						public void onVisibilityChange(boolean visible) {
							// The controls slide down by their own height when hidden. The height
							// and the short animation time are read once, on the first change,
							// after layout has happened.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
								if (mControlsHeight == 0) {
									mControlsHeight = controlsView.getHeight();
								}
								if (mShortAnimTime == 0) {
									mShortAnimTime = getResources()
											.getInteger(
													android.R.integer.config_shortAnimTime);
								}
								controlsView
										.animate()
										.translationY(visible ? 0 : mControlsHeight)
										.setDuration(mShortAnimTime);
							} else {
								controlsView.setVisibility(visible ? View.VISIBLE
										: View.GONE);
							}

							if (visible && AUTO_HIDE
									&& Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
								delayedHide(AUTO_HIDE_DELAY_MILLIS);
							}
						}
					});
			
			contentView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					
					int action;
					action = event.getAction();
					mTouchX = event.getX();
					mTouchY = event.getY();
					switch(action) {
		                case MotionEvent.ACTION_DOWN:
		                	break;
		                case MotionEvent.ACTION_UP:
		                	if (TouchedInScreenBlankArea(mTouchX, mTouchY))
		                		mSystemUiHider.toggle();
							int btnSize = Util.GetDisplayPixel(mContext, 100);
		                	if( ((mTouchX > btnSize) && (mTouchX < (AppShared.DisplayWidth - btnSize))) &&
		                		(mTouchY > (AppShared.DisplayHeight - btnSize))) {
		                	}
		                	break;
					}
					
					return true;
				}
			});
        }

	}
	
	// Schedules an initial hide 100 ms after creation, under the same SDK check as the helper
	// setup.
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.BASE) {
    		delayedHide(100); 
		}
	  }
	
	// Closes the drawer, then acts on the ListView position of the tapped item, with the header at
	// 0. Position 1 closes this screen, and the header positions 2, 5 and 10 fall through without
	// action.
	private void selectItem(int position) {
	      
		if(mDrawerList != null) {
		}
		
	    if(mDrawerLayout != null) 
	     	mDrawerLayout.closeDrawer(mDrawerList);
	    
	    switch(position) {
	    	case 1:
	    		finish();
	    		break;
	    	case 3:
	    		ActionSettings();
	    		break;
	    	case 4:
	    		ActionResetItems();
	    		break;
	    	case 6:
	    		HandleExportGps();
	    		break;
	    	case 7:
	    		HandleGpsStat();
	    		break;
	    	case 8:
	    		ActionShareLocation();
	    		break;
	    	case 9:
	    		HandleRotateImages();
	    		break;
	    	case 11: 
	    		Intent _intent = new Intent(getApplicationContext(), AppSettings2.class);
				_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
						   Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(_intent);
	    		break;
	    	case 12:
	    		// Opens the file explorer in the loaded record folder, creating that folder with a
	    		// single-level mkdir if it is missing. FileViewPrevious 2 is set both globally and
	    		// in the extras.
	    		AppShared.FileViewPrevious = 2; //from play activity
	    		String folderPath = mCurrentFolder;
				File f = new File(folderPath);
				if(!f.exists()) { f.mkdir(); }
				AppShared.FvCurrentFolder = folderPath;
				Intent myIntent3 = new Intent(getApplicationContext(), 
						AppXFileExplorer.class);
				Bundle bundle = new Bundle();
				bundle.putString ("STARTFOLDER", folderPath);
				bundle.putInt("FileViewPrevious", 2);
				myIntent3.putExtras(bundle);
				myIntent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
						   Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(myIntent3);
				break;
	    	case 13:
	    		Intent _intentpro = new Intent(getApplicationContext(), AppBilling.class);
	    		_intentpro.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
						   Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    		startActivity(_intentpro);
	    		break;
	    }
	}
	
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
	    @Override
	    public void onItemClick(AdapterView parent, View view, int position, long id) {
	        selectItem(position);
	    }
	}
	
	// With mRunning and mProcessing cleared, a step still queued in PlayHandler shows one frame
	// and schedules no more. The video player is stopped, and any exception from it is ignored.
	@Override
	public void onPause() {
		mRunning = false;
		mProcessing = false;
		
		if(mVideoView != null) {	
			try {
	    		mVideoView.stop();
	    	}
			catch(Exception ex) {
			}
		}
		
		super.onPause();
	}

	@Override
	public void onResume() {

		if(mFrameCount > 0) {}			
		
		super.onResume();
	}
	
	// Closes the player and marks the record unloaded, so play, next and previous ignore input
	// until onStart reloads the record.
	@Override
	public void onStop() {
		try {
			
			if(mVideoView != null) { 		
				try { 			
					mVideoView.Close(); 		
				} 		
				catch(Exception ex) {
				}
			} 
			
			if(layoutPlayButtons != null) {
				mFolderLoaded = false;
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		super.onStop();
	}
	
	// Re-reads the preferences, which other screens may have changed while this one was stopped.
	@Override
	public void onRestart() {
		Util.LoadPreferenceSetting(AppShared.gContext);
		super.onRestart();
	}
	

	// Every start opens the drawer for one second, then closes it and reloads the record
	// (mPlayFolder) from scratch, or opens the record-folder picker while there is none. Returning
	// to this screen therefore resets playback to frame 1 at the default speed.
	@Override
	public void onStart() {

		super.onStart();
		
		Util.LoadPreferenceSetting(this);
		
		// Display metrics are read again before the overlays are placed, so they fit the current
		// size and rotation.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		AppShared.gDisplay = wm.getDefaultDisplay(); 
		AppShared.display = AppShared.gDisplay;
		
 		Util.LoadDisplayWidthHeight(mActivity);
 		
 		ShowHideDisplayComponents();

		if(mDrawerLayout != null) {
			mDrawerLayout.openDrawer(mDrawerList);

			Handler h = new Handler();

			h.postDelayed(new Runnable(){
			public void run(){
								
				mDrawerLayout.closeDrawer(mDrawerList);
				
				// decorView is fetched again here. AppVideoView is sized from its width and
				// height, which read zero until the window has been laid out.
				decorView = getWindow().getDecorView();
				if (mPlayFolder != null) LoadRecordFolderFiles(mPlayFolder);
				else HandleRecordsFolder();
				}
			}, 1000);	
		}
	}
	
	// On regaining focus the hiding flags are reapplied. If the decor size no longer matches the
	// stored display size, the display size is reloaded and LoadDisplaySettings resets the speed
	// to 1.4 and re-reads the preferences.
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus) {
			if(Build.VERSION.SDK_INT >= 11) {
				decorView.setSystemUiVisibility(HIDER_FLAGS);
			}
			if( (decorView != null)&& ((decorView.getWidth() != AppShared.DisplayWidth) ||
					(decorView.getHeight() != AppShared.DisplayHeight)) ) {
				
				Util.LoadDisplayWidthHeight(mActivity);
				
				LoadDisplaySettings();
			}
		}
	}
		
	// Static fields would otherwise keep this activity's views, bitmaps and player reachable after
	// it finishes, so they are cleared before super.finish(). The next start picks a record again,
	// with overlay saving off.
	@Override 
	public void finish() {
		try {
			if(myPopup != null) {
				try {
					myPopup.dismiss();
				}
				catch(Exception ex) {
				}
			}
			
			if (mVideoView != null) {
				mVideoView.Close();
			}
			
			// InitFolderInformation updates the play buttons and the GPS panel, so it runs before
			// RemoveUiLayouts drops layoutPlayButtons. mVideoView is closed above, before ClearAll
			// drops the reference.
			ClearPlayFrames();
			InitFolderInformation();
			ClearAll();
			mPlayFolder = null;
			boolRec = false;
			
			RemoveUiLayouts();
			
			System.gc();
			super.finish();
		}
		catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	@Override 
	protected void onDestroy() {
		super.onDestroy();
		try {
			System.gc();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	// Resets record-specific statics to their initial values: folder paths go back to the default
	// records path, and the files, window bitmaps, GPS entry, video fields and GPS timing are
	// cleared. mVideoView is dropped without Close. Views and speed are left alone.
	private void ClearAll() {
		try {
			mFolderFiles = null;
			mCurrentFolder = AppShared.gRootFolder + "records/";
			mParentFolder = AppShared.gRootFolder;
			mFilePath = "";
			mListView = null;
			mViewReport = null;
			mSelectedListItem = null;

			mCurrentFileName = 1;
			mImagePrev = null;
			mImageCurrent = null;
			mImageNext = null;

			
			mCurrentGpsData = null;
			mGpsFilePath = mCurrentFolder;
			
			mVideoView = null;
			mVideoPath = null;
			mVideoFile = null;
			IsVideoRecording = false;
			mVideoThumb = null;
			mVideoThumbDrwable = null;
			
			RecGpsMinTime = Long.valueOf(0L);
			RecGpsMaxTime = Long.valueOf(0L);
			RecGpsDurationL = Long.valueOf(0L);
			RecGpsDuration = 0;
			RecGpsItem = null;
			RegGpsCount = 0;
		}
		catch(Exception ex) {
		}
	}
	
	// Drops all three window bitmaps, so the next step decodes around mCurrentFrame from scratch.
	// This is needed whenever the counter jumps, as after a wrap or a switch to backward stepping.
	private static void ClearPlayFrames() {
		try {
			if(mImageCurrent != null) {
				mImageCurrent = null;
			}
			if(mImagePrev != null) {
				mImagePrev = null;
			}
			if(mImageNext != null) {
				mImageNext = null;
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		finally {	
			System.gc();
		}
	}
	
	// Puts playback into the empty state: (0/0), speed 1.4, no names, frame 1, stopped, not loaded
	// and timers at zero. It then refreshes the labels, buttons and GPS panel. The shared
	// AppShared.RecordGps is emptied in place before it is dropped, so any other holder of that
	// object also sees no entries.
	private void InitFolderInformation() {
		try {
			ClearPlayFrames();
			mStatus = "(0/0)";
			mSpeed = 1.4;
			mFolderFileNames = null;
			mFrameCount = 0;
			mCurrentFrame = 1;
			mRunning = false;
			mFolderLoaded = false;
			mTimeNow = 0;
			mTimeNext = 0;
			SetTextFolderName();
			SetStatusText();
			ToggleButtons();
			layoutGpsInfo.ResetGpsInfomation(true);
			if(AppShared.RecordGps != null) {
				AppShared.RecordGps.GpsEntries.clear();
			}
			AppShared.RecordGps = null;
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}	
	
	// Loads a record folder end to end: reset, remove the old player view, derive paths from the
	// folder name, and choose video mode when name.mp4 exists. It then adds a new AppVideoView,
	// loads GPS data, builds the frame list and shows the first frame, fills the file list and
	// attaches touch handling. A folder that is missing or is not a directory leaves everything in
	// the reset state.
	private void LoadRecordFolderFiles(String folder) {
		try {
			ClearAll();
			ClearPlayFrames();
			InitFolderInformation();
			
			mCurrentFileName = 1;
			mCurrentFolder = folder;
			mRecordFolderFile = new File(mCurrentFolder);
			mFolderName = mRecordFolderFile.getName();
			
			if(mVideoView != null) {
				try {
					layoutVideo.removeView(mVideoView);
				}
				catch(Exception ex) {
				}
				mVideoView = null;
			}
			else {
				if(layoutVideo.getChildCount() > 0)
					layoutVideo.removeAllViews();
			}
			
			if ((mRecordFolderFile.exists())
					&& (mRecordFolderFile.isDirectory())) {
				
				// Example: folder records/trip1 gives records/trip1-overlay for screenshots, plus
				// records/trip1/trip1.gps and records/trip1/trip1.mp4.
				mFolderPathForSave = mCurrentFolder + "-overlay";
				mGpsFilePath = mCurrentFolder + (mCurrentFolder.endsWith("/")? "":"/") + mFolderName + ".gps";
				mVideoPath = mCurrentFolder + (mCurrentFolder.endsWith("/")? "":"/") + mFolderName + ".mp4";
				mVideoFile = new File(mVideoPath);
				IsVideoRecording = mVideoFile.exists();
				
				// The player view is created in image mode too, as the surface for frame
				// backgrounds; its size comes from the decor view.
				mVideoView = new AppVideoView(mContext, layoutMediaController, mVideoPath, 
					decorView.getWidth(), decorView.getHeight(), VideoStatusHandler);					
				
				layoutVideo.addView(mVideoView);
					
				LoadForPrevious = false;
				// GPS data is loaded before PrepareRecordFolder because a record without images
				// builds its frame list from the GPS entries.
				LoadGpsData();
				PrepareRecordFolder(true);
				
				ListFolderFiles();
				
				// Briefly sets the system bars visible, then after 1000 ms sets the visibility
				// flags to 8.
				if (Build.VERSION.SDK_INT > 11) {
					decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
					Handler handler = new Handler();

					handler.postDelayed(new Runnable() {
					    public void run() {
					       decorView.setSystemUiVisibility(8);
					    }
					}, 1000);
		        }
				
				// Both modes route taps on the video area to mainTouchListener; only image mode
				// shows the play buttons.
				if(IsVideoRecording) {
					layoutPlayButtons.Hide();
					layoutRecFileList.Hide();
					layoutGpsInfo.Hide();
					layoutVideo.setOnLongClickListener(null);
					layoutVideo.setOnTouchListener(mainTouchListener);
					mVideoView.setOnTouchListener(mainTouchListener);
				}
				else {
					layoutPlayButtons.Show();
					layoutGpsInfo.Hide();
					layoutRecFileList.Hide();
					layoutVideo.setOnLongClickListener(null);
					layoutVideo.setOnTouchListener(mainTouchListener);
					mVideoView.setOnTouchListener(mainTouchListener);
					mVideoView.invalidate();
				}

			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	// Collects the numeric jpg/png frames and sorts them by number, so 10 follows 9 rather than
	// following 1 as a text sort would. Without images, a non-empty GPS log yields one pseudo file
	// per entry, with entry id N in slot N-1, named by the id without an extension; playback then
	// steps through GPS data with nothing to decode. With neither images nor entries it returns,
	// and the record stays unloaded.
	private void PrepareRecordFolder(boolean init) {
		try {
			mFolderFiles = mRecordFolderFile.listFiles(new PlayFileFilter());
			Arrays.sort(mFolderFiles, new Comparator<File>() {
				public int compare(File f1, File f2) {
					return Long.valueOf( Long.parseLong(
							f1.getName().toLowerCase().replace(".jpg", "").replace(".png", ""))).compareTo( 
								Long.parseLong( f2.getName().toLowerCase().replace(".jpg", "").replace(".png", "")));
				}
			});
			
			boolean IsPhotoFiles = true;
			if((mFolderFiles == null ) || (mFolderFiles.length<1)) {
				IsPhotoFiles = false;
				if((AppShared.RecordGps == null) || (AppShared.RecordGps.GpsEntries.size()<1)) return;
				if (mFolderFiles != null) mFolderFiles = null;
				mFolderFiles = new File[AppShared.RecordGps.GpsEntries.size()];
				for (AppGps.Gps gps : AppShared.RecordGps.GpsEntries) {
					File thisFile = new File(String.valueOf(
							mCurrentFolder + (mCurrentFolder.endsWith("/")? "":"/") + gps.id));
					try {
						// Ids outside 1 to the entry count are skipped by the catch.
						mFolderFiles[gps.id-1] = thisFile;
					}
					catch(Exception ex) {
					}
				}				
			
			}			
			
			
			mFolderFileNames = new String[mFolderFiles.length];
			for (int i = 0; i < mFolderFiles.length; i++)
			{
			    mFolderFileNames[i] = mFolderFiles[i].getName();
			}
			
			if (mFolderFileNames != null) {			
				mFolderLoaded = true;
				SetTextFolderName();
				mFrameCount = mFolderFileNames.length;
				// The counter starts at frame 1 with auto-play off, and the first image is decoded
				// and shown only for image records.
				if(mFrameCount > 0) {
					mCurrentFrame = 1;
					mStatus = "(" + String.valueOf(mCurrentFrame) + "/" + String.valueOf(mFrameCount) + ")";
					SetStatusText();
					mRunning = false;
					if(IsPhotoFiles) {
						LoadImage(FRAME_CURR);
						ShowCurrentFrame(false);
					}
				}
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	// Applies DisplayOption bits to the overlays. The map bit shows either the translucent map or
	// the compass map, never both, plus the zoom buttons. An overlay with no saved place takes
	// its default one, as on the main screen.
	private void ShowHideDisplayComponents() {
		try {
			if((AppShared.DisplayOption & AppShared.DISPLAY_MAP) == AppShared.DISPLAY_MAP) {
				AppMain2.ResetMapSizeLoc(false);
				AppMain2.ResetZoomSizeLoc(false);
				if(AppShared.TranslucentMap) {
					// stopHandler is cleared because RemoveUiLayouts sets it when the screen
					// finishes. The compass map's drawing cache is enabled, and
					// SetTranslucentHandler gets message 0 after 50 ms; the other branch sends
					// message 1 instead.
					layoutMapT.stopHandler = false;
					layoutMap.setDrawingCacheEnabled(true);
					layoutMapT.SetTranslucentHandler.sendEmptyMessageDelayed(0, 50);
					layoutMapT.Show();
					layoutMap.Hide();
				}
				else {
					layoutMapT.SetTranslucentHandler.sendEmptyMessageDelayed(1, 50);
					layoutMap.Show();
					layoutMapT.Hide();
				}
				
				layoutZoomBtn.Show();
			}
			else {
				layoutMap.Hide();
				layoutMapT.Hide();
				layoutZoomBtn.Hide();
			}
			
			if((AppShared.DisplayOption & AppShared.DISPLAY_SPEEDO_ANAL) == AppShared.DISPLAY_SPEEDO_ANAL) {
				AppMain2.ResetSpeedoSizeLoc(false);
				layoutSpeedAnal.Show();
			}
			else {
				layoutSpeedAnal.Hide();
			}
			
			if((AppShared.DisplayOption & AppShared.DISPLAY_SPEEDO_DIGI) == AppShared.DISPLAY_SPEEDO_DIGI) {
				AppMain2.ResetSpeedoSizeLocDigi(false);
				layoutSpeedDigi.Show();
			}
			else {
				layoutSpeedDigi.Hide();
			}
			
			if((AppShared.DisplayOption & AppShared.DISPLAY_TIME) == AppShared.DISPLAY_TIME) {
				AppMain2.ResetTimeSizeLoc(false);
				layoutTime.Show();
			}
			else {
				layoutTime.Hide();
			}
			
			if((AppShared.DisplayOption & AppShared.DISPLAY_ALTDIR) == AppShared.DISPLAY_ALTDIR) {
				AppMain2.ResetAltDirSizeLoc(false);
				layoutAltDir.Show();
			}
			else {
				layoutAltDir.Hide();
			}
			
			// The play buttons stay hidden until a record is loaded, whatever the display options
			// say.
			if(!mFolderLoaded) {
				layoutPlayButtons.Hide();
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	// Restores the default 1.4 s frame time and re-reads the preferences, so any caller also
	// resets the playback speed.
	private void LoadDisplaySettings() {
				mSpeed = 1.4;
					
				Util.LoadPreferenceSetting(mContext);
		}
		
	// Detaches the map, speedometer, zoom and play-button overlays from layoutMain and drops their
	// static references; stopHandler is set on the translucent map before it is removed. Dropping
	// the play buttons also clears mFolderLoaded. Exceptions are ignored.
	private void RemoveUiLayouts() {
		try {
			if(layoutMap != null) {
				layoutMain.removeView(layoutMap);
				layoutMap = null;
			}
			
			if(layoutMapT != null) {
				layoutMapT.stopHandler = true;
				layoutMain.removeView(layoutMapT);
				layoutMapT = null;
			}
			
			if(layoutSpeedAnal != null) {
				layoutMain.removeView(layoutSpeedAnal);
				layoutSpeedAnal = null;	
			}
			
			if(layoutSpeedDigi != null) {
				layoutMain.removeView(layoutSpeedDigi);
				layoutSpeedDigi = null;
			}
			
			if(layoutZoomBtn != null) {
				layoutMain.removeView(layoutZoomBtn);
				layoutZoomBtn = null;
			}
			
			if(layoutPlayButtons != null) {
				layoutMain.removeView(layoutPlayButtons);
				layoutPlayButtons = null;
				mFolderLoaded = false;
			}
		}
		catch(Exception ex) {
			
		}
	}
	
	// Stops a loaded video before opening the folder picker.
	private void HandleRecordsFolder() {
		if((mVideoView != null) && (IsVideoRecording)) {
			if(mVideoView.mPlayer != null) {
				try { 			
					mVideoView.stop();
				} 		
				catch(Exception ex) {
				}
			} 
		}
		ShowRecordFolderPopup();
	}
	
	// Opens the GPS statistics screen only when a GPS log is loaded and the record's .gps file
	// exists; otherwise it shows an error message.
	private void HandleGpsStat() {
		
		File gpsFile = new File(mGpsFilePath);
		if((AppShared.RecordGps != null) && (gpsFile.isFile())&&(gpsFile.exists())) {
			Intent myIntent2 = new Intent(getApplicationContext(), 
					AppGpsStat.class);
			startActivity(myIntent2);
		}
		else {
			Util.ShowBadValueMessage(this, "GPS Data Error", 
				"GPS Data is not presented, please select a gps data folder and try again.");
		}
	}
	
	// Builds a directions URL from list element 1 of the GPS entries to the last element and opens
	// it with ACTION_VIEW. It needs at least two entries, since get(1) on a shorter list throws
	// and nothing here catches the exception.
	private void HandleGpsTrack() {
		
		File gpsFile = new File(mGpsFilePath);
		if((AppShared.RecordGps != null) && (gpsFile.isFile())&&(gpsFile.exists())) {
			AppGps.Gps start = AppShared.RecordGps.GpsEntries.get(1);
			AppGps.Gps end = AppShared.RecordGps.GpsEntries.get(AppShared.RecordGps.GpsEntries.size()-1);
			String slat = String.valueOf(start.latitude);
			String slng = String.valueOf(start.longitude);
			String dlat = String.valueOf(end.latitude);
			String dlng = String.valueOf(end.longitude);
			String gpsTrack = "http://maps.google.com/maps?saddr=" + slat + "," + slng + "&daddr=" +
					dlat + "," + dlng;
			
			Intent navigate = new Intent (android.content.Intent.ACTION_VIEW, 
            		Uri.parse(gpsTrack));
            startActivity(navigate);
			
		}
		else {
			Util.ShowBadValueMessage(this, "GPS Data Error", 
				"GPS Data is not presented, please select a gps data folder and try again.");
		}
	}
	
	// Opens AppFixImage for the loaded record folder, passing its path as RECORDFOLDER, when the
	// record is not video and its file array is non-empty. Otherwise a toast or an error message
	// is shown.
	private void HandleRotateImages() {
		if( (IsVideoRecording == false) && (mFolderFiles != null) && (mFolderFiles.length > 0) ) {
			File folder = new File(mCurrentFolder);
			if( (folder != null) && (folder.isDirectory()) && folder.exists() ) {
				AppShared.FileViewPrevious = 2; //play activity 
				Intent myIntent4 = new Intent(getApplicationContext(), 
						AppFixImage.class);
				Bundle bundle4 = new Bundle();
				bundle4.putInt("FileViewPrevious", 2);
				bundle4.putString("RECORDFOLDER", mCurrentFolder);
				myIntent4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
						   Intent.FLAG_ACTIVITY_SINGLE_TOP);
				myIntent4.putExtras(bundle4);
				startActivity(myIntent4);
			}
			else {
				Util.ShowBadValueMessage(this, "Folder Error", 
				"Folder is not presented, please select a record folder and try again.");	
			}
		}
		else {
			Toast.makeText(mContext, "No images found in current record folder.", Toast.LENGTH_SHORT).show();
		}
	}
	
	// Shows a window-sized popup that offers GPX export of track points (mode 0) or waypoints
	// (mode 1). Any previous popup is dismissed first, and the background drawable lets outside
	// touches dismiss this one.
	private void HandleExportGps() {
		
		if(myPopup != null) {
			try {
				myPopup.dismiss();
			}
			catch(Exception ex) {
			}
		}
		LayoutInflater inflater = getLayoutInflater();        
		View pv = this.getWindow().getDecorView();
		
    	int w = pv.getWidth();
		int h = pv.getHeight();
    	
		View view = inflater.inflate(R.layout.popupgpxexportmenu, null, false);
		
		myPopup = new PopupWindow(view, 
			w, 
			h, 
			true); 
		myPopup.setBackgroundDrawable(new BitmapDrawable());
		myPopup.setOutsideTouchable(true);
		myPopup.setAnimationStyle(android.R.style.Animation_Dialog);
		myPopup.showAtLocation(pv, Gravity.CENTER, 0, 0);
		ImageButton btnClose = (ImageButton)view.findViewById(R.id.btnClosePopup);
		btnClose.setOnClickListener(dismissPopupListener);
		
		Button btnTrk = (Button)view.findViewById(R.id.btnExportTrkpt);
		btnTrk.setOnClickListener(new View.OnClickListener() {
		 public void onClick(View v) {
			 myPopup.dismiss();
			 ExportToGpxFile(0);
		 }
		});
		
		Button btnWaypt = (Button)view.findViewById(R.id.btnExportWpt);
		btnWaypt.setOnClickListener(new View.OnClickListener() {
		 public void onClick(View v) {
			 myPopup.dismiss();
			 ExportToGpxFile(1);
		 }
		});
		
		myPopup.update();	

	}
	
	// Writes GPX through AppShared.RecordGps when a log is loaded and the .gps file exists, and
	// reports the result in a toast.
	private void ExportToGpxFile(int exportMode) {
		try {
			File gpsFile = new File(mGpsFilePath);
			if((AppShared.RecordGps != null) && (gpsFile.isFile())&&(gpsFile.exists())) {
				boolean result;
				if(exportMode == 0) 
					result = AppShared.RecordGps.ExportToGpxFile();
				else
					result = AppShared.RecordGps.ExportToGpxWayPointFile();
				
				if(result) {
						Toast.makeText(
								mContext,
								"Gpx file exported into the record folder.", Toast.LENGTH_SHORT)
										.show();
				}
				else {
					Toast.makeText(
							mContext,
							"Failed to export, please try again.", Toast.LENGTH_SHORT)
									.show();
				}
			}
			else {
				Util.ShowBadValueMessage(this, "GPS Data Error", 
						"GPS Data is not presented, please select a gps data folder and try again.");	
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	// Toggles overlay saving and the record button image. Turning it on for a video record opens
	// the app named by a package string resource, or AppHelpImgToVideo when that app is not
	// installed. For an image record the save folder is checked, and saving is disabled by
	// emptying the path if the folder cannot be created.
	private void HandleRecordPlay() {
		try {
		    boolRec = !boolRec;
			if(boolRec) { 
				imgbtnRec.setBackgroundResource(R.drawable.btn_rec_down);
			}
			else {
				imgbtnRec.setBackgroundResource(R.drawable.btn_rec_up);
			}

			if((IsVideoRecording)&&(boolRec)) {
				boolean appExists = Util.IsAppInstalled(
						mContext, 
						getString(R.string.str_images_from_video_package_name));
				if(appExists)
					Util.LaunchApp(mContext, 
							getString(R.string.str_images_from_video_package_name));
				else {
					Intent _intent = new Intent(getApplicationContext(), AppHelpImgToVideo.class);
					_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
							   Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(_intent);
				}
			}	
			else if ((boolRec) && (!CheckFileFolderForOverlaySave(mFolderPathForSave))) {
				mFolderPathForSave = "";
				Toast.makeText(mContext,
						mRes.getString(R.string.str_filestorage_err_autosave_disabled),
						Toast.LENGTH_SHORT).show();
			}			
		}
		catch(Exception ex) {
		}
	}
	
	// Opens the display-items dialog, or closes it when it is showing; it does not open during
	// auto-play or while a frame is being shown.
	private void ActionSettings() {
		try {
			if((dialogDisplayItems != null) && dialogDisplayItems.isShowing()) {
				dialogDisplayItems.dismiss();
				dialogDisplayItems = null;
			}
			else {
			
				if(myPopup != null) {
					myPopup.dismiss();
				}	
				
				if (mProcessing | mRunning) {
					return;
				}
				else {
				
					dialogDisplayItems = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
					Window window = dialogDisplayItems.getWindow();                                                             
					window.setLayout( WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);        
					window.setGravity(Gravity.CENTER);
					window.setBackgroundDrawable(new BitmapDrawable());
					dialogDisplayItems.setCancelable(true);
					dialogDisplayItems.setCanceledOnTouchOutside(true);
					dialogDisplayItems.setContentView(R.layout.popupdisplayitems2); 
					   
					Util.LoadPreferenceSetting(AppShared.gContext);
					
					ImageButton btnClose = (ImageButton)dialogDisplayItems.findViewById(R.id.btnClosePopup);
					btnClose.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialogDisplayItems.cancel();
							dialogDisplayItems.dismiss();
							dialogDisplayItems = null;
						}
					});
					
					Button btnApply = (Button)dialogDisplayItems.findViewById(R.id.btnApplySetting);
					btnApply.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							
							// Apply re-reads the preferences the boxes have already saved, resets
							// the speed and re-applies overlay visibility and positions.
							Util.LoadPreferenceSetting(AppShared.gContext);
							
							LoadDisplaySettings();
			    			ShowHideDisplayComponents();
			    			
			    			if(myPopup != null) {
								myPopup.dismiss();
							}
							dialogDisplayItems.cancel();
							dialogDisplayItems.dismiss();
							dialogDisplayItems = null;
						}
					});
					
					chkPreview = (CheckBox)dialogDisplayItems.findViewById(R.id.checkPreview);
					chkMap = (CheckBox)dialogDisplayItems.findViewById(R.id.checkMap);
					chkSpeedoA = (CheckBox)dialogDisplayItems.findViewById(R.id.checkSpeedoAnalog);
					chkSpeedoD = (CheckBox)dialogDisplayItems.findViewById(R.id.checkSpeedoDigi);
					chkTime = (CheckBox)dialogDisplayItems.findViewById(R.id.checkTime);
					chkAltDir = (CheckBox)dialogDisplayItems.findViewById(R.id.checkAltDir);
					
			    	
					// The boxes start from the DisplayOption bits, and the change listener is
					// attached only after setChecked, so this initial state writes nothing to
					// preferences.
					boolean bPreview = ((AppShared.DisplayOption & AppShared.DISPLAY_CAMERA) == AppShared.DISPLAY_CAMERA);
					chkPreview.setChecked(bPreview);

					boolean bMap = ((AppShared.DisplayOption & AppShared.DISPLAY_MAP) == AppShared.DISPLAY_MAP);
					chkMap.setChecked(bMap);
					
					boolean bSpeedoA = ((AppShared.DisplayOption & AppShared.DISPLAY_SPEEDO_ANAL) == AppShared.DISPLAY_SPEEDO_ANAL);
					chkSpeedoA.setChecked(bSpeedoA);
					
					boolean bSpeedoD = ((AppShared.DisplayOption & AppShared.DISPLAY_SPEEDO_DIGI) == AppShared.DISPLAY_SPEEDO_DIGI);
					chkSpeedoD.setChecked(bSpeedoD);
					
					boolean bTime = ((AppShared.DisplayOption & AppShared.DISPLAY_TIME) == AppShared.DISPLAY_TIME);
					chkTime.setChecked(bTime);
					
					boolean bAltDir = ((AppShared.DisplayOption & AppShared.DISPLAY_ALTDIR) == AppShared.DISPLAY_ALTDIR);
					chkAltDir.setChecked(bAltDir);

					chkPreview.setOnCheckedChangeListener(checkChangeListener);
					chkMap.setOnCheckedChangeListener(checkChangeListener);
					chkSpeedoA.setOnCheckedChangeListener(checkChangeListener);
					chkSpeedoD.setOnCheckedChangeListener(checkChangeListener);
					chkTime.setOnCheckedChangeListener(checkChangeListener);
					chkAltDir.setOnCheckedChangeListener(checkChangeListener);			
					
					if( !dialogDisplayItems.isShowing() ) 
						dialogDisplayItems.show();
				}
			}
		}
		catch(Exception ex) {
			
			ex.printStackTrace();
		}
		
	}
	
	// Opens the reset dialog, or closes it when it is showing; it does not open during auto-play
	// or while a frame is being shown.
	private void ActionResetItems() {
		try {
			if((dialogResetItems != null) && dialogResetItems.isShowing()) {
				dialogResetItems.dismiss();
				dialogResetItems = null;
			}
			else {
			
				if(myPopup != null) {
					myPopup.dismiss();
				}
		
				if (mProcessing | mRunning) {
					return;
				} else {
					
					dialogResetItems = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
					Window window = dialogResetItems.getWindow();                                                             
					window.setLayout( WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);        
					window.setGravity(Gravity.CENTER);
					window.setBackgroundDrawable(new BitmapDrawable());
					dialogResetItems.setCancelable(true);
					dialogResetItems.setCanceledOnTouchOutside(true);
					dialogResetItems.setContentView(R.layout.popupdisplayitems2_reset); 
					   

					Util.LoadPreferenceSetting(AppShared.gContext);
					
					ImageButton btnClose = (ImageButton)dialogResetItems.findViewById(R.id.btnClosePopup);
					btnClose.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialogResetItems.cancel();
							dialogResetItems.dismiss();
							dialogResetItems = null;
						}
					});
					
					ImageButton btnReset = (ImageButton)dialogResetItems.findViewById(R.id.imgbtnRefreshItems);
					btnReset.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							
							// Stores the default display option and "0" for every saved overlay
							// position, then reloads the preferences. It then turns camera, map,
							// analog speedometer, time and altitude/direction on and the digital
							// speedometer off. These forced bits are set in memory only;
							// pref_display_key keeps the default saved above.
							AppShared.DisplayOption = Util.GetDefaultDisplayOption();
				    		Util.SavePreferenceSetting(AppShared.gContext, "pref_display_key", AppShared.DisplayOption);
				    		Util.SavePreferenceSetting(AppShared.gContext, "pref_map_location_key", "0");
				    		Util.SavePreferenceSetting(AppShared.gContext, "pref_speedoa_location_key", "0");
				    		Util.SavePreferenceSetting(AppShared.gContext, "pref_speedod_location_key", "0");
				    		Util.SavePreferenceSetting(AppShared.gContext, "pref_time_location_key", "0");
				    		Util.SavePreferenceSetting(AppShared.gContext, "pref_altdir_location_key", "0");
				    		Util.SavePreferenceSetting(AppShared.gContext, "pref_recbutton_location_key", "0");
				    		Util.SavePreferenceSetting(AppShared.gContext, "pref_zoombutton_location_key", "0");
				    		Util.SavePreferenceSetting(AppShared.gContext, "pref_status_location_key", "0");
				    		Util.SavePreferenceSetting(AppShared.gContext, "pref_cameraview_location_key", "0");
				    		Util.SavePreferenceSetting(AppShared.gContext, "pref_setting_location_key", "0");
				    		
				    		Util.LoadPreferenceSetting(AppShared.gContext);

							AppShared.DisplayOption |= AppShared.DISPLAY_CAMERA;
							AppShared.DisplayOption |= AppShared.DISPLAY_MAP;
							AppShared.DisplayOption &= ~AppShared.DISPLAY_SPEEDO_DIGI;
							AppShared.DisplayOption |= AppShared.DISPLAY_SPEEDO_ANAL;
							AppShared.DisplayOption |= AppShared.DISPLAY_TIME;
							AppShared.DisplayOption |= AppShared.DISPLAY_ALTDIR;
							
							LoadDisplaySettings();
			    			ShowHideDisplayComponents();
			    			if(myPopup != null) {
								myPopup.dismiss();
							}
							dialogResetItems.cancel();
							dialogResetItems.dismiss();
							dialogResetItems = null;
						}
					});				
					
					if( !dialogResetItems.isShowing() ) 
						dialogResetItems.show();
				}
			}
		}
		catch(Exception ex) {
			
			ex.printStackTrace();
		}
	}		
	// Only while playback is stopped and a GPS log is loaded. Shares a map URL built from the
	// latitude and longitude of the current GPS entry: the frame's in image mode, the play
	// position's in video mode.
	private void ActionShareLocation() {

		if ((!(mProcessing | mRunning) && (AppShared.RecordGps != null))) {

			RecGpsItem = IsVideoRecording ? GetGpsEntryByPlayPosition() : mCurrentGpsData;
			if (RecGpsItem != null) {

				String action = Intent.ACTION_SEND;

				// The MIME type is looked up for the txt extension through MimeTypeMap, and the
				// map link travels in EXTRA_TEXT.
				String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("txt");

				Uri files = null;

				Double lat, lng;
				lat = RecGpsItem.latitude;
				lng = RecGpsItem.longitude;
				String mapUri = "http://maps.google.com/maps?z=12&t=m&q=loc:" + lat
						+ "+" + lng;
				
				Intent intent = new Intent(action);
				intent.putExtra(Intent.EXTRA_SUBJECT, AppShared.gResources.getString(R.string.str_sharealocation));
				intent.putExtra(Intent.EXTRA_TEXT, mapUri);
				if (files != null)
					intent.putExtra(Intent.EXTRA_STREAM, files);
				intent.setType(mimeType);
				mContext.startActivity(Intent.createChooser(intent,
						AppShared.gResources.getString(R.string.str_sharealocation)));

			}

		}
	}
	
	// Makes sure the records subfolder under gRootFolder and the given folder exist, showing a
	// message for each problem. The result is mkdir's result when the folder was missing, and
	// otherwise the result of the records subfolder check.
	private boolean CheckFileFolderForOverlaySave(String folderPath) {
		boolean retValue = false;
		try {
			if (!Util.CheckSDCardIsAvailable()) {
				Util.ShowBadValueMessage(this, "SD Card Error",
						"SD Card storage is not available, please make sure the SD Card is mounted on the device and try again.");
				retValue = false;
			}
			
			retValue = Util.CheckAndCreateSubFolder(
					AppShared.gRootFolder, "records");
			if (!retValue) {
				Util
						.ShowBadValueMessage(this, "File Folder Error",
								"Could not create new image folder, please try again.");
				retValue = false;
			}
			
			File folder = new File(folderPath);
			if (!folder.exists()) {
				// mkdir creates only the last path segment, so the parent of the overlay folder
				// has to exist already.
				retValue = folder.mkdir();
			}
			
            if (!retValue) {
				Util.ShowBadValueMessage(this, "File Folder Error",
						"Could not create new image folder, please try again.");
				retValue = false;
			}
			
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return retValue;
	}
	
	// Saves one display item: first its own boolean key, then the whole mask under
	// pref_display_key. Each box maps to one bit value from 2 to 64. Example: mask 14 with the map
	// box (4) unchecked becomes 14 & ~4 = 10. A box that matches none leaves the value at 0, so
	// the mask is saved unchanged.
	private void SaveDisplayPref(CheckBox check, boolean isChecked) {
		int value = 0;
		
		if(check.getId() == chkPreview.getId()) {
				value = 2;
				Util.SavePreferenceSetting(AppShared.gContext,
						"pref_display_key_camera", isChecked);
		}
		else if(check.getId() == chkMap.getId()) {
				value = 4;
				Util.SavePreferenceSetting(AppShared.gContext,
						"pref_display_key_map", isChecked);
		}
		else if(check.getId() == chkSpeedoA.getId()) { 
				value = 8;
				Util.SavePreferenceSetting(AppShared.gContext,
						"pref_display_key_speedo_analog", isChecked);
		}
		else if(check.getId() == chkSpeedoD.getId()) {
				value = 16;
				Util.SavePreferenceSetting(AppShared.gContext,
						"perf_display_key_speed_digital", isChecked);
		}
		else if(check.getId() == chkTime.getId()) {
				value = 32;
				Util.SavePreferenceSetting(AppShared.gContext,
						"pref_display_key_time", isChecked);
		}	
		else if(check.getId() == chkAltDir.getId()) {
				value = 64;
				Util.SavePreferenceSetting(AppShared.gContext,
						"pref_display_key_altitude_direction", isChecked);
		}
		
		if(isChecked) 
			AppShared.DisplayOption |= value;
		else 
			AppShared.DisplayOption &= ~value; 
		
		Util.SavePreferenceSetting(AppShared.gContext, "pref_display_key",
						AppShared.DisplayOption);
	}
	
	// Shows the raw mVideoDuration and the position in whole seconds (12345 ms shows 12). When an
	// entry is known, it sets the status to (entry id/entry count).
	private static void SetVideoStatusInformation() {
		txtVideoDuration.setText(String.valueOf(mVideoView.mVideoDuration));
		txtVideoPosition.setText(String.valueOf(mVideoView.mVideoPosition / 1000));
		if(RecGpsItem != null) {
			mStatus = "(" + RecGpsItem.id + "/"	+ String.valueOf(RegGpsCount) + ")";
			SetStatusText();
		}
	}
	
	
	// Reacts to AppVideoView's status messages. Ready, completion and position changes look up the
	// GPS entry for the play position and refresh the enabled overlays and the status. Started,
	// paused and stopped only resync the buttons.
	private static final Handler VideoStatusHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case AppVideoView.VIDEO_COMPLETED:
					// Completion is handled only while the player still exists.
					if(mVideoView.mPlayer != null) {
						layoutPlayButtons.SetPlayStatus();
						
						RecGpsItem = GetGpsEntryByPlayPosition();
	        			AppShared.GpsInfo.SetNewGpsInfoNoDeviceOrientationFix(RecGpsItem);
	        			layoutGpsInfo.SetGpsInformationForVideo(RecGpsItem);
	        			
	        			if((AppShared.DisplayOption & AppShared.DISPLAY_MAP) == AppShared.DISPLAY_MAP) {
	        				layoutMap.LoadMapLocationOverlay();	
	        			}
	        			
	        			if((AppShared.DisplayOption & AppShared.DISPLAY_TIME) == AppShared.DISPLAY_TIME) {
	        				layoutTime.SetTimeText();
	        			}
	        			
	        			if((AppShared.DisplayOption & AppShared.DISPLAY_ALTDIR) == AppShared.DISPLAY_ALTDIR) {
	        				layoutAltDir.SetAltDirText();
	        			}
	        			
	        			if((AppShared.DisplayOption & AppShared.DISPLAY_SPEEDO_ANAL) == AppShared.DISPLAY_SPEEDO_ANAL) {
	        				layoutSpeedAnal.SetSpeedoTextAndHand(
	        						AppShared.GpsInfo.mNewSpeed);
	        			}
	        			
	        			if((AppShared.DisplayOption & AppShared.DISPLAY_SPEEDO_DIGI) == AppShared.DISPLAY_SPEEDO_DIGI) {
	        				layoutSpeedDigi.SetSpeedoTextAndHand(
	        						AppShared.GpsInfo.mNewSpeed);
	        			}
	        			
						SetVideoStatusInformation();
						ToggleButtons();
					}
					break;
				case AppVideoView.VIDEO_PAUSED:
					ToggleButtons();
					break;
				case AppVideoView.VIDEO_POS_CHANGED:
					// Position updates run their refresh through runOnUiThread on the activity.
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							RecGpsItem = GetGpsEntryByPlayPosition();
		        			AppShared.GpsInfo.SetNewGpsInfoNoDeviceOrientationFix(RecGpsItem);
		        			layoutGpsInfo.SetGpsInformationForVideo(RecGpsItem);
		        			
		        			if((AppShared.DisplayOption & AppShared.DISPLAY_MAP) == AppShared.DISPLAY_MAP) {
		        				layoutMap.LoadMapLocationOverlay();	
		        			}
		        			
		        			if((AppShared.DisplayOption & AppShared.DISPLAY_TIME) == AppShared.DISPLAY_TIME) {
		        				layoutTime.SetTimeText();
		        			}
		        			
		        			if((AppShared.DisplayOption & AppShared.DISPLAY_ALTDIR) == AppShared.DISPLAY_ALTDIR) {
		        				layoutAltDir.SetAltDirText();
		        			}
		        			
		        			if((AppShared.DisplayOption & AppShared.DISPLAY_SPEEDO_ANAL) == AppShared.DISPLAY_SPEEDO_ANAL) {
		        				layoutSpeedAnal.SetSpeedoTextAndHand(
		        						AppShared.GpsInfo.mNewSpeed);
		        			}
		        			
		        			if((AppShared.DisplayOption & AppShared.DISPLAY_SPEEDO_DIGI) == AppShared.DISPLAY_SPEEDO_DIGI) {
		        				layoutSpeedDigi.SetSpeedoTextAndHand(
		        						AppShared.GpsInfo.mNewSpeed);
		        			}
							
							SetVideoStatusInformation();
						}
					});
					
					break;
				case AppVideoView.VIDEO_STARTED:
					ToggleButtons();
					break;
				case AppVideoView.VIDEO_STOPPED:
					ToggleButtons();
					break;
				case AppVideoView.VIDEO_READY:
					// The GPS time range is computed first, because the position lookup adds the
					// play position to the first entry's time.
					PrepareGpsRecordTimes();
					RecGpsItem = GetGpsEntryByPlayPosition();
					AppShared.GpsInfo.SetNewGpsInfoNoDeviceOrientationFix(RecGpsItem);
					layoutGpsInfo.SetGpsInformationForVideo(RecGpsItem);
					
					if((AppShared.DisplayOption & AppShared.DISPLAY_MAP) == AppShared.DISPLAY_MAP) {
						layoutMap.LoadMapLocationOverlay();	
					}
					
					if((AppShared.DisplayOption & AppShared.DISPLAY_TIME) == AppShared.DISPLAY_TIME) {
						layoutTime.SetTimeText();
					}
					
					if((AppShared.DisplayOption & AppShared.DISPLAY_ALTDIR) == AppShared.DISPLAY_ALTDIR) {
						layoutAltDir.SetAltDirText();
					}
					
					if((AppShared.DisplayOption & AppShared.DISPLAY_SPEEDO_ANAL) == AppShared.DISPLAY_SPEEDO_ANAL) {
						layoutSpeedAnal.SetSpeedoTextAndHand(
								AppShared.GpsInfo.mNewSpeed);
					}
					
					if((AppShared.DisplayOption & AppShared.DISPLAY_SPEEDO_DIGI) == AppShared.DISPLAY_SPEEDO_DIGI) {
						layoutSpeedDigi.SetSpeedoTextAndHand(
								AppShared.GpsInfo.mNewSpeed);
					}
					
					SetVideoStatusInformation();
					ToggleButtons();
					break;
			}
			
			
			
		}
	};
	
	// Counts the GPS entries and, when there are any, takes the first and last entry times as the
	// time range (GetGpsEntry is 1-based). Example: 95500 ms between them gives RecGpsDurationL
	// 95500 and RecGpsDuration 95. With no entries the count is 0 and the previous times are kept.
	private static void PrepareGpsRecordTimes() {
		if(AppShared.RecordGps != null) {
			RegGpsCount = AppShared.RecordGps.GpsEntries.size();
		}
		else {
			RegGpsCount = 0;
		}
		
		if( RegGpsCount > 0) {
			RecGpsMinTime = AppShared.RecordGps.GetGpsEntry(1).time;
			RecGpsMaxTime = AppShared.RecordGps.GetGpsEntry(RegGpsCount).time;
			Date dtMin = new Date(RecGpsMinTime);
			Date dtMax = new Date(RecGpsMaxTime);
			RecGpsDurationL = dtMax.getTime() - dtMin.getTime();
			RecGpsDuration = (int)TimeUnit.MILLISECONDS.toSeconds(RecGpsDurationL);
		}
	}
	 
	private static AppGps.Gps GetGpsEntryByPlayPosition_A() {
		AppGps.Gps ret = null;
		
		if(RecGpsItem != null) {
			Long timeNext = RecGpsMinTime + mVideoView.mVideoPosition;	
			
			for (AppGps.Gps gps : AppShared.RecordGps.GpsEntries) { 
				if( (gps.time >= timeNext) && (gps.time < (timeNext + 250)) ) {
					ret = gps;
					break;
				}	
			}			
		}
		else if(AppShared.RecordGps != null) {
			ret = AppShared.RecordGps.GetGpsEntry(1);	
		}
		
		if(ret == null) ret = RecGpsItem;
		
		return ret;
	}
	
	// Maps the video position to a GPS entry. The first call, with no entry yet, returns entry 1.
	// Later calls look for the first entry whose time falls within 250 ms after the first entry's
	// time plus the position. Example: at position 12000, an entry 12100 ms after the first one
	// matches. If no entry falls in that window, the previous entry is kept.
	private static AppGps.Gps GetGpsEntryByPlayPosition() {
		AppGps.Gps ret = null;
		
		if(RecGpsItem != null) {
			Long timeNext = RecGpsMinTime + mVideoView.mVideoPosition;	
			
			for (AppGps.Gps gps : AppShared.RecordGps.GpsEntries) { 
				if( (gps.time >= timeNext) && (gps.time < (timeNext + 250)) ) {
					ret = gps;
					break;
				}	
			}			
		}
		else if(AppShared.RecordGps != null) {
			ret = AppShared.RecordGps.GetGpsEntry(1);	
		}
		
		if(ret == null) ret = RecGpsItem;
		
		return ret;
	}
	
	
	// Replaces the player view with a new AppVideoView for mVideoPath. It removes the old views,
	// closes the old player, adds the new one, briefly shows the system bars and reattaches touch
	// handling. In image mode the new view has no background yet, so the current frame is decoded
	// and shown again.
	private void ReloadVideoView() throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		  
		if(layoutVideo != null) {
			try {
				if(layoutVideo.getChildCount() > 0) 
					layoutVideo.removeAllViews();
				layoutVideo.removeView(mVideoView);
				
			}
			catch(Exception ex) {
			}
		}
		
		if(mVideoView != null) {
			mVideoView.Close();	
		}
		
	
		
		mVideoView = new AppVideoView(mContext, layoutMediaController, mVideoPath, 
				decorView.getWidth(), decorView.getHeight(), VideoStatusHandler);
		layoutVideo.addView(mVideoView);
		
        if (Build.VERSION.SDK_INT > 11) {
				decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
				Handler handler = new Handler();

				handler.postDelayed(new Runnable() {
				    public void run() {
				       decorView.setSystemUiVisibility(8);
				    }
				}, 1000);
        }
        if(IsVideoRecording) {
			layoutVideo.setOnLongClickListener(null);
			layoutVideo.setOnTouchListener(mainTouchListener);
			mVideoView.setOnTouchListener(mainTouchListener);
		}
		else {
			layoutVideo.setOnLongClickListener(null);
			layoutVideo.setOnTouchListener(mainTouchListener);
			mVideoView.setOnTouchListener(mainTouchListener);
			
			// mFolderFileNames and mFolderFiles are set together by PrepareRecordFolder, so the
			// null test on one and the length of the other describe the same record.
			if ((mFolderFileNames != null) && (mFolderFiles.length > 0)) {
				LoadImage(FRAME_CURR);				
				ShowCurrentFrame(false);
			}
		}
	}
	
	// Binds mFileListView to the list inside layoutRecFileList on first use, then posts the list
	// build to the calling thread's handler, so it runs after the current work finishes.
	private void ListFolderFiles() {
		if (mFileListView == null)
			mFileListView = (ListView) layoutRecFileList.lstRecFileList;
		
		Handler h = new Handler();
		h.post(listFolderFilesRun);

	}
	
	private Runnable listFolderFilesRun = new Runnable(){
		public void run() {
			boolean success = getFolderFileList();
			if(success) {
				mFileListView.invalidate();
			}
		}
	};
	
	// Fills the frame list from a copy of mFolderFileNames and handles taps. A tap jumps straight
	// to frame position + 1 in forward mode, drops the neighbour bitmaps, shows that frame and
	// pre-decodes the next one. Example: tapping the fifth row shows frame 5 with status (5/N).
	// Returns false when building the list throws, as it does with no names loaded.
	private boolean getFolderFileList() {
		boolean retValue = true;
		try {
			ArrayList<String> arr = new ArrayList<String>();
			for(String file : mFolderFileNames) 
				arr.add(file);
		
			mFileListView.setAdapter(new FolderFileListAdapter(getApplicationContext(), R.layout.popuprecordfilelistitem, arr));
			mFileListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			
			mFileListView.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
				  @Override 
				  public void onItemClick(
					AdapterView<?> parent,
	                View view,
	                int position,
	                long id) { 
					  	mFileListView.setSelection(position);
	        			mSelectedListItem = view;
						view.getLocationOnScreen(mItemLocation);
						TextView text1 = (TextView) view.findViewById(R.id.txtFileFolderName); 
						mCurrentFileName = Integer.parseInt(text1.getText().toString());
						mItemInfo[0] = view.getWidth();
						mItemInfo[1] = view.getHeight();
						mItemInfo[2] = text1.getLeft();

						if((int)id == -1) return;
						else {
							try {								
								LoadForPrevious = false;
								if((mFolderLoaded)&&(mProcessing == false)) {
									mRunning = false;
									layoutPlayButtons.SetPlayStatus();
									// Rows map one-to-one to frames, so the row position plus one
									// is the frame number.
									mCurrentFrame = position + 1;
									if(mCurrentFrame > mFrameCount) {
										mCurrentFrame = 1;
										ClearPlayFrames();
									}
									mImageNext = null;
									mImagePrev = null;
									LoadImage(FRAME_CURR);
									ShowCurrentFrame(false);
									LoadImage(FRAME_NEXT);		
									ToggleButtons();
								}
							}
							catch(Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				}
			);
		}
		catch(Exception ex) {
			retValue = false;
		}

		return retValue;
	}
	
	// Asks before deleting one record folder. The progress dialog is shown before the question; No
	// dismisses it, and Yes posts deleteFolderRun, which dismisses it when done. The name is kept
	// in FolderNameToDelete because the runnable takes no argument.
	private void DeleteRecordFolder(String folderName) {
		
		FolderNameToDelete = folderName;
		mProgress = ProgressDialog.show(this, mRes.getString(R.string.str_loading),
					mRes.getString(R.string.str_please_wait), true);
			
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Do you want to delete this folder (" + FolderNameToDelete + ") " + 
					           "and all folder items?");
			builder.setTitle("Delete Folder");
		    builder.setIcon(R.drawable.ic_action_warning);
			builder.setCancelable(false);
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Handler h = new Handler();
					h.post(deleteFolderRun);
				}
			});
			
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
						if((mProgress != null)||(mProgress.isShowing()))
							mProgress.dismiss();
						dialog.cancel();
					}
				});

			AlertDialog alert = builder.create();
			alert.show();
			
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	// Same confirmation flow, for deleting every record folder through deleteAllFolderRun.
	private void DeleteAllRecordFolder() {
		
		mProgress = ProgressDialog.show(this, mRes.getString(R.string.str_loading),
					mRes.getString(R.string.str_please_wait), true);
			
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Do you want to delete all record folders and all items?");
			builder.setTitle("Delete Folder");
		    builder.setIcon(R.drawable.ic_action_warning);
			builder.setCancelable(false);
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Handler h = new Handler();
					h.post(deleteAllFolderRun);
				}
			});
			
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
						if((mProgress != null)||(mProgress.isShowing()))
							mProgress.dismiss();
						dialog.cancel();
					}
				});

			AlertDialog alert = builder.create();
			alert.show();
			
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	// Loads the record's GPS log into AppShared.RecordGps, creating it, or clearing the previous
	// record's entries, before reading. With a .gps file, the panel shows the data-present text
	// and entry 1 fills the panel and the enabled overlays; without one, the panel is reset.
	// mGpsFilePath must already point at the record.
	private void LoadGpsData() {
		try { 
			
			if (AppShared.RecordGps == null) {
				AppShared.RecordGps = new AppGps();
			} else {
				AppShared.RecordGps.GpsEntries.clear();
			}
			
			File gpsFile = new File(mGpsFilePath);
			if((gpsFile.exists())&&(gpsFile.isFile())) {
				
				AppShared.RecordGps.LoadFromFile(gpsFile);	
				if(AppShared.RecordGps != null)
					layoutGpsInfo.txtGpsInfo.setText(mRes.getString(R.string.str_gps_data_y));
				mCurrentGpsData = AppShared.RecordGps.GetGpsEntry(1);
				if(mCurrentGpsData != null) {
					AppShared.GpsInfo.SetNewGpsInfoNoDeviceOrientationFix(mCurrentGpsData);
					layoutGpsInfo.SetGpsInformation(mCurrentGpsData);
					
					if((AppShared.DisplayOption & AppShared.DISPLAY_MAP) == AppShared.DISPLAY_MAP) {
						layoutMap.LoadMapLocationOverlay();
					} 
					
					if((AppShared.DisplayOption & AppShared.DISPLAY_TIME) == AppShared.DISPLAY_TIME) {
						layoutTime.SetTimeText();
					} 
					
					if((AppShared.DisplayOption & AppShared.DISPLAY_ALTDIR) == AppShared.DISPLAY_ALTDIR) {
						layoutAltDir.SetAltDirText();
					}
					
					if((AppShared.DisplayOption & AppShared.DISPLAY_SPEEDO_ANAL) == AppShared.DISPLAY_SPEEDO_ANAL) {
						layoutSpeedAnal.SetSpeedoTextAndHand(
								AppShared.GpsInfo.mNewSpeed);
					}
					
					if((AppShared.DisplayOption & AppShared.DISPLAY_SPEEDO_DIGI) == AppShared.DISPLAY_SPEEDO_DIGI) {
						layoutSpeedDigi.SetSpeedoTextAndHand(
								AppShared.GpsInfo.mNewSpeed);
					}
				}
			}
			else {
				layoutGpsInfo.ResetGpsInfomation(true);
			}
		} 
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	// Posts the folder listing and then shows the progress dialog. The Handler belongs to the
	// calling thread, so the posted listing runs only after this method returns; by then the
	// dialog exists for getFoldersList to dismiss.
	private void ListFolders() {
		Handler h = new Handler();
		h.post(listFolderRun);
		mProgress = ProgressDialog.show(this, mRes.getString(R.string.str_loading),
						mRes.getString(R.string.str_please_wait), true);
	}
	
	// Fills the picker with the readable subfolders and handles taps. A tap rebuilds
	// mCurrentFolder from mRecordFolder plus the text before the first space of the row, so "trip1
	// (120) - GPS Data" gives records/trip1. It then closes the picker and loads that record.
	private boolean getFoldersList(File[] files) {
		boolean retValue = true;
		try {			  
			final ArrayList<File> arr = new ArrayList<File>();
			if (files != null) {
				for(File file : files)
					if(file.canRead()) {
						if(file.isDirectory())
							arr.add(file);
					}
			}
			
			mSelectedListItem = null;
			mCurrentFileName = 1;
			mListView.setAdapter(new FolderListAdapter(getApplicationContext(), R.layout.popuprecordlistitem, arr));
			
			mListView.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					 
				  @Override 
				  public void onItemClick(
							AdapterView<?> parent,
			                View view,
			                int position,
			                long id) { 
								
						 	mCurrentFolder = mRecordFolder;
   
							view.getLocationOnScreen(mItemLocation);
							TextView text1 = (TextView) view.findViewById(R.id.txtFileFolderName); 
							
							mItemInfo[0] = view.getWidth();
							mItemInfo[1] = view.getHeight();
							mItemInfo[2] = text1.getLeft();
							
							if((int)id == -1) return;
							// An ArrayAdapter's item id equals its position, so id indexes arr
							// directly.
							File folder = (File)arr.get((int)id);
							if(folder.isDirectory()) {
	
								String[] info = text1.getText().toString().split(" ");
								mCurrentFolder = mCurrentFolder + 
										(mCurrentFolder.endsWith("/") ? "" : "/") + info[0];
								// The picked record is what onStart loads from now on: the picker
								// closes and the record loads whole, as at the start.
								mPlayFolder = mCurrentFolder;
								ShowRecordFolderPopup();
								LoadRecordFolderFiles(mPlayFolder);

			                }
						}
					
					
					} 
			);
		}
		catch(Exception ex) {
			retValue = false;
		}
		finally {
			if((mProgress != null)||(mProgress.isShowing()))
				mProgress.dismiss();
		}

		return retValue;
    }
	
	// True when mRecordFolder has a subfolder whose name equals the given text exactly, case
	// included. Exceptions, such as listFiles returning null for a missing records folder, give
	// false.
	private  boolean FolderNameExist(String foldername) {
		boolean retValue = false;
		try {
			File folder = new File(mRecordFolder);
        	File[] recFolders = folder.listFiles();
        	
        	for(File f : recFolders) {
        		if((f.isDirectory())&&(f.getName().equals(foldername))) {
        			retValue = true;
        			break;
        		}
        	}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return retValue;
	}
	
	// Renames a record folder to the new name with spaces turned into underscores, then renames
	// its .gps log from the old name to the new one, so LoadRecordFolderFiles still finds
	// name/name.gps. Example: trip1 renamed to "drive 2" becomes drive_2, holding drive_2.gps.
	private void UpdateFolderName(String f, String newFolderName) {
		try {
			File oldFolder = new File(mRecordFolder + f + "/");
			File newFolder = new File(mRecordFolder + (newFolderName.replace(" ", "_") + "/"));
			
			oldFolder.renameTo(newFolder);
			
			File oldGpsFile = new File(mRecordFolder + newFolderName.replace(" ", "_") + "/" + f + ".gps");
			if(oldGpsFile.exists()) {
				File newGpsFile = new File(mRecordFolder + newFolderName.replace(" ", "_") + "/" + newFolderName.replace(" ", "_") + ".gps");
			
				oldGpsFile.renameTo(newGpsFile);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}


	// Shows a small popup with a single-line text box holding the current folder name. OK checks
	// the name against existing folders and either warns, or renames, closes both popups and lists
	// the folders again; Cancel only closes the popup.
	private void ShowEditFolder(final String f) {

	    	LayoutInflater inflater = getLayoutInflater();          
			View pv = this.getWindow().getDecorView();
			int w = Util.GetDisplayPixel(this, 250);
			int h = Util.GetDisplayPixel(this, 170);
			
			View view = inflater.inflate(R.layout.popupdialog, null, false);
			
			pop2 = new PopupWindow(view, w, h, true); 
		    pop2.setBackgroundDrawable(new BitmapDrawable());
		    pop2.setOutsideTouchable(true);
			pop2.setAnimationStyle(android.R.style.Animation_Dialog);
			pop2.showAtLocation(pv, Gravity.CENTER, 0, 0);
			
			ScrollView content = (ScrollView)view.findViewById(R.id.scrvwDialogContent);
			
			TextView txtTitle = (TextView)view.findViewById(R.id.txtDialogTitle);
			txtTitle.setText(R.string.str_editfolder_title);
			
			TextView txtContent = (TextView)view.findViewById(R.id.txtDialogContents);
			txtContent.setText("");
			txtContent.setVisibility(View.GONE);
			
			content.removeAllViews();
			
			final EditText foldername = new EditText(this);
			foldername.setLines(1);
			foldername.setText(f);
			foldername.setTextColor(Color.BLACK);
			foldername.setFocusable(true);
			foldername.setFocusableInTouchMode(true);
			foldername.setInputType(1);
			
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.MATCH_PARENT);
			
			foldername.setLayoutParams(lp);
			
			content.addView(foldername);
			
			ImageButton btnAppExit = (ImageButton)view.findViewById(R.id.imgbtnExitDialog);
			btnAppExit.setVisibility(View.GONE);
			
			Button btnOK = (Button)view.findViewById(R.id.btnDialogOK);
			btnOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String newFolderName = foldername.getText().toString();
					if(FolderNameExist(newFolderName) == true) {
						AlertDialog.Builder builder = new AlertDialog.Builder(AppPlay.this);
						builder.setMessage("Folder name already exist, try different name!");
						builder.setTitle("Edit Folder Name");
					    builder.setIcon(R.drawable.ic_action_warning);
						builder.setCancelable(true);
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
								
						AlertDialog alert = builder.create();
						alert.show();
					}
					else {
						UpdateFolderName(f, newFolderName);					
						if(pop2 != null) pop2.dismiss();
						if(myPopup != null) myPopup.dismiss();
						ListFolders();	// the open picker lists the new name
					}

				}
			});
			
			Button btnCancel = (Button)view.findViewById(R.id.btnDialogCancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(pop2 != null) pop2.dismiss();
				}
			});
		
			pop2.update();	
	}
	
	// Runnable that closes both popups and drops the popup handler reference.
	class DismissPopup implements Runnable {
		public void run() {
			if(myPopup != null) {
				myPopup.dismiss();
			}
			if(pop2 != null) {
				pop2.dismiss();
			}
			if(myPopupHandler != null) {
				myPopupHandler = null;
			}
		}
	}
	
	private DismissPopup myDismissPopup = new DismissPopup();
	
	// Flips the picker's sort order between ascending and descending name and lists the folders
	// again.
	private View.OnClickListener btnSortListener = new View.OnClickListener() {
		   public void onClick(View v) {
			    mSort = !mSort;
			    ListFolders(); 
			}
		};
	
	// Close button of the export popup: it dismisses both popups and drops the popup handler
	// reference.
	private View.OnClickListener dismissPopupListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(myPopup != null) {
				myPopup.dismiss();
			}
			if(pop2 != null) {
				pop2.dismiss();
			}
			if(myPopupHandler != null) {
				myPopupHandler = null;
			}
		}
	};
	
	// Acts as a toggle while the picker shows; one cancelled with back opens again. mListView has
	// to be assigned before ListFolders, because getFoldersList sets its adapter.
	private void ShowRecordFolderPopup() { 	    
		try {
			if((dialogFolderList != null) && dialogFolderList.isShowing()) {
				dialogFolderList.dismiss();
				dialogFolderList = null;
			}
			else {
    	
    			dialogFolderList = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);

    			Window window = dialogFolderList.getWindow();                                                             
    			window.setLayout( WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);        
    			window.setGravity(Gravity.CENTER);
    			window.setBackgroundDrawable(new BitmapDrawable());
    			dialogFolderList.setCancelable(true);
    			dialogFolderList.setCanceledOnTouchOutside(true);
    			dialogFolderList.setContentView(R.layout.popupplayfolder); 
    			   
    			// The title shows the second value from Util.GetSpaceAndAvailableMB as megabytes
    			// available; deleteFolderRun updates it after a deletion.
    			folderTitle = (TextView)dialogFolderList.findViewById(R.id.txtFoldersTitle);
    			long spaceAvail = Util.GetSpaceAndAvailableMB()[1];
    			folderTitle.setText(mRes.getString(
    					R.string.str_record_folder_title) + " (" + String.valueOf(spaceAvail) + " MB avail)");
    			
    			Button btnDeleteAll = (Button)dialogFolderList.findViewById(R.id.btnDeleteAllFolders);
    			
    			btnDeleteAll.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    					DeleteAllRecordFolder();
    				}
    			});
    			
    			mListView = (ListView)dialogFolderList.findViewById(R.id.lstFileList);			
    			ListFolders();
    			 
    			btnSort = (ImageButton)dialogFolderList.findViewById(R.id.imgbtnSort);
    			btnSort.setOnClickListener(btnSortListener);
    			
    			
    			// The exit and OK buttons both close and forget the dialog, so the next call
    			// builds a new one.
    			ImageButton btnAppExit = (ImageButton)dialogFolderList.findViewById(R.id.imgbtnExitRecFolder);
    			btnAppExit.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View view) {
						dialogFolderList.cancel();
						dialogFolderList.dismiss();
						dialogFolderList = null;
    				}
    			});
    			
    			Button btnOK = (Button)dialogFolderList.findViewById(R.id.btnDialogOK);
    			btnOK.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {		 
    					if(dialogFolderList != null) {
    						dialogFolderList.cancel();
    						dialogFolderList.dismiss();
    						dialogFolderList = null;
    					}
    				}
    			});
    			
    			if( !dialogFolderList.isShowing() ) 
    				dialogFolderList.show();
			}
		}
		catch(Exception ex) {
			// On failure the half-built dialog is closed and forgotten, so the next call starts
			// over.
			ex.printStackTrace();
			
			if(dialogFolderList != null) {
				dialogFolderList.cancel();
				dialogFolderList.dismiss();
				dialogFolderList = null;
			}
		}
	}  
	
	// Required by MapActivity; this screen displays no route.
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	// Captures mAppView, with all overlays, into folderPath/frame.jpg when FileExtension is 1, or
	// folderPath/frame.png when it is 2; any other value writes nothing. Example: frame 5 in
	// records/trip1-overlay gives records/trip1-overlay/5.jpg. The JPEG quality is passed for PNG
	// too, where Bitmap.compress ignores it. Toasts appear only when showToast is set, and
	// PlayHandler passes false.
	private static void SaveGpsOverlayImageToFile(String folderPath,
			int frameNumber, boolean showToast) {
		try {
			boolean success = false;
			try {
				if (AppShared.FileExtension == 1) {
					success = Util.SaveViewBitmapToFile(mAppView, 
						folderPath + "/" + String.valueOf(frameNumber) + ".jpg",
									Bitmap.CompressFormat.JPEG, 
						Util.GetJpgQuality());
				}
				else if (AppShared.FileExtension == 2) {
					success = Util.SaveViewBitmapToFile(mAppView, 
						folderPath + "/" + String.valueOf(frameNumber) + ".png",
									Bitmap.CompressFormat.PNG, 
						Util.GetJpgQuality());
				}
				
				if(showToast) {
					if (success)
						Toast.makeText(
							mContext,
							mRes.getString(R.string.str_overlay_image_saved), 
							Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(
							mContext,
							mRes.getString(R.string.str_overlay_image_save_err),
							Toast.LENGTH_SHORT).show();
					}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		finally {
			System.gc();
		}
	}
	   
}
