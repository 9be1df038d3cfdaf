package com.ixlerel.dev529291.app900687;

final class Audioplayer_1599065642_0ea1c0900b$17 implements TrackInfoCallback
{

    final Audioplayer_1599066174_3824a4a648 activity;
    final AudioItem val$item;

    Audioplayer_1599065642_0ea1c0900b$17(Audioplayer_1599066174_3824a4a648 audioplayer_1599065642_0ea1c0900b, AudioItem audioitem)
    {
        activity = audioplayer_1599065642_0ea1c0900b;
        val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Title and description always come from the item, not from trackinfo. With null trackinfo,
        // artist, album and year become empty strings, and the shoutcast text is always cleared.
        activity.removeDialog(3);
        activity.clearTrackInfo();
        activity.trackInfoTitle = val$item.title;
        if (trackinfo != null)
        {
            activity.trackInfoArtist = trackinfo.artist;
            activity.trackInfoAlbum = trackinfo.album;
            activity.trackInfoYear = trackinfo.year;
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = val$item.description;
        activity.refreshTrackInfoViews();
        // The fields above are filled before trackInfoReady is set and dialog 2 is shown.
        activity.showingTrackInfo = true;
        activity.prepareTrackInfo();
        activity.showDialog(2);
    }
}
