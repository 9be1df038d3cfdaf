package com.ixlerel.dev529291.app900687;

/**
 * Player callbacks for one audio item; results are passed to the activity together with that item.
 */
final class Audioplayer_1599065870_c6e9977081$16 implements PlayerCallbacks.Listener
{
	final Audioplayer_1599065870_c6e9977081 this$0;
	final AudioItem audioItem;

	@Override
	public final void onResult(LoadResult loadresult)
	{
		Audioplayer_1599065870_c6e9977081.access$3300(this$0, audioItem, loadresult);
	}

	@Override
	public final void onStatus(String s, int i)
	{
		// keep the message only for status codes -3 and -1
		if (i == -3 || i == -1)
		{
			// Other status codes leave the previous message in place.
			this$0.lastMessage = s;
		}
	}

	Audioplayer_1599065870_c6e9977081$16(Audioplayer_1599065870_c6e9977081 activity, AudioItem audioitem)
	{
		this$0 = activity;
		audioItem = audioitem;
	}
}
