/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts carrying the filename, playlist id and status
 * name. Load reads a file through Playlist.PlaylistFileLoader and rejects it when older than the
 * requested age; expand rebuilds the current playlist from four string-array resources with
 * Playlist.PlaylistExpander and can then save it; save writes the current playlist through a
 * loader. Each status change goes both to a volatile field and to private shared preferences, so
 * the static isLoading, isExpanding and isSaving checks work from any context. Cancel requests are
 * handled in onStartCommand on the main thread, flagging the in-flight loader and expander, which
 * the worker checks once its step returns.
 */
package com.ixlerel.dev529291.app900687;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * 
 */
public class Audioplayer_1599066174_3824a4a648_PlaylistManager extends IntentService {
	private static final String ACTION_BASE = "com.ixlerel.dev529291.app900687.Audioplayer_1599066174_3824a4a648.PlaylistManager.";
	private static final String PREFS_NAME = "com.ixlerel.dev529291.app900687.Audioplayer_1599066174_3824a4a648.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";
	/**
	 * Used when a load intent has no MAX_AGE_MILLISECS extra, so a file older than one day is then
	 * reported as STALE.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = AlarmManager.INTERVAL_DAY;

	private static final String ACTION_LOAD = ACTION_BASE + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_BASE + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_BASE + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_BASE + "action.CANCEL";

	private static final String BROADCAST_BASE = ACTION_BASE + "broadcast.";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_BASE + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_BASE + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_BASE + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_BASE + "PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = BROADCAST_BASE + "ERROR";

	public static final String PLAYLIST_ID = "com.ixlerel.dev529291.app900687.PlaylistManager.extra.PLAYLIST_ID";
	public static final String FILENAME = "com.ixlerel.dev529291.app900687.PlaylistManager.extra.FILENAME";
	public static final String FILES_RES_ID = "com.ixlerel.dev529291.app900687.PlaylistManager.extra.FILES_RES_ID";
	public static final String TITLES_RES_ID = "com.ixlerel.dev529291.app900687.PlaylistManager.extra.TITLES_RES_ID";
	public static final String DESCRIPTIONS_RES_ID = "com.ixlerel.dev529291.app900687.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String TRACK_TYPES_RES_ID = "com.ixlerel.dev529291.app900687.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String SAVE_AFTER_EXPANDING = "com.ixlerel.dev529291.app900687.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String MAX_AGE_MILLISECS = "com.ixlerel.dev529291.app900687.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String STATUS = "com.ixlerel.dev529291.app900687.PlaylistManager.extra.STATUS";
	/**
	 * Static, so it outlives each service instance; replaced by successful load and expand
	 * broadcasts and by setCurrentPlaylist, and read by the expand and save actions.
	 */
	private static Playlist currentPlaylist;	// holds currently expanded and loaded playlist
	/**
	 * These four are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile Playlist.PlaylistFileLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	/**
	 * Mirrors the persisted status; supplies the STATUS extra of broadcasts and stops onDestroy
	 * from cancelling a loader while a save runs.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager localBroadcastManager;

	public static String getActionPrefix() {
		return ACTION_BASE;
	}

	/**
	 * Intent for playlist load action
	 * 
	 * @param context
	 *            context the intent is created for
	 * @param filename
	 *            name of the playlist file to load
	 * @return the load intent
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1599066174_3824a4a648_PlaylistManager.class);
		intent.putExtra(FILENAME, filename);
		intent.putExtra(MAX_AGE_MILLISECS, 0L); // load equally if stale or not
		return intent;
	}

	/**
	 * Returns whether the stored status of the PlaylistManager service is
	 * {@link PlaylistStatus#LOADING} or {@link PlaylistStatus#EXPANDING}.
	 * 
	 * @param contextWrapper
	 *            context used to read the stored status
	 * 
	 * @return {@code true} if a playlist is being loaded or expanded,
	 *         {@code false} otherwise
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts here as well, because an expand with SAVE_AFTER_EXPANDING and a filename
	 * goes on to savePlaylist.
	 */
	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns currently loaded and expanded playlist
	 * 
	 * @return <code>Playlist</code> object for the currently loaded playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Sets the currently loaded playlist.
	 * 
	 * @param playlist
	 *            <code>Playlist</code> to keep as the current one
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	public Audioplayer_1599066174_3824a4a648_PlaylistManager() {
		super("Audioplayer_1599066174_3824a4a648_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Might abort a running load or expand operation.
	 */
	@Override
	public void onDestroy() {
		// if no save operation is in progress, allow cancellation of
		// loading playlist
		if (status != PlaylistStatus.SAVING && null != loader) {
			// The loader field also holds the saving loader during savePlaylist, hence the SAVING
			// check above; the worker sees the CANCELLED state once load returns.
			if (loader.isPending() || loader.isRunning()) {
				loader.state = Playlist.PlaylistFileLoader.LoadState.CANCELLED;
			}
		}
		if (null != expander) {
			// Stop expanding the playlist
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * Reads playlist info from intent and does appropriate action.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}

		final String action = intent.getAction();

		// Read playlist, load from source and send broadcast
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);

			Playlist loadedPlaylist;
			final String filename = intent.getStringExtra(FILENAME);
			// createLoadIntent passes 0, which turns off the age check in loadPlaylist; only an
			// absent extra gets the one-day default.
			final long maxAgeMillis = intent.getLongExtra(MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
			// cancelled is never reset on this instance, and a cancelled expander left from an
			// earlier expand also makes this load end as CANCELLED_LOADING.
			if (cancelled || loader != null && loader.isCancelled() || expander != null
					&& expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			// On null, loadPlaylist has already set STALE, NOT_FOUND or ERROR_LOADING, or left
			// LOADING when the loader was cancelled or failed; that name travels in the not-loaded
			// broadcast.
			if (null != loadedPlaylist) {
				broadcastPlaylistLoaded(filename, loadedPlaylist);
			}
			else {
				broadcastPlaylistNotLoaded(filename);
			}
		}

		// Expand existing playlist if already loaded
		else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);

			// Read once into a local, so a later setCurrentPlaylist cannot change which playlist
			// this expand works on.
			final Playlist playlist = currentPlaylist;
			if (null == playlist) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}

			Playlist expandedPlaylist = null;
			String filename;
			String playlistId = playlist.id;

			// Get the IDs of the resources of the playlist data
			int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
			int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
			filename = intent.getStringExtra(FILENAME);
			// A null filename passes the empty-string test, so with the flag set savePlaylist is
			// still called and answers with ERROR_SAVING.
			final boolean saveAfterExpanding = !"".equals(filename)
					&& intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);

			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				return;
			}
			else {
				Resources res = getResources();
				if (null != res) {

					// Stored in the field so onStartCommand and onDestroy can cancel it; tracks
					// come from the resource arrays below, while only the settings are copied from
					// the current playlist.
					expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
					if (null != expander) {

						// read lists of info for each track
						String[] files = res.getStringArray(filesResId);
						String[] titles = res.getStringArray(titlesResId);
						String[] descriptions = res.getStringArray(descriptionsResId);
						String[] trackTypes = res.getStringArray(trackTypesResId);

						// copy settings from current playlist
						expander.shuffleMode = playlist.shuffleMode;
						expander.autoPlay = playlist.autoPlay;
						expander.repeatMode = playlist.repeatMode;
						expander.autoAdvance = playlist.autoAdvance;
						expander.assetPath = playlist.folder;
						expandedPlaylist = expander
								.addTracks(files, titles, descriptions, trackTypes)
								.build();
					}
				}
			}

			// A cancel from the main thread during build is only noticed here, after build has
			// returned.
			if (null != expander && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			
			if (null != expandedPlaylist) {
				setStatus(PlaylistStatus.EXPANDED);

				// AudioService is told before the broadcast, and broadcastPlaylistExpand makes the
				// expanded playlist current before the optional save.
				AudioService.onPlaylistExpanded(expandedPlaylist);

				broadcastPlaylistExpand(expandedPlaylist);
				if (saveAfterExpanding) {
					savePlaylist(expandedPlaylist, filename);
				}
			} else {
				// Also reached when getResources returned null, since expandedPlaylist then stays
				// null.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
			return;
		}

		// Serialize playlist to disk and send broadcast
		else if (ACTION_SAVE.equals(action)) {
			// Saves whatever currentPlaylist holds; the intent supplies only the filename, and a
			// null playlist or filename ends as ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			Playlist playlist = currentPlaylist;
			String filename = intent.getStringExtra(FILENAME);
			savePlaylist(playlist, filename);
			return;
		}

		// Cancel already running load or expand operation
		else if (ACTION_CANCEL.equals(action)) {
			// Do nothing here. onStartCommand() does the work for us.
			return;
		} else {
			// Unknown actions change no status and send no broadcast.
			return;
		}
	}

	/**
	 * Returns null when the load is cancelled, fails, is stale, or the file is missing or
	 * unreadable; status is set for every case except cancelled and failed, where the caller's
	 * LOADING stays.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist loadedPlaylist = null;
		loader = new Playlist.PlaylistFileLoader();
		if (loader != null) {
			try {
				// Taken before load starts, so age counts from when the request began.
				long lastTimestamp = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.isCancelled() || loader.isFailed()) {
					return null;
				}

				// Example: maxAgeMillis 86,400,000 and a timestamp two days earlier give age
				// 172,800,000, which exceeds it, so STALE; a negative age, a timestamp in the
				// future, is stale too.
				long age = lastTimestamp - loader.timestamp;
				if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
					setStatus(PlaylistStatus.STALE);
					return null;
				}

				loadedPlaylist = loader.toPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				
				// AudioService receives the playlist before onHandleIntent broadcasts it and makes
				// it current.
				AudioService.onPlaylistLoaded(loadedPlaylist);
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}

	/**
	 * Replaces the loader field, so a cancel through onStartCommand still marks this saving loader
	 * CANCELLED, while onDestroy leaves it alone because status is SAVING.
	 */
	private void savePlaylist(Playlist playlist, String gps_url) {
		if (playlist == null || gps_url == null || "".equals(gps_url)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(gps_url, null);
			return;
		}

		// Set again because the expand path arrives here with status EXPANDED.
		setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistFileLoader(playlist);
		if (loader == null) {
			return;
		}

		try {
			loader.save(this, gps_url);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(gps_url);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(gps_url, null);
		}
	}

	/**
	 * The field is updated first, then the value is committed synchronously so readStatus in other
	 * components sees it when this returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus(STATUS_KEY, newStatus);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (null != settings) {
			SharedPreferences.Editor editor = settings.edit();
			if (null != editor) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * A missing key gives UNKNOWN; a stored name that matches no constant makes valueOf throw
	 * IllegalArgumentException.
	 */
	private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences settings = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (null != settings && settings.contains(STATUS_KEY)) {
			status = PlaylistStatus.valueOf( settings.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}
	
	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		if (null != playlist) {
			Intent broadcast = new Intent();
			broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			// The playlist becomes current before sending, so receivers calling getCurrentPlaylist
			// see it.
			currentPlaylist = playlist;
			broadcast.putExtra(FILENAME, filename);
			broadcast.putExtra(PLAYLIST_ID, playlist.id);
			localBroadcastManager.sendBroadcast(broadcast);
		}
	}
	
	private void broadcastPlaylistNotLoaded(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(STATUS, status.name());
		broadcast.putExtra(FILENAME, filename);
		localBroadcastManager.sendBroadcast(broadcast);
	}

	private void broadcastPlaylistSaved(String gps_url) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(FILENAME, gps_url);
		localBroadcastManager.sendBroadcast(broadcast);
	}

	private void broadcastPlaylistExpand(Playlist playlist) {
		if (null != playlist) {
			Intent broadcast = new Intent();
			broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			broadcast.putExtra(PLAYLIST_ID, playlist.id);
			localBroadcastManager.sendBroadcast(broadcast);
		}
	}
	
	/**
	 * FILENAME and PLAYLIST_ID are added only when non-null; receivers tell the failure kind apart
	 * by the STATUS extra.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(STATUS, status.name());
		if (null != filename) {
			broadcast.putExtra(FILENAME, filename);
		}
		if (null != playlistId) {
			broadcast.putExtra(PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(broadcast);
	}

	/**
	 * Runs on the main thread before the intent joins the worker queue, so a cancel acts at once
	 * instead of waiting behind the running job; the cancel intent itself later reaches
	 * onHandleIntent and is ignored there.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (null != intent) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;

				if (null != loader) {
					// Cancel the loading process
					loader.state = Playlist.PlaylistFileLoader.LoadState.CANCELLED;
				}
				if (null != expander) {
					// Stop expanding the playlist
					expander.cancel();
				}

				// Stopping the service triggers onDestroy, which again cancels a pending or
				// running loader unless a save is in progress.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
