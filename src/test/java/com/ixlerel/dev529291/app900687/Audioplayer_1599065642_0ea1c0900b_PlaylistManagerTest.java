/*
 * Runs the shared PlaylistManagerCases suite under Robolectric against this manager service. Each
 * abstract hook is wired to one of the manager's static members. The inherited tests start the
 * service by its class, match its broadcasts by the prefix given here, and read results back
 * through these accessors.
 */
package com.ixlerel.dev529291.app900687;

import android.app.Service;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1599065642_0ea1c0900b_PlaylistManagerTest extends PlaylistManagerCases {
    @Override Class<? extends Service> manager() {
        return Audioplayer_1599065642_0ea1c0900b_PlaylistManager.class;
    }

    @Override String prefix() {
        return "com.ixlerel.dev529291.app900687.Audioplayer_1599065642_0ea1c0900b.PlaylistManager.";
    }

    @Override void setPlaylist(Playlist playlist) {
        Audioplayer_1599065642_0ea1c0900b_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override Playlist getPlaylist() {
        return Audioplayer_1599065642_0ea1c0900b_PlaylistManager.getCurrentPlaylist();
    }

    /**
     * The shared status test expects isLoading and isSaving to read true while the stored status
     * is EXPANDING, so the OrExpanding queries are used for both hooks.
     */
    @Override boolean isLoading() {
        return Audioplayer_1599065642_0ea1c0900b_PlaylistManager.isLoadingOrExpanding(app);
    }

    @Override boolean isSaving() {
        return Audioplayer_1599065642_0ea1c0900b_PlaylistManager.isSavingOrExpanding(app);
    }

    @Override boolean isExpanding() {
        return Audioplayer_1599065642_0ea1c0900b_PlaylistManager.isExpanding(app);
    }
}
