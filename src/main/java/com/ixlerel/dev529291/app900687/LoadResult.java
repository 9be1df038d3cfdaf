/*
 * Counts, bitrate and status stay 0 until set after construction. A null song title is stored as
 * an empty string, so getSongTitle never returns null.
 */
package com.ixlerel.dev529291.app900687;

/**
 * What a track-info lookup found: the song title and, for a live stream, its server's status.
 */
public class LoadResult {
    /**
     * Shared by every caller of empty(), and its int fields are public, so a write to it is seen
     * everywhere.
     */
    private static final LoadResult EMPTY = new LoadResult("");

    /** The stream is up (not 0) or down. */
    public int status;
    public int currentListeners;
    public int peakListeners;
    public int maxListeners;
    public int uniqueListeners;
    public int bitrate;
    private final String songTitle;

    public LoadResult(String songTitle) {
        this.songTitle = songTitle != null ? songTitle : "";
    }

    /** The one result of a lookup that found nothing. */
    public static LoadResult empty() {
        return EMPTY;
    }

    public String getSongTitle() {
        return songTitle;
    }
}
