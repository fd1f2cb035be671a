/*
 * Shows the JPEG and PNG frames of a record folder one at a time, where each file name is a
 * number, and rotates them in place by the angle picked in the radio buttons, either for the shown
 * frame or for every frame in turn. All state lives in static fields shared by the click listeners
 * and two Handlers. PlayHandler drives frame display through RunFramePlay, and FixImageHandler
 * drives the fix-all loop through RunFixImage, each step posting the next message after 100 ms.
 * mCurrentFrame is one-based and indexes mFolderFileNames at mCurrentFrame - 1. mRunning and
 * mProcessing gate the buttons through ToggleButtons.
 */
package com.velleren.dashboardcam;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

/** <pre>
 * AppFixImage
 * 1. Fix image to be normal
 * </pre>
 **/
public class AppFixImage extends AppCompatActivity {

	private static FrameLayout layoutButtons;
	private static Button btnCancel, btnFixCurrent, btnFixAll;
	private static ImageButton btnNext, btnPrevious;
	private static RadioButton radio0, radio180, radio90c, radio90cc;
	private static Display display;
	static Context mContext;
	private static Resources mRes;
	static AppFixImage mActivity;
	private static Toolbar mToolbar;
	private static TextView txtFolderName, txtStatus;
	private static ImageView mPreview = null;
	/**
	 * mRunning marks a play or fix-all loop as active, mProcessing marks a frame being loaded or
	 * fixed, mFolderLoaded gates navigation, and mCancel is polled by FixImageHandler between
	 * files.
	 */
	private static boolean mRunning = false, mProcessing = false, mFolderLoaded = false,
			mCancel = false;

	// menu popup
	private static PopupWindow myPopup;
	private PopupWindow pop2;
	private static final int PopupDuration = 5000;
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		// Only sets the flag: the file being fixed finishes, and FixImageHandler sees the flag on
		// its next message and ends the loop.
		public void onClick(View v) {
			mCancel = true;
		}
	};
	private View.OnClickListener fixAllListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (mRunning) {
				Toast.makeText(mContext, "Previous processing is not finished.", Toast.LENGTH_SHORT).show();
			} else {
				// Fix-all starts at frame 1 whatever frame is on screen, and the buttons are
				// disabled before the first step is queued.
				try {
					mCancel = false;
					mRunning = true;
					mCurrentFrame = FRAME_NEXT;
					ToggleButtons();
					// MESSAGE_STOP_PLAY is the fix loop's message code; onPause and onStop test
					// for it to tell a pending fix step apart from playback.
					FixImageHandler.sendEmptyMessageDelayed(MESSAGE_STOP_PLAY, 100);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

	};
	private View.OnClickListener fixCurrentListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (!mRunning) {
				// Rotates and overwrites only the shown frame's file, synchronously on this click.
				// mFilePath is set first because FixImage saves to that field rather than to its
				// argument.
				try {
					mFilePath = mCurrentFolder + (mCurrentFolder.endsWith("/") ? "" : "/");
					mFilePath += mFolderFileNames[mCurrentFrame - FRAME_NEXT];
					FixImage(mFilePath);
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					mRunning = false;
				}
			}

		}
	};
	private View.OnClickListener previewListener = new View.OnClickListener() {

		public void onClick(View v) {

			ShowViewer();
		}
	};
	private View.OnClickListener playListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Toggles playback: a first click advances one frame and starts the loop, and a second
			// click clears mRunning so ShowCurrentFrame stops queueing steps. Past the last frame
			// it restarts at frame 1 with the caches recycled; with 5 frames, 5 + 1 = 6 > 5 gives
			// frame 1.
			try {
				LoadForPrevious = false;
				if (mFolderLoaded && !mProcessing) {
					if (!mRunning) {
						mRunning = true;
						mCurrentFrame = mCurrentFrame + FRAME_NEXT;
						// If on the last frame, start all over again
						if (mCurrentFrame > mFrameCount) {
							mRunning = true;
							mCurrentFrame = FRAME_NEXT;
							ClearPlayFrames();
						}
						PlayHandler.sendEmptyMessageDelayed(MESSAGE_NEXT_FRAME, 100); // play
					} else {
						mRunning = false;
						mProcessing = false;
					}

					ToggleButtons();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	private View.OnClickListener previousListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Switching from forward to backward stepping drops the cached bitmaps, since
			// LoadPlayingFrames shifts its caches the other way when LoadForPrevious is set.
			// Stepping back from frame 1 wraps to the last frame: 1 - 1 = 0 < 1 gives mFrameCount.
			try {
				if (!LoadForPrevious) {
					ClearPlayFrames();
				}
				LoadForPrevious = true;
				if (mFolderLoaded && !mProcessing) {
					mRunning = false;
					mCurrentFrame = mCurrentFrame - FRAME_NEXT;
					if (mCurrentFrame < FRAME_NEXT) {
						mCurrentFrame = mFrameCount;
					}
					PlayHandler.sendEmptyMessage(MESSAGE_PREV_FRAME); // play
					ToggleButtons();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	private View.OnClickListener nextListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Steps one frame forward and stops playback; past the last frame it wraps to frame 1
			// and clears the caches so that old neighbours are not reused.
			try {
				LoadForPrevious = false;
				if (mFolderLoaded && !mProcessing) {
					mRunning = false;
					mCurrentFrame = mCurrentFrame + FRAME_NEXT;
					// If on the last frame, start all over again
					if (mCurrentFrame > mFrameCount) {
						mCurrentFrame = FRAME_NEXT;
						ClearPlayFrames();
					}
					PlayHandler.sendEmptyMessage(MESSAGE_NEXT_FRAME); // play
					ToggleButtons();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
	// Handlers
	private static final Handler FixImageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Each message fixes the file at mCurrentFrame while frames remain and no cancel was
			// asked, and RunFixImage then advances and posts again. With 3 frames, messages handle
			// frames 1, 2 and 3, and the fourth reaches the finishing branch.
			if ((mCurrentFrame <= mFrameCount)
					&& !mCancel) {
				mStatus = "(" + String.valueOf(mCurrentFrame) + "/" + String.valueOf(mFrameCount) + ")";
				SetStatusText();
				mProcessing = true;
				Handler h = new Handler();
				h.post(new RunFixImage());
			} else {
				Toast.makeText(mContext, "Processing is finished.", Toast.LENGTH_SHORT).show();
				// After finishing or cancelling, the last frame stays selected and the buttons are
				// re-enabled.
				mCurrentFrame = mFrameCount;
				mRunning = false;
				mProcessing = false;
				mCancel = false;
				ToggleButtons();
			}

		}
	};

	/**
	 * Numerically sorted file names; frame n is at index n - 1.
	 */
	private static String[] mFolderFileNames;
	private static int mCurrentFrame, mFrameCount;
	private DismissPopup myDismissPopup = new DismissPopup();
	private Handler myPopupHandler = new Handler();
	private View.OnClickListener dismissPopupListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (myPopup != null) {
				myPopup.dismiss();
			}
			if (pop2 != null) {
				pop2.dismiss();
			}
			if (myPopupHandler != null) {
				myPopupHandler = null;
			}
		}
	};
	private static String mFolderName, mStatus;
	private static Bitmap mImageToFix = null;
	private static File[] mFolderFiles;
	private static File photoFile;
	private static FileOutputStream out = null;
	/**
	 * Decode options for player frames, set in LoadImage from the frame's path.
	 */
	private static BitmapFactory.Options scaleOption;	
	private static String CaptureMode = "scr";
	private static String mRecordFolder = AppShared.gRootFolder + "records/";
	private static String mCurrentFolder = AppShared.gRootFolder + "records/";
	private static String mFilePath = "";	

	ActionBar mActionbar;
	private AdService.BannerFragment adFragment;

	private static final int MESSAGE_STOP_PLAY = 0;
	private static final int MESSAGE_START_PLAY = 1;
	private static final int MESSAGE_NEXT_FRAME = 4;
	private static final int MESSAGE_PREV_FRAME = 5;
	/**
	 * Offsets from mCurrentFrame that also serve as LoadImage's slot selector: -1 previous, 0
	 * current, +1 next.
	 */
	private static final int FRAME_PREV = -1;
	private static final int FRAME_CURR = 0;
	private static final int FRAME_NEXT = 1;

	// playing related
	private static final Handler PlayHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Shows the frame at mCurrentFrame while it is in range. Once playback steps past the
			// last frame, it settles on the last one, ends playback and shows the button bar
			// again.
			if (mCurrentFrame <= mFrameCount) {
				mProcessing = true;
				Handler h = new Handler();
				h.post(new RunFramePlay());
			} else {
				mCurrentFrame = mFrameCount;
				mRunning = false;
				mProcessing = false;
				ToggleButtons();
				layoutButtons.setVisibility(View.VISIBLE);
			}
			int i = msg.what;
		}
	};
	private Runnable fixCurrentImageRun = new Runnable() {

		public void run() {
			

		}
	};
	/**
	 * Bitmap cache around the shown frame; LoadPlayingFrames shifts these slots on each step so a
	 * step can reuse a neighbour that is already decoded.
	 */
	private static Bitmap mImagePrev = null;
	private static Bitmap mImageCurrent = null;
	private static Bitmap mImageNext = null;
	/**
	 * Set while stepping backwards; it picks the shift direction in LoadPlayingFrames and the
	 * wrap-around indexing in LoadImage.
	 */
	private static boolean LoadForPrevious = false;
	/**
	 * While this stays 0, LoadImage works out the decode scale again for every file it loads.
	 */
	private static int playerImageScale = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_fix_image);
		// Load Toolbar
		mToolbar = (Toolbar) findViewById(R.id.toolbar_fiximage);
		setSupportActionBar(mToolbar);
		mActionbar = getSupportActionBar();
		mActionbar.setDisplayHomeAsUpEnabled(true);
		mActionbar.setHomeButtonEnabled(true);
		// Get display settings
		display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		AppShared.gDisplay = display;
		mRes = getResources();
		// Load preference setting
		Util.LoadPreferenceSetting(this);
		// Checking folders
		Util.CheckAndCreateAppFolders();
		// Static references let the static Handlers and Runnables reach this instance's context
		// and views.
		mContext = (Context) this;
		mActivity = this;
		mPreview = (ImageView) findViewById(R.id.imgvwPreview);
		mPreview.setOnClickListener(previewListener);
		txtFolderName = (TextView) findViewById(R.id.txtvwFolderName);
		txtStatus = (TextView) findViewById(R.id.txtvwFileStatus);
		btnFixCurrent = (Button) findViewById(R.id.btnFixCurrent);
		btnFixCurrent.setOnClickListener(fixCurrentListener);
		btnFixAll = (Button) findViewById(R.id.btnFixAll);
		btnFixAll.setOnClickListener(fixAllListener);
		btnPrevious = (ImageButton) findViewById(R.id.imgbtnPrevious);
		btnPrevious.setOnClickListener(previousListener);
		btnNext = (ImageButton) findViewById(R.id.imgbtnNext);
		btnNext.setOnClickListener(nextListener);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(cancelListener);
		radio0 = (RadioButton) findViewById(R.id.radio0);
		radio180 = (RadioButton) findViewById(R.id.radio180);
		radio90c = (RadioButton) findViewById(R.id.radio90c);
		radio90cc = (RadioButton) findViewById(R.id.radio90cc);

		// Load settings from intent
		Bundle extra = getIntent().getExtras();
		// A folder is loaded only when extras are present; a trailing slash is added so file names
		// can be appended to the path directly.
		if (extra != null) {
			mRecordFolder = extra.getString("RECORDFOLDER");
			mRecordFolder = mRecordFolder + (mRecordFolder.endsWith("/") ? "" : "/");
			mCurrentFolder = mRecordFolder;
			mCurrentFrame = 1;
			LoadFolderInformation();
			// Read back in finish to choose where the screen returns to.
			AppShared.FileViewPrevious = extra.getInt("FileViewPrevious");
		}

	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is inflated only while no play or fix loop runs.
		if (!mRunning) {
			getMenuInflater().inflate(R.menu.menu_app_fix_image, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Util.GlobalMenuItemClickListener(this, this, item);
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
		Util.LoadDeviceRotation(this);
		// A stored rotation of 0 locks this screen to landscape.
		if (AppShared.gRotation == 0) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	/**
	 * Clearing mRunning ends the playback loop at its next frame. Fix-all goes on while paused, so
	 * while its next file is pending the flags stay set and the buttons stay off.
	 */
	@Override
	public void onPause() {
		if (!FixImageHandler.hasMessages(MESSAGE_STOP_PLAY)) {
			mRunning = false;
			mProcessing = false;
			ToggleButtons();
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		try {
			if (!FixImageHandler.hasMessages(MESSAGE_STOP_PLAY)) {
				mRunning = false;
				mProcessing = false;
				ToggleButtons();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onRestart() {
		if (AppShared.ShowAdView) {

		}
		super.onRestart();
	}

	@Override
	public void finish() {
		try {
			// FileViewPrevious picks the exit route: 2 just closes this screen, 3 is reset to 0,
			// and 3, 0, 1 and any other value go back to AppSplash with the activities above it
			// cleared.
			if (AppShared.FileViewPrevious != 0 && AppShared.FileViewPrevious != 1) {
				if (AppShared.FileViewPrevious == 3) {
					AppShared.FileViewPrevious = 0;
				} else if (AppShared.FileViewPrevious == 2) {
					System.gc();
					super.finish();
					return;
				}
			}
			Intent myIntent = new Intent(mContext, AppSplash.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(myIntent);
			System.gc();
			super.finish();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unbindDrawables(findViewById(R.id.layoutFixImageContent));
			System.gc();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// ---------------------- Private Functions
	private void LoadFolderInformation() {
		// Resets state, lists the folder's accepted files and sorts them by the number in their
		// name, so 2.jpg comes before 10.jpg. If the folder cannot be listed, the sort throws on
		// the null array and the reset state remains.
		try {
			InitFolderInformation();
			File f = new File(mCurrentFolder);
			mFolderFiles = f.listFiles(new PlayFileFilter());
			// Sort the file by name
			Arrays.sort(mFolderFiles, new Comparator<File>() {
				public int compare(File f1, File f2) {
					// The name is lower-cased and stripped of .jpg or .png before parsing, the
					// same rule PlayFileFilter uses to accept it.
					return Long.valueOf(Long.parseLong(f1.getName().toLowerCase().replace(".jpg", "")
							.replace(".png", ""))).compareTo(Long.parseLong(f2.getName()
							.toLowerCase().replace(".jpg", "").replace(".png", "")));
				}
			});
			// Now sort file is in filenames
			mFolderFileNames = new String[mFolderFiles.length];
			for (int i = 0; i < mFolderFiles.length; i++) {
				mFolderFileNames[i] = mFolderFiles[i].getName();
			}
			if (mFolderFileNames != null) {
				mFolderLoaded = true;
				mFolderName = f.getName();
				SetTextFolderName();
				// Update frame information
				mFrameCount = (mFolderFileNames.length);
				if (mFrameCount > 0) {
					mCurrentFrame = FRAME_NEXT;
					mStatus = "(" + String.valueOf(mCurrentFrame) + "/" + String.valueOf(mFrameCount)
							+ ")";
					SetStatusText();
					// Set preview scale/image ready to show image
					SetPreviewForImage(true);
					mRunning = false;
					// go through all images
					PlayHandler.sendEmptyMessage(MESSAGE_NEXT_FRAME); // play
				} else {
					SetPreviewDefault();
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Decodes the file with the options from AppShared.GetNewBitmapOptions(-1), rotates it by
	 * GetRotation's angle through Util.FixPhoto, shows it and writes it back. It returns true only
	 * when the image was compressed. The save goes to mFilePath, so callers set that field to the
	 * same path first.
	 */
	private static boolean FixImage(String path) {
		boolean retValue = false;
		try {
			BitmapFactory.Options options = AppShared.GetNewBitmapOptions(-1);
			// Load the file
			mImageToFix = BitmapFactory.decodeFile(path, options);
			// A file that doesn't decode is left as it is; rotating null would give back the last
			// rotated image.
			if (mImageToFix == null) return retValue;
			// Fix
			mImageToFix = Util.FixPhoto(mImageToFix, GetRotation(), false);
			// Show the file
			mPreview.setImageBitmap(mImageToFix);
			mPreview.invalidate();
			// Save
			retValue = SaveFixedImage(mImageToFix, mFilePath);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return retValue;
	}

	private static boolean SaveFixedImage(Bitmap src, String path) {
		// The format follows the path's ending, checked without regard to case; any other ending
		// compresses nothing, returns false and leaves the file untouched. Quality 100 is passed
		// to both formats, and PNG, being lossless, ignores it.
		boolean retValue = false;
		try {
			// out is a shared static stream; clearing the old reference means only a stream opened
			// by this call is closed below.
			if (out != null) {
				out = null;
			}
			// The image is compressed in memory first, so the file is only overwritten once the
			// whole image is ready, and a failed decode or compress leaves it as it was.
			ByteArrayOutputStream image = new ByteArrayOutputStream();
			if (path.toLowerCase().endsWith("jpg")) {
				retValue = src.compress(Bitmap.CompressFormat.JPEG, 100, image); // 100%
			} else if (path.toLowerCase().endsWith("png")) {
				retValue = src.compress(Bitmap.CompressFormat.PNG, 100, image); // 100%
			}
			if (retValue) {
				out = new FileOutputStream(path);
				out.write(image.toByteArray());
			}

			if (out != null) {

				out.flush();
				out.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return retValue;
	}

	/**
	 * radio0 gives 0, radio180 gives 180, radio90c gives 90 and radio90cc gives 270, a quarter
	 * turn the other way. With no button checked it returns 0.
	 */
	private static int GetRotation() {
		int retValue = 0;
		if(radio0.isChecked()) {
			retValue = 0;
		} else if(radio180.isChecked()) {
			retValue = 180;
		} else if(radio90c.isChecked()) {
			retValue = 90;
		} else if(radio90cc.isChecked()) {
			retValue = 270;
		}
		return retValue;
	}	
	
	private void unbindDrawables(View view) {
		// Clears the background drawable's callback so the drawable holds no reference to the
		// view. Children are walked only when getClass() equals AdapterView itself; for any other
		// view only its own background is handled.
		try {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view.getClass().equals(AdapterView.class) && view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				if (!view.getClass().equals(AdapterView.class)) {
					((ViewGroup) view).removeAllViews();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void ShowViewer() {

	}

	private static void ToggleButtons() {
		try {
			// While a loop runs or a frame is being handled, navigation and fix buttons are
			// disabled and Cancel is shown; otherwise the reverse.
			if (mRunning || mProcessing) {
				btnPrevious.setEnabled(false);
				btnNext.setEnabled(false);
				btnFixAll.setEnabled(false);
				btnFixCurrent.setEnabled(false);
				btnCancel.setVisibility(View.VISIBLE);
			} else {
				btnPrevious.setEnabled(true);
				btnNext.setEnabled(true);
				btnFixAll.setEnabled(true);
				btnFixCurrent.setEnabled(true);
				btnCancel.setVisibility(View.INVISIBLE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void SetPreviewDefault() {
		try {
			mPreview.setScaleType(ScaleType.CENTER);
			mPreview.setImageBitmap(null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * FIT_CENTER scales the whole frame into the preview; cleanImage also blanks the current
	 * picture.
	 */
	private void SetPreviewForImage(boolean cleanImage) {
		try {
			if (mPreview.getScaleType() != ScaleType.FIT_CENTER) {
				mPreview.setScaleType(ScaleType.FIT_CENTER);
			}
			if (cleanImage) {
				mPreview.setImageBitmap(null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static void SetTextFolderName() {
		try {
			txtFolderName.setText(mFolderName);
			txtFolderName.invalidate();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static void SetStatusText() {
		try {
			txtStatus.setText(mStatus);
			txtStatus.invalidate();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Recycles the three cached bitmaps and blanks the preview, so the next shown frame is decoded
	 * again from its file. Needed whenever the position jumps or the direction changes, because
	 * the caches only hold frames next to mCurrentFrame.
	 */
	private static void ClearPlayFrames() {
		try {
			if (mImageCurrent != null) {
				if (!mImageCurrent.isRecycled()) {
					mImageCurrent.recycle();
				}
				mImageCurrent = null;
			}

			if (mImagePrev != null) {
				if (!mImagePrev.isRecycled()) {
					mImagePrev.recycle();
				}
				mImagePrev = null;
			}
			if (mImageNext != null) {
				if (!mImageNext.isRecycled()) {
					mImageNext.recycle();
				}
				mImageNext = null;
			}
			mPreview.setImageBitmap(null);
			mPreview.setImageBitmap(null);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			System.gc();
		}
	}

	/**
	 * Accepts a file when its lower-cased name ends in jpg or png and the rest, after removing the
	 * dot and extension, parses as a long. For example, 00012.JPG passes, while clip.jpg and
	 * 12.jpeg do not. Directories are rejected first.
	 */
	private class PlayFileFilter implements FileFilter {

		private String[] extension = {"jpg", "png"};

		public boolean accept(File pathname) {
			boolean retValue = false;
			if (pathname.isDirectory()) {
				return retValue;
			}
			String name = pathname.getName().toLowerCase();
			for (String anExt : extension) {
				if (name.endsWith(anExt)) {
					String nameWoExtentsion = name.replace("." + anExt, "");
					if (!isLong(nameWoExtentsion)) {
						retValue = false;
					} else {
						retValue = true;
					}
				}
			}
			return retValue;
		}
	}

	/**
	 * Returns the screen to an empty-folder state: recycled caches, a blank preview, a '(0/0)'
	 * status, frame 1, playback off and the buttons refreshed.
	 */
	private void InitFolderInformation() {
		try {
			ClearPlayFrames();
			SetPreviewDefault();
			mFolderName = mRes.getString(R.string.str_folder);
			mStatus = "(0/0)";
			mFolderFileNames = null;
			mFrameCount = 0;
			mCurrentFrame = FRAME_NEXT;
			mRunning = false;
			mFolderLoaded = false;
			SetTextFolderName();
			SetStatusText();
			ToggleButtons();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Any parse failure, such as empty text or a value outside the long range, gives false; a
	 * leading sign is allowed, so -5 passes.
	 */
	private boolean isLong(String val) {
		boolean retValue = false;
		try {
			long test = Long.parseLong(val);
			retValue = true;
		} catch (Exception ex) {

		}
		return retValue;
	}

	/**
	 * Closes both popups and drops the popup handler reference, the same as dismissPopupListener.
	 */
	class DismissPopup implements Runnable {

		public void run() {
			if (myPopup != null) {
				myPopup.dismiss();
			}
			if (pop2 != null) {
				pop2.dismiss();
			}
			if (myPopupHandler != null) {
				myPopupHandler = null;
			}
		}
	}

	/**
	 * Runs on each PlayHandler step: it fills the cache for mCurrentFrame and shows it, and
	 * showing may queue the next step.
	 */
	private static void ShowPlayFrame() {
		try {
			LoadPlayingFrames();
			ShowCurrentFrame(false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Forward: the shown bitmap moves to the previous slot, the prepared next bitmap becomes the
	 * shown one (decoded from its file if absent), and the following file is decoded only when a
	 * later frame exists. Backward mirrors this and decodes the previous frame on every step.
	 */
	private static void LoadPlayingFrames() {
		try {
			if (LoadForPrevious) {
				if (mImageCurrent != null) {
					mImageNext = mImageCurrent;
				} else {
					LoadImage(FRAME_NEXT);
				}
				if (mImagePrev != null) {
					mImageCurrent = mImagePrev;
				} else {
					LoadImage(FRAME_CURR);
				}

				if (mCurrentFrame <= mFrameCount) {
				}
				LoadImage(FRAME_PREV);

			} else {
				if (mImageCurrent != null) {
					mImagePrev = mImageCurrent;
				}
				if (mImageNext != null) {
					mImageCurrent = mImageNext;
				} else {
					LoadImage(FRAME_CURR);
				}

				// At the last frame no next file is decoded; the next and play buttons wrap to
				// frame 1 and clear the caches instead.
				if (mCurrentFrame < mFrameCount) {
					LoadImage(FRAME_NEXT);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Shows the cached current bitmap and updates the '(n/total)' status. During playback it also
	 * advances mCurrentFrame and queues the next step after 100 ms; a frame past the last one
	 * makes PlayHandler end playback. fromFullscreen set to true suppresses the advance.
	 */
	private static void ShowCurrentFrame(boolean fromFullscreen) {
		try {
			mPreview.setImageBitmap(mImageCurrent);
			mPreview.invalidate();
			// Update current frame count
			mStatus = "(" + String.valueOf(mCurrentFrame) + "/" + String.valueOf(mFrameCount)
					+ ")";
			SetStatusText();
			// Clearing mProcessing lets the next navigation click be accepted.
			mProcessing = false;
			if (mRunning && !fromFullscreen) {
				//Show all frames
				mCurrentFrame = mCurrentFrame + FRAME_NEXT;
				PlayHandler.sendEmptyMessageDelayed(MESSAGE_NEXT_FRAME, 100); // play
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the path of the requested neighbour of mCurrentFrame and decodes it into the matching
	 * slot. In backward mode next and previous wrap around: with 5 frames, the next of frame 5 is
	 * index 0 and the previous of frame 1 is index 4. Forward mode indexes directly, and
	 * LoadPlayingFrames asks for next only below the last frame.
	 */
	private static void LoadImage(int whichFrame) {
		try {
			mFilePath = mCurrentFolder + (mCurrentFolder.endsWith("/") ? "" : "/");
			// Load files
			if (LoadForPrevious) {
				switch (whichFrame) {
				case FRAME_CURR:
					mFilePath += mFolderFileNames[mCurrentFrame - FRAME_NEXT];
					break;
				case FRAME_NEXT:
					// Wrap to the first frame after the last one
					if (mCurrentFrame == mFrameCount) {
						mFilePath += mFolderFileNames[0];
					} else {
						mFilePath += mFolderFileNames[mCurrentFrame];
					}
					break;
				case FRAME_PREV:
					if (mCurrentFrame == 1) {
						mFilePath += mFolderFileNames[mFrameCount - 1];
					} else {
						mFilePath += mFolderFileNames[mCurrentFrame - 2];
					}
					break;
				}
			} else {
				switch (whichFrame) {
				case FRAME_CURR:
					mFilePath += mFolderFileNames[mCurrentFrame - FRAME_NEXT];
					break;
				case FRAME_NEXT:
					mFilePath += mFolderFileNames[mCurrentFrame];
					break;
				case FRAME_PREV:
					mFilePath += mFolderFileNames[mCurrentFrame - 2];
					break;
				}
			}

			if (playerImageScale == 0) {
				scaleOption = AppShared.GetCommonBitmapOptions(Util
						.GetBitmapScaleForPlayer(mFilePath));
			}
			if (whichFrame == FRAME_PREV) {
				mImagePrev = BitmapFactory.decodeFile(mFilePath, scaleOption);
			} else if (whichFrame == FRAME_CURR) {
				mImageCurrent = BitmapFactory.decodeFile(mFilePath, scaleOption);
			} else if (whichFrame == FRAME_NEXT) {
				mImageNext = BitmapFactory.decodeFile(mFilePath, scaleOption);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			System.gc();
		}
	}

	private void FixCurrentImage() {
		// Post to this thread's message queue
		Handler h = new Handler();
		h.post(fixCurrentImageRun);
	}

	/**
	 * Posted by PlayHandler so each frame's work runs as its own queued task.
	 */
	private static class RunFramePlay implements Runnable {

		public void run() {
			ShowPlayFrame();

		}
	}

	private static class RunFixImage implements Runnable {

		/**
		 * One fix-all step: fixes the file for mCurrentFrame, advances the frame and hands control
		 * back to FixImageHandler, which decides whether to go on. FixImage's result is not
		 * checked, so a file that fails does not stop the loop.
		 */
		public void run() {
			// current photo
			mFilePath = mCurrentFolder + (mCurrentFolder.endsWith("/") ? "" : "/");
			mFilePath += mFolderFileNames[mCurrentFrame - FRAME_NEXT];
			FixImage(mFilePath);
			//Set frame for next file
			mCurrentFrame = mCurrentFrame + FRAME_NEXT;
			FixImageHandler.sendEmptyMessageDelayed(MESSAGE_STOP_PLAY, 100);

		}
	}

	/**
	 * Works like LoadFolderInformation, but when the folder has no accepted files it builds the
	 * list from AppShared.RecordGps entries. Each entry's id names a file placed at index id - 1,
	 * so id 3 goes to slot 2.
	 */
	private void PrepareRecordFolder() {
		try {
			InitFolderInformation();
			File f = new File(mCurrentFolder);
			mFolderFiles = f.listFiles(new PlayFileFilter());
			// Try using GPS entries if file could not be found
			if (mFolderFiles == null || mFolderFiles.length < 1) {
				// With no files and no GPS entries it stops after the reset, leaving the
				// empty-folder state.
				if (AppShared.RecordGps == null || AppShared.RecordGps.GpsEntries.size() < 1) {
					return;
				}
				if(mFolderFiles != null) {
					mFolderFiles = null;
				}
				mFolderFiles = new File[AppShared.RecordGps.GpsEntries.size()];
				for (Iterator<AppGps.Gps> gpsIterator = AppShared.RecordGps.GpsEntries.iterator(); gpsIterator
						.hasNext();) {
					AppGps.Gps gpsObj = (AppGps.Gps) gpsIterator.next();
					File gpsIdFile = new File(mCurrentFolder
							+ (mCurrentFolder.endsWith("/") ? "" : "/") + gpsObj.id);
					try {
						// An id outside 1 to the entry count throws here, and that entry is
						// skipped.
						mFolderFiles[gpsObj.id - FRAME_NEXT] = gpsIdFile;
					} catch (Exception ex) {

					}
				}
			}
			// Sort the file by name
			Arrays.sort(mFolderFiles, new Comparator<File>() {
				public int compare(File f1, File f2) {
					return Long.valueOf(Long.parseLong(f1.getName().toLowerCase().replace(".jpg", "")
							.replace(".png", ""))).compareTo(Long.parseLong(f2.getName()
							.toLowerCase().replace(".jpg", "").replace(".png", "")));
				}
			});
			// Now sort file is in filenames
			mFolderFileNames = new String[mFolderFiles.length];
			for (int i = 0; i < mFolderFiles.length; i++) {
				mFolderFileNames[i] = mFolderFiles[i].getName();
			}
			if (mFolderFileNames != null) {
				mFolderLoaded = true;
				mFolderName = f.getName();
				SetTextFolderName();
				// Update frame information
				mFrameCount = (mFolderFileNames.length);
				if (mFrameCount > 0) {
					mCurrentFrame = FRAME_NEXT;
					mStatus = "(" + String.valueOf(mCurrentFrame) + "/" + String.valueOf(mFrameCount)
							+ ")";
					SetStatusText();
					// Set preview scale/image ready to show image
					SetPreviewForImage(true);
					mRunning = false;
					// go through all images
					PlayHandler.sendEmptyMessage(MESSAGE_NEXT_FRAME); // play
				} else {
					SetPreviewDefault();
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
