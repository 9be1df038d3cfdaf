/*
 * Links the status-page lookup for a single audio item to the activity, one listener per item. A
 * result goes to onTrackInfoLoaded paired with the item given at construction. An error changes
 * nothing but lastBadHtml.
 */
package com.ixlerel.dev529291.app900687;

final class Audioplayer_1599066174_3824a4a648_TrackInfoListener implements PlayerCallbacks.Listener {
    final AudioItem item;
    final Audioplayer_1599066174_3824a4a648 activity;

    Audioplayer_1599066174_3824a4a648_TrackInfoListener(Audioplayer_1599066174_3824a4a648 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult result) {
        this.activity.onTrackInfoLoaded(this.item, result);
    }

    @Override
    public final void onError(String bodyString, int errorType) {
        // Only error types -3 and -1 keep the response body in lastBadHtml. Other errors leave the
        // previous value in place.
        if (errorType == -3 || errorType == -1) {
            this.activity.lastBadHtml = bodyString;
        }
    }
}
