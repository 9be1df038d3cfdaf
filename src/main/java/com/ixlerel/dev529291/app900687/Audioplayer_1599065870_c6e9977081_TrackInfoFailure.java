/*
 * Handles a failed track-info lookup when run: it dismisses the progress dialog, then shows the
 * unable_to_get_track_info message over the activity in a long toast.
 */
package com.ixlerel.dev529291.app900687;

import android.widget.Toast;

final class Audioplayer_1599065870_c6e9977081_TrackInfoFailure
	implements Runnable
{
	final Audioplayer_1599066174_3824a4a648 activity;

	@Override
	public final void run()
	{
		activity.removeDialog(Audioplayer_1599066174_3824a4a648.DIALOG_GET_TRACK_INFO);
		// Leaves the info fields and showingTrackInfo untouched.
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	Audioplayer_1599065870_c6e9977081_TrackInfoFailure(Audioplayer_1599066174_3824a4a648 activity)
	{
		this.activity = activity;
	}
}
