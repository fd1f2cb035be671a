package com.velleren.dashboardcam.remotedisplay;

import android.content.Context;
import android.util.Log;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Keeps one TCP link for screen sharing. The sender (mode 0) serves with ServerStart() and the
 * receiver (mode 1) calls connect() with the ip:port the sender shows; frames that arrive are
 * handed on through WifiEvent.ImageDataReady.
 */
public class WifiService {
	// Constants that indicate the current connection state
	public static final int STATE_NONE = 0;       // we're doing nothing
	public static final int STATE_LISTEN = 1;     // now listening for incoming connections
	public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
	public static final int STATE_CONNECTED = 3;  // now connected to a remote device

	public static final int CONNECT_TIMEOUT_MS = 10000;

	public interface WifiEvent {
		void StateChanged(int state);

		void MessageReceived(String message);

		void ImageDataReady(byte[] data, int width, int height);

		void RemoteDeviceConnected(String devicename, String address);

		void ConnectionFailed();

		void ConnectionLost();
	}

	private final WifiEvent mEvent;
	private final int mMode;
	private int mState = STATE_NONE;
	private ServerThread mServerThread;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;

	/**
	 * @param mode 0 sender, 1 receiver
	 */
	public WifiService(Context context, WifiEvent event, int mode) {
		mEvent = event;
		mMode = mode;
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
	 * Listens for one receiver on port, on all of this device's addresses (port 0 takes any free
	 * one). ip is this device's address as shown to the user and remoteAddress the receiver last
	 * seen; both are only logged.
	 */
	public synchronized void ServerStart(int port, String ip, String remoteAddress) {
		cancelThreads();
		Log.i("DBG", "Remote display: serving on " + ip + ":" + port + ", last remote: " + remoteAddress);
		SetState(STATE_LISTEN);
		mServerThread = new ServerThread(port);
		mServerThread.start();
	}

	public synchronized void connect(String ip, int port) {
		cancelThreads();
		SetState(STATE_CONNECTING);
		mConnectThread = new ConnectThread(ip, port);
		mConnectThread.start();
	}

	public synchronized void Stop() {
		cancelThreads();
		SetState(STATE_NONE);
	}

	public void write(byte[] out) {
		write(out, 0, out.length);
	}

	/**
	 * Writes made when not connected are dropped.
	 */
	public void write(byte[] out, int offset, int count) {
		ConnectedThread r;
		synchronized (this) {
			if (mState != STATE_CONNECTED)
				return;
			r = mConnectedThread;
		}
		r.Write(out, offset, count);
	}

	private void cancelThreads() {
		if (mServerThread != null) {
			mServerThread.Cancel();
			mServerThread = null;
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
	 * Called by the server or connect thread that got the socket; a thread cancelled meanwhile
	 * gets false and closes its socket.
	 */
	private synchronized boolean connected(Thread from, Socket socket) {
		if (from != mServerThread && from != mConnectThread)
			return false;
		mServerThread = null;
		mConnectThread = null;
		try {
			socket.setTcpNoDelay(true);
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
		String address = socket.getInetAddress().getHostAddress();
		if (mEvent != null)
			mEvent.RemoteDeviceConnected(address, address);
		return true;
	}

	private synchronized void connectionFailed(Thread from) {
		if (from != mServerThread && from != mConnectThread)
			return;
		mServerThread = null;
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
			Log.w("DBG", "Remote display (wifi, mode " + mMode + "): " + reason);
			if (mEvent != null)
				mEvent.MessageReceived(reason);
		}
	};

	private class ServerThread extends Thread {
		private final ServerSocket mServerSocket;

		ServerThread(int port) {
			ServerSocket tmpSocket = null;
			try {
				tmpSocket = new ServerSocket();
				tmpSocket.setReuseAddress(true);
				tmpSocket.bind(new InetSocketAddress(port));
			} catch (Exception e) {
				e.printStackTrace();
				if (tmpSocket != null) {
					try {
						tmpSocket.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					tmpSocket = null;
				}
			}
			mServerSocket = tmpSocket;
		}

		@Override
		public void run() {
			Socket socket;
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
		private final String mIp;
		private final int mPort;
		private final Socket mSocket = new Socket();

		ConnectThread(String ip, int port) {
			mIp = ip;
			mPort = port;
		}

		@Override
		public void run() {
			try {
				mSocket.connect(new InetSocketAddress(mIp, mPort), CONNECT_TIMEOUT_MS);
			} catch (Exception e) {
				e.printStackTrace();
				Cancel();
				connectionFailed(this);
				return;
			}
			if (!connected(this, mSocket))
				Cancel();
		}

		public void Cancel() {
			try {
				mSocket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
