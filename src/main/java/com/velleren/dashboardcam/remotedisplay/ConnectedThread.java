package com.velleren.dashboardcam.remotedisplay;

import android.util.Log;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs one open link of WifiService or BluetoothService. It reads the stream into a FrameParser,
 * and a writer thread sends what Write queues, so a caller on the main thread does no socket I/O
 * itself (Android refuses network I/O there). Cancel() closes the link quietly; a link that ends any
 * other way runs the lost Runnable once.
 */
class ConnectedThread extends Thread {
	/**
	 * Pieces waiting to be written. AppRemoteDisplay writes a frame in three pieces, so about two
	 * frames wait at most.
	 */
	static final int QUEUE_SIZE = 6;
	/**
	 * How long Write waits for room before the piece is dropped. The receiver then skips that frame.
	 */
	static final long QUEUE_WAIT_MS = 5000;

	private final Closeable mSocket;
	private final InputStream mInputStream;
	private final OutputStream mOutputStream;
	private final FrameParser mParser;
	private final Runnable mLost;
	private final LinkedBlockingQueue<byte[]> mQueue = new LinkedBlockingQueue<byte[]>(QUEUE_SIZE);
	private volatile boolean mCancelled = false;

	private final Thread mWriter = new Thread() {
		@Override
		public void run() {
			try {
				while (!mCancelled) {
					byte[] data = mQueue.take();
					mOutputStream.write(data);
					mOutputStream.flush();
				}
			}
			catch (InterruptedException e) {
				// Cancel
			}
			catch (Exception e) {
				// Closing the socket ends the read in run(), which reports the loss.
				if (!mCancelled) {
					e.printStackTrace();
					close();
				}
			}
		}
	};

	ConnectedThread(Closeable socket, InputStream in, OutputStream out, FrameParser parser, Runnable lost) {
		mSocket = socket;
		mInputStream = in;
		mOutputStream = out;
		mParser = parser;
		mLost = lost;
	}

	@Override
	public void run() {
		mWriter.start();
		byte[] buffer = new byte[8192];
		try {
			int count;
			while ((count = mInputStream.read(buffer)) != -1)
				mParser.Feed(buffer, 0, count);
		}
		catch (Exception e) {
			if (!mCancelled)
				e.printStackTrace();
		}
		if (!mCancelled) {
			mCancelled = true;
			mWriter.interrupt();
			close();
			mLost.run();
		}
	}

	public void Write(byte[] buffer, int offset, int count) {
		if (mCancelled)
			return;
		try {
			if (!mQueue.offer(Arrays.copyOfRange(buffer, offset, offset + count), QUEUE_WAIT_MS, TimeUnit.MILLISECONDS))
				Log.w("DBG", "Remote display: write queue full, " + count + " bytes dropped");
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public void Cancel() {
		mCancelled = true;
		mWriter.interrupt();
		close();
	}

	private void close() {
		try {
			mSocket.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
