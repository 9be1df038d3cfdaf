/*
 * Shows an audio item's own title and description in the activity's track-info dialog when run. It
 * removes the progress dialog first and blanks artist, album, year and shoutcast in the activity's
 * shared fields.
 */
package com.ixlerel.dev529291.app900687;

final class Audioplayer_1599065870_c6e9977081_ItemInfoDisplay
	implements Runnable
{
	final Audioplayer_1599066174_3824a4a648 activity;
	final AudioItem item;

	/**
	 * Used when no track metadata is available. Only title and description are filled, and the other info
	 * fields are cleared before the track-info dialog is shown.
	 */
	@Override
	public final void run()
	{
		activity.removeDialog(Audioplayer_1599066174_3824a4a648.DIALOG_GET_TRACK_INFO);
		activity.clearTrackInfo();
		// Here prepareTrackInfo runs before any field is assigned, while the track-info callback
		// calls it only after setting showingTrackInfo.
		activity.prepareTrackInfo();
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.refreshTrackInfoViews();
		activity.showingTrackInfo = true;
		activity.showDialog(Audioplayer_1599066174_3824a4a648.DIALOG_TRACK_INFO);
	}

	Audioplayer_1599065870_c6e9977081_ItemInfoDisplay(Audioplayer_1599066174_3824a4a648 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
}
