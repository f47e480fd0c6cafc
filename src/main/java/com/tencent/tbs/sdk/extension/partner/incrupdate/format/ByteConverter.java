package com.tencent.tbs.sdk.extension.partner.incrupdate.format;

/**
 * Converts numbers to and from their big-endian bytes.
 */
public class ByteConverter {
	public static byte[] intToBytes(int num) {
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++) {
			b[i] = (byte) (num >>> (24 - i * 8));
		}
		return b;
	}

	public static int bytesToInt(byte[] b) {
		int result = 0;
		for (int i = 0; i < 4; i++) {
			result = (result << 8) | (b[i] & 0xFF);
		}
		return result;
	}

	public static byte[] longToBytes(long num) {
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++) {
			b[i] = (byte) (num >>> (56 - i * 8));
		}
		return b;
	}

	public static long bytesToLong(byte[] b) {
		long result = 0;
		for (int i = 0; i < 8; i++) {
			result = (result << 8) | (b[i] & 0xFF);
		}
		return result;
	}
}
