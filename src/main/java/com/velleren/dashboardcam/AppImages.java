/*
 * Keeps the app's working bitmaps and canvases in static fields so different screens and steps can
 * share the same image buffers. getInstance creates one instance lazily, and its constructor nulls
 * most of the static fields. ResetAllImages recycles and clears the working bitmaps in bulk, while
 * RecycleImages frees chosen ones between steps. Any code still holding a reference to one of
 * these bitmaps after it is recycled holds a bitmap that can no longer be drawn.
 */
package com.velleren.dashboardcam;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class AppImages {
    /**
     * All image state is static; this instance carries none of its own.
     */
    private static AppImages INSTANCE = null;

    /**
     * Runs once, on the first getInstance call, and drops any bitmaps already assigned to the
     * listed fields without recycling them. CameraViewImage, AltDirImage, TimeImage, SpeedoDImage,
     * SpeedoAImage and DashboardCanvas are not touched.
     */
    private AppImages() {
        PreviewImage = null;
        DashboardImage = null;
        DashboardImage2 = null;
        DashboardImage3 = null;
        NewPhotoImage = null;
        FinalOverlayImage = null;
        FinalImg = null;
        BitmapOverlay2 = null;
        RotateImage = null;
        RotateImage2 = null;
        TempImage = null;
        MapImage = null;
        ViewBitmap = null;
        PreviewCanvas = null;
        PhotoCanvas = null;
        MyCanvas = null;
        OverlayImage = null;
    }

    public static Bitmap PreviewImage = null;
    public static Bitmap DashboardImage = null;
    public static Bitmap DashboardImage2 = null;
    public static Bitmap DashboardImage3 = null;
    public static Bitmap NewPhotoImage = null;
    public static Bitmap FinalOverlayImage = null;
    public static Bitmap FinalImg = null;
    public static Bitmap BitmapOverlay2 = null;
    public static Bitmap RotateImage = null;
    public static Bitmap RotateImage2 = null;
    public static Bitmap TempImage = null;

    public static Bitmap MapImage = null;

    public static Bitmap ViewBitmap = null;
    public static Bitmap CameraViewImage = null;

    public static Bitmap AltDirImage = null;
    public static Bitmap TimeImage = null;
    public static Bitmap SpeedoDImage = null;
    public static Bitmap SpeedoAImage = null;



    public static Canvas DashboardCanvas = null;
    public static Canvas PreviewCanvas = null;
    public static Canvas PhotoCanvas = null;
    public static Canvas MyCanvas = null;



    public static Bitmap OverlayImage = null;

    /**
     * Creates the instance on the first call only; later calls return it and leave the static
     * fields alone.
     */
    public static AppImages getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AppImages();
        }
        return(INSTANCE);
    }

    /**
     * Recycles ten bitmaps and nulls their fields. The isRecycled check avoids recycling twice,
     * and nulling lets later code test for null rather than meet a recycled bitmap. PreviewImage,
     * DashboardImage3, CameraViewImage, AltDirImage, TimeImage, SpeedoDImage and SpeedoAImage are
     * left as they are.
     */
    public static void ResetAllImages()
    {
        //recycling all bitmaps and clearing references
        if (BitmapOverlay2 != null)
        {
            if (!BitmapOverlay2.isRecycled())
                BitmapOverlay2.recycle();
            BitmapOverlay2 = null;
        }

        if (NewPhotoImage != null)
        {
            if (!NewPhotoImage.isRecycled())
                NewPhotoImage.recycle();
            NewPhotoImage = null;
        }

        if (FinalImg != null)
        {
            if (!FinalImg.isRecycled())
                FinalImg.recycle();
            FinalImg = null;
        }

        if (DashboardImage != null)
        {
            if (!DashboardImage.isRecycled())
                DashboardImage.recycle();
            DashboardImage = null;
        }

        if (DashboardImage2 != null)
        {
            if (!DashboardImage2.isRecycled())
                DashboardImage2.recycle();
            DashboardImage2 = null;
        }

        if (FinalOverlayImage != null)
        {
            if (!FinalOverlayImage.isRecycled())
                FinalOverlayImage.recycle();
            FinalOverlayImage = null;
        }

        if (RotateImage != null)
        {
            if (!RotateImage.isRecycled())
                RotateImage.recycle();
            RotateImage = null;
        }

        if (RotateImage2 != null)
        {
            if (!RotateImage2.isRecycled())
                RotateImage2.recycle();
            RotateImage2 = null;
        }

        if (TempImage != null)
        {
            if (!TempImage.isRecycled())
                TempImage.recycle();
            TempImage = null;
        }

        if (OverlayImage != null)
        {
            if (!OverlayImage.isRecycled())
                OverlayImage.recycle();
            OverlayImage = null;
        }

        // These references are only dropped, not recycled, so their memory is freed only once
        // nothing else holds them; DashboardCanvas is kept.
        MapImage = null;
        ViewBitmap = null;
        PreviewCanvas = null;
        PhotoCanvas = null;
        MyCanvas = null;
    }

    /**
     * For NewPhotoImage, DashboardImage and TempImage, a false flag recycles the bitmap and nulls
     * the field, and true keeps it. For example, passing false for blnTempImage frees TempImage.
     */
    public static void RecycleImages(boolean blnPreviewImage, boolean blnFinalImg, boolean blnNewPhotoImage, boolean blnFinalOverlayImage, boolean blnDashboardImage, boolean blnRotateImage, boolean blnRotateImage2, boolean blnMapImage, boolean blnTempImage)
    {
        //setting all unwanted bitmaps to null and clearing from memory
        if (!blnNewPhotoImage)
        {
            if (NewPhotoImage != null)
            {
                // A bitmap recycled elsewhere is not recycled again, but the field is still
                // cleared.
                if (!NewPhotoImage.isRecycled()) {
                    NewPhotoImage.recycle();
                }

                NewPhotoImage = null;
            }
        }

        if (!blnDashboardImage)
        {
            if (DashboardImage != null)
            {
                if (!DashboardImage.isRecycled()) {
                    DashboardImage.recycle();
                }
                DashboardImage = null;
            }
        }


        if (!blnTempImage)
        {
            if (TempImage != null)
            {
                if (!TempImage.isRecycled()) {
                    TempImage.recycle();
                }
                TempImage = null;
            }
        }

    }

}
