package com.ixlerel.dev529291.app900687;

/**
 * Player callbacks for one audio item; results are passed to the activity together with that item.
 */
final class Audioplayer_1599065870_c6e9977081$16 implements PlayerCallbacks.Listener
{
	final Audioplayer_1599066174_3824a4a648 this$0;
	final AudioItem audioItem;

	@Override
	public final void onResult(LoadResult loadresult)
	{
		this$0.onTrackInfoLoaded(audioItem, loadresult);
	}

	@Override
	public final void onError(String s, int i)
	{
		// keep the message only for status codes -3 and -1
		if (i == -3 || i == -1)
		{
			// Other status codes leave the previous message in place.
			this$0.lastBadHtml = s;
		}
	}

	Audioplayer_1599065870_c6e9977081$16(Audioplayer_1599066174_3824a4a648 activity, AudioItem audioitem)
	{
		this$0 = activity;
		audioItem = audioitem;
	}
}
