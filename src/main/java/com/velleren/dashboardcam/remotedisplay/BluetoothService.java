package com.velleren.dashboardcam.remotedisplay;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.util.UUID;

/**
 * Keeps one Bluetooth link for screen sharing. The sender (mode 0) serves with Start() and the
 * receiver (mode 1) calls Connect(); frames that arrive are handed on through
 * BluetoothEvent.ImageDataReady.
 */
public class BluetoothService {
	public static final UUID MY_UUID = UUID.fromString("fed1e7a6-8201-4eb2-b52f-80aaa8a1da36");
	public static final String NAME = "DashboardCamRemoteDisplay";

	// Constants that indicate the current connection state
	public static final int STATE_NONE = 0;       // we're doing nothing
	public static final int STATE_LISTEN = 1;     // now listening for incoming connections
	public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
	public static final int STATE_CONNECTED = 3;  // now connected to a remote device

	public interface BluetoothEvent {
		void StateChanged(int state);

		void MessageReceived(String message);

		void ImageDataReady(byte[] data, int width, int height);

		void RemoteDeviceConnected(BluetoothDevice remote);

		void ConnectionFailed();

		void ConnectionLost();
	}

	private final BluetoothEvent mEvent;
	private final int mMode;
	private final BluetoothAdapter mAdapter;
	private int mState = STATE_NONE;
	private AcceptThread mAcceptThread;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;

	/**
	 * @param mode 0 sender, 1 receiver
	 */
	public BluetoothService(Context context, BluetoothEvent event, int mode) {
		mEvent = event;
		mMode = mode;
		mAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	private synchronized void SetState(int state) {
		mState = state;
		if (mEvent != null)
			mEvent.StateChanged(state);
	}

	public synchronized int GetState() {
		return mState;
	}

	/**
	 * Listens for one receiver.
	 */
	public synchronized void Start() {
		cancelThreads();
		SetState(STATE_LISTEN);
		mAcceptThread = new AcceptThread();
		mAcceptThread.start();
	}

	public synchronized void Connect(BluetoothDevice device) {
		cancelThreads();
		SetState(STATE_CONNECTING);
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
	}

	public synchronized void Stop() {
		cancelThreads();
		SetState(STATE_NONE);
	}

	public void Write(byte[] out) {
		Write(out, 0, out.length);
	}

	/**
	 * Writes made when not connected are dropped.
	 */
	public void Write(byte[] out, int offset, int count) {
		ConnectedThread r;
		synchronized (this) {
			if (mState != STATE_CONNECTED)
				return;
			r = mConnectedThread;
		}
		r.Write(out, offset, count);
	}

	private void cancelThreads() {
		if (mAcceptThread != null) {
			mAcceptThread.Cancel();
			mAcceptThread = null;
		}
		if (mConnectThread != null) {
			mConnectThread.Cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.Cancel();
			mConnectedThread = null;
		}
	}

	/**
	 * Called by the accept or connect thread that got the socket; a thread cancelled meanwhile
	 * gets false and closes its socket.
	 */
	private synchronized boolean connected(Thread from, BluetoothSocket socket) {
		if (from != mAcceptThread && from != mConnectThread)
			return false;
		mAcceptThread = null;
		mConnectThread = null;
		try {
			final ConnectedThread[] self = new ConnectedThread[1];
			self[0] = new ConnectedThread(socket, socket.getInputStream(), socket.getOutputStream(),
					new FrameParser(frameListener), new Runnable() {
						public void run() {
							connectionLost(self[0]);
						}
					});
			mConnectedThread = self[0];
		}
		catch (Exception e) {
			e.printStackTrace();
			failed();
			return false;
		}
		mConnectedThread.start();
		SetState(STATE_CONNECTED);
		if (mEvent != null)
			mEvent.RemoteDeviceConnected(socket.getRemoteDevice());
		return true;
	}

	private synchronized void connectionFailed(Thread from) {
		if (from != mAcceptThread && from != mConnectThread)
			return;
		mAcceptThread = null;
		mConnectThread = null;
		failed();
	}

	private void failed() {
		SetState(STATE_NONE);
		if (mEvent != null)
			mEvent.ConnectionFailed();
	}

	private synchronized void connectionLost(ConnectedThread from) {
		if (from != mConnectedThread)
			return;
		mConnectedThread = null;
		SetState(STATE_NONE);
		if (mEvent != null)
			mEvent.ConnectionLost();
	}

	private final FrameParser.FrameListener frameListener = new FrameParser.FrameListener() {
		@Override
		public void FrameReady(byte[] data, int width, int height, int format) {
			if (mEvent != null)
				mEvent.ImageDataReady(data, width, height);
		}

		@Override
		public void FrameError(String reason) {
			Log.w("DBG", "Remote display (bluetooth, mode " + mMode + "): " + reason);
			if (mEvent != null)
				mEvent.MessageReceived(reason);
		}
	};

	private class AcceptThread extends Thread {
		private final BluetoothServerSocket mServerSocket;

		AcceptThread() {
			BluetoothServerSocket tmpSocket = null;
			try {
				tmpSocket = mAdapter.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mServerSocket = tmpSocket;
		}

		@Override
		public void run() {
			BluetoothSocket socket;
			try {
				socket = mServerSocket.accept();
			} catch (Exception e) {
				// Also reached when Cancel closed the server socket; connectionFailed ignores a
				// thread that is no longer current.
				connectionFailed(this);
				return;
			}
			Cancel();
			if (!connected(this, socket)) {
				try {
					socket.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public void Cancel() {
			try {
				if (mServerSocket != null)
					mServerSocket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothSocket mSocket;

		ConnectThread(BluetoothDevice device) {
			BluetoothSocket tmpSocket = null;
			try {
				tmpSocket = device.createRfcommSocketToServiceRecord(MY_UUID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mSocket = tmpSocket;
		}

		@Override
		public void run() {
			try {
				// An active scan slows down connecting.
				mAdapter.cancelDiscovery();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				mSocket.connect();
			} catch (Exception e) {
				Cancel();
				connectionFailed(this);
				return;
			}
			if (!connected(this, mSocket))
				Cancel();
		}

		public void Cancel() {
			try {
				if (mSocket != null)
					mSocket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
