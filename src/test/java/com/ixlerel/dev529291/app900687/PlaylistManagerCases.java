/*
 * Holds the test cases shared by every PlaylistManager variant. A subclass supplies the service
 * class, the action and broadcast prefix, the playlist accessors and the status queries. Each test
 * clears shared state through TestSupport, records the five manager broadcasts, starts the service
 * with an explicit intent, and waits for a set number of new broadcasts. The cases cover a save
 * and load round trip, load failures, expanding resource arrays while the audio service waits to
 * play, cancel, and the status queries read from shared preferences.
 */
package com.ixlerel.dev529291.app900687;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.file.Files;
import java.util.List;

/** The cases every PlaylistManager passes; each manager's test class says how to reach it. */
public abstract class PlaylistManagerCases {
    /**
     * Extra keys share one fixed prefix for every manager, while actions and broadcasts use each
     * manager's own prefix().
     */
    private static final String EXTRA = "com.ixlerel.dev529291.app900687.PlaylistManager.extra.";
    protected final Application app = RuntimeEnvironment.getApplication();
    private List<Intent> broadcasts;

    abstract Class<? extends Service> manager();

    /** The prefix of its actions and broadcasts. */
    abstract String prefix();

    abstract void setPlaylist(Playlist playlist);

    abstract Playlist getPlaylist();

    abstract boolean isLoading();

    abstract boolean isSaving();

    abstract boolean isExpanding();

    /**
     * TestSupport.reset() runs before recording starts, so each test begins with an empty
     * broadcast list.
     */
    @Before public void setUp() {
        TestSupport.reset();
        String broadcast = prefix() + "broadcast.";
        broadcasts = TestSupport.record(broadcast + "PLAYLIST_LOADED", broadcast + "PLAYLIST_NOT_LOADED",
                broadcast + "PLAYLIST_EXPANDED", broadcast + "PLAYLIST_SAVED", broadcast + "ERROR");
    }

    /** Starts the manager with the action and waits for its answers. */
    private Intent run(String action, String filename, int answers) throws Exception {
        // The intent has no data URI and names the manager class directly. The action is formed
        // from the manager's prefix plus "action." and the given name.
        Intent intent = new Intent(prefix() + "action." + action, null, app, manager());
        if (filename != null) intent.putExtra(EXTRA + "FILENAME", filename);
        app.startService(intent);
        // The target is the current count plus the number of answers expected. The method returns
        // the newest broadcast once at least that many have arrived.
        final int expected = broadcasts.size() + answers;
        TestSupport.await(() -> broadcasts.size() >= expected);
        return broadcasts.get(broadcasts.size() - 1);
    }

    private static String name(Intent intent) {
        // Returns the action text after its last dot. For example, a broadcast ending in
        // ".PLAYLIST_SAVED" gives "PLAYLIST_SAVED".
        return intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1);
    }

    @Test public void savesAndLoadsThePlaylist() throws Exception {
        Playlist playlist = PlaylistTest.shipped();
        playlist.setCurrentIndex(1);
        playlist.title = "Shipped";
        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        setPlaylist(playlist);
        assertEquals("PLAYLIST_SAVED", name(run("SAVE", "list.json", 1)));
        // The held playlist is cleared before LOAD, so every value checked afterwards must come
        // from the saved file.
        setPlaylist(null);
        Intent loaded = run("LOAD", "list.json", 1);
        assertEquals("PLAYLIST_LOADED", name(loaded));
        // The PLAYLIST_ID extra carries the id given to the shipped playlist's expander.
        assertEquals("shipped", loaded.getStringExtra(EXTRA + "PLAYLIST_ID"));
        Playlist read = getPlaylist();
        assertTrue(read.hasSameTracks(playlist));
        assertEquals(1, read.getCurrentIndex());
        assertEquals("Shipped", read.title);
        // The loaded folder equals the asset path set on the shipped playlist's expander.
        assertEquals("Audioplayer_1599066174_3824a4a648/playlist_3", read.folder);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, read.repeatMode);
        assertEquals(Playlist.ShuffleMode.SHUFFLE, read.shuffleMode);
        assertEquals("One second of 554 Hz", read.getItem(1).description);
        // Once both commands have been answered, none of the status queries still reports work in
        // progress.
        assertFalse(isLoading() || isSaving() || isExpanding());
    }

    @Test public void loadFailuresSayWhy() throws Exception {
        Intent missing = run("LOAD", "missing.json", 1);
        assertEquals("PLAYLIST_NOT_LOADED", name(missing));
        assertEquals("NOT_FOUND", missing.getStringExtra(EXTRA + "STATUS"));

        setPlaylist(PlaylistTest.shipped());
        run("SAVE", "old.json", 1);
        java.io.File file = app.getFileStreamPath("old.json");
        String json = new String(Files.readAllBytes(file.toPath()));
        // The saved timestamp is rewritten to 1000 ms after the epoch. Combined with
        // MAX_AGE_MILLISECS of 60000, the file is far older than one minute, so the load must
        // answer STALE.
        Files.write(file.toPath(), json.replaceFirst("\"timestamp\":\\d+", "\"timestamp\":1000").getBytes());
        Intent intent = new Intent(prefix() + "action.LOAD", null, app, manager())
                .putExtra(EXTRA + "FILENAME", "old.json").putExtra(EXTRA + "MAX_AGE_MILLISECS", 60000L);
        app.startService(intent);
        final int expected = broadcasts.size() + 1;
        TestSupport.await(() -> broadcasts.size() >= expected);
        // Reads the answer by position, because run() cannot pass the extra MAX_AGE value.
        assertEquals("STALE", broadcasts.get(expected - 1).getStringExtra(EXTRA + "STATUS"));

        // An empty filename ends in a broadcast named ERROR with the status ERROR_LOADING, rather
        // than in PLAYLIST_NOT_LOADED.
        Intent empty = run("LOAD", "", 1);
        assertEquals("ERROR", name(empty));
        assertEquals("ERROR_LOADING", empty.getStringExtra(EXTRA + "STATUS"));
    }

    @Test public void expandsTheTrackArraysAndSaves() throws Exception {
        // The seed playlist has only an id, a title and an asset path. EXPAND fills in its tracks
        // from the four resource arrays below.
        Playlist.PlaylistExpander seed = new Playlist.PlaylistExpander("screen", "Screen");
        seed.assetPath = "Audioplayer_1599066174_3824a4a648/playlist_3";
        setPlaylist(seed.build());
        // the audio service waits for this playlist to play its first track
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioService audio = TestSupport.service(AudioService.class);
        // The audio service is asked to play track 0 of "screen" before the expand runs. It can
        // only start once the expanded tracks exist.
        app.startService(new Intent("com.ixlerel.dev529291.app900687.audio.action.PLAY", null, app, AudioService.class)
                .putExtra("com.ixlerel.dev529291.app900687.extra.PLAYLIST_ID", "screen")
                .putExtra("com.ixlerel.dev529291.app900687.extra.TRACK_INDEX", 0));
        Intent intent = new Intent(prefix() + "action.EXPAND", null, app, manager())
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Audioplayer_1599066174_3824a4a648_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audioplayer_1599066174_3824a4a648_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audioplayer_1599066174_3824a4a648_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audioplayer_1599066174_3824a4a648_track_types)
                .putExtra(EXTRA + "FILENAME", "expanded.json").putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        app.startService(intent);
        // SAVE_AFTER_EXPANDING makes a single EXPAND produce two broadcasts: PLAYLIST_EXPANDED
        // first, then PLAYLIST_SAVED.
        TestSupport.await(() -> broadcasts.size() >= 2);
        assertEquals("PLAYLIST_EXPANDED", name(broadcasts.get(0)));
        assertEquals("PLAYLIST_SAVED", name(broadcasts.get(1)));
        // Expanding keeps the seed's id and folder and adds three tracks from the arrays.
        assertEquals(3, getPlaylist().size());
        assertEquals("screen", getPlaylist().id);
        assertEquals(seed.assetPath, getPlaylist().folder);
        assertEquals("Tone A", getPlaylist().getItem(0).title);
        assertTrue(app.getFileStreamPath("expanded.json").exists());
        // Once the expanded playlist is in place, the waiting audio service plays its first track,
        // "Tone A".
        TestSupport.await(audio::isPlaying);
        assertEquals("Tone A", audio.getNowPlayingText());
    }

    @Test public void cancelEndsLoadingAndExpanding() throws Exception {
        setPlaylist(PlaylistTest.shipped());
        run("SAVE", "list.json", 1);
        // The CANCEL is sent while nothing is running. The next LOAD still answers
        // CANCELLED_LOADING and the next EXPAND answers CANCELLED_EXPANDING.
        app.startService(new Intent(prefix() + "action.CANCEL", null, app, manager()));
        Intent load = run("LOAD", "list.json", 1);
        assertEquals("CANCELLED_LOADING", load.getStringExtra(EXTRA + "STATUS"));
        assertEquals("CANCELLED_EXPANDING", run("EXPAND", null, 1).getStringExtra(EXTRA + "STATUS"));
    }

    @Test public void statusQueriesReadTheStoredStatus() {
        // The preferences name is the prefix without its trailing dot, and the status is stored
        // under the key STATUS.
        String prefs = prefix().substring(0, prefix().length() - 1);
        app.getSharedPreferences(prefs, 0).edit().putString("STATUS", "EXPANDING").commit();
        // An EXPANDING status makes all three queries true. LOADING makes only isLoading true, and
        // SAVING makes only isSaving true.
        assertTrue(isLoading() && isSaving() && isExpanding());
        app.getSharedPreferences(prefs, 0).edit().putString("STATUS", "LOADING").commit();
        assertTrue(isLoading() && !isSaving() && !isExpanding());
        app.getSharedPreferences(prefs, 0).edit().putString("STATUS", "SAVING").commit();
        assertTrue(!isLoading() && isSaving() && !isExpanding());
    }
}
