/*
 * Holds the cached flag, file name, state and progress of one cache entry; a new item starts READY
 * with an empty file name.
 */
package com.ixlerel.dev529291.app900687;

/**
 * One entry of the audio cache map.
 */
public class CacheItem {
    public enum Status { QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY, PLAYING, STREAMING, PAUSED, STOPPED }

    /**
     * One shared instance with public fields, so a change to it is seen by every caller of
     * empty().
     */
    private static final CacheItem EMPTY = new CacheItem();

    /** The file for this item is in the cache. */
    public boolean cached;
    /** The name of its file in the cache directory. */
    public String fileName = "";
    public Status state = Status.READY;
    public int progress;

    /** The placeholder for a key that has no item. */
    public static CacheItem empty() {
        return EMPTY;
    }
}
