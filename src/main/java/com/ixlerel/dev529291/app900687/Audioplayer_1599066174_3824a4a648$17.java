package com.ixlerel.dev529291.app900687;

final class Audioplayer_1599066174_3824a4a648$17 implements TrackInfoCallback {
    final AudioItem val$item;
    final Audioplayer_1599066174_3824a4a648 activity;

    Audioplayer_1599066174_3824a4a648$17(Audioplayer_1599066174_3824a4a648 audioplayer_1599066174_3824a4a648, AudioItem audioItem) {
        this.activity = audioplayer_1599066174_3824a4a648;
        this.val$item = audioItem;
    }

    /**
     * Dialog 3 is removed before dialog 2 is shown. Title and description always come from the
     * item.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        this.activity.trackInfoTitle = this.val$item.title;
        // A null result blanks artist, album and year, so values from a previously shown item do
        // not linger.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.val$item.description;
        this.activity.refreshTrackInfoViews();
        this.activity.showingTrackInfo = true;
        this.activity.prepareTrackInfo();
        this.activity.showDialog(2);
    }
}
