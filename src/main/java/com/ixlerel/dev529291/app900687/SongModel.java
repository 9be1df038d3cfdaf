/*
 * Holds the display overrides and click listeners for one song row, along with a helper that sets
 * a row's artwork image.
 */
package com.ixlerel.dev529291.app900687;

import android.view.View;

/**
 * What a song row shows, and who hears its clicks.
 */
public class SongModel {
    public interface OnItemClickListener {
        void onItemClick(View view, Track track);
    }

    public interface OnLongItemClickListener {
        boolean onLongItemClick();
    }

    public CharSequence customArtist;
    public int customArtworkRes;
    public OnItemClickListener itemClickListener;
    public OnLongItemClickListener itemLongClickListener;

    /**
     * Passes the drawable resource id directly to the view.
     */
    public static void setArtwork(TintableImageView view, int artworkRes) {
        view.setImageResource(artworkRes);
    }
}
