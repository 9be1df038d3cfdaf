package com.ixlerel.dev529291.app900687;

/**
 * The track variable of the song and controls bindings, handed to a song's click listener.
 */
public class Track {
}
