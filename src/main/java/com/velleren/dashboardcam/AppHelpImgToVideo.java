package com.velleren.dashboardcam;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Help that the home screen's "Image and video utility" and AppPlay's record button on a video
 * record open when the app named by str_images_from_video_package_name, which takes the video's
 * frames out as images, is not installed.
 */
public class AppHelpImgToVideo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView text = new TextView(this);
		int padding = Util.GetDisplayPixel(this, 16);
		text.setPadding(padding, padding, padding, padding);
		text.setText(getString(R.string.str_help_img_to_video,
				getString(R.string.str_images_from_video_package_name)));

		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}
}
