/*
 * Runs playlist work on the IntentService worker thread: LOAD reads a playlist file and checks its
 * age, EXPAND builds a fuller playlist from string-array resources, and SAVE writes a playlist
 * back to a file. Each outcome goes out as a local broadcast. Each status change is also written
 * to shared preferences, so the static query helpers can read it from any context. The last loaded
 * or expanded playlist lives in a static field that SAVE and EXPAND read. CANCEL is handled in
 * onStartCommand on the main thread, so it can interrupt work that onHandleIntent is running
 * serially.
 */
package com.ixlerel.dev529291.app900687;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1599065642_0ea1c0900b_PlaylistManager extends IntentService {

    /**
     * Mirrors the persisted status. It is volatile because the worker thread writes it and
     * onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by every load and every save. onStartCommand and onDestroy read it from the main
     * thread to cancel in-flight work, which is why it is volatile.
     */
    private volatile Playlist.PlaylistFileLoader fileLoader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so it outlives a single service instance. broadcastLoadSuccessful,
     * broadcastExpandSuccessful and setCurrentPlaylist set it; SAVE and EXPAND read it.
     */
    private static Playlist currentPlaylist;

    private static final String PREFIX = "com.ixlerel.dev529291.app900687.Audioplayer_1599065642_0ea1c0900b.PlaylistManager.";
    private static final String ACTION_PREFIX = PREFIX + "action.";
    private final static String ACTION_LOAD = "LOAD";
    private final static String ACTION_SAVE = "SAVE";
    private final static String ACTION_EXPAND = "EXPAND";
    private final static String ACTION_CANCEL = "CANCEL";
    private static final String BROADCAST_PREFIX = PREFIX + "broadcast.";
    private final static String BROADCAST_PLAYLIST_LOADED = "PLAYLIST_LOADED";
    private final static String BROADCAST_PLAYLIST_SAVED = "PLAYLIST_SAVED";
    private final static String BROADCAST_PLAYLIST_EXPANDED = "PLAYLIST_EXPANDED";
    private final static String BROADCAST_PLAYLIST_NOT_LOADED = "PLAYLIST_NOT_LOADED";
    private final static String BROADCAST_ERROR = "ERROR";
    /**
     * Extras use a different prefix from actions and broadcasts, so receivers must build keys from
     * these constants rather than from getPrefix.
     */
    private static final String EXTRA_PREFIX = "com.ixlerel.dev529291.app900687.PlaylistManager.";
    private final static String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    private final static String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private final static String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private final static String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private final static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private final static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private final static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private final static String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private final static String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    private final static String PREFS_NAME = "com.ixlerel.dev529291.app900687.Audioplayer_1599065642_0ea1c0900b.PlaylistManager";
    private final static String PREF_STATUS = "STATUS";

    private LocalBroadcastManager broadcastManager;
    /**
     * Set only by a CANCEL intent and never cleared within this instance, so any LOAD or EXPAND
     * that runs later on the same instance reports as cancelled.
     */
    private volatile boolean cancelled;

    public Audioplayer_1599065642_0ea1c0900b_PlaylistManager() {
        super("Audioplayer_1599065642_0ea1c0900b_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // cancel load and expand operations, if necessary
        if (status != PlaylistStatus.SAVING) {
            // The SAVING check above leaves a save alone here, because a save also uses
            // fileLoader. The expander below is cancelled regardless of status.
            if (fileLoader != null && (fileLoader.isPending() || fileLoader.isRunning())) {
                fileLoader.state = Playlist.PlaylistFileLoader.LoadState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs one queued intent at a time on the worker thread. Status is set before any work, so
     * readStatus reports LOADING, SAVING or EXPANDING while it runs.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((ACTION_PREFIX + ACTION_LOAD).equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra means one day (24*60*60*1000 = 86,400,000 ms), but
                // createLoadIntent always passes 0, which turns the age check off in loadPlaylist.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // A null filename sends the error broadcast without a filename extra.
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // A result is broadcast only if neither the service flag nor a loader or
                    // expander reports cancellation. The expander here is whatever the most recent
                    // EXPAND left behind.
                    if (!isCancelled() && (fileLoader == null || !fileLoader.isCancelled())
                            && (expander == null || !expander.isCancelled())) {
                        // broadcast the result
                        if (playlist != null) {
                            broadcastLoadSuccessful(filename, playlist);
                        } else {
                            // The broadcast carries the status loadPlaylist left: STALE, NOT_FOUND
                            // or ERROR_LOADING. It stays LOADING if the loader failed without
                            // throwing.
                            broadcastLoadFailed(filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            } else if ((ACTION_PREFIX + ACTION_SAVE).equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is current; savePlaylist turns a null playlist into
                // ERROR_SAVING.
                Playlist p = currentPlaylist;
                savePlaylist(p, filename);
            } else if ((ACTION_PREFIX + ACTION_EXPAND).equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist p = currentPlaylist;
                if (p != null) {
                    Playlist playlist = null;
                    // Captured so that every error broadcast on the expand path can name the
                    // playlist.
                    String playlistId = p.id;
                    // A missing extra gives 0, which is not a valid resource id, so callers must
                    // supply all four array ids.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test; savePlaylist then rejects it and reports
                    // ERROR_SAVING.
                    boolean shouldSave = (!"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    if (isCancelled()) {
                        playlist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    } else if (p != null) {
                        Resources r = getResources();
                        if (r != null) {
                            // The expander keeps the current playlist's id, title and metadata,
                            // then takes tracks from four arrays read in matching order.
                            expander = new Playlist.PlaylistExpander(p.id, p.title);
                            if (expander != null) {
                                final String[] files = r.getStringArray(filesResId);
                                final String[] titles = r.getStringArray(titlesResId);
                                final String[] descriptions = r.getStringArray(descriptionsResId);
                                final String[] trackTypes = r.getStringArray(trackTypesResId);
                                expander.description = p.description;
                                expander.author = p.author;
                                expander.artwork = p.artwork;
                                expander.category = p.category;
                                expander.assetPath = p.folder;
                                playlist = expander.addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // Checked after building, since a CANCEL can reach the expander while
                    // addTracks or build is running.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService is told before receivers are. broadcastExpandSuccessful
                            // then makes the expanded playlist current.
                            AudioService.onPlaylistExpanded(playlist);
                            broadcastExpandSuccessful(playlist);
                            if (shouldSave) {
                                // The save moves the persisted status on to SAVED or ERROR_SAVING,
                                // so EXPANDED does not remain the last recorded state.
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ((ACTION_PREFIX + ACTION_CANCEL).equals(action)) {
                // ignore
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, which lets CANCEL take effect while
     * onHandleIntent is still busy with earlier work.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((ACTION_PREFIX + ACTION_CANCEL).equals(action)) {
                cancelled = true;
                if (fileLoader != null) {
                    fileLoader.state = Playlist.PlaylistFileLoader.LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // attempt to stop service
                stopSelf();
            } // END if cancel
        } // END handle intent
        // CANCEL intents are still passed on and queued here; onHandleIntent then ignores them.
        return super.onStartCommand(intent, flags, startId);
    }

    private boolean isCancelled() {
        return cancelled;
    }

    /**
     * Actions and broadcast names are built from this prefix plus a suffix such as "action.LOAD"
     * or "broadcast.ERROR".
     */
    public static String getPrefix() {
        return PREFIX;
    }

    /**
     * Returns a playlist only when the file loads, was not cancelled or failed, and is fresh
     * enough; otherwise it returns null and sets the reason as status.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist playlist = null;
        fileLoader = new Playlist.PlaylistFileLoader();
        if (fileLoader != null) {
            try {
                // Taken before the load, so time spent reading does not count toward the age.
                final long now = System.currentTimeMillis();
                fileLoader.load(this, filename);
                if (fileLoader.isCancelled() || fileLoader.isFailed()) {
                    // loading was cancelled or failed
                } else {
                    final long ageInMilliSeconds = now - fileLoader.timestamp;
                    // Example: with a max age of 86,400,000 and a timestamp 90,000,000 ms old, the
                    // age is over the limit, so the status is STALE and null is returned. A
                    // timestamp in the future gives a negative age and is also stale. A max age of
                    // 0 or less skips the check.
                    if (maxAgeMillisecs > 0 && (ageInMilliSeconds < 0 || ageInMilliSeconds > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = fileLoader.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (final FileNotFoundException e) {
                // This catch must come before the IOException catch, because FileNotFoundException
                // is its subclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Wraps the playlist in a new loader that replaces fileLoader. A CANCEL arriving during the
     * save marks this saving loader, while onDestroy skips it because status is SAVING.
     */
    private void savePlaylist(final Playlist p, final String filename) {
        if (p != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            fileLoader = new Playlist.PlaylistFileLoader(p);
            if (fileLoader == null) {
                return;
            }
            try {
                fileLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every status change goes through here, so the in-memory field and the persisted value move
     * together.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        persistStatus(PREF_STATUS, status);
    }

    private void persistStatus(final String pref, final PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString(pref, status.name());
                // commit writes synchronously, which is acceptable because setStatus is called
                // only from worker-thread code.
                ed.commit();
            }
        }
    }

    private void broadcastLoadSuccessful(final String filename, final Playlist playlist) {
        if (playlist != null) {
            Intent i = new Intent();
            i.setAction(BROADCAST_PREFIX + BROADCAST_PLAYLIST_LOADED);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            // The playlist is made current before sending, so a receiver that calls
            // getCurrentPlaylist sees the new one.
            currentPlaylist = playlist;
            i.putExtra(EXTRA_FILENAME, filename);
            i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(i);
        }
    }

    private void broadcastLoadFailed(final String filename) {
        Intent i = new Intent();
        i.setAction(BROADCAST_PREFIX + BROADCAST_PLAYLIST_NOT_LOADED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers learn why the load failed from the status name sent here.
        i.putExtra(EXTRA_STATUS, status.name());
        i.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(i);
    }

    private void broadcastExpandSuccessful(final Playlist playlist) {
        if (playlist != null) {
            Intent i = new Intent();
            i.setAction(BROADCAST_PREFIX + BROADCAST_PLAYLIST_EXPANDED);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(i);
        }
    }

    private void broadcastPlaylistSaved(final String filename) {
        Intent i = new Intent();
        i.setAction(BROADCAST_PREFIX + BROADCAST_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(i);
    }

    /**
     * Filename and playlist id are added only when non-null, so receivers must handle either being
     * absent.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent i = new Intent();
        i.setAction(BROADCAST_PREFIX + BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            i.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(i);
    }

    /**
     * These static queries read the persisted status rather than the instance field, so they work
     * from any component whether or not the service is running.
     */
    static boolean isExpanding(final ContextWrapper c) {
        return readStatus(c) == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper c) {
        final PlaylistStatus status = readStatus(c);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper c) {
        final PlaylistStatus status = readStatus(c);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Gives UNKNOWN when nothing was ever stored. A stored value must be an enum name, which is
     * what persistStatus writes.
     */
    private static PlaylistStatus readStatus(final ContextWrapper c) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = c.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Passes a max age of 0, so loads started this way never come back STALE.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent i = new Intent(ACTION_PREFIX + ACTION_LOAD, null, context,
                Audioplayer_1599065642_0ea1c0900b_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, filename);
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return i;
    }

    /**
     * Lets other components seed the playlist that later SAVE and EXPAND intents act on.
     */
    static void setCurrentPlaylist(final Playlist value) {
        currentPlaylist = value;
    }
}
