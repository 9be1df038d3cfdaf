/*
 * Exercises the screen's context-menu and options-menu actions against running service instances,
 * loopback HTTP servers and Robolectric shadows: track info dialogs, sharing, setting sounds with
 * their permission steps, cache and playback actions per row, and playlist handover through the
 * playlist manager. Row entries are told apart by menu group id; choose picks one and then
 * settles. handOver saves a playlist under PLAYLIST_FILE and waits until every row is laid out, so
 * menus can then be built on any row. Servers a test starts are stopped after it.
 */
package com.ixlerel.dev529291.app900687;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/** The screen's dialogs, sharing, sounds, cache actions and playlist handover, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ScreenActionsTest extends ScreenFixture {
    /**
     * The file the playlist manager loads and saves; handOver writes it and later tests check that
     * the screen writes it back.
     */
    private static final String PLAYLIST_FILE = "Audioplayer_1599066174_3824a4a648_playlist.json";
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @After public void stopServer() {
        if (server != null) server.stop(0);
    }

    /** The row's context menu, as a long press builds it. */
    private ContextMenu rowMenu(int index) {
        // Building the menu on the row's own view runs the listener the row registered, so the
        // entries match what a long press shows.
        ContextMenu menu = new ContextMenuBuilder(screen);
        ((RecyclerView) view(R.id.recycler)).findViewHolderForAdapterPosition(index).itemView.createContextMenu(menu);
        return menu;
    }

    /** The track's context menu entry of the group, null where the menu does not offer it. */
    private MenuItem entry(int group, int index) {
        ContextMenu menu = rowMenu(index);
        for (int i = 0; i < menu.size(); i++) {
            // Only the first item of the group is returned, so each group is treated as a single
            // entry per row.
            if (menu.getItem(i).getGroupId() == group) return menu.getItem(i);
        }
        return null;
    }

    /** Picks the context menu entry of the group for the track, which the menu must offer. */
    private void choose(int group, int index) throws Exception {
        MenuItem picked = entry(group, index);
        assertNotNull("group " + group + " offered for track " + index, picked);
        screen.onContextItemSelected(picked);
        settle();
    }

    /** Hands the screen a playlist through its PlaylistManager, as a saved playlist loads. */
    private void handOver(Playlist playlist) throws Exception {
        playlist.id = Audioplayer_1599066174_3824a4a648.class.getName();
        new Playlist.PlaylistFileLoader(playlist).save(app, PLAYLIST_FILE);
        // The load is only queued as a start request; the await below delivers it through
        // startRequestedServices and the looper.
        app.startService(Audioplayer_1599066174_3824a4a648_PlaylistManager.createLoadIntent(app, PLAYLIST_FILE));
        final int size = playlist.size();
        final String first = playlist.getUri(0);
        // Waits until the adapter holds every track with the first uri in place and the last row
        // has a view holder, so rowMenu works on any row.
        TestSupport.await(() -> {
            AudioListAdapter adapter = (AudioListAdapter) ((RecyclerView) view(R.id.recycler)).getAdapter();
            return adapter.getItemCount() == size && first.equals(((AudioItem) adapter.getItem(0)).uri)
                    && ((RecyclerView) view(R.id.recycler)).findViewHolderForAdapterPosition(size - 1) != null;
        });
    }

    private static Playlist tracks(String[] uris, String[] types) {
        String[] titles = new String[uris.length];
        String[] descriptions = new String[uris.length];
        for (int i = 0; i < uris.length; i++) {
            // Titles and descriptions follow the index, e.g. index 0 gives "Track 0" and "About
            // track 0", which the failed-info test expects back.
            titles[i] = "Track " + i;
            descriptions[i] = "About track " + i;
        }
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("id", "Tracks");
        expander.assetPath = "Audioplayer_1599066174_3824a4a648/playlist_3";
        return expander.addTracks(uris, titles, descriptions, types).build();
    }

    private Dialog awaitInfoDialog() throws Exception {
        // Requiring a showing AlertDialog skips any progress dialog shown while the lookup runs.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String shown(Dialog dialog, int id) {
        TextView text = dialog.findViewById(id);
        // A hidden field reads as null, so assertNull checks that the dialog hides that field.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    // Robolectric prepares a managed dialog only when it creates it, so each info dialog is checked in a test of its own.
    @Test public void trackInfoOfAnAssetTrack() throws Exception {
        // Group 6 opens track info; row 0 of the shipped playlist is an asset track, so no stream
        // status is shown.
        choose(6, 0);
        Dialog info = awaitInfoDialog();
        assertEquals("Tone A", shown(info, R.id.title_text));
        assertEquals("One second of 440 Hz", shown(info, R.id.description_text));
        assertNull(shown(info, R.id.shoutcast_text));
    }

    @Test public void trackInfoOfALiveStreamAndCancellingIt() throws Exception {
        // A stream's info lookup asks the stream's server for /7.html; this body yields 12
        // listeners, 30 unique, 128 kbps and the song title, as asserted further down.
        server = TestSupport.serve("/7.html", "text/html", "<body>12,1,40,100,30,128,Live song</body>".getBytes());
        final CountDownLatch release = new CountDownLatch(1);
        // A second server on a free port holds its /7.html answer until release, keeping the first
        // track's lookup in progress.
        HttpServer slow = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/7.html", exchange -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                // let go
            }
            exchange.sendResponseHeaders(404, -1);
        });
        slow.start();
        handOver(tracks(new String[] {TestSupport.url(slow, "/slow"), TestSupport.url(server, "/live")}, new String[] {"stream", "stream"}));

        // cancelling the progress dialog stops the lookup
        screen.onContextItemSelected(rowMenu(0).getItem(0));
        // The row's first entry is selected without settling, so the progress dialog is still the
        // latest dialog here.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        progress.cancel();
        // Release lets the held request end with a 404 so the server thread finishes; the sleep
        // gives the cancelled lookup time to return before settling.
        release.countDown();
        Thread.sleep(200);
        settle();
        // Once the lookup is cancelled, no info dialog replaces the progress dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        slow.stop(0);

        choose(6, 1);
        Dialog info = awaitInfoDialog();
        assertTrue(shown(info, R.id.title_text).endsWith("Live song"));
        String status = shown(info, R.id.shoutcast_text);
        // The message argument shows the whole status text if any of the three parts is missing.
        assertTrue(status, status.contains("Stream is online") && status.contains("Listeners: 12 (30 unique)")
                && status.contains("Bitrate: 128 kbps"));
    }

    @Test public void failedTrackInfoShowsTheItemsOwnFields() throws Exception {
        // Nothing is expected to answer on port 1, so the lookup fails and the dialog falls back
        // to the title and description that tracks assigned.
        handOver(tracks(new String[] {"http://127.0.0.1:1/down"}, new String[] {"stream"}));
        choose(6, 0);
        Dialog info = awaitInfoDialog();
        assertEquals("Track 0", shown(info, R.id.title_text));
        assertEquals("About track 0", shown(info, R.id.description_text));
        assertNull(shown(info, R.id.shoutcast_text));
    }

    @Test public void sharingSendsWhatIsPlaying() throws Exception {
        shadowOf(screen).clickMenuItem(R.id.share);
        // Before anything plays, the share text names the app rather than a track.
        assertEquals("Listening to Audio Player", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        // Group 4 shares the chosen row's title through an ACTION_SEND intent.
        choose(4, 1);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to Tone C sharp", sent.getStringExtra(Intent.EXTRA_TEXT));
        tapRow(2);
        // The options-menu share names the track now playing, row 2.
        shadowOf(screen).clickMenuItem(R.id.share);
        assertEquals("Listening to Tone E", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The user's answer on the system's write-settings screen. */
    private void canWriteSettings(boolean allowed) {
        // The write-settings app op, set to allowed or errored for this uid and package, is what
        // the screen reads as the user's answer.
        shadowOf((android.app.AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE)).setMode(
                "android:write_settings", android.os.Process.myUid(), app.getPackageName(),
                allowed ? android.app.AppOpsManager.MODE_ALLOWED : android.app.AppOpsManager.MODE_ERRORED);
    }

    private Intent ringtoneRequest() {
        Intent intent;
        // Other started services are dropped from the queue; the matching request is only peeked,
        // so it stays queued until the test clears the started services.
        while ((intent = shadowOf(app).peekNextStartedService()) != null
                && !intent.getComponent().getClassName().endsWith("SetRingtoneService")) {
            shadowOf(app).getNextStartedService();
        }
        return intent;
    }

    @Test public void settingSoundsAsksForWhatItNeeds() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // with both permissions the sound is set
        canWriteSettings(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Group 3 sets the row's track as the alarm sound and group 2 as the notification sound,
        // as the requested types further down show.
        choose(3, 1);
        TestSupport.await(() -> RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM) != null);
        // The copied file keeps the asset's name, so the default alarm uri ends in tone_b.wav.
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM).getPath().endsWith("tone_b.wav"));

        // without write-settings access the settings screen is opened and the choice retried on return
        canWriteSettings(false);
        choose(2, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", settings.getAction());
        canWriteSettings(true);
        // Access is granted before the result arrives, so the retried choice goes through and asks
        // for the notification sound.
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(RingtoneManager.TYPE_NOTIFICATION, ringtoneRequest()
                .getIntExtra("com.ixlerel.dev529291.app900687.SetRingtoneService.RINGTONE_TYPE", -1));
        // Clearing the started services keeps this request from being found by the next
        // ringtoneRequest.
        shadowOf(app).clearStartedServices();

        // without storage permission it is requested
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(3, 0);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // No SetRingtoneService start may be queued while the permission is still pending.
        assertNull(ringtoneRequest());
        // Request code 3 matches the menu group, which is how the granted result resumes the alarm
        // choice.
        screen.onRequestPermissionsResult(3, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(RingtoneManager.TYPE_ALARM, ringtoneRequest()
                .getIntExtra("com.ixlerel.dev529291.app900687.SetRingtoneService.RINGTONE_TYPE", -1));
        shadowOf(app).clearStartedServices();

        // after a refusal the request is explained first (on a fresh screen, as the activity allows one request at a time)
        controller.recreate();
        screen = controller.get();
        settle();
        // With a rationale due, the choice first shows an explanation dialog instead of requesting
        // the permission.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        choose(2, 0);
        AlertDialog explain = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.file_save_permission_request),
                ((TextView) explain.findViewById(android.R.id.message)).getText().toString());
        explain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The permission is requested only after the explanation is confirmed, with group 2 as the
        // request code.
        assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestCode);

        // a live stream is refused
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Permission is granted again, so the refusal comes from the stream type alone.
        handOver(tracks(new String[] {"http://127.0.0.1:1/live"}, new String[] {"stream"}));
        choose(3, 0);
        assertEquals("A live stream can't be set as alarm sound", ShadowToast.getTextOfLatestToast());
    }

    @Test public void cacheAndRowActionsReachTheServices() throws Exception {
        // Two complete tracks are served at once; slow.mp3 is added just below and holds most of
        // its body until release.
        server = TestSupport.serve("/song.mp3", "audio/mpeg", "ID3 song".getBytes(), "/other.mp3", "audio/mpeg", "ID3 other".getBytes());
        final CountDownLatch release = new CountDownLatch(1);
        TestSupport.serveSlow(server, "/slow.mp3", release);
        final String song = TestSupport.url(server, "/song.mp3");
        final String slow = TestSupport.url(server, "/slow.mp3");
        handOver(tracks(new String[] {song, TestSupport.url(server, "/other.mp3"), slow, "tone_a.wav"},
                new String[] {"url", "url", "url", "asset"}));
        // The same cache service instance the screen is bound to, so its state can be polled
        // directly.
        final AudioCacheService cache = TestSupport.service(AudioCacheService.class);

        // Group 19 removes a cached file and is offered only once the track is cached; group 12
        // caches it and is no longer offered once it is.
        assertNull(entry(19, 0));
        choose(12, 0);
        TestSupport.await(() -> cache.isCached(song));
        File file = new File(cache.getFilePath(song));
        assertTrue(file.exists());
        assertNull(entry(12, 0));
        choose(19, 0);
        TestSupport.await(() -> !cache.isCached(song));
        assertFalse(file.exists());

        // Group 11 plays a url track; "Track 1" is the title tracks assigned to that row.
        choose(11, 1);
        TestSupport.await(() -> service.isPlaying());
        assertEquals("Track 1", service.getNowPlayingText());

        choose(12, 2);
        // The slow server keeps the download running, so cancelling with group 13 is observed
        // before the download can complete.
        TestSupport.await(() -> cache.getItem(slow).state == CacheItem.Status.DOWNLOADING);
        choose(13, 2);
        TestSupport.await(() -> cache.getItem(slow).state == CacheItem.Status.CANCELLED);
        // Release lets the held response finish so its server thread ends.
        release.countDown();

        // an asset track has no download entries; the playing one has no play entry
        assertNull(entry(12, 3));
        // Group 14 plays the asset track; group 16 pauses it, group 18 goes back to the start and
        // group 17 stops it.
        choose(14, 3);
        assertTrue(service.isPlaying());
        assertEquals("Track 3", service.getNowPlayingText());
        assertNull(entry(14, 3));
        choose(16, 3);
        assertTrue(service.isPaused());
        click(R.id.play);
        // Advancing the looper 500 ms moves playback on, so a position under 100 ms afterwards
        // shows that group 18 returned to the start.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        choose(18, 3);
        assertTrue(service.getPosition() < 100);
        choose(17, 3);
        assertTrue(service.isStopped());
    }

    @Test public void playlistHandoverKeepsTheChosenModes() throws Exception {
        // Shuffle is turned on before the handover, so the checks below show the mode survives the
        // new playlist.
        click(R.id.indicator_shuffle);
        handOver(tracks(new String[] {"tone_c.wav", "tone_b.wav"}, new String[] {"asset", "asset"}));
        // Child 2 of the first row is its title; "Track 0" shows the rows keep the given order
        // even with shuffle on.
        assertEquals("Track 0", ((TextView) ((android.view.ViewGroup) ((RecyclerView) view(R.id.recycler)).getChildAt(0))
                .getChildAt(2)).getText().toString());
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getPlaylist().shuffleMode);

        // a playlist that can't be loaded is expanded from the track arrays, and so is a refresh
        app.startService(Audioplayer_1599066174_3824a4a648_PlaylistManager.createLoadIntent(app, "missing.json"));
        // The fallback list has three rows and is saved under PLAYLIST_FILE.
        TestSupport.await(() -> ((RecyclerView) view(R.id.recycler)).getAdapter().getItemCount() == 3);
        assertTrue(app.getFileStreamPath(PLAYLIST_FILE).exists());
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getPlaylist().shuffleMode);
        handOver(tracks(new String[] {"tone_c.wav"}, new String[] {"asset"}));
        // Refresh replaces the one-track list with the three tracks again.
        shadowOf(screen).clickMenuItem(R.id.refresh);
        TestSupport.await(() -> ((RecyclerView) view(R.id.recycler)).getAdapter().getItemCount() == 3);
    }

    @Test public void expandablePlaylistShowsRefreshProgressAndIsSavedOnLeaving() throws Exception {
        // the screen comes back while its expandable playlist is being expanded
        controller.pause().stop().destroy();
        // The manager's preferences report EXPANDING, which the new screen shows as a progress bar
        // in place of the refresh action.
        app.getSharedPreferences("com.ixlerel.dev529291.app900687.Audioplayer_1599066174_3824a4a648.PlaylistManager", 0)
                .edit().putString("STATUS", "EXPANDING").commit();
        Bundle state = new Bundle();
        state.putBoolean("NeedRefreshAction", true);
        state.putBoolean("PlaylistIsExpandable", true);
        // Reassigning controller makes tearDown destroy this screen and not the one already
        // destroyed.
        controller = Robolectric.buildActivity(Audioplayer_1599066174_3824a4a648.class).setup(state);
        screen = controller.get();
        settle();
        final android.view.Menu menu = shadowOf(screen).getOptionsMenu();
        assertTrue(menu.findItem(R.id.refresh).getActionView() instanceof android.widget.ProgressBar);
        shadowOf(screen).clickMenuItem(R.id.refresh);
        TestSupport.await(() -> menu.findItem(R.id.refresh).getActionView() == null);
        assertEquals(3, ((RecyclerView) view(R.id.recycler)).getAdapter().getItemCount());
        // The file is deleted so that its reappearance shows that leaving the screen saved the
        // playlist.
        app.deleteFile(PLAYLIST_FILE);
        controller.pause().stop();
        settle();
        TestSupport.await(() -> app.getFileStreamPath(PLAYLIST_FILE).exists());
    }

    @Test public void configurationChangeKeepsTitleModesAndTrackInfo() throws Exception {
        tapRow(1);
        click(R.id.indicator_repeat);
        // One tap on the repeat indicator gives ONE_TRACK, and row 1's info dialog is left open
        // across the recreation.
        choose(6, 1);
        awaitInfoDialog();
        controller.recreate();
        screen = controller.get();
        settle();
        assertEquals("Tone C sharp", text(R.id.track_title));
        assertEquals(Playlist.RepeatMode.ONE_TRACK, service.getPlaylist().repeatMode);
        // The latest dialog after recreation is the info dialog the new screen brought back.
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Tone C sharp", shown(info, R.id.title_text));
    }
}
