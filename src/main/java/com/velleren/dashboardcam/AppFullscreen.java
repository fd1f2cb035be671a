package com.velleren.dashboardcam;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the screen received from a remote device (AppRemoteDisplay in display mode). The transport
 * callbacks post to RemoteHandler, which exists before this activity starts: what 1 is a JPEG frame
 * (arg1 width, arg2 height, obj bytes), 2 a connection state (obj Integer) and 3 a text (obj String).
 */
public class AppFullscreen extends AppCompatActivity {
	public static final int MESSAGE_IMAGE = 1;
	public static final int MESSAGE_STATE = 2;
	public static final int MESSAGE_TEXT = 3;

	/**
	 * The activity on screen, null while there is none. Frames posted then are dropped; the last
	 * state or text is kept and shown when it opens.
	 */
	private static AppFullscreen mActivity = null;
	private static String mStatusText = "";

	private ImageView imageViewRemote;
	private TextView textViewDeviceName;
	private TextView textViewStatus;

	public static final Handler RemoteHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case MESSAGE_IMAGE:
						if (mActivity != null)
							mActivity.showImage((byte[]) msg.obj, msg.arg1, msg.arg2);
						break;
					case MESSAGE_STATE:
						showStatus(GetStateText((Integer) msg.obj));
						break;
					case MESSAGE_TEXT:
						showStatus((String) msg.obj);
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * States 0 to 3 are the services' own (none, listening, connecting, connected); AppRemoteDisplay
	 * adds 4 for a failed connection and 5 for a lost one.
	 */
	private static String GetStateText(int state) {
		switch (state) {
			case 0:
				return "Disconnected.";
			case 1:
				return "Waiting for connection...";
			case 2:
				return "Connecting...";
			case 3:
				return "Connected.";
			case 4:
				return "Connection failed.";
			case 5:
				return "Connection lost.";
		}
		return "";
	}

	private static void showStatus(String text) {
		mStatusText = text;
		if (mActivity != null)
			mActivity.textViewStatus.setText(text);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_app_fullscreen);

		imageViewRemote = (ImageView) findViewById(R.id.imageViewRemoteScreen);
		textViewDeviceName = (TextView) findViewById(R.id.textViewRemoteDeviceName);
		textViewStatus = (TextView) findViewById(R.id.textViewRemoteStatus);

		textViewStatus.setText(mStatusText);
		showDeviceName(getIntent());
		mActivity = this;
	}

	/**
	 * AppRemoteDisplay starts this with CLEAR_TOP | SINGLE_TOP, so a new connection reaches an
	 * instance already on top here.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showDeviceName(intent);
	}

	@Override
	protected void onDestroy() {
		if (mActivity == this)
			mActivity = null;
		super.onDestroy();
	}

	private void showDeviceName(Intent intent) {
		String name = intent.getStringExtra("devicename");
		textViewDeviceName.setText(name != null ? name : "");
	}

	/**
	 * The sender's bitmap may be wider than the frame (row padding on the right), so a decoded image
	 * larger than width x height is cropped to it.
	 */
	private void showImage(byte[] data, int width, int height) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null)
			return;
		if (width > 0 && height > 0 && (bitmap.getWidth() > width || bitmap.getHeight() > height)) {
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, Math.min(width, bitmap.getWidth()), Math.min(height, bitmap.getHeight()));
		}
		imageViewRemote.setImageBitmap(bitmap);
	}
}
