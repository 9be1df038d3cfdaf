/*
 * Runs playlist loading, expansion and saving as queued background jobs in an IntentService, and
 * tells in-process listeners the outcome through local broadcasts. Each job sets a status that is
 * kept in a field and also written to SharedPreferences, so the static queries can read it without
 * a service instance. The last loaded or expanded playlist is held in a static field that the
 * expand and save jobs read, so a load, or a call to setLoadedPlaylist, must come first. A cancel
 * request skips the job queue: onStartCommand flags the running loader or expander directly and
 * stops the service.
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

public class Audioplayer_1599065870_c6e9977081_PlaylistManager extends IntentService {
    /**
     * Actions
     */
    private static final String LOCAL_ACTION_PREFIX = "com.ixlerel.dev529291.app900687.Audioplayer_1599065870_c6e9977081.PlaylistManager.";
    private static final String ACTION_LOAD = LOCAL_ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = LOCAL_ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = LOCAL_ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = LOCAL_ACTION_PREFIX + "action.CANCEL";
    /**
     * Extras
     */
    private static final String EXTRA_PREFIX = "com.ixlerel.dev529291.app900687.PlaylistManager.extra.";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    /**
     * A value of zero or less turns off the age check in loadPlaylist.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    /**
     * Settings key-value pairs
     */
    private static final String PREFS_NAME = "com.ixlerel.dev529291.app900687.Audioplayer_1599065870_c6e9977081.PlaylistManager";
    /**
     * The key under which the PlaylistStatus constant name is stored in the PREFS_NAME preferences
     * file.
     */
    private static final String STATUS = "STATUS";
    /**
     * Broadcasts
     */
    private static final String LOCAL_BROADCAST_PREFIX = LOCAL_ACTION_PREFIX + "broadcast.";
    private static final String BROADCAST_PLAYLIST_LOADED = LOCAL_BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = LOCAL_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = LOCAL_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = LOCAL_BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_ERROR = LOCAL_BROADCAST_PREFIX + "ERROR";
    /**
     * The in-memory copy of the last status set by this instance, which broadcastError and the
     * not-loaded broadcast report.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * These are volatile because onStartCommand runs on the main thread and cancels them while
     * onHandleIntent may be using them on the worker thread.
     */
    private volatile Playlist.PlaylistFileLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * This is set only by a cancel request and never cleared, so every job this instance handles
     * afterwards ends as cancelled.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * This is static, so it outlives each service instance; the expand and save jobs take their
     * input from it.
     */
    private static Playlist loadedPlaylist;

    public Audioplayer_1599065870_c6e9977081_PlaylistManager() {
        super(Audioplayer_1599065870_c6e9977081_PlaylistManager.class.getSimpleName());
    }

    /**
     * A max age of 0 makes loadPlaylist skip the staleness check, so a saved file of any age is
     * accepted.
     */
    static Intent createLoadIntent(Context ctx, String assetsFilename) {
        Intent intent = new Intent(ACTION_LOAD, null, ctx, Audioplayer_1599065870_c6e9977081_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, assetsFilename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }

    /**
     * Returns null for every outcome except success, and sets the matching status on the way;
     * callers tell cancellation apart from failure through the loader state, not through the
     * return value.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistFileLoader();
        if (loader == null) {
            return playlist;
        }
        try {
            long timestampStart = System.currentTimeMillis();
            loader.load(this, filename);
            if (loader.isCancelled()) {
                return playlist;
            }
            if (loader.isFailed()) {
                return playlist;
            }
            // Example: with a max age of 86,400,000 and a file timestamp 90,000,000 ms before the
            // start, the difference is over the limit and the result is STALE. A timestamp later
            // than the start gives a negative difference and is also treated as stale.
            if (maxAgeMillis > 0) {
                long msSinceUpdate = timestampStart - loader.timestamp;
                if (msSinceUpdate < 0 || msSinceUpdate > maxAgeMillis) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
            }
            playlist = loader.toPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService is told before onHandleIntent sends the loaded broadcast.
            AudioService.onPlaylistLoaded(playlist);
            return playlist;
        } catch (FileNotFoundException ex) {
            setStatus(PlaylistStatus.NOT_FOUND);
            return playlist;
        } catch (IOException ex) {
            ex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
            return playlist;
        }
    }

    public static String getActionPrefix() {
        return LOCAL_ACTION_PREFIX;
    }

    /**
     * Lets another component supply the playlist that the expand and save jobs will use.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * A null playlist or an empty or null filename fails at once with ERROR_SAVING. A new loader
     * that wraps the playlist replaces the field, so onDestroy and a cancel request act on it.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistFileLoader(playlist);
        if (loader == null) {
            return;
        }
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException ex) {
            ex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every status change goes to both the field and the preferences, which keeps readStatus in
     * step with this instance.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent messageIntent = new Intent();
        messageIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
        messageIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(messageIntent);
    }

    /**
     * commit writes synchronously, so a readStatus call made after setStatus returns sees the new
     * value.
     */
    private void saveStatus(String prefName, PlaylistStatus status) {
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(prefName, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The status field goes into the broadcast, so callers must set the failure status before
     * calling; receivers use it to tell which failure occurred.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent messageIntent = new Intent();
        messageIntent.setAction(BROADCAST_PLAYLIST_ERROR);
        messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
        messageIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            messageIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            messageIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(messageIntent);
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * EXPANDING counts as loading here and also as saving in isSaving, because an expand job may
     * end with a save.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Gives UNKNOWN when nothing has been stored yet. Stored strings come from saveStatus as enum
     * names, so valueOf maps them back to the same constant.
     */
    private static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sp != null && sp.contains(STATUS)) {
            return PlaylistStatus.valueOf(sp.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast goes through this manager, so the broadcasts reach only receivers inside
        // this app's process.
        this.broadcastManager = LocalBroadcastManager.getInstance((Context) this);
    }

    @Override
    public void onDestroy() {
        // The loader is left running while a save is in progress, so a half-written file is not
        // abandoned; a pending or running expander is always cancelled.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.state = Playlist.PlaylistFileLoader.LoadState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            Intent messageIntent;
            String action = intent.getAction();
            String filename;
            Playlist playlist;
            Playlist inputPlaylist;
            Resources res;
            String[] filenames;
            String[] titles;
            String[] descriptions;
            String[] trackTypes;
            int filesResId;
            int titlesResId;
            int descriptionsResId;
            int trackTypesResId;
            String playlistId;
            boolean saveAfterExpanding;
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default of a day applies only when the extra is absent, because
                // createLoadIntent always passes 0.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                playlist = loadPlaylist(filename, maxAgeMillis);
                // Cancellation is checked before the result. A cancelled loader already makes
                // loadPlaylist return null, and an expander cancelled by an earlier job also
                // counts here.
                if (this.cancelled || ((this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                } else if (playlist != null) {
                    messageIntent = new Intent();
                    messageIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The static playlist is replaced only on success, so a failed load leaves the
                    // previous playlist in place for later expand and save jobs.
                    loadedPlaylist = playlist;
                    messageIntent.putExtra(EXTRA_FILENAME, filename);
                    messageIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    this.broadcastManager.sendBroadcast(messageIntent);
                    return;
                } else {
                    messageIntent = new Intent();
                    messageIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    messageIntent.putExtra(EXTRA_STATUS, this.status.name());
                    messageIntent.putExtra(EXTRA_FILENAME, filename);
                    this.broadcastManager.sendBroadcast(messageIntent);
                    return;
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion needs a playlist already held in the static field; without one it
                // fails with ERROR_EXPANDING and no filename or id.
                inputPlaylist = loadedPlaylist;
                if (inputPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                playlistId = inputPlaylist.id;
                // Each array resource id falls back to 0 when its extra is missing.
                filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // Only an empty filename turns saving off. A null filename still reads the flag,
                // and if the flag is true the later save fails with ERROR_SAVING.
                if ("".equals(filename)) {
                    saveAfterExpanding = false;
                } else {
                    saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                }
                playlist = null;
                if (this.cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, inputPlaylist.id);
                    return;
                } else {
                    res = getResources();
                    if (res != null) {
                        // The expander starts from the loaded playlist's id and title, and copies
                        // its metadata fields before adding the tracks read from the four resource
                        // arrays.
                        this.expander = new Playlist.PlaylistExpander(inputPlaylist.id, inputPlaylist.title);
                        if (this.expander != null) {
                            filenames = res.getStringArray(filesResId);
                            titles = res.getStringArray(titlesResId);
                            descriptions = res.getStringArray(descriptionsResId);
                            trackTypes = res.getStringArray(trackTypesResId);
                            this.expander.description = inputPlaylist.description;
                            this.expander.artwork = inputPlaylist.artwork;
                            this.expander.author = inputPlaylist.author;
                            this.expander.version = inputPlaylist.version;
                            this.expander.assetPath = inputPlaylist.folder;
                            playlist = this.expander.addTracks(filenames, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // A cancel that arrives while the tracks are being added is caught here, after the
                // build, and wins over any playlist that was built.
                if (this.expander != null && this.expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                } else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // The expanded broadcast is sent before the optional save, so a listener gets
                    // it first and then either the saved broadcast or an error.
                    AudioService.onPlaylistExpanded(playlist);
                    messageIntent = new Intent();
                    messageIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    loadedPlaylist = playlist;
                    messageIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    this.broadcastManager.sendBroadcast(messageIntent);
                    if (saveAfterExpanding) {
                        savePlaylist(playlist, filename);
                    }
                    return;
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
            } else if (ACTION_SAVE.equals(action)) {
                // The status is set to SAVING before savePlaylist runs its checks, and
                // savePlaylist changes it again to SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                inputPlaylist = loadedPlaylist;
                filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(inputPlaylist, filename);
                return;
            } else if (!ACTION_CANCEL.equals(action)) {
                return;
            } else {
                return;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistFileLoader.LoadState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            stopSelf();
        }
        // Passing the intent on still queues it for onHandleIntent, including a cancel intent.
        return super.onStartCommand(intent, flags, startId);
    }
}
