package com.lorvevio.wewars.utlis;

/**
 * Calling getKey throws UnsatisfiedLinkError unless a native library providing it has been loaded.
 */
public class xxx {
	/**
	 * Implemented in native code.
	 */
	public native static String getKey (String keyType);
}
