/*
 * Receives the outcome of a track-info lookup for one audio item and shows it in the activity's
 * track-info dialog. It removes the progress dialog, then clears and refills the activity's shared
 * fields. After refreshing the views it marks showingTrackInfo, calls prepareTrackInfo and shows
 * the dialog, in that order.
 */
package com.ixlerel.dev529291.app900687;

final class Audioplayer_1599065642_0ea1c0900b_TrackInfoDisplay implements TrackInfoCallback
{

    final Audioplayer_1599066174_3824a4a648 activity;
    final AudioItem item;

    Audioplayer_1599065642_0ea1c0900b_TrackInfoDisplay(Audioplayer_1599066174_3824a4a648 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        // Title and description always come from the item, not from trackInfo. With null trackInfo,
        // artist, album and year become empty strings, and the shoutcast text is always cleared.
        activity.removeDialog(Audioplayer_1599066174_3824a4a648.DIALOG_GET_TRACK_INFO);
        activity.clearTrackInfo();
        activity.trackInfoTitle = item.title;
        if (trackInfo != null)
        {
            // The three values are copied from trackInfo as they are, so a null field in it stays
            // null here.
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.refreshTrackInfoViews();
        // The fields above are filled before showingTrackInfo is set and the dialog is shown.
        activity.showingTrackInfo = true;
        activity.prepareTrackInfo();
        activity.showDialog(Audioplayer_1599066174_3824a4a648.DIALOG_TRACK_INFO);
    }
}
