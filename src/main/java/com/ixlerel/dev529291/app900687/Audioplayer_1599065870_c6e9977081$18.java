package com.ixlerel.dev529291.app900687;

final class Audioplayer_1599065870_c6e9977081$18
	implements Runnable
{
	final Audioplayer_1599066174_3824a4a648 this$0;
	final AudioItem audioItem;

	/**
	 * Used when no track metadata is available. Only title and description are filled, and the other info
	 * fields are cleared before dialog 2 is shown.
	 */
	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		this$0.clearTrackInfo();
		this$0.prepareTrackInfo();
		this$0.trackInfoTitle = audioItem.title;
		this$0.trackInfoArtist = "";
		this$0.trackInfoAlbum = "";
		this$0.trackInfoYear = "";
		this$0.trackInfoShoutcast = "";
		this$0.trackInfoDescription = audioItem.description;
		this$0.refreshTrackInfoViews();
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}

	Audioplayer_1599065870_c6e9977081$18(Audioplayer_1599066174_3824a4a648 activity, AudioItem audioitem)
	{
		this$0 = activity;
		audioItem = audioitem;
	}
}
