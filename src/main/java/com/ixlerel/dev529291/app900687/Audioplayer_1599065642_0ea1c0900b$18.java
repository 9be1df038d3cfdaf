package com.ixlerel.dev529291.app900687;

final class Audioplayer_1599065642_0ea1c0900b$18
    implements Runnable
{

    final Audioplayer_1599065642_0ea1c0900b activity;
    final AudioItem val$item;

    Audioplayer_1599065642_0ea1c0900b$18(Audioplayer_1599065642_0ea1c0900b audioplayer_1599065642_0ea1c0900b, AudioItem audioitem)
    {
        activity = audioplayer_1599065642_0ea1c0900b;
        val$item = audioitem;
    }

    @Override
    public final void run()
    {
        // Used when no track info is available: only the item's title and URL are kept, and all
        // other metadata is cleared.
        activity.removeDialog(3);
        Audioplayer_1599065642_0ea1c0900b.access$5300(activity);
        // Unlike the track-info callback, access$5500 runs here before the fields are filled and
        // before trackInfoReady is set.
        Audioplayer_1599065642_0ea1c0900b.access$5500(activity);
        activity.trackTitle = val$item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackComment = "";
        activity.trackUrl = val$item.url;
        Audioplayer_1599065642_0ea1c0900b.access$5100(activity);
        activity.trackInfoReady = true;
        activity.showDialog(2);
    }
}
