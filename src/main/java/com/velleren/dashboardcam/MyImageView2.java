/*
 * Shows a file as a resource icon at once and, for picture, video or audio and apk names, swaps in
 * a real thumbnail shortly afterwards. The list constructor stores the file, its lowercased path,
 * the target size and the icon settings, then calls PrepareIconAndCheckImageLoadable, which picks
 * an icon by extension, displays it and reports whether a thumbnail is worth loading. When it is,
 * the constructor posts LoadImageRunnable with a 50 ms delay. LoadImage then replaces the bitmap
 * with a cached or newly made thumbnail, a video frame or the apk's icon.
 */
package com.velleren.dashboardcam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.File;

/**
 * Custom View extended from AppCompatImageView,
 * used to show a file icon in a list or grid and load a thumbnail in the background
 * for image, video and apk files.
 * Image thumbnails are cached in thumbnail files.
 */

public class MyImageView2 extends AppCompatImageView {
    /**
     * Built without a Looper argument, so it is bound to the thread that constructs the view, and
     * LoadImage runs on that same thread once the delay passes.
     */
    public final Handler LoadImageHandler = new Handler();
    public final Runnable LoadImageRunnable = new Runnable() {
        @Override
        public void run() {
            LoadImage();
        }
    };
    private File mFile;
    /**
     * Absolute path in lower case, so extension tests match "Photo.JPG" as ".jpg"; it stays null
     * when the file did not exist at construction.
     */
    private String mImagePath;
    private int mWidth;
    private int mHeight;
    private boolean mUseIcon = false;
    private Bitmap mBitmap;
    /**
     * Drawable resource id; zero or less asks PrepareIconAndCheckImageLoadable to choose one from
     * the extension.
     */
    private int mIcon;

    public MyImageView2(Context context) {
        super(context);
    }

    /**
     * MyImageView2(Context context, File file, boolean useIcon, int icon, int width, int height)
     * use this constructor in adapters for lists or grids
     *
     * @param context
     * @param file
     * @param useIcon
     * @param icon
     * @param width
     * @param height
     */
    public MyImageView2(Context context, File file, boolean useIcon, int icon, int width, int height) {
        super(context);
        mFile = file;
        if (file.exists())
            mImagePath = file.getAbsolutePath().toLowerCase();
        mWidth = width;
        mHeight = height;
        mUseIcon = useIcon;
        mIcon = icon;

        // In the layout editor or for a missing file, the unknown-file icon is forced and the
        // constructor returns before anything reads mImagePath, which is null in the missing case.
        if (getRootView().isInEditMode() || !file.exists()) {
            mUseIcon = true;
            mIcon = R.drawable.ic_menu_list_unknown;
            SetImage();
            return;
        }

        // PrepareIconAndCheckImageLoadable is called first in every remaining case, so the
        // placeholder is on screen before any load. A load is queued only when it returns true and
        // the caller did not ask for icons, and any pending run is removed first so a view never
        // queues two.
        if (PrepareIconAndCheckImageLoadable() && !mUseIcon) {
            LoadImageHandler.removeCallbacks(LoadImageRunnable);
            LoadImageHandler.postDelayed(LoadImageRunnable, 50);
        } else {
            // Marks the view icon-only, so SetImage redraws mIcon instead of mBitmap.
            mUseIcon = true;
        }
    }

    /**
     * Returns true only when mIcon was zero or less and the name ends in a picture, video or
     * audio, or apk extension. A caller-supplied icon keeps the result false. Example: "Clip.MP4"
     * with icon -1 is tested as "clip.mp4", gets ic_action_video and returns true; a folder gets
     * ic_action_collection and false.
     */
    public boolean PrepareIconAndCheckImageLoadable() {
        boolean result = false;
        try {
            if (!mUseIcon && !mFile.exists()) {
                mIcon = R.drawable.ic_menu_list_unknown;
                mBitmap = BitmapFactory.decodeResource(AppShared.gResources, mIcon);
                setImageBitmap(mBitmap);
                if (getScaleType() != ImageView.ScaleType.FIT_CENTER) setScaleType(ImageView.ScaleType.FIT_CENTER);
                return false;
            }
            if (mIcon <= 0) {
                // Directories are tested before extensions, so a folder named "trip.jpg" still
                // gets the folder icon and false.
                if (mFile.isDirectory())
                    mIcon = R.drawable.ic_action_collection;
                else if (mImagePath.endsWith(".jpg") || mImagePath.endsWith(".png") || mImagePath.endsWith(".gif")) {
                    mIcon = R.drawable.ic_action_picture;
                    result = true;
                } else if (mImagePath.endsWith(".mp4") || mImagePath.endsWith(".mp3") ||
                         mImagePath.endsWith(".mov") || mImagePath.endsWith(".avi")) {
                    mIcon = R.drawable.ic_action_video;
                    result = true;
                } else if (mImagePath.endsWith(".apk")) {
                    mIcon = R.drawable.sym_def_app_icon;
                    result = true;
                } else if (mImagePath.endsWith(".gps") || mImagePath.endsWith(".gpx"))
                    mIcon = R.drawable.ic_action_place;
                else if (mImagePath.endsWith(".pdf"))
                    mIcon = R.drawable.ic_menu_list_pdf;
                else if (mImagePath.endsWith(".zip") || mImagePath.endsWith(".gz") || mImagePath.endsWith(".7z") ||
                        mImagePath.endsWith(".rz")  || mImagePath.endsWith(".rar")|| mImagePath.endsWith(".tar"))
                    mIcon = R.drawable.ic_menu_list_zip;
                else if (mImagePath.endsWith(".xlsx") || mImagePath.endsWith(".xls"))
                    mIcon = R.drawable.ic_menu_list_xls;
                else if (mImagePath.endsWith(".gpx") || mImagePath.endsWith(".gpx"))
                    mIcon = R.drawable.ic_action_place;
                else if (mImagePath.endsWith(".txt") || mImagePath.endsWith(".htm") || mImagePath.endsWith(".html") ||
                         mImagePath.endsWith(".doc") || mImagePath.endsWith(".xml") || mImagePath.endsWith(".csv")||
                        mImagePath.endsWith(".docx") || mImagePath.endsWith(".rtf"))
                    mIcon = R.drawable.ic_menu_list_txt;
                else
                    mIcon = R.drawable.ic_menu_list_unknown;
            }

            if (mFile.isDirectory()) {
                if (getScaleType() != ImageView.ScaleType.FIT_CENTER) setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                if (getScaleType() != ImageView.ScaleType.FIT_CENTER) setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            // The decoded icon becomes mBitmap, the placeholder that LoadImage later replaces.
            mBitmap = BitmapFactory.decodeResource(AppShared.gResources, mIcon);
            setImageBitmap(mBitmap);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return  result;
    }

    /**
     * Redraws from stored state: the mIcon resource when mUseIcon is set, otherwise whatever
     * mBitmap holds.
     */
    public void SetImage() {
        try {
            if (mUseIcon) {
                mBitmap = BitmapFactory.decodeResource(AppShared.gResources, mIcon);
                setImageBitmap(mBitmap);
                if (getScaleType() != ImageView.ScaleType.FIT_CENTER) setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                setImageBitmap(mBitmap);
                if (getScaleType() != ImageView.ScaleType.FIT_CENTER) setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Repeats the extension tests to pick a source, then shows the result; an exception is printed
     * and the placeholder stays.
     */
    public void LoadImage() {
        try {
            if (mImagePath.toLowerCase().endsWith(".jpg") || mImagePath.toLowerCase().endsWith(".png") ||
                mImagePath.toLowerCase().endsWith(".gif")) {
                // An existing thumbnail file at this path is decoded directly. Otherwise one is
                // made at mWidth × mHeight and saved there, so later views reuse it.
                String thumbPath = Util.GetThumbPath(mImagePath);
                if (Util.ThumbFileExists(thumbPath)) {
                    mBitmap = BitmapFactory.decodeFile(thumbPath);
                } else {
                    mBitmap = Util.GetThumbnailSize(mFile.getAbsolutePath(), mWidth, mHeight);
                    Util.SaveThumbFile(mBitmap, thumbPath, 75);
                }
            } else if (mImagePath.toLowerCase().endsWith(".mp4") || mImagePath.toLowerCase().endsWith(".mp3") ||
                    mImagePath.toLowerCase().endsWith(".mov") || mImagePath.endsWith(".avi")) {
                // Below API level 8 the generic video icon is used. From 8 on, the platform's
                // micro-size video thumbnail is tried, with the same icon when it returns null.
                if (Integer.parseInt(Build.VERSION.SDK) < 8) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                    options.inDither = false;
                    options.inPurgeable = true;
                    options.inInputShareable = true;
                    options.inTempStorage = new byte[32 * 1024];
                    mBitmap = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.ic_action_video);
                } else {
                    mBitmap = ThumbnailUtils.createVideoThumbnail(mFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
                    if (mBitmap == null)
                        mBitmap = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.ic_action_video);
                }
            } else if (mImagePath.toLowerCase().endsWith(".apk")) {
                mBitmap = Util.GetApkIcon(AppShared.gContext, mFile.getPath());
                if (mBitmap == null)
                    mBitmap = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.sym_def_app_icon);
            }
            // For a name that no branch matches, mBitmap still holds the icon decoded by
            // PrepareIconAndCheckImageLoadable.
            setImageBitmap(mBitmap);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
