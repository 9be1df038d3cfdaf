/*
 * Completes a track-info lookup for one audio item on behalf of the activity. The lookup's
 * TrackInfo supplies artist, album and year when present, and the item supplies title and
 * description. After refreshTrackInfoViews the callback sets showingTrackInfo, calls
 * prepareTrackInfo and shows DIALOG_TRACK_INFO, in that order.
 */
package com.ixlerel.dev529291.app900687;

final class Audioplayer_1599066174_3824a4a648_TrackInfoDisplay implements TrackInfoCallback {
    final AudioItem item;
    final Audioplayer_1599066174_3824a4a648 activity;

    Audioplayer_1599066174_3824a4a648_TrackInfoDisplay(Audioplayer_1599066174_3824a4a648 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * The progress dialog is removed before the track-info dialog is shown. Title and description
     * always come from the item.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(Audioplayer_1599066174_3824a4a648.DIALOG_GET_TRACK_INFO);
        this.activity.clearTrackInfo();
        this.activity.trackInfoTitle = this.item.title;
        // A null result blanks artist, album and year, so values from a previously shown item do
        // not linger.
        if (trackInfo != null) {
            // Copied as given, so a null artist, album or year inside trackInfo stays null in the
            // activity.
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.refreshTrackInfoViews();
        this.activity.showingTrackInfo = true;
        this.activity.prepareTrackInfo();
        this.activity.showDialog(Audioplayer_1599066174_3824a4a648.DIALOG_TRACK_INFO);
    }
}
