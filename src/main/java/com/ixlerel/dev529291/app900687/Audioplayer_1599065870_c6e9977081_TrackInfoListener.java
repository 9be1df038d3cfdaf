/*
 * Forwards a status-page lookup's outcome for one audio item to the activity. onResult hands the
 * result over unchanged together with the item, and onError writes nothing but the activity's
 * lastBadHtml field.
 */
package com.ixlerel.dev529291.app900687;

/**
 * Player callbacks for one audio item; results are passed to the activity together with that item.
 */
final class Audioplayer_1599065870_c6e9977081_TrackInfoListener implements PlayerCallbacks.Listener
{
	final Audioplayer_1599066174_3824a4a648 activity;
	final AudioItem item;

	@Override
	public final void onResult(LoadResult result)
	{
		activity.onTrackInfoLoaded(item, result);
	}

	@Override
	public final void onError(String body, int errorType)
	{
		// keep the message only for status codes -3 and -1
		if (errorType == -3 || errorType == -1)
		{
			// Other status codes leave the previous message in place.
			activity.lastBadHtml = body;
		}
	}

	Audioplayer_1599065870_c6e9977081_TrackInfoListener(Audioplayer_1599066174_3824a4a648 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
}
