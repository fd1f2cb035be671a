package com.velleren.dashboardcam.remotedisplay;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Rebuilds the screen frames that AppRemoteDisplay writes: the line
 * "data_header:::<N>:::<W>:::<H>:::<F>:::\r\n", N bytes of JPEG, then ":::\r\n".
 * Bytes may be fed in any chunks. Lines that are not a header are skipped; a bad header, or a frame
 * whose end marker is not where N says, is reported through FrameError and skipped, and the bytes
 * after it are scanned for the next header.
 */
public class FrameParser {
	public static final String HEADER = "data_header:::";
	public static final String SEPARATOR = ":::";
	public static final byte[] END = ":::\r\n".getBytes(StandardCharsets.ISO_8859_1);
	/**
	 * A line longer than this is no header; the rest of it, up to its '\n', is dropped.
	 */
	public static final int MAX_LINE = 1024;
	/**
	 * Largest N a header may give.
	 */
	public static final int MAX_DATA = 32 * 1024 * 1024;

	private static final int STATE_LINE = 0;
	private static final int STATE_DATA = 1;
	private static final int STATE_END = 2;

	public interface FrameListener {
		void FrameReady(byte[] data, int width, int height, int format);

		void FrameError(String reason);
	}

	private final FrameListener mListener;
	private int mState = STATE_LINE;
	private final ByteArrayOutputStream mLine = new ByteArrayOutputStream();
	private boolean mSkipLine = false;
	private byte[] mData;
	private int mDataCount;
	private int mEndCount;
	private int mWidth;
	private int mHeight;
	private int mFormat;

	public FrameParser(FrameListener listener) {
		mListener = listener;
	}

	public void Feed(byte[] buffer, int offset, int count) {
		int i = offset;
		int end = offset + count;
		while (i < end) {
			if (mState == STATE_DATA) {
				int n = Math.min(mData.length - mDataCount, end - i);
				System.arraycopy(buffer, i, mData, mDataCount, n);
				mDataCount += n;
				i += n;
				if (mDataCount == mData.length) {
					mState = STATE_END;
					mEndCount = 0;
				}
			}
			else if (mState == STATE_END) {
				if (buffer[i] == END[mEndCount]) {
					i++;
					mEndCount++;
					if (mEndCount == END.length) {
						byte[] data = mData;
						mData = null;
						mState = STATE_LINE;
						mListener.FrameReady(data, mWidth, mHeight, mFormat);
					}
				}
				else {
					// The frame is dropped. The part of the marker already matched has no '\n', so
					// scanning it as line bytes can't start a frame; buffer[i] is scanned next.
					mData = null;
					mState = STATE_LINE;
					mListener.FrameError("Frame end marker missing");
					for (int k = 0; k < mEndCount; k++)
						lineByte(END[k]);
				}
			}
			else {
				lineByte(buffer[i]);
				i++;
			}
		}
	}

	private void lineByte(byte b) {
		if (b == '\n') {
			if (mSkipLine) {
				mSkipLine = false;
				return;
			}
			String line = new String(mLine.toByteArray(), StandardCharsets.ISO_8859_1);
			mLine.reset();
			if (line.endsWith("\r"))
				line = line.substring(0, line.length() - 1);
			if (line.startsWith(HEADER))
				parseHeader(line);
		}
		else if (!mSkipLine) {
			if (mLine.size() >= MAX_LINE) {
				mLine.reset();
				mSkipLine = true;
			}
			else
				mLine.write(b);
		}
	}

	/**
	 * "data_header:::10:::20:::30:::4:::" splits into data_header, 10, 20, 30, 4 and an empty end.
	 */
	private void parseHeader(String line) {
		String[] parts = line.split(SEPARATOR, -1);
		int length, width, height, format;
		try {
			if (parts.length != 6 || parts[5].length() > 0)
				throw new NumberFormatException();
			length = Integer.parseInt(parts[1]);
			width = Integer.parseInt(parts[2]);
			height = Integer.parseInt(parts[3]);
			format = Integer.parseInt(parts[4]);
		}
		catch (NumberFormatException e) {
			mListener.FrameError("Bad frame header: " + line);
			return;
		}
		if (length <= 0 || length > MAX_DATA || width < 0 || height < 0) {
			mListener.FrameError("Bad frame header: " + line);
			return;
		}
		mData = new byte[length];
		mDataCount = 0;
		mWidth = width;
		mHeight = height;
		mFormat = format;
		mState = STATE_DATA;
	}
}
