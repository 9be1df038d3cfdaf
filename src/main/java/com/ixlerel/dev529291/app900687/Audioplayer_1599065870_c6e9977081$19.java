package com.ixlerel.dev529291.app900687;

import android.widget.Toast;

final class Audioplayer_1599065870_c6e9977081$19
	implements Runnable
{
	final Audioplayer_1599066174_3824a4a648 this$0;

	@Override
	public final void run()
	{
		this$0.removeDialog(3);
		// Leaves the info fields and trackInfoReady untouched. Duration 1 is Toast.LENGTH_LONG.
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}

	Audioplayer_1599065870_c6e9977081$19(Audioplayer_1599066174_3824a4a648 activity)
	{
		this$0 = activity;
	}
}
