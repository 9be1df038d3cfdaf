/*
 * A playlist track: display strings, a uri and a Location that decides how it is played and
 * compared. isSameAs treats two tracks as the same by location and uri alone. The Parcelable
 * methods write and read the fields in one fixed order.
 */
package com.ixlerel.dev529291.app900687;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist.
 */
public class AudioItem implements Parcelable {
    /** Where the track lives. */
    public enum Location {
        /** a file among the app's assets */
        ASSET,
        /** a remote audio file, which can be cached */
        REMOTE,
        /** a live stream */
        LIVE_STREAM;

        public boolean isLiveStream() {
            return this == LIVE_STREAM;
        }
    }

    /**
     * empty() hands out this one instance, so a change to its public fields is seen by every
     * caller.
     */
    private static final AudioItem EMPTY = new AudioItem("", "", Location.ASSET);

    public String title;
    public String artist;
    public String album;
    public String year;
    public String description;
    /** The asset file name or the URL. */
    public String uri;
    public Location location;

    public AudioItem(String title, String uri, Location location) {
        this.title = title;
        this.uri = uri;
        this.location = location;
    }

    public static AudioItem empty() {
        return EMPTY;
    }

    public boolean isAsset() {
        return location == Location.ASSET;
    }

    public boolean isCacheable() {
        return location == Location.REMOTE;
    }

    public boolean isRemote() {
        // True for REMOTE and LIVE_STREAM, while isCacheable is true only for REMOTE, so live
        // streams count as remote but are never cacheable.
        return location != Location.ASSET;
    }

    public boolean isSameAs(AudioItem other) {
        // Titles and other tags are ignored, and the same URL as REMOTE and as LIVE_STREAM is not
        // the same track; null uris match each other.
        return other != null && location == other.location && (uri == null ? other.uri == null : uri.equals(other.uri));
    }

    public static boolean same(AudioItem a, AudioItem b) {
        // Two nulls count as the same; a null and a track do not.
        return a == null ? b == null : a.isSameAs(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
        out.writeString(description);
        out.writeString(uri);
        // The enum goes by name and createFromParcel reads it with valueOf, so the write order and
        // the constant names must stay in step with the reader.
        out.writeString(location.name());
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            String title = in.readString();
            String artist = in.readString();
            String album = in.readString();
            String year = in.readString();
            String description = in.readString();
            // Java evaluates arguments left to right, so the uri string is read before the
            // location, matching the write order.
            AudioItem item = new AudioItem(title, in.readString(), Location.valueOf(in.readString()));
            item.artist = artist;
            item.album = album;
            item.year = year;
            item.description = description;
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
