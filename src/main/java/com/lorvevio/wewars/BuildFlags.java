/*
 * Holds a single compile-time boolean switch, fixed at true.
 */
package com.lorvevio.wewars;

public final class BuildFlags {
	public static final boolean enabled = true;
}
