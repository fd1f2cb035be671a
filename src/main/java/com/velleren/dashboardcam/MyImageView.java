/*
 * Shows a file-type icon for a path in a file list and, for pictures, videos and APK files, swaps
 * in a thumbnail loaded a little later. A constructor or Load records the position, size limits
 * and path. PrepareIconAndCheckImageLoadable then picks and shows the icon by extension and
 * reports whether a thumbnail should follow. If so, LoadImageRunnable is posted to
 * LoadImageHandler, and LoadImage decodes the thumbnail and sets it. Each post first removes any
 * pending run, so a reused view loads only for its latest path.
 */
package com.velleren.dashboardcam;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.File;

public class MyImageView extends AppCompatImageView {
    /**
     * Static, so it is shared by every instance and replaced by each Init; it holds the
     * application context.
     */
    private static Context mContext;
    private static Resources mResources;
    public File mFile;
    public int mIcon;
    public Bitmap mBitmap;
    public String mImagePath;
    public int mPosition;
    /**
     * Size limits passed to Util.GetThumbnailSize for picture files.
     */
    public int mMaxWidth, mMaxHeight;
    /**
     * Set true by PrepareIconAndCheckImageLoadable for picture files, and reset to false by Load
     * and by the path-taking constructor.
     */
    public boolean mImageRecords = false;
    /**
     * Chooses what SetImage shows: the mIcon resource when true, mBitmap otherwise.
     */
    public boolean mUseIcon;

    public MyImageView(Context context) {
        super(context);
        mContext = context.getApplicationContext();
    }

    /**
     * Layout constructor; it shows the collection icon and loads no file until Load is called.
     */
    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getRootView().isInEditMode()) {
            mIcon = R.drawable.ic_action_collection;
            mUseIcon = true;
        }
        Init(context);
    }

    public MyImageView(Context context,  int position, int icon, String sFile
            , int max_width, int max_height) {
        super(context);
        if (getRootView().isInEditMode() || sFile == null) {
            if (icon < 0) mIcon = R.drawable.ic_action_collection;
            else mIcon = icon;
            mUseIcon = true;
            mPosition = position;
            mMaxWidth = max_width;
            mMaxHeight = max_height;
            Init(context);
            return;
        }
        try {
            mPosition = position;
            mMaxWidth = max_width;
            mMaxHeight = max_height;
            // Init runs first because it resets mIcon and mUseIcon, so the values set after it
            // stand.
            Init(context);
            mUseIcon = false;

            mImagePath = sFile;

            mFile = new File(mImagePath);
            mImageRecords = false;

            // Only picture, video and APK files queue a thumbnail load; other types keep their
            // icon.
            if (PrepareIconAndCheckImageLoadable()) {
                LoadImageHandler.removeCallbacks(LoadImageRunnable);
                LoadImageHandler.post(LoadImageRunnable);
            }

        } catch (Exception ex) {  ex.printStackTrace();             }
    }

    /**
     * Rebinds the view to a new position and path. With blnForceLoadIcon true, only the type icon
     * is shown and any pending thumbnail load is cancelled. Trace for a null path with icon -1:
     * mIcon becomes the collection icon and mFile is null, so PrepareIconAndCheckImageLoadable
     * shows that icon and returns false, and the else branch cancels the load.
     */
    public void Load(int position, boolean blnForceLoadIcon, int icon, String sFile, int max_width, int max_height) {
        mPosition = position;
        mMaxWidth = max_width;
        mMaxHeight = max_height;
        mUseIcon = blnForceLoadIcon;
        mImageRecords = false;
        if (sFile == null) {
            if (icon < 0) mIcon = R.drawable.ic_action_collection;
            else mIcon = icon;
            mUseIcon = true;
        }
        try {
            mImagePath = sFile;
            if (sFile != null && sFile.length() > 0) {
                mFile = new File(mImagePath);
            }
            else {
                mFile = null;
                mUseIcon = true;
            }
            // The check runs before the force flag is tested, so the type icon is shown even when
            // loading is forced off.
            if (PrepareIconAndCheckImageLoadable() && blnForceLoadIcon == false) {
                mUseIcon = false;
                LoadImageHandler.removeCallbacks(LoadImageRunnable); LoadImageHandler.post(LoadImageRunnable);
            }
            else {
                // A run queued by an earlier call would load the current path, so it is removed to
                // keep the icon just shown.
                LoadImageHandler.removeCallbacks(LoadImageRunnable);
                mUseIcon = true;
            }
        } catch (Exception ex) {    ex.printStackTrace(); }

    }

    /**
     * Decodes the collection icon into mBitmap so a bitmap exists before any thumbnail, and shows
     * the icon because mUseIcon is set true.
     */
    public void Init(Context context) {
        try {
            mContext = context.getApplicationContext();
            mResources = context.getResources();
            //set icon id and bitmap image
            mIcon = R.drawable.ic_action_collection;
            mBitmap = BitmapFactory.decodeResource(mContext.getResources(), mIcon);
            mUseIcon = true;
            SetImage();
        } catch (Exception ex) {    ex.printStackTrace(); }
    }

    public void SetImage() {
        try {
            if (mUseIcon)
                setImageResource(mIcon);
            else
                setImageBitmap(mBitmap);
        } catch (Exception ex) {    ex.printStackTrace(); }
    }

    // Sets the placeholder icon for the file type; returns true only for files whose image can be loaded
    public boolean PrepareIconAndCheckImageLoadable() {
        // Starts true; only the picture, video/audio and APK branches leave it so.
        boolean result = true;
        try {
            // With no file, the current icon (the unknown icon when icon mode is off) is shown and
            // loading is refused.
            if (mFile == null) { //set default icon and leave
                if (mUseIcon == false) mIcon = R.drawable.ic_menu_list_unknown;
                setImageResource(mIcon);
                return false;
            }
            // Folders are tested before extensions, so a folder named "trip.jpg" still gets the
            // collection icon.
            if (mFile.isDirectory()) {
                mIcon = R.drawable.ic_action_collection;
                result = false;
            }
            else if (mImagePath.endsWith(".jpg") || mImagePath.endsWith(".png") || mImagePath.endsWith(".gif")) {
                mIcon = R.drawable.ic_action_picture;
                mImageRecords = true;
            }
            else if (mImagePath.endsWith(".mp4") || mImagePath.endsWith(".mp3") || mImagePath.endsWith(".mov") || mImagePath.endsWith(".avi")) {
                mIcon = R.drawable.ic_action_video;
            }
            else if (mImagePath.endsWith(".apk")) {
                mIcon = R.drawable.sym_def_app_icon;
            }
            else if (mImagePath.endsWith(".gps") || mImagePath.endsWith(".gpx")) {
                mIcon = R.drawable.ic_action_place;
                result = false;
            }
            else if (mImagePath.endsWith(".pdf")) {
                mIcon = R.drawable.ic_menu_list_pdf;
                result = false;
            }
            else if (mImagePath.endsWith(".zip") || mImagePath.endsWith(".gz") || mImagePath.endsWith(".7z")
                     || mImagePath.endsWith(".rz") || mImagePath.endsWith(".rar") || mImagePath.endsWith(".tar")) {
                mIcon = R.drawable.ic_menu_list_zip;
                result = false;
            }
            else if (mImagePath.endsWith(".xlsx") || mImagePath.endsWith(".xls")) {
                mIcon = R.drawable.ic_menu_list_xls;
                result = false;
            }
            else if (mImagePath.endsWith(".gpx") || mImagePath.endsWith(".gpx")) {
                mIcon = R.drawable.ic_action_place;
                result = false;
            }
            else if (mImagePath.endsWith(".txt") || mImagePath.endsWith(".htm") || mImagePath.endsWith(".html")
                    || mImagePath.endsWith(".doc") || mImagePath.endsWith(".xml")
                    || mImagePath.endsWith(".csv") || mImagePath.endsWith(".docx") || mImagePath.endsWith(".rtf")) {
                mIcon = R.drawable.ic_menu_list_txt;
                result = false;
            }
            else {
                mIcon = R.drawable.ic_menu_list_unknown;
                result = false;
            }
        } catch (Exception ex) {    ex.printStackTrace(); return false; }
        try {
            // The icon is shown with FIT_CENTER, and a thumbnail set later keeps that scale type.
            if (this.getScaleType() != ImageView.ScaleType.FIT_CENTER)
                this.setScaleType(ImageView.ScaleType.FIT_CENTER);
            setImageResource(mIcon);
        } catch (Exception ex) {    ex.printStackTrace(); }
        return result;
    }

    /**
     * Runs from LoadImageRunnable and repeats the extension tests, so only paths that
     * PrepareIconAndCheckImageLoadable accepted reach a branch.
     */
    private void LoadImage() {
        try {
            if (mImagePath.endsWith(".jpg") || mImagePath.endsWith(".png") || mImagePath.endsWith(".gif"))
                mBitmap =
                        Util.GetThumbnailSize(mImagePath, mMaxWidth, mMaxHeight);
            else if (mImagePath.endsWith(".mp4") || mImagePath.endsWith(".mp3") || mImagePath.endsWith(".mov") || mImagePath.endsWith(".avi")) {
                // Build.VERSION.SDK is the API level as a string; below 8 the stock video icon is
                // used instead of a frame.
                if (Integer.parseInt(Build.VERSION.SDK) < 8) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                    options.inDither = false;
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    options.inTempStorage = new byte[16 * 1024 * 2];
                    mBitmap = BitmapFactory.decodeResource(mResources, R.drawable.ic_action_video);
                } else {
                    // MICRO_KIND asks for a small thumbnail taken from a video frame. A null
                    // result, as for a file with no frame, falls back to the video icon.
                    mBitmap = ThumbnailUtils
                            .createVideoThumbnail(mFile.getAbsolutePath(),
                                    MediaStore.Images.Thumbnails.MICRO_KIND);
                    if (mBitmap == null)
                        mBitmap = BitmapFactory.decodeResource(mResources, R.drawable.ic_action_video);
                }
            }
            else if (mImagePath.endsWith(".apk"))
            {
                // When Util.GetApkIcon yields null, the default app icon is used instead.
                mBitmap = Util.GetApkIcon(mContext, mFile.getPath());
                if (mBitmap == null)
                    mBitmap = BitmapFactory.decodeResource(mResources, R.drawable.sym_def_app_icon);
            }
            setImageBitmap(mBitmap);
        } catch (Exception ex) {    ex.printStackTrace(); }
    }

    /**
     * Bound to the Looper of the thread that constructs the view, so LoadImage runs on that thread
     * once its current work is done, not in the background.
     */
    public final Handler LoadImageHandler = new Handler();
    /**
     * Kept as one final object so removeCallbacks can find and drop a pending run.
     */
    public final Runnable LoadImageRunnable = new Runnable() {
        @Override
        public void run() {
            LoadImage();
        }
    };

}
