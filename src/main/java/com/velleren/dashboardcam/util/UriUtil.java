package com.velleren.dashboardcam.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.StrictMode;

import androidx.documentfile.provider.DocumentFile;

import com.velleren.dashboardcam.AppShared;

import java.io.InputStream;
import java.io.OutputStream;

public class UriUtil
{
    // Size of the thumbnails made for the user folder. The thumbs list sets both to 196 before
    // loading, so that is also the starting value.
    public static int ThumbWith = 196;
    public static int ThumbHeight = 196;

    public static Bitmap getBitmapFromUri(Uri uri)
    {
        try (InputStream stream = AppShared.gContext.getContentResolver().openInputStream(uri)) {
            // decodeStream returns null when the document is not an image.
            return BitmapFactory.decodeStream(stream);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap getBitmapScaledFromUri(Uri uri, int expectedWidth, int expectedHeight)
    {
        ContentResolver resolver = AppShared.gContext.getContentResolver();
        // First pass reads only the bounds.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream stream = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(stream, null, options);
        }
        catch(Exception e) {
            e.printStackTrace();
            return null;
        }

        // Same rule as Util.GetBitmapScaleForPlayerCustom: the largest power of two for which
        // both halved sides stay at or above the expected size. For 4000x3000 against 80x60
        // this is 32, which decodes to about 125x93.
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        while ((width / 2) >= expectedWidth && (height / 2) >= expectedHeight) {
            width /= 2;
            height /= 2;
            inSampleSize *= 2;
        }

        BitmapFactory.Options scaleOption = new BitmapFactory.Options();
        scaleOption.inSampleSize = inSampleSize;
        try (InputStream stream = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(stream, null, scaleOption);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap getThumbnailFromDocumentUri(Uri uri)
    {
        // A thumb file is already small; larger images are sampled down to about the thumb size.
        return getBitmapScaledFromUri(uri, ThumbWith, ThumbHeight);
    }

    /**
     * Returns the thumbnail of an image or video document, kept in thumbsFolder as the file's
     * name with its extension replaced by ".jpg" ("IMG_1.dng" and "VID_1.mp4" give "IMG_1.jpg"
     * and "VID_1.jpg"). An existing readable thumb is returned; otherwise one is made, saved
     * there as JPEG and returned. Returns null when no thumbnail can be made.
     */
    public static Bitmap GetThumbBitmapFromDocumentUri(DocumentFile thumbsFolder, DocumentFile file)
    {
        Bitmap thumb = null;
        try {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String thumbName = (dot > 0 ? name.substring(0, dot) : name) + ".jpg";

            DocumentFile thumbFile = thumbsFolder.findFile(thumbName);
            if (thumbFile != null && thumbFile.exists()) {
                thumb = getThumbnailFromDocumentUri(thumbFile.getUri());
                if (thumb != null) return thumb;
                // Unreadable thumb: remove it so the new one gets the same name.
                thumbFile.delete();
            }

            Bitmap source = null;
            String type = file.getType();
            if (type != null && type.startsWith("video")) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(AppShared.gContext, file.getUri());
                    source = retriever.getFrameAtTime();
                }
                finally {
                    retriever.release();
                }
            } else {
                source = getBitmapScaledFromUri(file.getUri(), ThumbWith, ThumbHeight);
            }
            if (source == null) return null;

            // Fit inside ThumbWith x ThumbHeight, keeping the aspect ratio.
            float scale = Math.min((float)ThumbWith / source.getWidth(), (float)ThumbHeight / source.getHeight());
            if (scale < 1) {
                int width = Math.max(1, Math.round(source.getWidth() * scale));
                int height = Math.max(1, Math.round(source.getHeight() * scale));
                thumb = Bitmap.createScaledBitmap(source, width, height, true);
                if (thumb != source) source.recycle();
            } else {
                thumb = source;
            }

            // "image" has no extension of its own, so the name is kept as given.
            DocumentFile saveFile = thumbsFolder.createFile("image", thumbName);
            if (saveFile != null) {
                SaveBitmapUri(saveFile, thumb, Bitmap.CompressFormat.JPEG);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return thumb;
    }

    public static boolean SaveBitmapUri(DocumentFile file, Bitmap bitmap, Bitmap.CompressFormat format)
    {
        try (OutputStream out = AppShared.gContext.getContentResolver().openOutputStream(file.getUri())) {
            // The quality is ignored for PNG.
            return bitmap.compress(format, 100, out);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void DisableDeathOnFileUriException()
    {
        try {
            // An empty VM policy drops the file:// exposure check, so file Uris can be sent in
            // ACTION_VIEW intents.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
