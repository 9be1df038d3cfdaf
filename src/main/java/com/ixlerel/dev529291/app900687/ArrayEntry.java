package com.ixlerel.dev529291.app900687;

/**
 * An element of a {@link PooledArray}.
 */
public class ArrayEntry {
}
