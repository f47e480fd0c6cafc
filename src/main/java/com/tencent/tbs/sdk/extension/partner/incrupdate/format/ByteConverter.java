/*
 * Turns ints and longs into big-endian byte arrays and back, with one shift loop sized by the byte
 * count serving both directions.
 */
package com.tencent.tbs.sdk.extension.partner.incrupdate.format;

/**
 * Converts numbers to and from their big-endian bytes.
 */
public class ByteConverter {
	public static byte[] intToBytes(int num) {
		return toBytes(num, 4);
	}

	public static int bytesToInt(byte[] b) {
		return (int) fromBytes(b, 4);
	}

	public static byte[] longToBytes(long num) {
		return toBytes(num, 8);
	}

	public static long bytesToLong(byte[] b) {
		return fromBytes(b, 8);
	}

	private static byte[] toBytes(long num, int length) {
		byte[] b = new byte[length];
		for (int i = 0; i < length; i++) {
			b[i] = (byte) (num >>> ((length - 1 - i) * 8));
		}
		return b;
	}

	private static long fromBytes(byte[] b, int length) {
		long result = 0;
		for (int i = 0; i < length; i++) {
			// Masking with 0xFF stops a negative byte from sign-extending, so bytes 00 00 01 FF
			// give 511. Only the first length bytes are read, and a shorter array throws.
			result = (result << 8) | (b[i] & 0xFF);
		}
		return result;
	}
}
