/*
 * Loads a track's uri into MediaMetadataRetriever on the AsyncTask background thread and hands the
 * title, or an empty result, to the listener through TrackInfoTask.
 */
package com.ixlerel.dev529291.app900687;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the title tag of a track given by its uri.
 */
public class StreamInfoTask extends TrackInfoTask<String> {
    public StreamInfoTask(Listener listener) {
        super(listener);
    }

    @Override
    protected LoadResult doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Only the first uri is used. The headers map is empty, so no extra request headers
            // are sent.
            retriever.setDataSource(uris[0], new HashMap<String, String>());
            return titleOf(retriever);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return LoadResult.empty();
        } finally {
            // Release sits in finally so the retriever is freed whether or not the lookup
            // succeeded.
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
