/*
 * Once play() sets the volatile flag, isPlaying and isCancelled both return true from then on, and
 * nothing here clears it.
 */
package com.ixlerel.dev529291.app900687;

/**
 * Tells a running load or save of the cache map to stop: play() raises the signal.
 */
public class CancelSignal implements Player {
	private volatile boolean cancelled;

	@Override
	public boolean isPlaying() {
		return cancelled;
	}

	@Override
	public void play() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
