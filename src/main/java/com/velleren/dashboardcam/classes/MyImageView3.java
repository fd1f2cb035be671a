package com.velleren.dashboardcam.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.documentfile.provider.DocumentFile;

import com.velleren.dashboardcam.AppUserFolders;
import com.velleren.dashboardcam.R;

/**
 * The DocumentFile counterpart of MyImageView2: shows a file of the user folder, images and
 * videos as their thumbnail (cached in thumbs/ by AppUserFolders.GetImageThumb / GetVideoThumb),
 * anything else as an icon by type, at most width x height. The thumbnail is read at once, so
 * build it off the UI thread.
 */
public class MyImageView3 extends AppCompatImageView {

    public MyImageView3(Context context, DocumentFile file, int width, int height) {
        super(context);
        setAdjustViewBounds(true);
        setMaxWidth(width);
        setMaxHeight(height);
        setScaleType(ScaleType.FIT_CENTER);

        String type = file.getType() == null ? "" : file.getType();
        String name = file.getName() == null ? "" : file.getName().toLowerCase();
        int icon = R.drawable.ic_menu_list_unknown;
        if (file.isDirectory()) {
            icon = R.drawable.ic_action_collection;
        } else if (type.startsWith("image")) {
            setImageBitmap(AppUserFolders.GetImageThumb(file));
            return;
        } else if (type.startsWith("video")) {
            setImageBitmap(AppUserFolders.GetVideoThumb(file));
            return;
        } else if (name.endsWith(".gps") || name.endsWith(".gpx")) {
            icon = R.drawable.ic_action_place;
        } else if (name.endsWith(".txt")) {
            icon = R.drawable.ic_menu_list_txt;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), icon);
        setImageBitmap(bitmap);
    }
}
