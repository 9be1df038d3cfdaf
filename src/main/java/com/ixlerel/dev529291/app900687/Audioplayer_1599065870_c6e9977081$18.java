package com.ixlerel.dev529291.app900687;

final class Audioplayer_1599065870_c6e9977081$18
	implements Runnable
{
	final Audioplayer_1599065870_c6e9977081 this$0;
	final AudioItem audioItem;

	/**
	 * Used when no track metadata is available. Only title and path are filled, and the other info
	 * fields are cleared before dialog 2 is shown.
	 */
	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		Audioplayer_1599065870_c6e9977081.access$5300(this$0);
		Audioplayer_1599065870_c6e9977081.access$5500(this$0);
		this$0.infoTitle = audioItem.title;
		this$0.infoArtist = "";
		this$0.infoAlbum = "";
		this$0.infoGenre = "";
		this$0.infoComment = "";
		this$0.infoPath = audioItem.path;
		Audioplayer_1599065870_c6e9977081.access$5100(this$0);
		this$0.trackInfoReady = true;
		this$0.showDialog(2);
	}

	Audioplayer_1599065870_c6e9977081$18(Audioplayer_1599065870_c6e9977081 activity, AudioItem audioitem)
	{
		this$0 = activity;
		audioItem = audioitem;
	}
}
