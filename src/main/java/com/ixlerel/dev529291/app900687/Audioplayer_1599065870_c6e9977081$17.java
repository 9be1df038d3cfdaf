package com.ixlerel.dev529291.app900687;

final class Audioplayer_1599065870_c6e9977081$17 implements TrackInfoCallback
{
	final Audioplayer_1599065870_c6e9977081 this$0;
	final AudioItem audioItem;

	/**
	 * Fills the info fields for the item and then swaps dialog 3 for dialog 2. trackInfoReady is
	 * set before the dialog is shown.
	 */
	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		this$0.removeDialog(3);
		Audioplayer_1599065870_c6e9977081.access$5300(this$0);
		this$0.infoTitle = audioItem.title;
		if (trackinfo != null)
		{
			this$0.infoArtist = trackinfo.artist;
			this$0.infoAlbum = trackinfo.album;
			this$0.infoGenre = trackinfo.genre;
		} else
		{
			// Without track info, artist, album and genre become empty strings rather than null.
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoGenre = "";
		}
		this$0.infoComment = "";
		this$0.infoPath = audioItem.path;
		Audioplayer_1599065870_c6e9977081.access$5100(this$0);
		this$0.trackInfoReady = true;
		Audioplayer_1599065870_c6e9977081.access$5500(this$0);
		this$0.showDialog(2);
	}

	Audioplayer_1599065870_c6e9977081$17(Audioplayer_1599065870_c6e9977081 activity, AudioItem audioitem)
	{
		this$0 = activity;
		audioItem = audioitem;
	}
}
