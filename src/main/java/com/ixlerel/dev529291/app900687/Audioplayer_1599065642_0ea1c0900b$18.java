package com.ixlerel.dev529291.app900687;

final class Audioplayer_1599065642_0ea1c0900b$18
    implements Runnable
{

    final Audioplayer_1599066174_3824a4a648 activity;
    final AudioItem val$item;

    Audioplayer_1599065642_0ea1c0900b$18(Audioplayer_1599066174_3824a4a648 audioplayer_1599065642_0ea1c0900b, AudioItem audioitem)
    {
        activity = audioplayer_1599065642_0ea1c0900b;
        val$item = audioitem;
    }

    @Override
    public final void run()
    {
        // Used when no track info is available: only the item's title and description are kept, and all
        // other metadata is cleared.
        activity.removeDialog(3);
        activity.clearTrackInfo();
        // Unlike the track-info callback, prepareTrackInfo runs here before the fields are filled and
        // before trackInfoReady is set.
        activity.prepareTrackInfo();
        activity.trackInfoTitle = val$item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = val$item.description;
        activity.refreshTrackInfoViews();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
