/*
 * Declares cancellation, with a flag saying whether running work may be interrupted.
 */
package com.ixlerel.dev529291.app900687;

public interface Cancelable {
	boolean cancel(boolean mayInterruptIfRunning);
}
