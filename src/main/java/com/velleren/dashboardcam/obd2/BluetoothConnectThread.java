/*
 * Makes an outgoing RFCOMM connection to one Bluetooth device and, on success, passes the socket
 * to the shared OBD service. On a real device, the constructor falls back to a channel 1 socket
 * made through reflection when building the socket from the secure or insecure UUID fails. run()
 * stops discovery and connects, then retries once on a fresh channel 1 socket. On failure it sets
 * state 0 and calls ConnectionFailed(); on success it clears the service's ConnectThread field and
 * calls Connected(). Cancel() closes the socket, which aborts a blocking connect() from another
 * thread.
 */
package com.velleren.dashboardcam.obd2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.util.Log;

import com.velleren.dashboardcam.appx.Shared;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BluetoothConnectThread extends Thread {
	private BluetoothSocket mSocket = null;
	private BluetoothDevice mDevice = null;
	private String mSocketType = "";
	
	@SuppressLint("NewApi")
	public BluetoothConnectThread(BluetoothDevice device, boolean secure) {
		mDevice = device;
		mSocketType = secure ? "Secure":"Insecure";
		BluetoothSocket tmpSocket = null;
		List<UUID> uuidCandidates = new ArrayList<UUID>();
		
		try {
			if (Shared.EMULATOR_MODE) {
				if (secure) {
					tmpSocket = device.createRfcommSocketToServiceRecord(ObdService.MY_UUID_SECURE_EMU);
				}
				else {
					if (android.os.Build.VERSION.SDK_INT >= 10)
						tmpSocket = device.createInsecureRfcommSocketToServiceRecord(ObdService.MY_UUID_INSECURE_EMU);
					else
						tmpSocket = device.createRfcommSocketToServiceRecord(ObdService.MY_UUID_SECURE_EMU);
				}
			}
			else {
				try {
					if (secure) {
						tmpSocket = device.createRfcommSocketToServiceRecord(ObdService.MY_UUID_SECURE);
					}
					else {
						if (android.os.Build.VERSION.SDK_INT >= 10)
							tmpSocket = device.createInsecureRfcommSocketToServiceRecord(ObdService.MY_UUID_INSECURE);
						else
							tmpSocket = device.createRfcommSocketToServiceRecord(ObdService.MY_UUID_SECURE);
					}
				} 
				catch (Exception e) {
					// Fall back to creating the socket on channel 1 via reflection
					Method m = device.getClass().getMethod("createRfcommSocket", new Class[] { int.class });
					tmpSocket = (BluetoothSocket)m.invoke(device, 1);
				}
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Stays null if every attempt failed; run() then throws on its first socket call and goes
		// down the retry path.
		mSocket = tmpSocket;
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void run() {
		if (Shared.gObdService == null)
			return;
		else
			ObdService.Adapter.cancelDiscovery();
		
		try {
    		if (android.os.Build.VERSION.SDK_INT >= 14) {
    			// isConnected() exists from API level 14, so there an already connected socket is
    			// not connected again.
    			if (!mSocket.isConnected())
    				mSocket.connect();
    		}
    		else {
    			mSocket.connect();
    		}
        } catch (Exception e) {
        	try {
				try {
					mSocket.close();
				} catch (Exception e4) {
					Log.e("DBG", "unable to close() socket before retry", e4);
				}
				// The retry ignores the secure flag and the UUID and always uses RFCOMM channel 1.
				Method m = mDevice.getClass().getMethod("createRfcommSocket", new Class[] { int.class });
				mSocket = (BluetoothSocket) m.invoke(mDevice, 1);
		        mSocket.connect();
			}
        	catch (Exception e2) {
                // Both attempts failed, so the state goes back to 0, the socket is closed and the
                // failure is reported instead of a connection.
                Shared.gObdService.SetState(0);
                try {
                    mSocket.close();
                } catch (Exception e3) {
                   Log.e("DBG", "unable to close() socket during connection failure", e3);
                }
                Shared.gObdService.ConnectionFailed();
                return;
			}
        }
		// Clears the service's reference to this thread under the service lock once connected.
		synchronized (Shared.gObdService) {
			Shared.gObdService.ConnectThread = null;
        }

        // Connected() runs outside the lock, after the service no longer refers to this thread.
        Shared.gObdService.Connected(mSocket, mDevice, mSocketType);
	}
	
	public void Cancel() {
		try {
			mSocket.close();
		}
		catch (Exception e) { e.printStackTrace(); }
	}
}
