/*
 * Reads replies from a connected OBD adapter and sends commands to it over one Bluetooth socket.
 * run() collects characters up to each '>' prompt into one string and stores it in
 * ObdService.ObdDataReceived. It then passes the string to the Obd parsers, chosen by the emulator
 * and command-mode flags. Write() sends raw bytes and flushes them. Cancel() sets a flag and
 * closes the streams and the socket, which ends run() without reporting a lost connection.
 */
package com.velleren.dashboardcam.obd2;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.velleren.dashboardcam.appx.Shared;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class BluetoothConnectedThread  extends Thread {
	private final BluetoothSocket mSocket;
	private final InputStream mInputStream;
	private final OutputStream mOutputStream;
	
	private static byte[] buffer = new byte[1024];	
	private static int bytes;
	private static int request;		
	private static int dataLength;
	private static String msg = "";
	private static String[] msgs;	

	private InputStreamReader mStreamReader = null;
	private BufferedReader mBufferedReader = null;
	private volatile boolean mCancelled = false;
	
	/**
	 * Holds the time in milliseconds at which the last character was read; it starts at
	 * construction time.
	 */
	public double C_TIME = System.currentTimeMillis();
	
	public BluetoothConnectedThread(BluetoothSocket socket, String socketType) {
		mSocket = socket;
		InputStream tmpIn = null;
		OutputStream tmpOut = null;
		
		try {
			tmpIn = socket.getInputStream();
			tmpOut = socket.getOutputStream();
		} catch (Exception e) { e.printStackTrace(); }
		
		mInputStream = tmpIn;
		mOutputStream = tmpOut;
		
		mStreamReader = new InputStreamReader(mInputStream);
        mBufferedReader = new BufferedReader(mStreamReader);
	}
	
	@Override
	public void run() {
		int ch;
		char _cb;
		String data = "";
		
		if (Shared.DEBUG)
        	Log.i("DBG", "Connected thread running...");
		
		while (true) {			
	        try {
	        	data = "";
				// Read until the '>' prompt; line breaks become '='. The end of the stream (-1) means
				// the link is gone.
				while((ch = mBufferedReader.read()) != '>') {
					if (ch == -1)
						throw new IOException("end of stream");
					_cb = (char)ch;
					// For example the reply "41 0D 32\r\r>" becomes "41 0D 32==", so line breaks
					// stay as separators, while '~' characters are dropped.
					if (_cb == '\r' || _cb == '\n') {
						data += "=";
					}
					else if (_cb != '~') {
						data += String.valueOf(_cb);
					}
					C_TIME = System.currentTimeMillis();
				}
				
				// Replies of one character are skipped unless they are "?", so an empty prompt or
				// a lone "=" is never parsed.
				if (data.length() > 1 || data.equalsIgnoreCase("?")) {
					ObdService.ObdDataReceived = data;
					Obd.ProcessData_Test(data);

					if (Shared.USE_EMULATOR_PARSING)
		        		Obd.ProcessData_Eml(data, null);
					else {
						if (Shared.CMD_MODE) {
							Obd.ProcessData_Test(data);
						}
				        Obd.ProcessData(data, null);
					}
				}
	        }
	        catch (IOException ioException) {
	        	// A stream error means the link is gone: report it, unless Cancel() closed the streams
	        	// (Stop or a new connection), and leave the loop.
	        	if (Shared.gObdService != null && !mCancelled)
	        		Shared.gObdService.ConnectionLost();
	        	break;
	        }
	        catch (NumberFormatException numberFormatException) {
	        	numberFormatException.printStackTrace();
	        }
	        catch (Exception exception) {
	        	exception.printStackTrace();
	        }
		}
	}
	
	public void Cancel() {
		mCancelled = true;
		try {
			if (mInputStream != null)
				mInputStream.close();
			
			if (mOutputStream != null)
				mOutputStream.close();
		} catch (Exception e) { e.printStackTrace(); }
		
		try { mSocket.close(); } catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Write errors are only printed; a broken link is reported by the read loop in run() when its
	 * read() fails.
	 */
	public void Write(byte[] buffer) {
		try {
			mOutputStream.write(buffer);
			mOutputStream.flush();
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	public void Write(byte[] buffer, int offset, int count) {
		try {
			mOutputStream.write(buffer, offset, count);
			mOutputStream.flush();		
		} catch (Exception e) { e.printStackTrace(); }
	}
}
