/*
 * Takes the outcome of a track-info lookup for one audio item and writes it into the activity's
 * shared track-info fields for display. Title and description come from the item in every case.
 * Only artist, album and year come from trackInfo, and the shoutcast field is always emptied.
 */
package com.ixlerel.dev529291.app900687;

final class Audioplayer_1599065870_c6e9977081_TrackInfoDisplay implements TrackInfoCallback
{
	final Audioplayer_1599066174_3824a4a648 activity;
	final AudioItem item;

	/**
	 * Fills the info fields for the item and then swaps the progress dialog for the track-info
	 * dialog. showingTrackInfo is set before the dialog is shown.
	 */
	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		activity.removeDialog(Audioplayer_1599066174_3824a4a648.DIALOG_GET_TRACK_INFO);
		activity.clearTrackInfo();
		activity.trackInfoTitle = item.title;
		if (trackInfo != null)
		{
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.year;
		} else
		{
			// Without track info, artist, album and year become empty strings rather than null.
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.refreshTrackInfoViews();
		activity.showingTrackInfo = true;
		// Here prepareTrackInfo follows all field assignments, the reverse of the item-only
		// Runnable, which calls it before them.
		activity.prepareTrackInfo();
		activity.showDialog(Audioplayer_1599066174_3824a4a648.DIALOG_TRACK_INFO);
	}

	Audioplayer_1599065870_c6e9977081_TrackInfoDisplay(Audioplayer_1599066174_3824a4a648 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}
}
