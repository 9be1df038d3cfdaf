package com.ixlerel.dev529291.app900687;

final class Audioplayer_1599065642_0ea1c0900b$16 implements PlayerCallbacks.Listener
{

    final Audioplayer_1599066174_3824a4a648 activity;
    final AudioItem val$item;

    Audioplayer_1599065642_0ea1c0900b$16(Audioplayer_1599066174_3824a4a648 audioplayer_1599065642_0ea1c0900b, AudioItem audioitem)
    {
        activity = audioplayer_1599065642_0ea1c0900b;
        val$item = audioitem;
    }

    @Override
    public final void onResult(LoadResult loadresult)
    {
        activity.onTrackInfoLoaded(val$item, loadresult);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only messages with code -3 or -1 are kept. Any other code is ignored, and the previous
        // lastBadHtml stays in place.
        if (i == -3 || i == -1)
        {
            activity.lastBadHtml = s;
        }
    }
}
