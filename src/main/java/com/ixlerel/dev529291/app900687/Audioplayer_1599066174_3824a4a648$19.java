package com.ixlerel.dev529291.app900687;

import android.widget.Toast;

final class Audioplayer_1599066174_3824a4a648$19 implements Runnable {
    final Audioplayer_1599066174_3824a4a648 activity;

    Audioplayer_1599066174_3824a4a648$19(Audioplayer_1599066174_3824a4a648 audioplayer_1599066174_3824a4a648) {
        this.activity = audioplayer_1599066174_3824a4a648;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Dismisses dialog 3, then shows the message with duration 1, which is Toast.LENGTH_LONG.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
