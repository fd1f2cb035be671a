package com.velleren.dashboardcam.remotedisplay;

import android.util.Log;

import java.io.Closeable;

/**
 * What WifiService and BluetoothService share: the state, the threads of one link and the events
 * they send. S is the link's socket and E the service's event interface; each service adds its
 * own sockets, its server and connect threads and its public method names.
 */
abstract class RemoteLinkService<S extends Closeable, E extends RemoteLinkService.LinkEvent> {
	// Constants that indicate the current connection state
	public static final int STATE_NONE = 0;       // we're doing nothing
	public static final int STATE_LISTEN = 1;     // now listening for incoming connections
	public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
	public static final int STATE_CONNECTED = 3;  // now connected to a remote device

	/**
	 * The events both services send; each service's event interface adds RemoteDeviceConnected.
	 */
	interface LinkEvent {
		void StateChanged(int state);

		void MessageReceived(String message);

		void ImageDataReady(byte[] data, int width, int height);

		void ConnectionFailed();

		void ConnectionLost();
	}

	final E mEvent;
	private final int mMode;
	private final String mKind;
	private int mState = STATE_NONE;
	LinkThread mServerThread;
	LinkThread mConnectThread;
	private ConnectedThread mConnectedThread;

	/**
	 * @param mode 0 sender, 1 receiver
	 * @param kind the link's kind as logged
	 */
	RemoteLinkService(E event, int mode, String kind) {
		mEvent = event;
		mMode = mode;
		mKind = kind;
	}

	/**
	 * Opens the streams of a socket just connected.
	 */
	abstract ConnectedThread NewConnectedThread(S socket, FrameParser parser, Runnable lost) throws Exception;

	/**
	 * Tells the event of the peer on socket, once connected.
	 */
	abstract void RemoteConnected(S socket);

	synchronized void SetState(int state) {
		mState = state;
		if (mEvent != null)
			mEvent.StateChanged(state);
	}

	public synchronized int GetState() {
		return mState;
	}

	public synchronized void Stop() {
		cancelThreads();
		SetState(STATE_NONE);
	}

	/**
	 * Writes made when not connected are dropped.
	 */
	void WriteLink(byte[] out, int offset, int count) {
		ConnectedThread r;
		synchronized (this) {
			if (mState != STATE_CONNECTED)
				return;
			r = mConnectedThread;
		}
		r.Write(out, offset, count);
	}

	void cancelThreads() {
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
	private synchronized boolean connected(Thread from, S socket) {
		if (from != mServerThread && from != mConnectThread)
			return false;
		mServerThread = null;
		mConnectThread = null;
		try {
			final ConnectedThread[] self = new ConnectedThread[1];
			self[0] = NewConnectedThread(socket, new FrameParser(frameListener), new Runnable() {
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
		RemoteConnected(socket);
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
			Log.w("DBG", "Remote display (" + mKind + ", mode " + mMode + "): " + reason);
			if (mEvent != null)
				mEvent.MessageReceived(reason);
		}
	};

	static void Close(Closeable socket) {
		try {
			if (socket != null)
				socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	abstract static class LinkThread extends Thread {
		public abstract void Cancel();
	}

	/**
	 * Waits for one peer on the service's server socket.
	 */
	abstract class Listener extends LinkThread {
		abstract S Accept() throws Exception;

		@Override
		public void run() {
			S socket;
			try {
				socket = Accept();
			} catch (Exception e) {
				// Also reached when Cancel closed the server socket; connectionFailed ignores a
				// thread that is no longer current.
				connectionFailed(this);
				return;
			}
			Cancel();
			if (!connected(this, socket))
				Close(socket);
		}
	}

	/**
	 * Connects the service's socket to a peer; Cancel closes that socket.
	 */
	abstract class Connector extends LinkThread {
		abstract S Connect() throws Exception;

		@Override
		public void run() {
			S socket;
			try {
				socket = Connect();
			} catch (Exception e) {
				Cancel();
				connectionFailed(this);
				return;
			}
			if (!connected(this, socket))
				Cancel();
		}
	}
}
