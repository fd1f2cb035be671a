/*
 * Serves as Volley's ImageLoader cache, keeping decoded bitmaps by URL in an LruCache whose
 * capacity and entries are both counted in bytes, so the least recently used bitmaps are evicted
 * once the total passes about three screens' worth.
 */
package com.velleren.dashboardcam.appx.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageCache
{
    public LruBitmapCache(Context context)
    {
        super(getCacheSize(context));
    }

    // Room for three screens of ARGB_8888 pixels (4 bytes each).
    private static int getCacheSize(Context context)
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // E.g. a 1080 x 1920 screen gives 1080 * 1920 * 4 * 3 = 24,883,200 bytes.
        return displayMetrics.widthPixels * displayMetrics.heightPixels * 4 * 3;
    }

    @Override
    protected int sizeOf(String key, Bitmap value)
    {
        return value.getByteCount();
    }

    @Override
    public Bitmap getBitmap(String url)
    {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap)
    {
        put(url, bitmap);
    }
}
