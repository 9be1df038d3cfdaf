/*
 * Reports a failed track-info lookup with a long toast holding the unable_to_get_track_info
 * message. It writes none of the activity's track-info fields, so their last values stay stored.
 */
package com.ixlerel.dev529291.app900687;

import android.widget.Toast;

final class Audioplayer_1599065642_0ea1c0900b_TrackInfoFailure
    implements Runnable
{

    final Audioplayer_1599066174_3824a4a648 activity;

    Audioplayer_1599065642_0ea1c0900b_TrackInfoFailure(Audioplayer_1599066174_3824a4a648 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(Audioplayer_1599066174_3824a4a648.DIALOG_GET_TRACK_INFO);
        // The progress dialog is removed first, so only the toast remains.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
