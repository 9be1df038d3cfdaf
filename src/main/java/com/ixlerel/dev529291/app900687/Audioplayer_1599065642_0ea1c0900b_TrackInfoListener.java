/*
 * Connects a status-page lookup for one audio item to the activity. A result goes to
 * onTrackInfoLoaded together with the item this listener was built with, so the activity can tell
 * which item it belongs to. An error never reaches onTrackInfoLoaded and can only change
 * lastBadHtml.
 */
package com.ixlerel.dev529291.app900687;

final class Audioplayer_1599065642_0ea1c0900b_TrackInfoListener implements PlayerCallbacks.Listener
{

    final Audioplayer_1599066174_3824a4a648 activity;
    final AudioItem item;

    Audioplayer_1599065642_0ea1c0900b_TrackInfoListener(Audioplayer_1599066174_3824a4a648 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult result)
    {
        activity.onTrackInfoLoaded(item, result);
    }

    @Override
    public final void onError(String body, int errorType)
    {
        // Only messages with code -3 or -1 are kept. Any other code is ignored, and the previous
        // lastBadHtml stays in place.
        if (errorType == -3 || errorType == -1)
        {
            activity.lastBadHtml = body;
        }
    }
}
