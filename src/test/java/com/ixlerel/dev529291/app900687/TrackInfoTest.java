/*
 * Runs the track-info lookup tasks under Robolectric and checks the LoadResult each one reports.
 * Every lookup goes through lookUp, which clears the shared result slot, executes the task and
 * waits until the listener fills that slot, so lookups run one at a time. Stream status comes from
 * local HTTP servers, and titles come from metadata registered on the shadow
 * MediaMetadataRetriever.
 */
package com.ixlerel.dev529291.app900687;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    /**
     * Null while a lookup is pending; the listener stores each finished result here.
     */
    private final LoadResult[] result = new LoadResult[1];
    private final TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
        @Override public void onComplete(LoadResult loaded) {
            result[0] = loaded;
        }
    };

    @SafeVarargs
    private final <P> LoadResult lookUp(TrackInfoTask<P> task, P... params) throws Exception {
        // Cleared first so that a result left by the previous lookup cannot end the wait at once.
        result[0] = null;
        task.execute(params);
        TestSupport.await(() -> result[0] != null);
        return result[0];
    }

    @Test public void liveStreamStatusPageIsRead() throws Exception {
        HttpServer server = TestSupport.serve(
                "/7.html", "text/html", "<HTML><body>12,1,40,100,30,128,Artist - Song, live</body></HTML>".getBytes());
        HttpServer broken = TestSupport.serve("/7.html", "text/html", "<html>not a status page</html>".getBytes());
        try {
            LoadResult loaded = lookUp(new PlayerCallbacks(listener), TestSupport.url(server, "/stream"));
            assertEquals("Artist - Song, live", loaded.getSongTitle());
            assertEquals(12, loaded.currentListeners);
            assertEquals(1, loaded.status);
            assertEquals(40, loaded.peakListeners);
            assertEquals(100, loaded.maxListeners);
            assertEquals(30, loaded.uniqueListeners);
            assertEquals(128, loaded.bitrate);
            // A page without that comma list must give the shared empty instance itself, which is
            // why assertSame is used.
            assertSame(LoadResult.empty(), lookUp(new PlayerCallbacks(listener), TestSupport.url(broken, "/stream")));
        } finally {
            server.stop(0);
            broken.stop(0);
        }
    }

    @Test public void titleTagsOfAssetsAndStreams() throws Exception {
        AssetFileDescriptor fd = RuntimeEnvironment.getApplication().getAssets()
                .openFd("Audioplayer_1599066174_3824a4a648/playlist_3/tone_a.wav");
        // The shadow finds metadata by data source, so the descriptor, offset and length must
        // equal the ones the task reads.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength()),
                MediaMetadataRetriever.METADATA_KEY_TITLE, "Tagged tone");
        assertEquals("Tagged tone", lookUp(new AssetInfoTask(listener), fd).getSongTitle());

        String uri = "http://127.0.0.1:1/song.mp3";
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(uri, new HashMap<String, String>()),
                MediaMetadataRetriever.METADATA_KEY_TITLE, "Remote song");
        assertEquals("Remote song", lookUp(new StreamInfoTask(listener), uri).getSongTitle());
        // No metadata is registered for this URI, so no title is found and the empty result comes
        // back.
        assertSame(LoadResult.empty(), lookUp(new StreamInfoTask(listener), "http://127.0.0.1:1/untagged.mp3"));
    }
}
