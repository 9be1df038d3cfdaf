/*
 * Receives the result of a tag lookup for one track.
 */
package com.ixlerel.dev529291.app900687;

/**
 * Hears the end of a tag lookup; a null TrackInfo means nothing was found.
 */
public interface TrackInfoCallback {
    void onTrackInfo(TrackInfo trackInfo);
}
