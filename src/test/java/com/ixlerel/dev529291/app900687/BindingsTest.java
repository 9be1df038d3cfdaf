/*
 * Inflates the app's layouts under Robolectric and checks that each generated binding class
 * exposes the expected views. Each binding is built straight from an inflated root. The song-row
 * binding gets the most checks: variables are set by numeric id, the row shows the song's artist
 * text and artwork, clicks go to the song's listeners, and clearing the song blanks the row and
 * stops click delivery.
 */
package com.ixlerel.dev529291.app900687;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ixlerel.dev529291.app900687.binding.ControlsBinding;
import com.ixlerel.dev529291.app900687.binding.MainContentBinding;
import com.ixlerel.dev529291.app900687.binding.MainLayoutBinding;
import com.ixlerel.dev529291.app900687.binding.MainScreenBinding;
import com.ixlerel.dev529291.app900687.binding.SongItemBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {
    /**
     * The application is wrapped in AppTheme so that theme attributes referenced by the layouts
     * resolve during inflation.
     */
    private final android.content.Context context = new android.view.ContextThemeWrapper(
            RuntimeEnvironment.getApplication(), R.style.AppTheme);

    /**
     * A FrameLayout parent supplies layout params, but attachToRoot is false, so the layout's own
     * root is returned rather than the FrameLayout.
     */
    private View inflate(int layout) {
        return LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
    }

    /**
     * Each binding class gets its own fresh inflation of audio_main, so every assertion reads
     * views from a separate tree.
     */
    @Test public void mainBindingsHoldTheScreenViews() {
        View root = inflate(R.layout.audio_main);
        // Every binding here is built with null as its first argument and the inflated root as its
        // second.
        MainContentBinding content = new MainContentBinding(null, root);
        assertSame(root, content.drawerLayout);
        assertTrue(content.coordinatorLayout instanceof CoordinatorLayout);
        assertSame(root.findViewById(R.id.background_image), content.backgroundImage);
        // The stub fields are wrappers, and their viewStub field holds the view found at the
        // stub's id.
        assertSame(root.findViewById(R.id.app_bar), content.appBarStub.viewStub);
        assertSame(root.findViewById(R.id.music_controls), content.musicControlsStub.viewStub);
        assertSame(root.findViewById(R.id.bannerScrimStart), content.bannerScrimStart);
        assertSame(root.findViewById(R.id.bannerScrim), content.bannerScrim);
        assertSame(root.findViewById(R.id.bannerDivider), content.bannerDivider);
        assertSame(root.findViewById(R.id.bannerAdStaticContainer), content.bannerAdContainer);
        assertSame(root.findViewById(R.id.contentAdLayout), content.contentAdLayout);
        // A binding that has just been constructed reports no pending bindings.
        assertFalse(content.hasPendingBindings());
        View other = inflate(R.layout.audio_main);
        assertSame(other.findViewById(R.id.contentAdLayout), new MainLayoutBinding(null, other).contentAdLayout);
        View third = inflate(R.layout.audio_main);
        MainScreenBinding screen = new MainScreenBinding(null, third);
        assertTrue(screen.drawerLayout instanceof DrawerLayout);
        assertSame(third.findViewById(R.id.music_controls), screen.musicControlsStub.viewStub);
    }

    @Test public void controlsBindingHoldsTheControlsRoot() {
        View root = inflate(R.layout.music_controls);
        ControlsBinding binding = new ControlsBinding(null, root);
        assertSame(root, binding.container);
        assertEquals(R.id.music_controls, binding.container.getId());
        // setVariable returns true only for a variable id the binding knows. Here id 11 is
        // accepted and id 99 is rejected.
        assertTrue(binding.setVariable(11, "title"));
        assertFalse(binding.setVariable(99, "unknown"));
    }

    @Test public void songItemShowsTheSongAndPassesClicksOn() {
        View root = inflate(R.layout.audio_list_row_audioplayer_1599066174_3824a4a648);
        SongItemBinding binding = new SongItemBinding(null, root);
        // The row is given a parent before the click checks run.
        new FrameLayout(context).addView(root);
        assertSame(root, binding.root);
        assertSame(root.findViewById(R.id.guideline), binding.guideline);
        // with no song both clicks are ignored
        assertFalse(root.performLongClick());
        // With no song set, the final count of 2 later in this test confirms that clicks add
        // nothing to the list.
        root.performClick();

        final List<Object> clicks = new ArrayList<>();
        SongModel song = new SongModel();
        song.customArtist = "First song";
        song.customArtworkRes = R.drawable.ic_share_black_24dp;
        song.itemClickListener = new SongModel.OnItemClickListener() {
            @Override public void onItemClick(View view, Track track) {
                clicks.add(view);
                clicks.add(track);
            }
        };
        song.itemLongClickListener = new SongModel.OnLongItemClickListener() {
            @Override public boolean onLongItemClick() {
                return true;
            }
        };
        Track track = new Track();
        // The track is set under id 48 before the song is set under id 8. The item click listener
        // then receives the row view and this same track.
        binding.setVariable(48, track);
        binding.setVariable(8, song);
        assertEquals("First song", binding.title.getText().toString());
        // The Robolectric shadow reports the resource id the drawable was created from. This
        // proves the artwork came from customArtworkRes.
        assertEquals(R.drawable.ic_share_black_24dp,
                org.robolectric.Shadows.shadowOf(binding.artwork.getDrawable()).getCreatedFromResId());
        root.performClick();
        assertEquals(2, clicks.size());
        assertSame(root, clicks.get(0));
        assertSame(track, clicks.get(1));
        // The long click returns the listener's true.
        assertTrue(root.performLongClick());

        // Setting the song to null empties the title to "" and removes the artwork drawable.
        // Clicks then no longer reach the listener, so the count stays at 2.
        binding.setVariable(8, null);
        assertEquals("", binding.title.getText().toString());
        assertNull(binding.artwork.getDrawable());
        root.performClick();
        assertEquals(2, clicks.size());
    }
}
