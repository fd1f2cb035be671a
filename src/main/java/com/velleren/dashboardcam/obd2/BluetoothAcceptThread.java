/*
 * Listens for incoming Bluetooth RFCOMM connections and hands an accepted socket to the shared OBD
 * service. The constructor opens one server socket, choosing the secure or insecure UUID from
 * either the emulator set or the device set. run() blocks in accept() until the service reports
 * state 3. Cancel() closes the server socket, which makes a blocked accept() throw and ends run().
 * The service object is locked while its state is checked and changed.
 */
package com.velleren.dashboardcam.obd2;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Build;

import com.velleren.dashboardcam.appx.Shared;

@SuppressWarnings("unused")
public class BluetoothAcceptThread extends Thread {
	private BluetoothServerSocket 	mServerSocket 	= null;
	private String 					mSocketType = "";

	public BluetoothAcceptThread(BluetoothAdapter btAdapter, boolean secure) {
		BluetoothServerSocket tmpSocket = null;
		mSocketType = secure ? "Secure":"Insecure";
		
		try {
			if (Shared.EMULATOR_MODE) {
				if (secure) {
					tmpSocket = btAdapter.listenUsingRfcommWithServiceRecord("BluetoothObdProvider", ObdService.MY_UUID_SECURE_EMU);
				}
				else {
					// Insecure listening needs API level 10; on older systems a secure listener on
					// the secure UUID is opened instead.
					if (android.os.Build.VERSION.SDK_INT >= 10)
						tmpSocket = btAdapter.listenUsingInsecureRfcommWithServiceRecord("BluetoothObdProvider", ObdService.MY_UUID_INSECURE_EMU);
					else 
						tmpSocket = btAdapter.listenUsingRfcommWithServiceRecord("BluetoothObdProvider", ObdService.MY_UUID_SECURE_EMU);
				}
			}
			else {
				if (secure) {
					tmpSocket = btAdapter.listenUsingRfcommWithServiceRecord("BluetoothObdProvider", ObdService.MY_UUID_SECURE);
				}
				else {
					if (android.os.Build.VERSION.SDK_INT >= 10)
						tmpSocket = btAdapter.listenUsingInsecureRfcommWithServiceRecord("BluetoothObdProvider", ObdService.MY_UUID_INSECURE);
					else 
						tmpSocket = btAdapter.listenUsingRfcommWithServiceRecord("BluetoothObdProvider", ObdService.MY_UUID_SECURE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// If creating the listener failed, this stays null, so the first accept() in run() throws,
		// is caught, and run() returns.
		mServerSocket = tmpSocket;
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void run() {
		BluetoothSocket socket = null;
		// State 3: connected
		while (Shared.gObdService != null && Shared.gObdService.GetState() != 3) {
			try {
				if (android.os.Build.VERSION.SDK_INT >= 14) {
					if (socket != null && !socket.isConnected())
		    			socket = mServerSocket.accept();
		    		else
		    			socket = mServerSocket.accept();
				}
				else {
					socket = mServerSocket.accept();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			
			if (null != socket) {
				synchronized (Shared.gObdService) {
					// States 1 and 2 take the socket and move to state 3, which also ends the
					// loop; in states 0 and 3 the new socket is closed and dropped.
					switch (Shared.gObdService.GetState()) {
					case 1:
					case 2:
						Shared.gObdService.SetState(3);
						Shared.gObdService.Connected(socket, socket.getRemoteDevice(), mSocketType);
						break;
					
					case 0:
					case 3:
						try {
							socket.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
				}
			}
		}
	}
	
	public void Cancel() {
		try {
			mServerSocket.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
