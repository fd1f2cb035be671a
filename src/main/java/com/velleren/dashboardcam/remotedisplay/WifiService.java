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
public class WifiService extends RemoteLinkService<Socket, WifiService.WifiEvent> {
	public static final int CONNECT_TIMEOUT_MS = 10000;

	public interface WifiEvent extends LinkEvent {
		void StateChanged(int state);

		void MessageReceived(String message);

		void ImageDataReady(byte[] data, int width, int height);

		void RemoteDeviceConnected(String devicename, String address);

		void ConnectionFailed();

		void ConnectionLost();
	}

	/**
	 * @param mode 0 sender, 1 receiver
	 */
	public WifiService(Context context, WifiEvent event, int mode) {
		super(event, mode, "wifi");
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

	public void write(byte[] out) {
		write(out, 0, out.length);
	}

	/**
	 * Writes made when not connected are dropped.
	 */
	public void write(byte[] out, int offset, int count) {
		WriteLink(out, offset, count);
	}

	@Override
	ConnectedThread NewConnectedThread(Socket socket, FrameParser parser, Runnable lost) throws Exception {
		socket.setTcpNoDelay(true);
		return new ConnectedThread(socket, socket.getInputStream(), socket.getOutputStream(), parser, lost);
	}

	@Override
	void RemoteConnected(Socket socket) {
		String address = socket.getInetAddress().getHostAddress();
		if (mEvent != null)
			mEvent.RemoteDeviceConnected(address, address);
	}

	private class ServerThread extends Listener {
		private final ServerSocket mServerSocket;

		ServerThread(int port) {
			ServerSocket tmpSocket = null;
			try {
				tmpSocket = new ServerSocket();
				tmpSocket.setReuseAddress(true);
				tmpSocket.bind(new InetSocketAddress(port));
			} catch (Exception e) {
				e.printStackTrace();
				Close(tmpSocket);
				tmpSocket = null;
			}
			mServerSocket = tmpSocket;
		}

		@Override
		Socket Accept() throws Exception {
			return mServerSocket.accept();
		}

		public void Cancel() {
			Close(mServerSocket);
		}
	}

	private class ConnectThread extends Connector {
		private final String mIp;
		private final int mPort;
		private final Socket mSocket = new Socket();

		ConnectThread(String ip, int port) {
			mIp = ip;
			mPort = port;
		}

		@Override
		Socket Connect() throws Exception {
			try {
				mSocket.connect(new InetSocketAddress(mIp, mPort), CONNECT_TIMEOUT_MS);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			return mSocket;
		}

		public void Cancel() {
			Close(mSocket);
		}
	}
}