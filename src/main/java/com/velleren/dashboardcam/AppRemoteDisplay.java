/*
 * Lets the user pick Bluetooth or WiFi as the transport, then either cast this device's screen
 * (mMode 0) or receive a cast from a peer (mMode 1). For casting, the cast button sets up the
 * chosen service and opens the quality dialog. Its OK button requests screen-capture permission,
 * and onActivityResult then calls startScreenCaptureService to wire a MediaProjection, an
 * ImageReader and a VirtualDisplay. Each frame the reader delivers goes to screenImageReady, which
 * compresses it to JPEG and writes a header, the bytes and an end marker over the service. For
 * receiving, service events are forwarded as Messages to AppFullscreen.RemoteHandler, and
 * AppFullscreen is launched when a peer connects. State lives in static fields and AppShared
 * globals, shared by lifecycle methods, listeners and service callbacks.
 */
package com.velleren.dashboardcam;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velleren.dashboardcam.remotedisplay.BluetoothService;
import com.velleren.dashboardcam.remotedisplay.WifiService;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppRemoteDisplay extends AppCompatActivity {
    // Intent request codes
    public static final int REQUEST_CONNECT_DEVICE = 1;
    public static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
    /**
     * Shares the value 1 with REQUEST_CONNECT_DEVICE, so both name the same case in
     * onActivityResult; a new request code must avoid 1, 2, 3 and 1234 to get its own case.
     */
    public static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
    public static final int REQUEST_ENABLE_BT = 3;

    /**
     * Static so the anonymous service callbacks and runnables can post UI work and start
     * AppFullscreen without holding an instance; onCreate sets both to the current activity.
     */
    static Context mContext;
    static Activity mActivity;
    /**
     * Compared with AppShared.DisplayWidth/DisplayHeight in onStart and onWindowFocusChanged to
     * decide when the stored display size must be reloaded.
     */
    static View decorView = null;
    /**
     * A non-null reference means the WiFi dialog is open; showWifiConnection then dismisses it
     * instead of opening a second one, and every close path sets it back to null.
     */
    private static Dialog dialogWifiConnect = null;
    /**
     * Same toggle rule as dialogWifiConnect, applied by showScreenCastQuality.
     */
    private static Dialog dialogScreenCastQuality = null;
    /**
     * 0 is sender and 1 is receiver, as the callback comments mark; the cast and display buttons
     * set it before any service is built, and every event callback branches on it.
     */
    static private int mMode;

    private static FloatingActionButton fabHelp;
    private static ImageView btnCastMode;
    private static ImageView btnDisplayMode;
    private static TextView textViewWifiInfo;
    private static TextView textViewConnectionName;

    private static LinearLayout layoutButtons;
    private static LinearLayout layoutCastConfirm;
    private static Button buttonCastConfirm;

    private static RadioGroup radioGroupConnection;
    private static RadioButton radioButtonBluetooth;
    private static RadioButton radioButtonWifi;

    // Project Media
    private static Handler looperHandler;
    /**
     * Request code for the screen-capture permission intent; onActivityResult starts capture only
     * under this code with RESULT_OK.
     */
    public final static int MEDIA_PROJECTION_PERMISSION_CODE = 1234;
    private static ImageReader imageReader;
    private static MediaProjection mediaProjection;
    private static MediaProjectionManager mediaProjectionManager;
    private static VirtualDisplay virtualDisplay;
    /**
     * This and the result code below are kept so refreshScreenCaptureService can obtain a new
     * MediaProjection without asking the user for permission again.
     */
    private static Intent projectionRequestIntent;
    private static int projectionRequestResultCode;
    private static int SDK;
    private static Image screenImage;
    private static Bitmap screenBitmap;
    private static ByteArrayOutputStream mBos;
    private static String ScreenshotsFolder;
    /**
     * When true, startScreenCaptureService creates a timestamped folder and screenImageReady
     * writes each frame there as a JPEG file instead of sending it.
     */
    private static boolean DEBUG = false;
    /**
     * Set from each acquired frame in screenImageReady and written into the frame header, so the
     * receiver learns the image size per frame.
     */
    public static int mImageWidth;
    public static int mImageHeight;
    /**
     * Read by DataSendRunnable_DirectBufferData and sendImageData, which consume it from its
     * current position up to its capacity in fixed-size chunks.
     */
    public static ByteBuffer mImageData;
    /**
     * JPEG bytes of the most recent frame; screenImageReady fills it and DataSendRunnable writes
     * it again when posted.
     */
    private static byte[] mImageDataToSend;
    /**
     * Guard against overlapping sends: screenImageReady skips compressing a frame while this is
     * true, and every sender clears it in a finally block.
     */
    public static boolean mDataSending = false;
    /**
     * Bytes per Write call in the chunked senders; the last chunk carries the remainder.
     */
    public static int mDataChunkSize = 1024;

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * initializes this class.
     */
    public static final Handler DataSendHandler = new Handler();

    /**
     * Writes mImageDataToSend followed by the ":::\r\n" end marker over the Bluetooth service,
     * matching the body and trailer that screenImageReady sends after its header; it writes no
     * header itself. It runs only when mImageData is non-null, and mDataSending is cleared in
     * finally even when Write throws.
     */
    public static final Runnable DataSendRunnable = new Runnable(){
        public void run(){
            if(mImageData != null) {
                mDataSending = true;
                try{
                    byte[] dataEnd = ":::\r\n".getBytes();

                    AppShared.gBluetoothService.Write(mImageDataToSend, 0, mImageDataToSend.length);
                    AppShared.gBluetoothService.Write(dataEnd, 0, dataEnd.length);
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    mDataSending = false;
                }
            }
        }
    };


    /**
     * Streams mImageData over Bluetooth in chunks of at most mDataChunkSize bytes, raising
     * mDataSending for the whole loop and clearing it in finally.
     */
    public static final Runnable DataSendRunnable_DirectBufferData = new Runnable(){
        public void run(){
            if(mImageData != null) {
                mDataSending = true;
                try{
                    int capacity = mImageData.capacity();
                    mImageData.limit();
                    // With a capacity of 2500 and a chunk size of 1024: size is 1024, blocks is 2,
                    // remain is 452, so blocks becomes 3 and the chunks are 1024, 1024 and 452
                    // bytes. A capacity of 0 makes size 0, the division throws
                    // ArithmeticException, the catch prints it and nothing is sent.
                    int size = capacity  < mDataChunkSize ? capacity : mDataChunkSize;
                    int blocks = capacity / size;
                    int remain = capacity - size * blocks;
                    if(remain > 0)
                        blocks++;
                    for(int i=0; i< blocks; i++) {
                        byte[] buffer;
                        // Only the last block uses the short remainder length; when capacity
                        // divides evenly, remain is 0 and every block is full-size.
                        if (i == blocks-1 && remain > 0) {
                            buffer = new byte[remain];
                            // Each get advances the buffer position, so the chunks are consecutive
                            // slices; because the sizes come from capacity, the buffer must be at
                            // position 0 with limit equal to capacity, or get throws
                            // BufferUnderflowException, which the catch prints, before the last
                            // chunk.
                            mImageData.get(buffer, 0, remain);
                        } else {
                            buffer = new byte[size];
                            mImageData.get(buffer, 0, size);
                        }
                        if (buffer != null && buffer.length > 0)
                            AppShared.gBluetoothService.Write(buffer);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    mDataSending = false;
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before prepareApp, which looks up every view by id and
        // caches it in static fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_remote_display);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Set before prepareApp, because the listeners and service callbacks wired there read
        // mContext and mActivity.
        mContext = this;
        mActivity = this;

        // Save app parameters & resources
        AppShared.gActivity = this;
        AppShared.gContext = this;
        // These globals are published first so that Util and the service classes can reach the
        // activity, resources and display without a reference passed in.
        AppShared.gResources = getResources();
        AppShared.gDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        AppShared.display = AppShared.gDisplay;

        decorView = getWindow().getDecorView();
        // Cached once and used to gate the Lollipop-only capture path and to choose between the
        // RGB_565 and RGBA_8888 reader formats.
        SDK = android.os.Build.VERSION.SDK_INT;

        // init folders
        Util.CheckAndCreateAppFolders();

        prepareApp();
    }

    /**
     * Caches every view in a static field and attaches all button listeners. The whole body sits
     * in one try, so an exception at any step stops the wiring of every listener after it.
     */
    private void prepareApp(){
        try{
            layoutButtons = (LinearLayout) findViewById(R.id.layoutButtons);
            btnCastMode = (ImageView) findViewById(R.id.imageViewCast);
            btnDisplayMode = (ImageView)findViewById(R.id.imageViewDisplay);
            textViewConnectionName = (TextView)findViewById(R.id.textViewConnectionName);
            textViewWifiInfo = (TextView)findViewById(R.id.textViewWifiInfo);

            // Remote Connection
            radioGroupConnection = (RadioGroup) findViewById(R.id.radioGroupConnectionMode);
            radioButtonBluetooth = (RadioButton) findViewById(R.id.radioButtonBluetooth);
            radioButtonWifi = (RadioButton) findViewById(R.id.radioButtonWifi);
            // Needs the radio views found just above; it also installs the listener that keeps
            // AppShared.gConnectionMode in step with the selection.
            setupConnectionInfo();

            // UI buttons
            fabHelp = (FloatingActionButton) findViewById(R.id.fab);
            fabHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens an external web page in whichever app handles ACTION_VIEW for that
                    // address.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
                    startActivity(i);
                }
            });

            // Acts as a toggle. While sharing runs, it tears down capture and both transports;
            // otherwise it enters sender mode, starts the selected transport and begins the
            // quality-then-permission flow.
            btnCastMode.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // MediaProjection exists only from API 21, so older devices get only this
                    // message.
                    if(SDK < Build.VERSION_CODES.LOLLIPOP){
                        Snackbar.make(fabHelp, "Requires android 5.0 (Lollipop) and above!", Snackbar.LENGTH_LONG).show();
                    }else {
                        if(AppShared.IsScreenShareRunning){
                            // Capture is closed before the transports, so the image listener stops
                            // producing frames before the services it writes to are stopped.
                            closeScreenCaptureService();
                            closeBluetoothService();
                            closeWifiService();
                            btnCastMode.setEnabled(true);
                            btnDisplayMode.setEnabled(true);
                        }else {
                            mMode = 0;
                            // Only one transport is kept alive: Bluetooth mode stops WiFi first,
                            // and WiFi mode stops Bluetooth.
                            if (AppShared.gConnectionMode == 1) {
                                closeWifiService();
                                if (checkBluetoothAdapter()) {
                                    setupBluetoothService(0);
                                    prepareScreenSharing();
                                    // Disabling the display button keeps the user from switching
                                    // to receiver mode while a cast is being set up; the
                                    // connection-failed and lost callbacks enable it again.
                                    btnDisplayMode.setEnabled(false);
                                }else{
                                    // Asks the system to turn Bluetooth on. The REQUEST_ENABLE_BT
                                    // result builds the service but does not call
                                    // prepareScreenSharing, so casting begins only after another
                                    // tap.
                                    showBluetoothEnable();
                                }
                            }else{
                                closeBluetoothService();
                                if (checkWifiNetwork()) {
                                    setupWifiService(0);
                                    prepareScreenSharing();
                                    btnDisplayMode.setEnabled(false);
                                }else{
                                    Snackbar.make(fabHelp, "WiFi is not available, please enable wifi.", Snackbar.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
            });

            // Enters receiver mode. Bluetooth builds a service in mode 1, which is not started,
            // and lets the user pick a peer in DeviceListActivity; WiFi opens the address and port
            // dialog instead.
            btnDisplayMode.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    mMode = 1;
                    if(AppShared.gConnectionMode == 1){
                        closeWifiService();
                        if (checkBluetoothAdapter()) {
                            setupBluetoothService(1);
                            showDeviceList();
                            // The cast button stays disabled until a failure or loss callback, or
                            // a cancelled dialog or device pick, enables it again.
                            btnCastMode.setEnabled(false);
                        }else
                            showBluetoothEnable();
                    }else{
                        closeBluetoothService();
                        if (checkWifiNetwork()) {
                            showWifiConnection();
                            btnCastMode.setEnabled(false);
                        }else{
                            Snackbar.make(fabHelp, "WiFi is not available, please enable wifi.", Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
            });

            layoutCastConfirm = (LinearLayout)findViewById(R.id.layoutCastConfirm);
            buttonCastConfirm = (Button)findViewById(R.id.buttonCastConfirm);
            buttonCastConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layoutCastConfirm.setVisibility(View.GONE);
                    fabHelp.setVisibility(View.VISIBLE);

                    // finish does not call closeScreenCaptureService, so a running projection and
                    // reader stay referenced by the static fields after the activity closes.
                    finish();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reflects AppShared.gConnectionMode in the radio group and keeps it updated: 1 for Bluetooth
     * and 2 for WiFi. It also stops the other transport when the user switches.
     */
    private void setupConnectionInfo(){
        try{
            if(AppShared.gConnectionMode == 1){
                // The initial check runs before the listener below is installed, so it does not
                // fire it; the WiFi address and port are therefore only looked up when the user
                // actively picks WiFi.
                radioGroupConnection.check(radioButtonBluetooth.getId());
            }else{
                radioGroupConnection.check(radioButtonWifi.getId());
            }

            radioGroupConnection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    boolean wifi;
                    if (checkedId == radioButtonBluetooth.getId()) {
                        AppShared.gConnectionMode = 1;
                        textViewWifiInfo.setText("BLUETOOTH MODE");
                        // Leaving WiFi stops its service only when GetState() returns 3; a WiFi
                        // service in any other state keeps running.
                        if(AppShared.gWifiService != null && AppShared.gWifiService.GetState() == 3)
                            AppShared.gWifiService.Stop();
                    } else {
                        AppShared.gConnectionMode = 2;
                        wifi = UtilNetwork.IsWifiAvaiable(mContext);
                        if(wifi) {
                            // The local IP and a free port found now are shown to the user and are
                            // the values setupWifiService later passes to ServerStart in sender
                            // mode.
                            AppShared.gWifiIp = UtilNetwork.GetWifiIpAddress(mContext);
                            AppShared.gWifiPort = UtilNetwork.GetSocketFreePort();
                            textViewWifiInfo.setText(AppShared.gWifiIp + ":" + String.valueOf(AppShared.gWifiPort));
                        }else{
                            textViewWifiInfo.setText("WIFI NOT AVAILABLE");
                        }
                        if(AppShared.gBluetoothService != null && AppShared.gBluetoothService.GetState() == 3)
                            AppShared.gBluetoothService.Stop();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Replaces any existing Bluetooth service with a new one whose callbacks route events by
     * mMode. Mode 0 starts the service at once; mode 1 waits until onActivityResult calls Connect
     * with the chosen device.
     */
    private void setupBluetoothService(int mode){
        try{
            // A service still listening would keep its socket open and could take the connection.
            if(AppShared.gBluetoothService != null) {
                AppShared.gBluetoothService.Stop();
                AppShared.gBluetoothService = null;
            }

            // View updates in these callbacks go through runOnUiThread, so they run on the main
            // thread whichever thread raises the event.
            AppShared.gBluetoothEvent = new BluetoothService.BluetoothEvent() {
                @Override
                public void StateChanged(int state) {
                    if(mMode == 0) { // SENDER
                        if(state == 2){
                            mActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    textViewConnectionName.setText("Connecting...");
                                }
                            });
                        }
                    }else if(mMode == 1){ // RECEIVER
                        if(state == 2){
                            mActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    textViewConnectionName.setText("Connecting...");
                                }
                            });
                        }
                        // In receiver mode every state change is forwarded to AppFullscreen; any
                        // exception from obtaining or sending the message is printed and otherwise
                        // ignored.
                        try {
                            Message msg = AppFullscreen.RemoteHandler.obtainMessage(AppFullscreen.MESSAGE_STATE, state);
                            msg.sendToTarget();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void MessageReceived(String message) {
                    // The sender ignores incoming text; only the receiver forwards it to
                    // AppFullscreen as MESSAGE_TEXT.
                    if(mMode == 0) { // SENDER

                    }else if(mMode == 1){ // RECEIVER
                        try {
                            Message msg = AppFullscreen.RemoteHandler.obtainMessage(AppFullscreen.MESSAGE_TEXT, message);
                            msg.sendToTarget();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void ImageDataReady(byte[] data,  int width, int height) {
                    try {
                        // Forwarded in both modes: width and height go in arg1 and arg2, and the
                        // byte array goes in obj.
                        Message msg = AppFullscreen.RemoteHandler.obtainMessage(AppFullscreen.MESSAGE_IMAGE, width, height, data);
                        msg.sendToTarget();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void RemoteDeviceConnected(BluetoothDevice remote) {
                    if(mMode == 0) { // SENDER
                        final BluetoothDevice device = remote;
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                textViewConnectionName.setText(device.getName());
                            }
                        });
                    }else if(mMode == 1){ // RECEIVER
                        // CLEAR_TOP with SINGLE_TOP reuses an existing AppFullscreen at the top of
                        // the task instead of stacking a new one; the peer's Bluetooth name
                        // travels in the "devicename" extra.
                        Intent intent = new Intent(mContext, AppFullscreen.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("devicename", remote.getName());
                        mActivity.startActivity(intent);
                    }
                }

                @Override
                public void ConnectionFailed() {
                    if(mMode == 0) { // SENDER
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                textViewConnectionName.setText("Connection failed.");
                                btnDisplayMode.setEnabled(true);
                                btnCastMode.setEnabled(true);
                            }
                        });
                    }else if(mMode == 1){ // RECEIVER
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                textViewConnectionName.setText("Connection failed.");
                                btnCastMode.setEnabled(true);
                                btnDisplayMode.setEnabled(true);
                            }
                        });
                        try {
                            // Receiver mode reports connection failure to AppFullscreen as state 4
                            // and connection loss (below) as state 5, through the same
                            // MESSAGE_STATE channel as ordinary state changes.
                            Message msg = AppFullscreen.RemoteHandler.obtainMessage(AppFullscreen.MESSAGE_STATE, 4);
                            msg.sendToTarget();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void ConnectionLost() {
                    if(mMode == 0) { // SENDER
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                textViewConnectionName.setText("Disconnected.");
                                btnDisplayMode.setEnabled(true);
                                btnCastMode.setEnabled(true);
                            }
                        });
                    }else if(mMode == 1){ // RECEIVER
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                textViewConnectionName.setText("Disconnected.");
                                btnCastMode.setEnabled(true);
                                btnDisplayMode.setEnabled(true);
                            }
                        });
                        try {
                            Message msg = AppFullscreen.RemoteHandler.obtainMessage(AppFullscreen.MESSAGE_STATE, 5);
                            msg.sendToTarget();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };

            // Assigned to the shared global before Start, so code elsewhere that reads
            // AppShared.gBluetoothService sees the new instance.
            AppShared.gBluetoothService = new BluetoothService(mContext, AppShared.gBluetoothEvent, mode);
            if(mode == 0)  // SENDER
                AppShared.gBluetoothService.Start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a default adapter exists and is enabled; a missing adapter or an
     * exception while checking gives false.
     */
    private boolean checkBluetoothAdapter(){
        boolean ret = false;
        try{
            BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
            if(mAdapter == null)
                ret = false;
            else {
                if (mAdapter.isEnabled())
                    ret = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Stops the service but keeps the reference, so later GetState() checks still reach the
     * stopped instance; setupBluetoothService is the path that clears it.
     */
    private void closeBluetoothService(){
        try{
            if(AppShared.gBluetoothService != null)
                AppShared.gBluetoothService.Stop();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showDeviceList(){
        Intent serverIntent = new Intent(this, DeviceListActivity.class);
        // The chosen device comes back through onActivityResult under
        // REQUEST_CONNECT_DEVICE_SECURE as the EXTRA_DEVICE_ADDRESS extra.
        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_SECURE);
    }

    private void showBluetoothEnable(){
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
    }

    /**
     * Called after a Bluetooth Connect is issued; its body performs no action.
     */
    private void showBluetoothConnecting(){

    }

    /**
     * Same routing as setupBluetoothService, but over WiFi, and it also tracks the peer address in
     * AppShared.gRemoteAddress. Mode 0 starts a server on the stored IP and port; mode 1 waits for
     * the dialog's connect call.
     */
    private void setupWifiService(int mode){
        try{
            // Stops any running WiFi service first, so the new service is the only one active.
            closeWifiService();
            AppShared.gWifiEvent = new WifiService.WifiEvent() {
                @Override
                public void StateChanged(int state) {
                    if(mMode == 0) { // SENDER
                        if(state == 2){
                            mActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    textViewConnectionName.setText("Connecting...");
                                }
                            });
                        }
                    }else if(mMode == 1){ // RECEIVER
                        if(state == 2){
                            mActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    textViewConnectionName.setText("Connecting...");
                                }
                            });
                        }
                        try {
                            Message msg = AppFullscreen.RemoteHandler.obtainMessage(AppFullscreen.MESSAGE_STATE, state);
                            msg.sendToTarget();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void MessageReceived(String message) {
                    if(mMode == 0) { // SENDER

                    }else if(mMode == 1){ // RECEIVER
                        try {
                            Message msg = AppFullscreen.RemoteHandler.obtainMessage(AppFullscreen.MESSAGE_TEXT, message);
                            msg.sendToTarget();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void ImageDataReady(byte[] data,  int width, int height) {
                    try {
                        Message msg = AppFullscreen.RemoteHandler.obtainMessage(AppFullscreen.MESSAGE_IMAGE, width, height, data);
                        msg.sendToTarget();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void RemoteDeviceConnected(String devicename, String address) {
                    if(mMode == 0) { // SENDER
                        final String remote = address;
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                AppShared.gRemoteAddress = remote;
                                textViewConnectionName.setText("REMOTE: " + AppShared.gRemoteAddress);
                            }
                        });
                    }else if(mMode == 1){ // RECEIVER
                        AppShared.gRemoteAddress = address;
                        Intent intent = new Intent(mContext, AppFullscreen.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("devicename", address);
                        mActivity.startActivity(intent);
                    }
                }

                @Override
                public void ConnectionFailed() {
                    // Clearing the address here makes onStart and onRestart show "REMOTE: " with
                    // nothing after it until a new peer connects.
                    AppShared.gRemoteAddress = "";
                    if(mMode == 0) { // SENDER
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                textViewConnectionName.setText("Connection failed.");
                                btnDisplayMode.setEnabled(true);
                                btnCastMode.setEnabled(true);
                            }
                        });
                    }else if(mMode == 1){ // RECEIVER
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                textViewConnectionName.setText("Connection failed.");
                                btnCastMode.setEnabled(true);
                                btnDisplayMode.setEnabled(true);
                            }
                        });
                        try {
                            Message msg = AppFullscreen.RemoteHandler.obtainMessage(AppFullscreen.MESSAGE_STATE, 4);
                            msg.sendToTarget();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void ConnectionLost() {
                    AppShared.gRemoteAddress = "";
                    if(mMode == 0) { // SENDER
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                textViewConnectionName.setText("Disconnected.");
                                btnDisplayMode.setEnabled(true);
                                btnCastMode.setEnabled(true);
                            }
                        });
                    }else if(mMode == 1){ // RECEIVER
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                textViewConnectionName.setText("Disconnected.");
                                btnCastMode.setEnabled(true);
                                btnDisplayMode.setEnabled(true);
                            }
                        });
                        try {
                            Message msg = AppFullscreen.RemoteHandler.obtainMessage(AppFullscreen.MESSAGE_STATE, 5);
                            msg.sendToTarget();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };

            AppShared.gWifiService = new WifiService(mContext, AppShared.gWifiEvent, mode);
            if(mode == 0)
                AppShared.gWifiService.ServerStart(AppShared.gWifiPort, AppShared.gWifiIp, AppShared.gRemoteAddress);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void closeWifiService(){
        try{
            if(AppShared.gWifiService != null)
                AppShared.gWifiService.Stop();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private boolean checkWifiNetwork(){
        boolean ret = false;
        try{
            ret = UtilNetwork.IsWifiAvaiable(mContext);
        }catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Toggles a full-screen dialog that reads a peer IP and port. Connect builds a mode-1 WiFi
     * service and dials the peer; Cancel closes the dialog and enables the cast button again.
     */
    private void showWifiConnection(){
        try {
            if (dialogWifiConnect != null) {
                dialogWifiConnect.dismiss();
                dialogWifiConnect = null;
            } else {
                dialogWifiConnect = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
                Window window = dialogWifiConnect.getWindow();

                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                window.setGravity(Gravity.CENTER);
                // A BitmapDrawable with no bitmap gives the translucent dialog window a background
                // that draws nothing.
                window.setBackgroundDrawable(new BitmapDrawable());

                dialogWifiConnect.setCancelable(false);
                dialogWifiConnect.setCanceledOnTouchOutside(false);
                dialogWifiConnect.setContentView(R.layout.popup_wifi_input);

                Util.LoadPreferenceSetting(AppShared.gContext);
                final EditText ip = (EditText)window.findViewById(R.id.editTextiIpAddress);
                final EditText port = (EditText)window.findViewById(R.id.editTextPort);

                Button buttonConnect = (Button) window.findViewById(R.id.btnWifiConnect);
                Button buttonCancel = (Button) window.findViewById(R.id.btnWifiConnectCancel);

                buttonConnect.setOnClickListener(new View.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    public void onClick(View v) {
                        // The field is nulled after dismissing, so the next showWifiConnection
                        // opens a fresh dialog rather than treating this one as still open.
                        dialogWifiConnect.cancel();
                        dialogWifiConnect.dismiss();
                        dialogWifiConnect = null;

                        // Must run before the IP and port are read, because it replaces
                        // AppShared.gWifiService; connect is then called on the new instance.
                        setupWifiService(1);
                        if(AppShared.gWifiService != null) {
                            AppShared.gWifiIp = ip.getText().toString();
                            // parseInt throws on an empty or non-numeric port; the connection is
                            // then not attempted and the cast button is enabled again.
                            try {
                                AppShared.gWifiPort = Integer.parseInt(port.getText().toString());
                            } catch (NumberFormatException e) {
                                Toast.makeText(mContext, "Invalid port.", Toast.LENGTH_SHORT).show();
                                btnCastMode.setEnabled(true);
                                return;
                            }
                            AppShared.gWifiService.connect(AppShared.gWifiIp, AppShared.gWifiPort);
                        }
                    }
                });

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if(AppShared.gWifiService != null){
                        }
                        // Cancel undoes the cast-button disabling done by the display button; the
                        // WiFi service itself is left as it is.
                        btnCastMode.setEnabled(true);
                        dialogWifiConnect.cancel();
                        dialogWifiConnect.dismiss();
                        dialogWifiConnect = null;
                    }
                });

                if (!dialogWifiConnect.isShowing())
                    dialogWifiConnect.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_ENABLE_BT:
                // When bluetooth was enabled
                if (resultCode == Activity.RESULT_OK) {
                    // Rebuilds the service for the mode chosen before the prompt; mode 0 starts
                    // listening, while mode 1 still needs a device picked through the display
                    // button.
                    setupBluetoothService(mMode);
                } else {
                    Snackbar.make(layoutButtons, "Bluetooth is not available.", Snackbar.LENGTH_LONG)
                            .setAction("Enable", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showBluetoothEnable();
                                }
                            }).show();
                }
                break;

            case MEDIA_PROJECTION_PERMISSION_CODE:
                // Any other result, such as the user refusing, starts no capture; the transport
                // set up by the cast button stays as it is.
                if (resultCode == Activity.RESULT_OK)
                    startScreenCaptureService(resultCode, data);
                break;

            case REQUEST_CONNECT_DEVICE_SECURE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    // Get the device MAC address
                    String address = data.getExtras()
                            .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // Get the BluetoothDevice object
                    if(address != null && address.length() > 0){
                        // The address was checked non-empty above; getRemoteDevice builds the
                        // device object for it, and Connect is called on the mode-1 service that
                        // the display button created.
                        BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
                        BluetoothDevice device = mAdapter.getRemoteDevice(address);
                        // Attempt to connect to the device
                        AppShared.gBluetoothService.Connect(device);

                        showBluetoothConnecting();
                    }
                } else
                    btnCastMode.setEnabled(true);
                break;
        }
    }

    @Override
    public void finish() {
        try{
            // If finalize throws, the matching catch prints it and super.finish is skipped, so the
            // activity stays open.
            this.finalize();
            super.finish();
        }catch (Exception e){
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onStart(){
        // loading the preference settings
        Util.LoadPreferenceSetting(mContext);

        AppShared.gDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        AppShared.display = AppShared.gDisplay;
        // save display width & height
        Util.LoadDisplayWidthHeight(mActivity);

        // The red icon marks an active share, and the dark icon marks no share.
        if(AppShared.IsScreenShareRunning)
            btnCastMode.setImageResource(R.drawable.ic_media_route_red);
        else
            btnCastMode.setImageResource(R.drawable.ic_media_route_dark);

        if(AppShared.IsScreenShareRunning){
            // The decor view's current size is compared with the stored display size, and the
            // stored size is reloaded when they differ.
            if(decorView.getWidth() != AppShared.DisplayWidth ||
                    decorView.getHeight() != AppShared.DisplayHeight){
                Util.LoadDisplayWidthHeight(mActivity);
            }
            // Every onStart during a share tears down and recreates the projection, reader and
            // virtual display, using the saved permission result.
            refreshScreenCaptureService();
        }

        if(textViewWifiInfo != null){
            // Shows the stored IP and port in either transport mode.
            textViewWifiInfo.setText(AppShared.gWifiIp + ":" + String.valueOf(AppShared.gWifiPort));
        }

        if(textViewConnectionName != null){
            if(AppShared.gConnectionMode == 2)
                textViewConnectionName.setText("REMOTE: " + AppShared.gRemoteAddress);
        }

        super.onStart();
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        if(decorView.getWidth() != AppShared.DisplayWidth ||
                decorView.getHeight() != AppShared.DisplayHeight){
            Util.LoadDisplayWidthHeight(mActivity);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onRestart() {
        if(AppShared.IsScreenShareRunning)
            btnCastMode.setImageResource(R.drawable.ic_media_route_red);
        else
            btnCastMode.setImageResource(R.drawable.ic_media_route_dark);

        if(textViewWifiInfo != null){
            textViewWifiInfo.setText(AppShared.gWifiIp + ":" + String.valueOf(AppShared.gWifiPort));
        }

        if(textViewConnectionName != null){
            if(AppShared.gConnectionMode == 2)
                textViewConnectionName.setText("REMOTE: " + AppShared.gRemoteAddress);
        }

        super.onRestart();
    }

    /**
     * Shows the quality dialog only on API 21 or later; its OK button then requests the capture
     * permission.
     */
    private void prepareScreenSharing(){
        try{
            if(SDK < Build.VERSION_CODES.LOLLIPOP){
                Toast.makeText(mContext, "Screen sharing requires Lollipop!", Toast.LENGTH_SHORT).show();
            }else{
                showScreenCastQuality();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startScreenCaptureService(int resultCode, Intent data){
        try {
            projectionRequestResultCode = resultCode;
            projectionRequestIntent = data;

            looperHandler = new Handler(Looper.getMainLooper());
            prepareMediaProjection();

            mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
            // The registered stop callback performs no action, so a projection stopped by the
            // system does not change IsScreenShareRunning.
            mediaProjection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    if(AppShared.IsScreenShareRunning){

                    }
                }
            }, null);

            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            AppShared.ScreenDensity = metrics.densityDpi;
            // AUTO_MIRROR with PUBLIC makes the virtual display mirror the device's own screen
            // contents into the reader surface.
            int flags = DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC;

            if(DEBUG)
                createDebugFolder();

            // The capture size is fixed here from the last measured display size;
            // refreshScreenCaptureService reuses it without re-copying.
            AppShared.ScreenShareWidth = AppShared.DisplayWidth;
            AppShared.ScreenShareHeight = AppShared.DisplayHeight;

            // From API 23 the reader uses RGB_565, otherwise RGBA_8888. gImageFormat holds RGB_565
            // or JPEG, and screenImageReady puts that value in each frame header.
            if (SDK >= 23)
                AppShared.gImageFormat = PixelFormat.RGB_565;
            else
                AppShared.gImageFormat = ImageFormat.JPEG;

            // From API 23 the reader produces RGB_565; below that it produces RGBA_8888 while the
            // header still carries JPEG. maxImages is 2, so acquireLatestImage can discard an
            // older queued frame.
            imageReader = ImageReader.newInstance(AppShared.ScreenShareWidth, AppShared.ScreenShareHeight, SDK >= 23 ? AppShared.gImageFormat : PixelFormat.RGBA_8888, 2);
            // A null handler makes the reader call back on the calling thread's Looper, here the
            // main thread.
            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    try {
                        screenImageReady(reader);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, null);

            virtualDisplay = mediaProjection.createVirtualDisplay(
                    "Screen Share",
                    AppShared.ScreenShareWidth, AppShared.ScreenShareHeight,
                    AppShared.ScreenDensity,
                    flags,
                    imageReader.getSurface(),
                    null,
                    null);

            btnCastMode.setImageResource(R.drawable.ic_media_route_red);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Runs even when setup threw, so IsScreenShareRunning can be true without a working
            // projection; the next cast tap then takes the teardown branch.
            AppShared.IsScreenShareRunning = true;
            fabHelp.setVisibility(View.INVISIBLE);
            layoutCastConfirm.setVisibility(View.VISIBLE);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void refreshScreenCaptureService(){
        try{
            if(imageReader != null)
                imageReader.close();
            if(virtualDisplay != null) {
                virtualDisplay.release();
                mediaProjection.stop();
            }
            // Called from onStart, so this sleep blocks the main thread for one second during each
            // refresh.
            Thread.sleep(1000);

            looperHandler = new Handler(Looper.getMainLooper());
            prepareMediaProjection();
            int flags = DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC;

            // Reuses the intent and result code saved by startScreenCaptureService; if none were
            // saved, getMediaProjection fails and the catch prints the exception.
            mediaProjection = mediaProjectionManager.getMediaProjection(
                    projectionRequestResultCode, projectionRequestIntent);
            mediaProjection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    if(AppShared.IsScreenShareRunning){

                    }
                }
            }, null);

            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            AppShared.ScreenDensity = metrics.densityDpi;

            if (SDK >= 23)
                AppShared.gImageFormat = PixelFormat.RGB_565;
            else
                AppShared.gImageFormat = ImageFormat.JPEG;
            imageReader = ImageReader.newInstance(AppShared.ScreenShareWidth, AppShared.ScreenShareHeight, SDK >= 23 ? AppShared.gImageFormat : PixelFormat.RGBA_8888, 2);
            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    try {
                        screenImageReady(reader);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, null);

            virtualDisplay = mediaProjection.createVirtualDisplay(
                    "Screen Share",
                    AppShared.ScreenShareWidth, AppShared.ScreenShareHeight,
                    AppShared.ScreenDensity,
                    flags,
                    imageReader.getSurface(),
                    null,
                    null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void closeScreenCaptureService(){
        try {
            if(imageReader != null)
                imageReader.close();
            if(virtualDisplay != null) {
                virtualDisplay.release();
                mediaProjection.stop();
            }

            mediaProjection = null;
            AppShared.IsScreenShareRunning = false;
            // The icon change here is the same one onStart and onRestart make when sharing is not
            // running.
            btnCastMode.setImageResource(R.drawable.ic_media_route_dark);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void prepareMediaProjection(){
        try {
            if (mediaProjectionManager == null)
                mediaProjectionManager = (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the user pick quality 1 (high), 2 (medium) or 3 (low), which is saved to preferences on
     * each change; OK closes the dialog and launches the system screen-capture prompt.
     */
    private void showScreenCastQuality(){
        try {
            if (dialogScreenCastQuality != null) {
                dialogScreenCastQuality.dismiss();
                dialogScreenCastQuality = null;
            } else {
                dialogScreenCastQuality = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
                Window window = dialogScreenCastQuality.getWindow();

                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                window.setGravity(Gravity.CENTER);
                window.setBackgroundDrawable(new BitmapDrawable());

                dialogScreenCastQuality.setCancelable(false);
                dialogScreenCastQuality.setCanceledOnTouchOutside(false);
                dialogScreenCastQuality.setContentView(R.layout.popup_screenshare_quality);

                Util.LoadPreferenceSetting(AppShared.gContext);
                RadioGroup radioGroup = (RadioGroup)window.findViewById(R.id.radioGroupScreenCastQuality);
                final RadioButton radioButtonHigh = (RadioButton)window.findViewById(R.id.radioButtonQualityHigh);
                final RadioButton radioButtonMedium = (RadioButton)window.findViewById(R.id.radioButtonQualityMedium);
                final RadioButton radioButtonLow = (RadioButton)window.findViewById(R.id.radioButtonQualityLow);
                // A stored value outside 1 to 3 leaves no radio checked.
                if(AppShared.ScreenCastQuality == 1)
                    radioGroup.check(radioButtonHigh.getId());
                else if(AppShared.ScreenCastQuality == 2)
                    radioGroup.check(radioButtonMedium.getId());
                else if(AppShared.ScreenCastQuality == 3)
                    radioGroup.check(radioButtonLow.getId());

                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == radioButtonHigh.getId()) {
                            AppShared.ScreenCastQuality = 1;
                        } else if (checkedId == radioButtonMedium.getId()) {
                            AppShared.ScreenCastQuality = 2;
                        } else if (checkedId == radioButtonLow.getId()) {
                            AppShared.ScreenCastQuality = 3;
                        }

                        Util.SavePreferenceInteger(mContext, "pref_screencast_quality_key",
                                AppShared.ScreenCastQuality);
                    }
                });

                Button btnOk = (Button) dialogScreenCastQuality.findViewById(R.id.btnQualityOk);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    public void onClick(View v) {
                        dialogScreenCastQuality.cancel();
                        dialogScreenCastQuality.dismiss();
                        dialogScreenCastQuality = null;

                        prepareMediaProjection();
                        // The permission result returns to onActivityResult under
                        // MEDIA_PROJECTION_PERMISSION_CODE, which starts the capture.
                        Intent intent = mediaProjectionManager.createScreenCaptureIntent();
                        startActivityForResult(intent, MEDIA_PROJECTION_PERMISSION_CODE);
                    }
                });
                if (!dialogScreenCastQuality.isShowing())
                    dialogScreenCastQuality.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void screenImageReady(ImageReader reader){
        try{
            screenImage = reader.acquireLatestImage();
            // acquireLatestImage returns null when no new frame is ready; the early return still
            // runs the finally block, which closes nothing and clears mDataSending.
            if(screenImage == null)
                return;

            if(screenImage.getWidth() != AppShared.DisplayWidth ||
                    screenImage.getHeight() != AppShared.DisplayHeight){
                Log.i("DBG", String.valueOf(screenImage.getWidth()) + "x" + String.valueOf(screenImage.getHeight())
                        + ", " + String.valueOf(AppShared.ScreenShareWidth) + "x" + String.valueOf(AppShared.ScreenShareHeight));
            }

            Image.Plane[] planes = screenImage.getPlanes();
            ByteBuffer buffer = planes[0].getBuffer();
            // Rewinding makes copyPixelsFromBuffer read from the first pixel regardless of any
            // earlier reads.
            buffer.rewind();

            mImageWidth = screenImage.getWidth();
            mImageHeight = screenImage.getHeight();

            if (SDK >= 23)
                AppShared.gImageFormat = PixelFormat.RGB_565;
            else
                AppShared.gImageFormat = ImageFormat.JPEG;

            // When reading image with stride size > image width * pixel width, you will render image
            //with extra padding data on each row from most right.
            if (SDK >= android.os.Build.VERSION_CODES.M) {
                int pixelStride = planes[0].getPixelStride();
                int rowStride = planes[0].getRowStride();
                // For a 1080-wide RGB_565 frame, pixelStride is 2; with a rowStride of 2176,
                // rowPadding is 2176 - 2160 = 16 bytes, so the bitmap is 1080 + 8 = 1088 pixels
                // wide and the padding pixels appear as extra columns on the right.
                int rowPadding = rowStride - pixelStride * mImageWidth;
                // create bitmap
                screenBitmap = Bitmap.createBitmap(mImageWidth + rowPadding / pixelStride, mImageHeight, Bitmap.Config.RGB_565);
                screenBitmap.copyPixelsFromBuffer(buffer);
            }else{
                Log.i("DBG", String.valueOf(AppShared.ScreenShareWidth) + ", " + String.valueOf(AppShared.ScreenShareHeight));
                Log.i("DBG", String.valueOf(AppShared.DisplayWidth) + ", " + String.valueOf(AppShared.DisplayHeight));
                Log.i("DBG", String.valueOf(mImageWidth) + ", " + String.valueOf(mImageHeight));
                // Sized from the display size, not the image size; copyPixelsFromBuffer throws if
                // the buffer holds fewer bytes than the bitmap needs, and the catch prints it.
                screenBitmap = Bitmap.createBitmap(AppShared.DisplayWidth, AppShared.DisplayHeight, Bitmap.Config.ARGB_8888);
                screenBitmap.copyPixelsFromBuffer(buffer);
            }

            if(DEBUG){
                int quality = getScreenshotsQuality();
                String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";

                FileOutputStream fos = new FileOutputStream(ScreenshotsFolder + fileName);
                screenBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                fos.flush();
                fos.close();
            }else {
                // A frame arriving while another is being sent is dropped, not queued.
                if(mDataSending == false) {
                    mDataSending = true;
                    // Create the byte array to hold the data
                    mBos = new ByteArrayOutputStream();
                    // JPEG quality is a constant 25 here; AppShared.ScreenCastQuality from the
                    // dialog is not read in this method.
                    screenBitmap.compress(Bitmap.CompressFormat.JPEG, 25, mBos);

                    mImageDataToSend = mBos.toByteArray();
                    mBos.close();

                    int datalength = mImageDataToSend.length;
                    // A 48213-byte JPEG of a 1080x2340 frame produces
                    // "data_header:::48213:::1080:::2340:::" followed by the gImageFormat value,
                    // ":::" and CRLF. The width is the image's width, not the padded bitmap width.
                    String data_header = "data_header:::" + String.valueOf(datalength) + ":::" +
                            String.valueOf(mImageWidth) + ":::" + String.valueOf(mImageHeight) + ":::" +
                            String.valueOf(AppShared.gImageFormat) + ":::";
                    byte[] buffer2 = (data_header + "\r\n").getBytes();
                    // Sends over Bluetooth in mode 1 and over WiFi otherwise, and only while the
                    // chosen service reports state 3; otherwise the frame is compressed but not
                    // sent.
                    if(AppShared.gConnectionMode == 1){
                        if(AppShared.gBluetoothService != null && AppShared.gBluetoothService.GetState() == 3) {
                            AppShared.gBluetoothService.Write(buffer2);

                            // Send the image data followed by the end marker
                            byte[] dataEnd = ":::\r\n".getBytes();
                            // The receiver can find the body by the byte count in the header, and
                            // the ":::\r\n" trailer marks its end.
                            AppShared.gBluetoothService.Write(mImageDataToSend, 0, mImageDataToSend.length);
                            AppShared.gBluetoothService.Write(dataEnd, 0, dataEnd.length);
                        }
                    }else{
                        if(AppShared.gWifiService != null && AppShared.gWifiService.GetState() == 3) {
                            AppShared.gWifiService.write(buffer2);

                            // Send the image data followed by the end marker
                            byte[] dataEnd = ":::\r\n".getBytes();
                            AppShared.gWifiService.write(mImageDataToSend, 0, mImageDataToSend.length);
                            AppShared.gWifiService.write(dataEnd, 0, dataEnd.length);
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            mDataSending = false;
        }finally {
            // Closing the image returns it to the reader, which holds at most two; without this,
            // acquireLatestImage would stop getting new frames.
            if(screenImage != null)
                screenImage.close();
            mDataSending = false;
        }
    }

    private int getScreenshotsQuality(){
        // JPEG quality for the debug files written when DEBUG is true.
        return 65;
    }

    /**
     * Creates a screenshots subfolder under AppShared.RootFolder, with a folder named by the
     * current time inside it, for debug frames. ScreenshotsFolder is set only when the screenshots
     * folder check succeeds.
     */
    private void createDebugFolder(){
        try{
            // The pattern gives a name such as 2000-01-02-03-04-05, which contains no characters
            // that are invalid in folder names.
            SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            Date dt = new Date(System.currentTimeMillis());
            String time = formatDate.format(dt);

            if(Util.CheckAndCreateSubFolder(AppShared.RootFolder, "screenshots")){
                Util.CheckAndCreateSubFolder(AppShared.RootFolder + "screenshots/", time);
                ScreenshotsFolder = AppShared.RootFolder + "screenshots/" + time + "/";
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Chunks mImageData over Bluetooth exactly as DataSendRunnable_DirectBufferData does, with the
     * same zero-capacity and position rules, but leaves mDataSending untouched.
     */
    private static void sendImageData(ByteBuffer buffer){
        try{
            int capacity = mImageData.capacity();
            mImageData.limit();
            int size = capacity  < mDataChunkSize ? capacity : mDataChunkSize;
            int blocks = capacity / size;
            int remain = capacity - size * blocks;
            if(remain > 0)
                blocks++;
            for(int i=0; i< blocks; i++) {
                byte[] chunk;
                if (i == blocks-1 && remain > 0) {
                    chunk = new byte[remain];
                    mImageData.get(chunk, 0, remain);
                } else {
                    chunk = new byte[size];
                    mImageData.get(chunk, 0, size);
                }
                if (chunk != null && chunk.length > 0)
                    AppShared.gBluetoothService.Write(chunk);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
