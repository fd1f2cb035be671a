package com.velleren.dashboardcam.obd2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velleren.dashboardcam.appx.Shared;

import java.util.UUID;

/**
 * Keeps one Bluetooth link to an OBD adapter, tracks its state, and polls speed, RPM and coolant
 * temperature by chaining each reply to the next request.
 */
public class ObdService {
    private static final String TAG = "ObdService";
    public static BluetoothAdapter Adapter;

    // Member fields
    public Handler DataHandler;
    public int State;
    public BluetoothAcceptThread AcceptThreadSecure;
    public BluetoothAcceptThread AcceptThreadInsecure;
    public BluetoothConnectThread ConnectThread;
    public BluetoothConnectedThread ConnectedThread;
    public static String ConnectedDeviceName = null;
    public static String ConnectedDeviceAddress = "";
    public static String ObdDataReceived = "";

    // Constants that indicate the current connection state
    public static final int STATE_NONE = 0;       // we're doing nothing
    public static final int STATE_LISTEN = 1;     // now listening for incoming connections
    public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
    public static final int STATE_CONNECTED = 3;  // now connected to a remote device
    public static final int STATE_WAITING=4;

    // Message types sent to the Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_DATA_RECEIVED = 9;
    public static final int MESSAGE_CONNECTION_CONNECTED = 10;
    public static final int MESSAGE_CONNECTION_CONNECTING = 11;
    public static final int MESSAGE_CONNECTION_FAILED = 12;
    public static final int MESSAGE_CONNECTION_LOST = 13;

    // Key names sent to the Handler
    public static final String DEVICE_NAME = "device_name";

    // Intent request codes
    public static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * REQUEST_CONNECT_DEVICE and REQUEST_CONNECT_DEVICE_SECURE share the value 1, so a result
     * handler cannot tell them apart.
     */
    public static final int REQUEST_ENABLE_BT = 3;
    public static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
    public static final int REQUEST_CONNECT_DEVICE_SECURE = 1;

    /**
     * This is the standard Serial Port Profile UUID. The secure and insecure constants are
     * identical, so both connection modes use the same service record.
     */
    public static final UUID MY_UUID_SECURE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final UUID MY_UUID_INSECURE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final UUID MY_UUID_SECURE2 = UUID.fromString("8ce255c0-200a-11e0-ac64-0800200c9a66");
    public static final UUID MY_UUID_SECURE_EMU = UUID.fromString("D4B932A5-C3D5-4b58-A47D-6B1EC8D821AA");
    public static final UUID MY_UUID_INSECURE_EMU = UUID.fromString("D4B932A5-C3D5-4b58-A47D-6B1EC8D821AA");

    // Name for the SDP record when creating server socket
    public static final String NAME = "BluetoothObdProvider";


    /**
     * The shared ObdData is cleared in place rather than replaced when it already exists. Anything
     * holding a reference to it keeps seeing current values.
     */
    public ObdService(Handler dataHandler)
    {
        Adapter = BluetoothAdapter.getDefaultAdapter();
        State = STATE_NONE;
        DataHandler = dataHandler;

        //Recreate Shared Data
        if(Shared.gObdData!=null) {
            Shared.gObdData.Clear();
        }
        else{
            Shared.gObdData = new ObdData();
        }

        // This replaces Shared.gObdEvent on every construction, so only the newest service
        // receives the poll callbacks.
        prepareObdEvent();
    }

    public boolean IsConnected(){
        return State == STATE_CONNECTED;
    }
    public void sendMessage(String message) {
        try {
            // Check that we're connected and that there's actually something to send
            if (State == STATE_CONNECTED && message != null && message.length() >= 1) {
                byte[] send = message.getBytes();
                Write(send,0,send.length);
                // A carriage return follows every command as its terminator. It is written as a
                // separate call after the command bytes, so this order must be kept.
                byte[] send2= "\r".getBytes();
                Write(send2);

                // This test uses OR, while Start needs both flags before it opens the accept
                // sockets.
                if(Shared.EMULATOR_MODE || Shared.USE_EMULATOR_PARSING) {
                    byte[] send3 = ">".getBytes();
                    Write(send3);
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
    private void prepareObdEvent(){
        try {

            // The protocol list is filled only while it is empty, so building a second service
            // does not add duplicate entries.
            if(Obd.OBD_CMD_PROTOCOLS.size()<1) {
                Obd.OBD_CMD_PROTOCOLS.add("AT SP 0");
                Obd.OBD_CMD_PROTOCOLS.add("AT SP 1");
                Obd.OBD_CMD_PROTOCOLS.add("AT SP 2");
                Obd.OBD_CMD_PROTOCOLS.add("AT SP 3");
                Obd.OBD_CMD_PROTOCOLS.add("AT SP 4");
                Obd.OBD_CMD_PROTOCOLS.add("AT SP 5");
                Obd.OBD_CMD_PROTOCOLS.add("AT SP 6");
                Obd.OBD_CMD_PROTOCOLS.add("AT SP A");
            }

            Shared.gObdEvent = new Obd.ObdEvent() {
                @Override
                public void DataReceived2(String data) {
                }

                @Override
                public void DataReceived(int dataName, int data) {
                    // speed
                    if(dataName == Obd.DATA_SPEED){
                        Shared.gObdData.Speed = data;
                        if(Shared.MainObd2Event!=null) {
                            Shared.MainObd2Event.UpdateSpeed(data);
                        }

                        try {
                            //queue next command to get RPM
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    ObdService.this.sendMessage("01 0C 2");
                                }
                            }, 200);
                        }
                        catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                    else
                    // engine RPM
                    if(dataName == Obd.DATA_RPM){
                        Shared.gObdData.Rpm = data;
                        if(Shared.MainObd2Event!=null) {
                            Shared.MainObd2Event.UpdateRpm(data);
                        }

                        try {
                            //queue next command to get Temperature
                            Handler handler2 = new Handler(Looper.getMainLooper());
                            handler2.postDelayed(new Runnable() {
                                public void run() {
                                    ObdService.this.sendMessage("01 05 1");
                                }
                            }, 200);
                        }
                        catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }else
                    // engine coolant temperature
                    if(dataName == Obd.DATA_TEMPERATURE){
                        Shared.gObdData.Temperature = data;
                        if(Shared.MainObd2Event!=null) {
                            Shared.MainObd2Event.UpdateTemperature(data);
                        }

                        try {
                            //queue next command to get Speed
                            Handler handler3 = new Handler(Looper.getMainLooper());
                            handler3.postDelayed(new Runnable() {
                                public void run() {
                                    ObdService.this.sendMessage("01 0D 1");
                                }
                            }, 200);
                        }
                        catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }

                }

                @Override
                public void Reset(int delay) {
                    try {
                        // ProtocolChecking is set before the reset is queued, so replies that
                        // arrive during the delay are already handled as protocol checking.
                        Obd.ProtocolChecking=true;
                        //queue reset command
                        Handler handler3 = new Handler(Looper.getMainLooper());
                        handler3.postDelayed(new Runnable() {
                            public void run() {
                                ObdService.this.sendMessage("AT Z");
                            }
                        }, delay);
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            };
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Set the current state of the connection
     * @param state  An integer defining the current connection state
     */
    public synchronized void SetState(int state) {
        State = state;
        Shared.gAppStatus.ObdServiceState = State;
        // Give the new state to the Handler so the UI Activity can update
        if(DataHandler!=null) {
            DataHandler.obtainMessage(ObdService.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
        }
        if(Shared.gBluetoothEvent!=null) {
            Shared.gBluetoothEvent.StateChanged(state);
        }
    }

    /**
     * Return the current connection state. */
    public synchronized int GetState() {
        return State;
    }

    public synchronized void Start() {
        // Cancel any thread attempting to make a connection
        if (ConnectThread != null) {
            ConnectThread.Cancel();
            ConnectThread = null;
        }

        // Cancel any thread currently running a connection
        if (ConnectedThread != null) {
            ConnectedThread.Cancel();
            ConnectedThread = null;
        }

        // Start moves to STATE_WAITING, not STATE_LISTEN. Listening sockets are opened only when
        // both emulator flags are set.
        SetState(STATE_WAITING);

        if(Shared.EMULATOR_MODE && Shared.USE_EMULATOR_PARSING) {
            // Start the thread to listen on a BluetoothServerSocket
            if (AcceptThreadSecure == null) {
                AcceptThreadSecure = new BluetoothAcceptThread(Adapter, true);
                AcceptThreadSecure.start();
            }
            if (AcceptThreadInsecure == null) {
                AcceptThreadInsecure = new BluetoothAcceptThread(Adapter, false);
                AcceptThreadInsecure.start();
            }
        }
    }


    public synchronized void Connect(BluetoothDevice device, boolean secure) {

        // Cancel any thread attempting to make a connection
        if (State == STATE_CONNECTING) {
            if (ConnectThread != null) {
                ConnectThread.Cancel();
                ConnectThread = null;
            }
        }

        // Cancel any thread currently running a connection
        if (ConnectedThread != null) {
            ConnectedThread.Cancel();
            ConnectedThread = null;
        }

        // The thread starts before the state becomes CONNECTING, so it can call Connected or
        // ConnectionFailed before SetState runs. The synchronized methods then wait for this lock.
        ConnectThread = new BluetoothConnectThread(device, secure);
        ConnectThread.start();
        SetState(STATE_CONNECTING);
    }

    public synchronized void Connected(BluetoothSocket socket, BluetoothDevice device, final String socketType) {

        // Cancel the thread that completed the connection
        if (ConnectThread != null) {
            ConnectThread.Cancel();
            ConnectThread = null;
        }

        // Cancel any thread currently running a connection
        if (ConnectedThread != null) {
            ConnectedThread.Cancel();
            ConnectedThread = null;
        }

        // Cancel the accept thread because we only want to connect to one device
        if (AcceptThreadSecure != null) {
            AcceptThreadSecure.Cancel();
            AcceptThreadSecure = null;
        }

        if (AcceptThreadInsecure != null) {
            AcceptThreadInsecure.Cancel();
            AcceptThreadInsecure = null;
        }

        // Start the thread to manage the connection and perform transmissions
        ConnectedThread = new BluetoothConnectedThread(socket, socketType);
        ConnectedThread.start();

        // Send the name of the connected device back to the UI Activity
        if(DataHandler!=null) {
            Message msg = DataHandler.obtainMessage(ObdService.MESSAGE_DEVICE_NAME);
            Bundle bundle = new Bundle();
            bundle.putString(ObdService.DEVICE_NAME, device.getName());
            msg.setData(bundle);
            DataHandler.sendMessage(msg);
        }
        if(Shared.gBluetoothEvent!=null) {
            Shared.gBluetoothEvent.DeviceConnected(device.getName());
        }
        SetState(ObdService.STATE_CONNECTED);
    }

    /**
     * Stop all threads
     */
    public synchronized void Stop() {

        if (ConnectThread != null) {
            ConnectThread.Cancel();
            ConnectThread = null;
        }

        if (ConnectedThread != null) {
            ConnectedThread.Cancel();
            ConnectedThread = null;
        }

        if (AcceptThreadSecure != null) {
            AcceptThreadSecure.Cancel();
            AcceptThreadSecure = null;
        }

        if (AcceptThreadInsecure != null) {
            AcceptThreadInsecure.Cancel();
            AcceptThreadInsecure = null;
        }
        SetState(ObdService.STATE_NONE);
    }

    /**
     * Stop all threads without changing the state
     */
    public synchronized void StopKeepState() {

        if (ConnectThread != null) {
            ConnectThread.Cancel();
            ConnectThread = null;
        }

        if (ConnectedThread != null) {
            ConnectedThread.Cancel();
            ConnectedThread = null;
        }

        if (AcceptThreadSecure != null) {
            AcceptThreadSecure.Cancel();
            AcceptThreadSecure = null;
        }

        if (AcceptThreadInsecure != null) {
            AcceptThreadInsecure.Cancel();
            AcceptThreadInsecure = null;
        }
    }

    /**
     * Indicate that the connection attempt failed and notify the UI Activity.
     */
    public void ConnectionFailed() {
        ObdService.this.SetState(ObdService.STATE_NONE);

        // Send a failure message back to the Activity
        if(DataHandler!=null) {
            Message msg = DataHandler.obtainMessage(ObdService.MESSAGE_TOAST);
            Bundle bundle = new Bundle();
            bundle.putString("TOAST", "Unable to connect device");
            msg.setData(bundle);
            DataHandler.sendMessage(msg);
        }
        if(Shared.gBluetoothEvent!=null) {
            Shared.gBluetoothEvent.ConnectionFailed();
        }
        // Start the service over to restart listening mode
        ObdService.this.Start();
    }

    /**
     * Indicate that the connection was lost and notify the UI Activity.
     */
    public void ConnectionLost() {
        ObdService.this.SetState(ObdService.STATE_NONE);

        // Send a failure message back to the Activity
        if(DataHandler!=null) {
            Message msg = DataHandler.obtainMessage(ObdService.MESSAGE_TOAST);
            Bundle bundle = new Bundle();
            bundle.putString("TOAST", "Device connection was lost");
            msg.setData(bundle);
            DataHandler.sendMessage(msg);
        }
        if(Shared.gBluetoothEvent!=null) {
            Shared.gBluetoothEvent.ConnectionLost();
        }
        // Start the service over to restart listening mode
        ObdService.this.Start();
    }

    /**
     * Write to the ConnectedThread in an unsynchronized manner
     * @param out The bytes to write
     * @see BluetoothConnectedThread
     */
    public void Write(byte[] out) {
        // Create temporary object
        BluetoothConnectedThread r;
        // Synchronize a copy of the ConnectedThread
        synchronized (this) {
            if (State != ObdService.STATE_CONNECTED)
                return;
            r = ConnectedThread;
        }

        // Writes made when the state is not CONNECTED return early. In that case no bytes are sent
        // and no error is raised.
        r.Write(out);
    }
    /**
     * Write to the ConnectedThread in an unsynchronized manner
     * @param out The bytes to write
     * @see BluetoothConnectedThread
     */
    public void Write(byte[] out, int offset, int count) {

        // Create temporary object
        BluetoothConnectedThread r;
        // Synchronize a copy of the ConnectedThread
        synchronized (this) {
            if (State != ObdService.STATE_CONNECTED)
                return;
            r = ConnectedThread;
        }

        // Perform the write unsynchronized
        r.Write(out, offset, count);
    }


    /**
     * These are the callbacks delivered through Shared.gBluetoothEvent. They run alongside the
     * DataHandler messages, and both are skipped when null.
     */
    public interface BluetoothEvent {
        void DataReceived(String data);
        void StateChanged(int state);

        void ConnectionFailed();

        void ConnectionLost();

        void DeviceConnected(String name);
    }
}
