package com.velleren.dashboardcam;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

/**
 * The watch's side of WearListenerService: receives the phone's messages and forwards them by
 * path to AppSplashWear.WearHandler: GPS data (-4), the map image (4), the phone's status (-2002)
 * and close (-1001). Each forwarded bundle holds "path" and "message" (the payload as text).
 */
public class WearSplashListenerService extends WearableListenerService {

	// Play services calls in on the service's own thread; the watch screen's handlers (the
	// settings page's is made where it is first used) and views live on the main thread.
	private static final Handler mMainHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onMessageReceived(final MessageEvent messageEvent) {
		mMainHandler.post(new Runnable() {
			public void run() {
				ForwardMessage(messageEvent.getPath(), messageEvent.getData());
			}
		});
	}

	private static void ForwardMessage(String path, byte[] data) {
		int what;
		String message = new String(data);
		if (path.equals(WearListenerService.DATA_PATH)) {
			// "GPS:::<rec>:::<unit>:::<speed>:::<dir>:::<alt>:::<rot>:::<fix>:::<mode>"
			AppSharedWear.WearGpsData.setValueFromString(message);
			what = AppSharedWear.MESSAGE_GPS_DATA_READY;
		}
		else if (path.equals(WearListenerService.IMAGE_PATH)) {
			// the phone's map as a PNG
			AppSharedWear.gPreviewFromMobile = BitmapFactory.decodeByteArray(data, 0, data.length);
			what = AppSharedWear.MESSAGE_PREVIEW_DATA_READY;
		}
		// "22000": the phone's app is up, so the watch hides its phone icon
		else if (path.equals(WearListenerService.MESSAGE_PATH_HEART_BEAT)) what = AppSharedWear.MESSAGE_STATUS_MESSAGE;
		else if (path.equals(WearListenerService.CLOSE_ACTIVITY_PATH)) what = AppSharedWear.MESSAGE_CLOSE_ACTIVITY;
		else return;

		// The handler is made when the watch screen starts; until then there is no one to tell.
		if (AppSplashWear.WearHandler == null) return;
		Bundle bundle = new Bundle();
		bundle.putString("path", path);
		bundle.putString("message", message);
		Message msg = AppSplashWear.WearHandler.obtainMessage(what);
		msg.setData(bundle);
		msg.sendToTarget();
	}
}
