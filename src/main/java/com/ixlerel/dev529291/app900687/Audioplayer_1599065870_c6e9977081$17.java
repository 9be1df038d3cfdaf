package com.ixlerel.dev529291.app900687;

final class Audioplayer_1599065870_c6e9977081$17 implements TrackInfoCallback
{
	final Audioplayer_1599066174_3824a4a648 this$0;
	final AudioItem audioItem;

	/**
	 * Fills the info fields for the item and then swaps dialog 3 for dialog 2. trackInfoReady is
	 * set before the dialog is shown.
	 */
	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		this$0.removeDialog(3);
		this$0.clearTrackInfo();
		this$0.trackInfoTitle = audioItem.title;
		if (trackinfo != null)
		{
			this$0.trackInfoArtist = trackinfo.artist;
			this$0.trackInfoAlbum = trackinfo.album;
			this$0.trackInfoYear = trackinfo.year;
		} else
		{
			// Without track info, artist, album and year become empty strings rather than null.
			this$0.trackInfoArtist = "";
			this$0.trackInfoAlbum = "";
			this$0.trackInfoYear = "";
		}
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = audioItem.description;
		this$0.refreshTrackInfoViews();
		this$0.showingTrackInfo = true;
		this$0.prepareTrackInfo();
		this$0.showDialog(2);
	}

	Audioplayer_1599065870_c6e9977081$17(Audioplayer_1599066174_3824a4a648 activity, AudioItem audioitem)
	{
		this$0 = activity;
		audioItem = audioitem;
	}
}
