package com.ixlerel.dev529291.app900687;

final class Audioplayer_1599065642_0ea1c0900b$17 implements TrackInfoCallback
{

    final Audioplayer_1599065642_0ea1c0900b activity;
    final AudioItem val$item;

    Audioplayer_1599065642_0ea1c0900b$17(Audioplayer_1599065642_0ea1c0900b audioplayer_1599065642_0ea1c0900b, AudioItem audioitem)
    {
        activity = audioplayer_1599065642_0ea1c0900b;
        val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Title and URL always come from the item, not from trackinfo. With null trackinfo,
        // artist, album and genre become empty strings, and the comment is always cleared.
        activity.removeDialog(3);
        Audioplayer_1599065642_0ea1c0900b.access$5300(activity);
        activity.trackTitle = val$item.title;
        if (trackinfo != null)
        {
            activity.trackArtist = trackinfo.artist;
            activity.trackAlbum = trackinfo.album;
            activity.trackGenre = trackinfo.genre;
        } else
        {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackGenre = "";
        }
        activity.trackComment = "";
        activity.trackUrl = val$item.url;
        Audioplayer_1599065642_0ea1c0900b.access$5100(activity);
        // The fields above are filled before trackInfoReady is set and dialog 2 is shown.
        activity.trackInfoReady = true;
        Audioplayer_1599065642_0ea1c0900b.access$5500(activity);
        activity.showDialog(2);
    }
}
