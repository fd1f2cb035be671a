/*
 * Wraps RFCOMM sockets in the shared link logic of RemoteLinkService. Start and Connect each close
 * any current link, set the state and run one LinkThread: AcceptThread waits on a server socket
 * registered under NAME and MY_UUID, and ConnectThread dials the same UUID on a given device.
 * Whichever thread gets a socket hands it to the base class, which opens its streams through
 * NewConnectedThread, sets STATE_CONNECTED and calls RemoteConnected. Writes pass through
 * WriteLink to the connected thread's queue.
 */
package com.velleren.dashboardcam.remotedisplay;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.util.UUID;

/**
 * Keeps one Bluetooth link for screen sharing. The sender (mode 0) serves with Start() and the
 * receiver (mode 1) calls Connect(); frames that arrive are handed on through
 * BluetoothEvent.ImageDataReady.
 */
public class BluetoothService extends RemoteLinkService<BluetoothSocket, BluetoothService.BluetoothEvent> {
	/**
	 * Both sides must use this same UUID, since the receiver finds the sender's service record by
	 * it.
	 */
	public static final UUID MY_UUID = UUID.fromString("fed1e7a6-8201-4eb2-b52f-80aaa8a1da36");
	public static final String NAME = "DashboardCamRemoteDisplay";

	public interface BluetoothEvent extends LinkEvent {
		void StateChanged(int state);

		void MessageReceived(String message);

		void ImageDataReady(byte[] data, int width, int height);

		void RemoteDeviceConnected(BluetoothDevice remote);

		void ConnectionFailed();

		void ConnectionLost();
	}

	private final BluetoothAdapter mAdapter;

	/**
	 * @param mode 0 sender, 1 receiver
	 */
	public BluetoothService(Context context, BluetoothEvent event, int mode) {
		super(event, mode, "bluetooth");
		mAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * Listens for one receiver.
	 */
	public synchronized void Start() {
		// Cancelling first keeps at most one server, connect or connected thread alive, so a
		// running link is closed.
		cancelThreads();
		SetState(STATE_LISTEN);
		mServerThread = new AcceptThread();
		mServerThread.start();
	}

	public synchronized void Connect(BluetoothDevice device) {
		cancelThreads();
		SetState(STATE_CONNECTING);
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
	}

	public void Write(byte[] out) {
		Write(out, 0, out.length);
	}

	/**
	 * Writes made when not connected are dropped.
	 */
	public void Write(byte[] out, int offset, int count) {
		WriteLink(out, offset, count);
	}

	@Override
	ConnectedThread NewConnectedThread(BluetoothSocket socket, FrameParser parser, Runnable lost) throws Exception {
		return new ConnectedThread(socket, socket.getInputStream(), socket.getOutputStream(), parser, lost);
	}

	@Override
	void RemoteConnected(BluetoothSocket socket) {
		if (mEvent != null)
			mEvent.RemoteDeviceConnected(socket.getRemoteDevice());
	}

	private class AcceptThread extends Listener {
		private final BluetoothServerSocket mServerSocket;

		AcceptThread() {
			BluetoothServerSocket tmpSocket = null;
			try {
				// If this fails, mServerSocket stays null, so Accept throws and the Listener
				// reports connectionFailed.
				tmpSocket = mAdapter.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mServerSocket = tmpSocket;
		}

		@Override
		BluetoothSocket Accept() throws Exception {
			return mServerSocket.accept();
		}

		public void Cancel() {
			Close(mServerSocket);
		}
	}

	private class ConnectThread extends Connector {
		private final BluetoothSocket mSocket;

		ConnectThread(BluetoothDevice device) {
			BluetoothSocket tmpSocket = null;
			try {
				// A null socket here makes Connect throw, and the Connector then reports
				// connectionFailed.
				tmpSocket = device.createRfcommSocketToServiceRecord(MY_UUID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mSocket = tmpSocket;
		}

		@Override
		BluetoothSocket Connect() throws Exception {
			try {
				// An active scan slows down connecting.
				mAdapter.cancelDiscovery();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Blocks until connected or failed; Cancel from another thread closes the socket to
			// end the wait.
			mSocket.connect();
			return mSocket;
		}

		public void Cancel() {
			Close(mSocket);
		}
	}
}
