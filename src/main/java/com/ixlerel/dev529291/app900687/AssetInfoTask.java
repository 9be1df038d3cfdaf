/*
 * Background task that opens the first given asset descriptor in a MediaMetadataRetriever and
 * returns what titleOf yields, or an empty result when the retriever rejects the source.
 */
package com.ixlerel.dev529291.app900687;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads an asset track's title tag.
 */
public class AssetInfoTask extends TrackInfoTask<AssetFileDescriptor> {
    public AssetInfoTask(Listener listener) {
        super(listener);
    }

    @Override
    protected LoadResult doInBackground(AssetFileDescriptor... files) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Offset and length select the asset's bytes inside the file the descriptor opens.
            retriever.setDataSource(files[0].getFileDescriptor(), files[0].getStartOffset(), files[0].getLength());
            return titleOf(retriever);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return LoadResult.empty();
        } finally {
            // Runs on success and failure alike, so the retriever is released and the descriptor
            // closed either way.
            try {
                retriever.release();
                files[0].close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
