package com.ixlerel.dev529291.app900687;

import java.util.Arrays;

/**
 * A reusable array handed out by {@link ArrayPool}.
 */
public final class PooledArray implements Poolable {
	/**
	 * The array elements.
	 */
	ArrayEntry[] elements;

	/**
	 * The maximum number of elements in the array.
	 */
	private int capacity;

	/**
	 * The current number of elements in the array.
	 */
	int size;

	public PooledArray() {
		this(10);
	}

	/**
	 * Only records the capacity. The elements array stays null until something assigns it, so
	 * readers must allow for a null array.
	 */
	public PooledArray(int capacity) {
		this.capacity = capacity;
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null) {
			return false;
		}

		if (!getClass().equals(obj.getClass())) {
			return false;
		}

		final PooledArray other = (PooledArray) obj;
		// Two null element arrays count as equal. Slots past size are compared too.
		return (Equality.areEqual(size, other.size) && Arrays.equals(elements, other.elements));
	}

	@Override
	public final int hashCode() {
		// The seed is 851 + size, so size and elements both feed the hash, as in equals.
		return HashUtils.hash(851 + size, elements);
	}

	@Override
	public final String toString() {
		String s = getClass().getName() + "{";
		// Lists only the first size slots as index:value, e.g. size 2 gives {0:x, 1:null}.
		for (int i = 0; i < size; i++) {
			if (i > 0) {
				s += ", ";
			}
			if (elements[i] == null) {
				s += i + ":null";
			} else {
				s += i + ":" + elements[i].toString();
			}
		}
		s += "}";
		return s;
	}
}
