/*
 * Runs the item-only path of the activity's track-info display. The progress dialog goes, the
 * shared fields are cleared, prepareTrackInfo runs and the fields are refilled from the item. The
 * views are refreshed, and only then is showingTrackInfo set and the track-info dialog shown.
 */
package com.ixlerel.dev529291.app900687;

/**
 * Shows the track-info dialog with only the item's title and description. Artist, album, year
 * and shoutcast fields are blanked.
 */
final class Audioplayer_1599066174_3824a4a648_ItemInfoDisplay implements Runnable {
    final AudioItem item;
    final Audioplayer_1599066174_3824a4a648 activity;

    Audioplayer_1599066174_3824a4a648_ItemInfoDisplay(Audioplayer_1599066174_3824a4a648 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(Audioplayer_1599066174_3824a4a648.DIALOG_GET_TRACK_INFO);
        this.activity.clearTrackInfo();
        // Called before the fields are written, unlike the callback path, where it follows them.
        this.activity.prepareTrackInfo();
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.refreshTrackInfoViews();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(Audioplayer_1599066174_3824a4a648.DIALOG_TRACK_INFO);
    }
}
