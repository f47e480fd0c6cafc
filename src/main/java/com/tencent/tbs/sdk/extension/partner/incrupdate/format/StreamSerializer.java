/*
 * Reads and writes ints, longs and length-prefixed strings on raw streams, converting numbers
 * through ByteConverter.
 */
package com.tencent.tbs.sdk.extension.partner.incrupdate.format;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamSerializer {
	public int readInt(InputStream in) throws Exception {
		int result = 0;
		byte[] buffer = new byte[4];
		// A stream at its end yields 0, and a short read of 1 to 3 bytes is still converted, with
		// the unread bytes left zero.
		if (readFully(in, buffer) > 0) {
			result = ByteConverter.bytesToInt(buffer);
		}
		return result;
	}

	/**
	 * Reads until the buffer is full or the stream ends, as one read may return fewer bytes.
	 * Returns the number of bytes read.
	 */
	private int readFully(InputStream in, byte[] buffer) throws IOException {
		int total = 0;
		int count;
		while (total < buffer.length && (count = in.read(buffer, total, buffer.length - total)) > 0) {
			total += count;
		}
		return total;
	}

	public void writeInt(OutputStream out, int num) throws IOException {
		out.write(ByteConverter.intToBytes(num));
	}

	public void writeLong(OutputStream out, long num) throws IOException {
		out.write(ByteConverter.longToBytes(num));
	}

	public void writeString(OutputStream out, String str) throws IOException {
		// Uses the platform default charset, as readString does, and the prefix counts bytes, not
		// characters.
		byte[] b = str.getBytes();
		writeInt(out, b.length);
		out.write(b);
	}

	public long readLong(InputStream in) throws Exception {
		long result = 0;
		byte[] buffer = new byte[8];
		if (readFully(in, buffer) > 0) {
			result = ByteConverter.bytesToLong(buffer);
		}
		return result;
	}

	public String readString(InputStream in) throws Exception {
		String result = "";
		int length = readInt(in);
		if (length < 0) {
			throw new IOException("invalid string length: " + length);
		}
		// Reads in chunks of at most 8192 bytes, so a length of 20000 reads 8192, 8192 and 3616.
		// If the stream ends early, the bytes read so far are returned, and length 0 gives an
		// empty string.
		int chunkSize = Math.min(length, 8192);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(chunkSize);
		byte[] buffer = new byte[chunkSize];
		int remaining = length;
		while (remaining > 0) {
			int count = in.read(buffer, 0, Math.min(remaining, buffer.length));
			if (count <= 0) {
				break;
			}
			bytes.write(buffer, 0, count);
			remaining -= count;
		}
		if (bytes.size() > 0) {
			result = new String(bytes.toByteArray());
		}
		return result;
	}
}
