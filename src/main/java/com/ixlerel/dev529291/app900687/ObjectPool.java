/*
 * Declares only the three hooks a pool subclass supplies; no pooling logic or storage lives in
 * this class.
 */
package com.ixlerel.dev529291.app900687;

/**
 * Base of the object pools: a subclass makes, clears and stores the pooled objects.
 */
public abstract class ObjectPool {
	protected abstract Object create();

	protected abstract void clear(Object obj);

	protected abstract Object[] newArray(int capacity);
}
