/*
 * Checks that FrameParser rebuilds frames from a byte stream however it is chunked, and that it
 * reports bad input without losing the frames after it. A frame is the header
 * "data_header:::length:::width:::height:::format:::", a CRLF, length bytes of data and the end
 * marker ":::\r\n". The listener records each frame as "data WxH format" and each error as its
 * reason. ISO-8859-1 maps each byte to one char, so the data bytes survive the round trip.
 */
package com.velleren.dashboardcam.remotedisplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FrameParserTest {
	private final List<String> frames = new ArrayList<String>();
	private final List<String> errors = new ArrayList<String>();
	private final FrameParser parser = new FrameParser(new FrameParser.FrameListener() {
		public void FrameReady(byte[] data, int width, int height, int format) {
			frames.add(new String(data, StandardCharsets.ISO_8859_1) + " " + width + "x" + height + " " + format);
		}

		public void FrameError(String reason) {
			errors.add(reason);
		}
	});

	private static byte[] frame(String header, String data, String end) {
		return (header + "\r\n" + data + end).getBytes(StandardCharsets.ISO_8859_1);
	}

	@Test
	public void framesSplitAcrossReadsAreRebuilt() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Text before the first header is skipped without an error.
		stream.writeBytes("noise line\r\n".getBytes(StandardCharsets.ISO_8859_1));
		// the data holds the marker and line breaks: only the length counts
		stream.writeBytes(frame("data_header:::9:::640:::480:::4:::", "ab:::\r\ncd", ":::\r\n"));
		stream.writeBytes(frame("data_header:::3:::2:::1:::256:::", "xyz", ":::\r\n"));
		byte[] bytes = stream.toByteArray();
		// Three bytes per call split the header, the data and the end marker across calls.
		for (int i = 0; i < bytes.length; i += 3)
			parser.Feed(bytes, i, Math.min(3, bytes.length - i));

		assertEquals(List.of("ab:::\r\ncd 640x480 4", "xyz 2x1 256"), frames);
		assertTrue(errors.isEmpty());
	}

	@Test
	public void badHeaderOrMissingEndIsReportedAndTheNextFrameStillArrives() {
		// The first three headers are malformed. The fourth frame's data is one byte longer than
		// its length of 2, so after "ab" comes "c" where the end marker should be.
		byte[][] parts = {
				frame("data_header:::x:::2:::2:::4:::", "", ""),
				frame("data_header:::-1:::2:::2:::4:::", "", ""),
				frame("data_header:::4:::2:::2:::4", "", ""),
				frame("data_header:::2:::1:::1:::4:::", "abc", ":::\r\n"),
				frame("data_header:::2:::1:::1:::4:::", "ok", ":::\r\n")};
		for (byte[] part : parts)
			parser.Feed(part, 0, part.length);

		// Only the last frame arrives, so after each error the parser picks up again at the next
		// header.
		assertEquals(List.of("ok 1x1 4"), frames);
		assertEquals(4, errors.size());
		// Only the first and last reasons are checked word for word; the middle two are only
		// counted.
		assertArrayEquals(new String[] {"Bad frame header: data_header:::x:::2:::2:::4:::", "Frame end marker missing"},
				new String[] {errors.get(0), errors.get(3)});
	}
}
