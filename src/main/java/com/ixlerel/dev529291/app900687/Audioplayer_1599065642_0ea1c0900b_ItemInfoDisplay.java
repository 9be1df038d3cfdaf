/*
 * Fills the activity's track-info fields from one audio item alone, then swaps the progress dialog
 * for the track-info dialog when run. The item's title and description are the only values it
 * reads. Artist, album, year and shoutcast are all set to empty strings in the activity's shared
 * fields.
 */
package com.ixlerel.dev529291.app900687;

final class Audioplayer_1599065642_0ea1c0900b_ItemInfoDisplay
    implements Runnable
{

    final Audioplayer_1599066174_3824a4a648 activity;
    final AudioItem item;

    Audioplayer_1599065642_0ea1c0900b_ItemInfoDisplay(Audioplayer_1599066174_3824a4a648 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // Used when no track info is available: only the item's title and description are kept, and all
        // other metadata is cleared.
        activity.removeDialog(Audioplayer_1599066174_3824a4a648.DIALOG_GET_TRACK_INFO);
        activity.clearTrackInfo();
        // Unlike the track-info callback, prepareTrackInfo runs here before the fields are filled and
        // before showingTrackInfo is set.
        activity.prepareTrackInfo();
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        // Runs only after all six fields are assigned, and before showingTrackInfo is set.
        activity.refreshTrackInfoViews();
        activity.showingTrackInfo = true;
        activity.showDialog(Audioplayer_1599066174_3824a4a648.DIALOG_TRACK_INFO);
    }
}
