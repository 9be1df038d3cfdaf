/*
 * Mixes a seed into an array's content hash: seed 1 with values {"a"} gives 31*1 + (31*1 + 97) =
 * 159.
 */
package com.ixlerel.dev529291.app900687;

import java.util.Arrays;

public final class HashUtils {
	/**
	 * Combines the seed with the hash of the array's contents; a null array adds 0.
	 */
	public static int hash(int seed, Object[] values) {
		return 31 * seed + Arrays.hashCode(values);
	}
}
