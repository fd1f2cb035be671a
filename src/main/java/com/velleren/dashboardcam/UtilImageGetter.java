package com.velleren.dashboardcam;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

/**
 * Resolves <img src> values from Html.fromHtml into drawables.
 */
public class UtilImageGetter implements Html.ImageGetter {
    /**
     * Static, so each new instance replaces the Resources used by every instance.
     */
    private static Resources mRes;

    public UtilImageGetter(Resources res) {
        mRes = res;
    }

    public Drawable getDrawable(String source) {
        Drawable d = null;
        String imageSource = source;

        BitmapFactory.Options opt=new BitmapFactory.Options();
        opt.inSampleSize=1;

        Bitmap tb = null;
        // Fixed names map to built-in icons, drawn at their intrinsic size.
        if (imageSource.equals("settings")) {
            d = mRes.getDrawable(R.drawable.ic_action_settings);
            // Set the drawable bounds to be the same width and height as its containing ImageSpan
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        } else if (imageSource.equals("filefolder")) {
            d = mRes.getDrawable(R.drawable.ic_menu_archive);
            // Set the drawable bounds to be the same width and height as its containing ImageSpan
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        } else if (imageSource.endsWith(".jpg") || imageSource.startsWith("noimg")) {
            if (imageSource.endsWith(".jpg"))
                tb = BitmapFactory.decodeFile(imageSource, opt);
            if (tb == null)
                tb = BitmapFactory.decodeResource(mRes, R.drawable.no_photo);
            // Every picture is scaled to a fixed 100 x 75 dp, so other aspect ratios are
            // stretched.
            Bitmap bitmap = Bitmap.createBitmap(
                    Util.GetDisplayPixel(AppShared.gContext, 100),
                    Util.GetDisplayPixel(AppShared.gContext, 75),
                    tb.getConfig());
            Canvas canvas = new Canvas(bitmap);
            //The first rectangle - source - is the area of pixels to extract from the source bitmap. The second rectangle determines where on the canvas these pixels should be painted
            canvas.drawBitmap(tb, new Rect(0, 0, tb.getWidth(), tb.getHeight()), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),  null);
            // Only the scaled copy is kept, so the decoded source is recycled.
            if (!tb.isRecycled()) tb.recycle();
            BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
            bitmapDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight()); // Set the drawable bounds to be the same width and height as its containing ImageSpan
            d = bitmapDrawable;
        } else {
            // Any other source gives null.
            return null;
        }

        return d;
    }
};
