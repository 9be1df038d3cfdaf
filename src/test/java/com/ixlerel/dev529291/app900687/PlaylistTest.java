/*
 * Tests Playlist under Robolectric. It checks how playlist-type entries expand into stream tracks
 * fetched from a local HTTP server, how the current index moves under each repeat mode, and how
 * shuffle order covers every track. The shipped helper builds the screen's three-track playlist
 * from its resource arrays, and PlaylistManagerCases reuses it.
 */
package com.ixlerel.dev529291.app900687;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /** The screen's shipped tracks, as the screen builds them. */
    static Playlist shipped() {
        // The expander is given the asset folder and the id "shipped", then fed the four parallel
        // resource arrays: files, titles, descriptions and types.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(RuntimeEnvironment.getApplication());
        expander.assetPath = "Audioplayer_1599066174_3824a4a648/playlist_3";
        expander.id = "shipped";
        return expander.addTracks(RuntimeEnvironment.getApplication(),
                R.array.Audioplayer_1599066174_3824a4a648_track_files, R.array.Audioplayer_1599066174_3824a4a648_track_titles,
                R.array.Audioplayer_1599066174_3824a4a648_track_descriptions, R.array.Audioplayer_1599066174_3824a4a648_track_types).build();
    }

    @Test public void playlistEntriesExpandIntoStreams() throws Exception {
        // The M3U list has one entry with a title and, after a blank line, one without. The PLS
        // list has a single titled entry.
        HttpServer server = TestSupport.serve(
                "/list.m3u", "audio/x-mpegurl", "#EXTM3U\n#EXTINF:-1,First radio\nhttp://radio.test/one\n\nhttp://radio.test/two\n".getBytes(),
                "/list.pls", "audio/x-scpls", "[playlist]\nFile1=http://radio.test/three\nTitle1=Third radio\nNumberOfEntries=1\n".getBytes());
        try {
            Playlist playlist = new Playlist.PlaylistExpander("id", "title").addTracks(
                    new String[] {TestSupport.url(server, "/list.m3u"), TestSupport.url(server, "/list.pls"), "tone_a.wav", TestSupport.url(server, "/none")},
                    new String[] {"M3U list", "PLS list", "Tone", "Missing list"}, new String[] {"", "", "", ""},
                    new String[] {"playlist", "playlist", "asset", "playlist"}).build();
            // There are 4 tracks: 2 from the M3U list, 1 from the PLS list and 1 asset, while the
            // unserved /none list adds none. An entry with no title of its own takes its list's
            // title, so track 1 is "M3U list".
            assertEquals(4, playlist.size());
            assertEquals("First radio", playlist.getItem(0).title);
            assertEquals("http://radio.test/one", playlist.getUri(0));
            assertEquals("M3U list", playlist.getItem(1).title);
            assertEquals("Third radio", playlist.getItem(2).title);
            assertEquals("http://radio.test/three", playlist.getUri(2));
            assertTrue(playlist.getItem(2).location.isLiveStream());
            assertTrue(playlist.getItem(3).isAsset());
        } finally {
            server.stop(0);
        }
        // None of the shipped tracks is of playlist type, so there is nothing to expand.
        assertFalse(Playlist.hasExpandableTracks(RuntimeEnvironment.getApplication(),
                R.array.Audioplayer_1599066174_3824a4a648_track_types, R.array.Audioplayer_1599066174_3824a4a648_track_files));
    }

    @Test public void indexMovesStopAtTheEndsUnlessRepeatingAll() {
        Playlist playlist = shipped();
        // A new playlist starts at index -1, and asking for item 3 of its three tracks returns
        // null.
        assertEquals(-1, playlist.getCurrentIndex());
        assertNull(playlist.getItem(3));
        assertFalse(playlist.isValidIndex(-1));
        assertTrue(playlist.next(Playlist.AdvanceReason.MANUAL));
        assertEquals(0, playlist.getCurrentIndex());
        // previous() at the first track stays at 0.
        playlist.previous();
        assertEquals(0, playlist.getCurrentIndex());
        playlist.setCurrentIndex(2);
        // Without repeat, next() at the last track returns false and leaves the index at 2.
        assertFalse(playlist.next(Playlist.AdvanceReason.MANUAL));
        assertEquals(2, playlist.getCurrentIndex());
        playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        // ONE_TRACK with an AUTOMATIC advance returns true but stays on track 2.
        assertTrue(playlist.next(Playlist.AdvanceReason.AUTOMATIC));
        assertEquals(2, playlist.getCurrentIndex());
        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        // ALL_TRACKS wraps in both directions: next() goes from 2 to 0, and previous() goes from 0
        // back to 2.
        assertTrue(playlist.next(Playlist.AdvanceReason.MANUAL));
        assertEquals(0, playlist.getCurrentIndex());
        playlist.previous();
        assertEquals(2, playlist.getCurrentIndex());
    }

    @Test public void shuffleOrderPlaysEveryTrackOnce() {
        Playlist playlist = shipped();
        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        playlist.setCurrentIndex(1);
        // The shuffle order is built with the current index already set to 1.
        playlist.shuffle();
        Set<Integer> played = new HashSet<>();
        played.add(playlist.getCurrentIndex());
        while (playlist.next(Playlist.AdvanceReason.AUTOMATIC)) {
            // Set.add returns false for a repeat, so any track played twice fails here. The loop
            // ends when next() returns false after all three tracks.
            assertTrue(played.add(playlist.getCurrentIndex()));
        }
        assertEquals(3, played.size());
    }
}
