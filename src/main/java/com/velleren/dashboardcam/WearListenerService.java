/*
 * Receives messages from a paired Wear device and forwards them to the main activity's handler,
 * starting that activity first when needed. Each handled path becomes a Bundle holding "path", an
 * int "command" and an empty EXTRA_MESSAGE, sent to AppMain2.WearHandler under an AppShared
 * message code. That handler must therefore exist whenever the activity is running. The service's
 * own GoogleApiClient lives only as long as the service, while the static helpers for listing
 * nodes and sending messages use AppSharedWear.googleClient, which PrepareGoogleClient must build
 * and connect first.
 */
package com.velleren.dashboardcam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.Collection;
import java.util.HashSet;

public class WearListenerService extends WearableListenerService {
	
	GoogleApiClient googleClient;
    public static final String STATIC_MESSAGE = "static_message";

    /**
     * Message paths: onMessageReceived acts on START_ACTIVITY_PATH, CLOSE_ACTIVITY_PATH,
     * ACTION_PATH, SETTINGS_SET_PATH and IMAGE_PATH, and ignores SETTINGS_PATH and any other path.
     */
    public static final String START_ACTIVITY_PATH = "/start-activity";
    public static final String CLOSE_ACTIVITY_PATH = "/close-activity";
    public static final String DATA_ITEM_RECEIVED_PATH = "/data-item-received";
    public static final String MESSAGE_PATH = "/message";
    public static final String MESSAGE_PATH_HEART_BEAT = "/message-heartbeat";
    public static final String IMAGE_PATH = "/image";
    public static final String IMAGE_KEY = "photo";
    public static final String ACTION_PATH = "/action";
    public static final String SETTINGS_PATH = "/settings";
    public static final String SETTINGS_SET_PATH = "/settings-set";
    public static final String DATA_PATH = "/data";	
    public static final String EXTRA_MESSAGE = "com.velleren.dashboardcam.EXTRA_MESSAGE";
    public static final String WEAR_MESSAGE_ACTION = "com.velleren.dashboardcam_WEAR_MESSAGE_ACTION";
    public static final String WEAR_PATH = "/dashboardcam_path";
    public static final String WEAR_PATH_IMAGE = "/dashboardcam_path/image";
    public static final String WEAR_PATH_SPLASH = "/dashboardcam_path/splash";
    public static final int NotificationId = 1234567891;

    /**
     * Command codes travel as the "command" int. This class itself sets only
     * ACTION_START_FROM_WEAR and ACTION_CLOSE_FROM_WEAR; other values arrive parsed from message
     * data.
     */
    public static final int ACTION_START_FROM_WEAR = 10000;
    public static final int ACTION_READY_FROM_WEAR = 12000;
    public static final int ACTION_CLOSE_FROM_WEAR = 11000;
    public static final int ACTION_REQUEST_SETTINGS_PREVIEW_SIZE = 1003;
    public static final int ACTION_REQUEST_SETTINGS_FOCUS_MODE = 1004;
    public static final int ACTION_REQUEST_SETTINGS_FLASH_MODE = 1005;
    public static final int ACTION_REQUEST_SETTINGS_PICTURE_SIZE = 10001;
    public static final int ACTION_REQUEST_SETTINGS_VIDEO_SIZE = 10002;
    public static final int ACTION_REQUEST_SETTINGS_ZOOM = 10006;
    public static final int ACTION_COMMAND_SET_PICTURE_SIZE = 10011;
    public static final int ACTION_COMMAND_SET_VIDEO_SIZE = 10012;
    public static final int ACTION_COMMAND_SET_PREVIEW_SIZE = 10013;
    public static final int ACTION_COMMAND_SET_FOCUS_MODE = 10014;
    public static final int ACTION_COMMAND_SET_FLASH_MODE = 10015;
    public static final int ACTION_COMMAND_SET_ZOOM = 10016;
    public static final int ACTION_START_FROM_MOBILE = 20000;
    public static final int ACTION_READY_FROM_MOBILE = 22000;
    public static final int ACTION_CLOSE_FROM_MOBILE = 21000;
    public static final int ACTION_COMMAND_STOP_PREVIEW = 20001;
    public static final int ACTION_COMMAND_START_PREVIEW = 20002;
    public static final int ACTION_COMMAND_CHANGE_CAMERA = 20003;
    public static final int ACTION_COMMAND_PAUSE_PREVIEW = 20004;
    public static final int ACTION_COMMAND_TAKE_PICTURE = 20010;
    public static final int ACTION_COMMAND_RECORD_VIDEO = 20020;
    public static final int ACTION_COMMAND_STOP_CANCEL = 20030;
    public static final int ACTION_COMMAND_START_RECORDING = 31000;
    public static final int ACTION_COMMAND_SET_RECORD_MODE = 31001;
    public static final int ACTION_COMMAND_STOP_RECORDING = 32000;
    public static final int ACTION_REQUEST_MAP_IMAGE = 31002;
    public static final int ACTION_REQUEST_MAP_ZOOM_IN = 31003;
    public static final int ACTION_REQUEST_MAP_ZOOM_OUT = 31004;
    
    private static Context mContext = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		// Builds and connects the service's own client on first creation. connect() is
		// asynchronous, so isConnected can still be false right after it.
		if (googleClient == null) {
			googleClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
			googleClient.connect();
		} 
		if (googleClient!=null && !googleClient.isConnected()) {
		}
	}
	
	/** Prepare to use the Google Client */
	public static void PrepareGoogleClient() {
		// Builds the shared client once on the application context; later calls only reconnect it
		// when it is not connected.
		if (AppSharedWear.googleClient == null)
			AppSharedWear.googleClient = new GoogleApiClient.Builder(AppShared.gContext.getApplicationContext()).addApi(Wearable.API).build();
		if (!AppSharedWear.googleClient.isConnected())
			AppSharedWear.googleClient.connect();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// On teardown the app status returns to 0 and the wear link is marked down, then the
			// service's own client is disconnected; the shared client is not touched.
			AppShared.AppStatus = 0;
			AppShared.gWearConnected = false;
			if (googleClient != null) {
				if (googleClient.isConnected()) 
					googleClient.disconnect();
			}
		} catch (Exception e) { e.printStackTrace();}
	}	
	
	@Override
	public void onPeerConnected(Node peer) {
	}

	@Override
	public void onPeerDisconnected(Node peer) {
	}
	
	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		int valueInt;
		String valueString;
		
        String path = messageEvent.getPath();
        // Every message, on any path, marks the wear link up and records its path before dispatch.
        AppShared.gWearConnected = true;
        AppShared.gWearPath = path;
        if (path.equals(START_ACTIVITY_PATH)) {
       		Bundle bundle;
        	// If AppMain2 is not running, it is launched with EXTRA_MESSAGE set to
        	// ACTION_START_FROM_WEAR as an int extra; otherwise the running activity gets
        	// MESSAGE_OPEN_ACTIVITY through its handler.
        	if (Util.IsActivityRunning(AppShared.gContext, AppMain2.class) == false) {
        		AppShared.gWearConnected = true;
        		Intent startIntent = new Intent(this, AppMain2.class);  
        		startIntent.putExtra(EXTRA_MESSAGE, ACTION_START_FROM_WEAR);
        		// The flags are distinct single bits, so adding them gives the same result as
        		// OR-ing them.
        		startIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP + Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		startActivity(startIntent);
        	}
        	else {
        		bundle = new Bundle();
        		bundle.putString("path", path);
        		bundle.putInt("command", ACTION_START_FROM_WEAR);
        		bundle.putString(EXTRA_MESSAGE, "");
        		Message msg = AppMain2.WearHandler.obtainMessage(AppShared.MESSAGE_OPEN_ACTIVITY);
        		msg.setData(bundle);
        		msg.sendToTarget();
        	}
        } // START_ACTIVITY_PATH
        else if (path.equals(CLOSE_ACTIVITY_PATH)) {
        	// A close request always goes to the handler, without checking whether the activity is
        	// running.
        	Bundle bundle;
	   		bundle = new Bundle();
			bundle.putString("path", path);
			bundle.putInt("command", ACTION_CLOSE_FROM_WEAR);
			bundle.putString(EXTRA_MESSAGE, "");
			Message msg = AppMain2.WearHandler.obtainMessage(AppShared.MESSAGE_CLOSE_ACTIVITY);
			msg.setData(bundle);
			msg.sendToTarget();
        }
        else if (path.equals(ACTION_PATH)) {
        	Bundle bundle;
	   		// The data is decoded with the platform default charset, matching the getBytes in
	   		// SendWearMessage, and must be a decimal integer string; otherwise parseInt throws and
	   		// nothing is posted.
	   		String message = new String(messageEvent.getData());
	   		valueInt = Integer.parseInt(message);
    		bundle = new Bundle();
    		bundle.putString("path", path);
    		bundle.putInt("command", valueInt);
    		bundle.putString(EXTRA_MESSAGE, "");
    		Message msg = AppMain2.WearHandler.obtainMessage(AppShared.MESSAGE_ACTION_COMMAND);
    		msg.setData(bundle);
    		msg.sendToTarget();
        }
        else if (path.equals(SETTINGS_SET_PATH)) {
        	Bundle bundle;
        	// The payload is "command:::value"; for example, "10014:::auto" gives 10014 and
        	// "auto". Limit -1 keeps trailing empty parts, so "10011:::" gives the value "".
        	// Without a ":::" separator, separated[1] throws and nothing is posted.
        	String[] separated = (new String(messageEvent.getData())).split(":::", -1); 
        	valueInt = Integer.parseInt(separated[0]);
        	valueString = separated[1];
    		bundle = new Bundle();
    		bundle.putString("path", path);
    		bundle.putInt("command", valueInt);
    		bundle.putString("value", valueString);
    		bundle.putString(EXTRA_MESSAGE, "");
    		Message msg = AppMain2.WearHandler.obtainMessage(AppShared.MESSAGE_SETTINGS_SET);
    		msg.setData(bundle);
    		msg.sendToTarget();
        }
        else if (path.equals(SETTINGS_PATH)) {
        }
        else if (path.equals(IMAGE_PATH)) {
        	Bundle bundle;
        	String message = new String(messageEvent.getData());
        	valueInt = Integer.parseInt(message);
    		bundle = new Bundle();
    		bundle.putString("path", path);
    		bundle.putInt("command", valueInt);
    		bundle.putString(EXTRA_MESSAGE, "");
    		// Image requests use the same MESSAGE_ACTION_COMMAND code as ACTION_PATH, so the
    		// handler can tell them apart only by the "path" entry.
    		Message msg = AppMain2.WearHandler.obtainMessage(AppShared.MESSAGE_ACTION_COMMAND);
    		msg.setData(bundle);
    		msg.sendToTarget();
        }
	}	
	
	
    public static Collection<String> getNodes() {
        HashSet<String> results = new HashSet<String>();
 
        try
        {
	        // await() blocks until the node list arrives, so this must run off the main thread.
	        // With no connected shared client, or on any exception, the set comes back empty; the
	        // HashSet drops repeated ids.
	        if( (AppSharedWear.googleClient != null) && (AppSharedWear.googleClient.isConnected()) ) { 
		        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(AppSharedWear.googleClient).await();
		        for(Node node : nodes.getNodes()) {
		            results.add(node.getId());
		        }
			}
        }
		catch(Exception e) {
			e.printStackTrace();    
		}

        return results;
    }	

    /**
     * Sends message on path to the node through Wearable.MessageApi, with the app's one client
     * (AppSharedWear.googleClient). The watch's screens and AppMain2 call it on their own threads,
     * once for each connected node.
     */
    public static void SendWearMessage(String node, String path, String message) {
        // Encodes the text with the platform default charset, which is what the receiving side
        // decodes with.
        SendWearMessage(node, path, message.getBytes());
    }

    /** The same with the data as it is (the map PNG). */
    public static void SendWearMessage(String node, String path, byte[] data) {
        // The returned pending result is not awaited, so the call neither blocks nor reports
        // delivery; the shared client must already exist.
        Wearable.MessageApi.sendMessage(AppSharedWear.googleClient, node, path, data);
    }
	

}
