/*
 * Runs the shared PlaylistManagerCases suite under Robolectric against this manager service,
 * binding each abstract hook to the manager's static accessors and status queries.
 */
package com.ixlerel.dev529291.app900687;

import android.app.Service;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1599065870_c6e9977081_PlaylistManagerTest extends PlaylistManagerCases {
    @Override Class<? extends Service> manager() {
        return Audioplayer_1599065870_c6e9977081_PlaylistManager.class;
    }

    @Override String prefix() {
        return "com.ixlerel.dev529291.app900687.Audioplayer_1599065870_c6e9977081.PlaylistManager.";
    }

    /**
     * This manager holds its playlist through setLoadedPlaylist and getLoadedPlaylist. The shared
     * cases use these to seed a playlist before SAVE and to read the result after LOAD or EXPAND.
     */
    @Override void setPlaylist(Playlist playlist) {
        Audioplayer_1599065870_c6e9977081_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override Playlist getPlaylist() {
        return Audioplayer_1599065870_c6e9977081_PlaylistManager.getLoadedPlaylist();
    }

    @Override boolean isLoading() {
        return Audioplayer_1599065870_c6e9977081_PlaylistManager.isLoading(app);
    }

    @Override boolean isSaving() {
        return Audioplayer_1599065870_c6e9977081_PlaylistManager.isSaving(app);
    }

    @Override boolean isExpanding() {
        return Audioplayer_1599065870_c6e9977081_PlaylistManager.isExpanding(app);
    }
}
