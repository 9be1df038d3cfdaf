/*
 * Tests AudioService under Robolectric with a fake media player. Every source reports a 1000 ms
 * duration and prepares with no delay. The service is reached through its binder, given a
 * playlist, and driven by started intents. The main looper is advanced by hand, so playback time
 * only passes inside idle(). The recorded state, text, position and error broadcasts are checked
 * against the service's getters and the playlist's current index.
 */
package com.ixlerel.dev529291.app900687;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String PREFIX = "com.ixlerel.dev529291.app900687.";
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService service;
    private Playlist playlist;
    private List<Intent> broadcasts;

    @Before public void setUp() {
        // The shadow player's MediaInfo takes a duration and a preparation delay, so every track
        // lasts 1000 ms and is ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        TestSupport.reset();
        // bound as the screen binds it
        service = (AudioService) ((ServiceBinder<?>) TestSupport.service(AudioService.class).onBind(new Intent())).serviceRef.get();
        playlist = PlaylistTest.shipped();
        service.setPlaylist(playlist);
        broadcasts = TestSupport.record(PREFIX + "broadcast.STATE_CHANGED", PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED",
                PREFIX + "broadcast.POSITION_CHANGED", PREFIX + "broadcast.ERROR");
    }

    /**
     * An index below 0 leaves out the track extra, which is used for PAUSE, STOP, NEXT and
     * PREVIOUS.
     */
    private void send(String action, int index) throws Exception {
        Intent intent = new Intent(PREFIX + "audio.action." + action, null, app, AudioService.class);
        if (index >= 0) intent.putExtra(PREFIX + "extra.TRACK_INDEX", index);
        app.startService(intent);
        TestSupport.startRequestedServices();
        // Idling for zero time runs the main-looper tasks already due, so the effects of the
        // intent are visible when send returns.
        idle(0);
    }

    private void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Only broadcasts that carry a STATE extra contribute, joined in the order they arrived.
     */
    private String states() {
        StringBuilder states = new StringBuilder();
        for (Intent intent : broadcasts) {
            String state = intent.getStringExtra(PREFIX + "extra.STATE");
            if (state != null) states.append(state).append(' ');
        }
        return states.toString().trim();
    }

    @Test public void playPauseResumeAndStop() throws Exception {
        send("PLAY", 1);
        assertEquals("Preparing Playing", states());
        assertTrue(TestSupport.actions(broadcasts).contains("NOW_PLAYING_TEXT_CHANGED"));
        assertEquals("Tone C sharp", service.getNowPlayingText());
        assertEquals(1000, service.getDuration());
        // Runs 300 ms of playback, so the paused position must be at least 300.
        idle(300);
        send("PAUSE", -1);
        assertTrue(service.isPaused());
        int paused = service.getPosition();
        assertTrue(paused >= 300);
        send("PLAY", 1);
        assertTrue(service.isPlaying());
        // resumed where it paused, not started over
        assertTrue(service.getPosition() >= paused);
        send("PAUSE", -1);
        service.setAutoResume(false);
        // With auto-resume off, PLAY on the paused track starts again from 0 and goes back through
        // Preparing.
        send("PLAY", 1);
        assertEquals(0, service.getPosition());
        send("STOP", -1);
        assertTrue(service.isStopped());
        assertTrue(states().endsWith("Playing Paused Playing Paused Preparing Playing Stopped"));
    }

    @Test public void nextAndPreviousFollowThePlayOrder() throws Exception {
        send("PLAY", 0);
        send("NEXT", -1);
        assertEquals(1, playlist.getCurrentIndex());
        assertEquals("Tone C sharp", service.getCurrentItem().title);
        send("PREVIOUS", -1);
        assertEquals(0, playlist.getCurrentIndex());
        // In shuffle mode, the start plus two NEXTs are expected to visit three different indices,
        // so no track repeats before indices 0 to 2 have all played.
        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        playlist.shuffle();
        java.util.Set<Integer> played = new java.util.HashSet<>();
        played.add(0);
        send("NEXT", -1);
        played.add(playlist.getCurrentIndex());
        send("NEXT", -1);
        played.add(playlist.getCurrentIndex());
        assertEquals(3, played.size());
    }

    @Test public void trackEndFollowsTheRepeatMode() throws Exception {
        send("PLAY", 2);
        // 1100 ms runs past the 1000 ms track. On index 2 with no repeat, playback stops.
        idle(1100);
        assertTrue(service.isStopped());
        playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        send("PLAY", 2);
        idle(1100);
        assertTrue(service.isPlaying());
        assertEquals(2, playlist.getCurrentIndex());
        // Switching to ALL_TRACKS during the replay means the next track end, 1000 ms later, moves
        // on to index 0.
        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        idle(1000);
        assertTrue(service.isPlaying());
        assertEquals(0, playlist.getCurrentIndex());
    }

    @Test public void seekMovesAndReports() throws Exception {
        send("PLAY", 0);
        service.seekTo(600);
        idle(0);
        // The upper bound of 700 allows for playback after the seek. The last broadcast is
        // expected to carry the requested position of 600.
        assertTrue(service.getPosition() >= 600 && service.getPosition() < 700);
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals(600, last.getIntExtra(PREFIX + "extra.SEEK_POSITION", -1));
    }

    /**
     * The url track should play as a stream. The asset track is expected to fail, which stops
     * playback and makes the last broadcast an ERROR with a non-empty message.
     */
    @Test public void remoteTracksStreamAndBadTracksReportErrors() throws Exception {
        Playlist remote = new Playlist.PlaylistExpander("remote", "Remote").addTracks(
                new String[] {"http://127.0.0.1:1/song.mp3", "missing.wav"}, new String[] {"Song", "Missing"},
                new String[] {"", ""}, new String[] {"url", "asset"}).build();
        remote.folder = "Audioplayer_1599066174_3824a4a648/playlist_3";
        service.setPlaylist(remote);
        send("PLAY", 0);
        assertTrue(service.isPlaying());
        assertTrue(service.isStreaming());
        send("PLAY", 1);
        assertTrue(service.isStopped());
        Intent error = broadcasts.get(broadcasts.size() - 1);
        assertEquals(PREFIX + "broadcast.ERROR", error.getAction());
        assertTrue(error.getStringExtra(PREFIX + "extra.ERROR_MESSAGE").length() > 0);
    }

    /**
     * The PLAY intent names a playlist that is not the current one and carries a PendingIntent
     * that loads it from saved.json. The service should play index 2 of that playlist once the
     * manager has loaded it.
     */
    @Test public void playForAnotherPlaylistWaitsForItsManager() throws Exception {
        Playlist saved = PlaylistTest.shipped();
        saved.id = "saved";
        new Playlist.PlaylistFileLoader(saved).save(app, "saved.json");
        Intent play = new Intent(PREFIX + "audio.action.PLAY", null, app, AudioService.class)
                .putExtra(PREFIX + "extra.TRACK_INDEX", 2).putExtra(PREFIX + "extra.PLAYLIST_ID", "saved")
                .putExtra(PREFIX + "extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(app, 1,
                        Audioplayer_1599066174_3824a4a648_PlaylistManager.createLoadIntent(app, "saved.json"), 0));
        app.startService(play);
        TestSupport.await(() -> service.isPlaying());
        assertEquals("saved", service.getPlaylist().id);
        assertEquals("Tone E", service.getNowPlayingText());
    }
}
