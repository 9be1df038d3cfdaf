/*
 * Compares two primitive ints with ==, so no boxing or null case arises.
 */
package com.ixlerel.dev529291.app900687;

public final class Equality {
	public static boolean areEqual(int a, int b) {
		return a == b;
	}
}
