/*
 * Base class for AsyncTask lookups. A subclass does the work in doInBackground, and onPostExecute
 * passes the result on to the listener, which runs on the main thread.
 */
package com.ixlerel.dev529291.app900687;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * A background track-info lookup whose result goes to its listener; any failure gives
 * {@link LoadResult#empty()}.
 */
public abstract class TrackInfoTask<P> extends AsyncTask<P, Void, LoadResult> {
    public interface Listener {
        void onComplete(LoadResult result);
    }

    private final Listener listener;

    protected TrackInfoTask(Listener listener) {
        this.listener = listener;
    }

    /** The title tag the retriever found, as a result. */
    static LoadResult titleOf(MediaMetadataRetriever retriever) {
        String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        return title != null && title.length() > 0 ? new LoadResult(title) : LoadResult.empty();
    }

    @Override
    protected void onPostExecute(LoadResult result) {
        // The listener never receives null: a null result from a subclass is replaced with an
        // empty one.
        listener.onComplete(result != null ? result : LoadResult.empty());
    }
}
