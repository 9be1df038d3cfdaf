/*
 * Holds the artist, album, genre and year tags read for a track, all as strings.
 */
package com.ixlerel.dev529291.app900687;

/**
 * A track's tags.
 */
public class TrackInfo {
    public String artist;
    public String album;
    public String genre;
    public String year;
}
