/*
 * Declares playback control: ask whether playing, and start playing.
 */
package com.ixlerel.dev529291.app900687;

public interface Player {
	boolean isPlaying();
	void play();
}
