package com.lorvevio.wewars.utlis;

/**
 * Little-endian conversions for the game protocol: the lowest byte comes first.
 */
public class ByteConverter {

	/** The low 16 bits of value, as 2 bytes. */
	public static byte[] intLowToBytesArray(int value) {
		return new byte[] { (byte) value, (byte) (value >> 8) };
	}

	/** The low 32 bits of value, as 4 bytes. */
	public static byte[] longToBytesLE4Array(long value) {
		return intToBytesLE((int) value);
	}

	public static byte[] shortToBytesArray(short value) {
		return intLowToBytesArray(value);
	}

	public static byte[] intToBytesLE(int value) {
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}

	public static short bytesToShortLEAt(byte[] data, int offset) {
		return (short) bytesToUnsignedShortLEAt(data, offset);
	}

	public static int bytesToUnsignedShortLEAt(byte[] data, int offset) {
		return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
	}

	public static int bytesToUnsignedShortLE(byte[] data) {
		return bytesToUnsignedShortLEAt(data, 0);
	}

	public static int bytesToIntLEAt(byte[] data, int offset) {
		return bytesToUnsignedShortLEAt(data, offset) | bytesToUnsignedShortLEAt(data, offset + 2) << 16;
	}

	public static long bytesToUnsignedIntLEAt(byte[] data, int offset) {
		return bytesToIntLEAt(data, offset) & 0xFFFFFFFFL;
	}
}
