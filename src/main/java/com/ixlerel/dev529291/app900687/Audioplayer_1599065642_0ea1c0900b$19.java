package com.ixlerel.dev529291.app900687;

import android.widget.Toast;

final class Audioplayer_1599065642_0ea1c0900b$19
    implements Runnable
{

    final Audioplayer_1599066174_3824a4a648 activity;

    Audioplayer_1599065642_0ea1c0900b$19(Audioplayer_1599066174_3824a4a648 audioplayer_1599065642_0ea1c0900b)
    {
        activity = audioplayer_1599065642_0ea1c0900b;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG. Dialog 3 is removed first, so only the toast
        // remains.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
