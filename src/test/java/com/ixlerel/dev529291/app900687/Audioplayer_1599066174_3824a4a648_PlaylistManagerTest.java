/*
 * Runs the shared PlaylistManagerCases suite under Robolectric against this manager service,
 * binding each abstract hook to the manager's static accessors and status queries.
 */
package com.ixlerel.dev529291.app900687;

import android.app.Service;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1599066174_3824a4a648_PlaylistManagerTest extends PlaylistManagerCases {
    @Override Class<? extends Service> manager() {
        return Audioplayer_1599066174_3824a4a648_PlaylistManager.class;
    }

    /**
     * The trailing dot is needed. The shared cases append "action." and "broadcast." to this
     * prefix, and they strip the final character to get the shared-preferences name where the
     * status is stored.
     */
    @Override String prefix() {
        return "com.ixlerel.dev529291.app900687.Audioplayer_1599066174_3824a4a648.PlaylistManager.";
    }

    @Override void setPlaylist(Playlist playlist) {
        Audioplayer_1599066174_3824a4a648_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override Playlist getPlaylist() {
        return Audioplayer_1599066174_3824a4a648_PlaylistManager.getCurrentPlaylist();
    }

    @Override boolean isLoading() {
        return Audioplayer_1599066174_3824a4a648_PlaylistManager.isLoading(app);
    }

    @Override boolean isSaving() {
        return Audioplayer_1599066174_3824a4a648_PlaylistManager.isSaving(app);
    }

    @Override boolean isExpanding() {
        return Audioplayer_1599066174_3824a4a648_PlaylistManager.isExpanding(app);
    }
}
