/*
 * Drives the screen through ScreenFixture with the shipped three-track playlist and checks both
 * the views and AudioService: row taps, play, pause and stop, next and previous, shuffle and
 * repeat modes, and seeking. Each move settles before its assertions, so the service's state and
 * the screen's views can be read right after it.
 */
package com.ixlerel.dev529291.app900687;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The screen driven as a user drives it, with its services doing their work. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest extends ScreenFixture {
    @Test public void opensWithTheTracksListed() {
        RecyclerView list = (RecyclerView) view(R.id.recycler);
        assertEquals(3, list.getAdapter().getItemCount());
        // Child 2 of each row holds the track title.
        assertEquals("Tone A", ((TextView) ((android.view.ViewGroup) list.getChildAt(0)).getChildAt(2)).getText().toString());
        assertEquals("No track", text(R.id.track_title));
        assertEquals(View.VISIBLE, view(R.id.play).getVisibility());
        assertEquals(View.GONE, view(R.id.pause).getVisibility());
    }

    @Test public void tappingARowPlaysIt() throws Exception {
        tapRow(1);
        assertTrue(service.isPlaying());
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        assertEquals("Tone C sharp", text(R.id.track_title));
        assertEquals(View.VISIBLE, view(R.id.pause).getVisibility());
        assertEquals(View.GONE, view(R.id.play).getVisibility());
        // The fixture's media info gives every track 1000 ms, so the seek bar runs from 0 to 1000
        // and the total shows 0:01.
        assertEquals(1000, ((SeekBar) view(R.id.seekbar)).getMax());
        assertEquals("0:01", text(R.id.time_total));
        assertEquals("0:00", text(R.id.time_current));
    }

    @Test public void pausePlayAndStop() throws Exception {
        tapRow(0);
        // Advancing the looper 400 ms moves playback on, so a restart from zero would fail the
        // resume check below.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        click(R.id.pause);
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, view(R.id.play).getVisibility());
        int paused = service.getPosition();
        click(R.id.play);
        assertTrue(service.isPlaying());
        // resumed, not started over
        assertTrue(service.getPosition() >= paused);
        assertEquals(View.VISIBLE, view(R.id.pause).getVisibility());
        menu(R.id.stop);
        assertTrue(service.isStopped());
        assertEquals(View.VISIBLE, view(R.id.play).getVisibility());
    }

    @Test public void nextAndPreviousMoveTheServiceOrTheList() throws Exception {
        // while the service holds another playlist only the list moves
        service.setPlaylist(new Playlist.PlaylistExpander("other", "Other").build());
        click(R.id.next);
        click(R.id.next);
        assertFalse(service.isPlaying());
        assertTrue(marked(1) && !marked(0));
        click(R.id.prev);
        assertTrue(marked(0) && !marked(1));
        // Once a row is tapped the service holds this list again, so next and previous change the
        // playing track.
        tapRow(0);
        click(R.id.next);
        assertEquals("Tone C sharp", service.getNowPlayingText());
        click(R.id.prev);
        assertEquals("Tone A", service.getNowPlayingText());
    }

    @Test public void shuffleAndRepeatModes() throws Exception {
        // The color filter's hash is compared, so only a change of tint is checked, not its value.
        int before = ((ImageView) view(R.id.indicator_shuffle)).getColorFilter().hashCode();
        click(R.id.indicator_shuffle);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertTrue(((ImageView) view(R.id.indicator_shuffle)).getColorFilter().hashCode() != before);
        assertTrue(optionsMenu().findItem(R.id.shuffle_mode_on).isChecked());
        menu(R.id.shuffle_mode_off);
        assertTrue(optionsMenu().findItem(R.id.shuffle_mode_off).isChecked());

        // Each tap advances repeat from off to one track, then to all, then back to off, each
        // announced by a toast.
        click(R.id.indicator_repeat);
        assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
        click(R.id.indicator_repeat);
        assertEquals("Repeating all songs", ShadowToast.getTextOfLatestToast());
        assertTrue(optionsMenu().findItem(R.id.repeat_mode_all).isChecked());
        click(R.id.indicator_repeat);
        assertEquals("Repeat is off", ShadowToast.getTextOfLatestToast());
        menu(R.id.repeat_mode_single);
        assertTrue(optionsMenu().findItem(R.id.repeat_mode_single).isChecked());
        // The chosen repeat mode is persisted under REPEAT_MODE by its enum name.
        assertEquals("ONE_TRACK", screen.getSharedPreferences("com.ixlerel.dev529291.app900687.AudioActivity", 0)
                .getString("REPEAT_MODE", null));
    }

    @Test public void draggingTheSeekBarSeeks() throws Exception {
        tapRow(2);
        SeekBar seekBar = (SeekBar) view(R.id.seekbar);
        // A change marked as coming from the user is passed on to the service as a seek to 700 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 700, true);
        settle();
        assertEquals(700, service.getPosition());
        // 700 ms is under one second, so the current time still shows 0:00.
        assertEquals("0:00", text(R.id.time_current));
    }
}
