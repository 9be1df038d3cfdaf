/*
 * Tests bit 3 (value 8) of an int flag word.
 */
package com.ixlerel.dev529291.app900687;

public final class BitFlags {
	public static final int MOVED_FLAG = 1 << 3;	// 8

	public static boolean isMovedFlag(int af) {
		return (af & MOVED_FLAG) != 0;
	}
}
