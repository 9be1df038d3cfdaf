package com.ixlerel.dev529291.app900687;

/**
 * Shows dialog 2 with only the item's title and description. Artist, album, year and shoutcast
 * fields are blanked.
 */
final class Audioplayer_1599066174_3824a4a648$18 implements Runnable {
    final AudioItem val$item;
    final Audioplayer_1599066174_3824a4a648 activity;

    Audioplayer_1599066174_3824a4a648$18(Audioplayer_1599066174_3824a4a648 audioplayer_1599066174_3824a4a648, AudioItem audioItem) {
        this.activity = audioplayer_1599066174_3824a4a648;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.clearTrackInfo();
        this.activity.prepareTrackInfo();
        this.activity.trackInfoTitle = this.val$item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.val$item.description;
        this.activity.refreshTrackInfoViews();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
