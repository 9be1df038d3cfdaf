package com.ixlerel.dev529291.app900687;

import android.support.v7.widget.RecyclerView;

public final class ArrayPool extends ObjectPool {
	/**
	 * The maximum number of elements per pooled array.
	 */
	private int poolSize = 10;
	public RecyclerView.AdapterDataObserver observer;

	/**
	 * Creates a new pooled array holding up to {@code poolSize} elements.
	 */
	@Override
	protected final Object create() {
		return new PooledArray(poolSize);
	}

	/**
	 * Clears the used elements so that the array can be reused.
	 */
	@Override
	protected final void clear(Object obj) {
		PooledArray array = ((PooledArray) obj);
		if (array.elements != null) {
			// Nulls the slots from size-1 down to 0 and ends with size at 0. Slots at or past size
			// are untouched.
			while (array.size > 0) {
				array.elements[--array.size] = null;
			}
		}
	}

	/**
	 * Creates an array to hold pooled arrays.
	 */
	@Override
	protected final Object[] newArray(int capacity) {
		return new PooledArray[capacity];
	}
}
