/*
 * Marker interface with no members, implemented by PooledArray.
 */
package com.ixlerel.dev529291.app900687;

public interface Poolable {
}
