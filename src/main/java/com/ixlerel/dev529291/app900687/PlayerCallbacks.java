/*
 * Runs as TrackInfoTask's background step. It derives the status-page URL from a stream URL, reads
 * the whole body, strips HTML tags and parses seven comma-separated fields into a LoadResult. Any
 * I/O or parsing failure is printed and turned into the shared empty result, so the caller always
 * gets a non-null LoadResult.
 */
package com.ixlerel.dev529291.app900687;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's SHOUTcast status page, {@code <host:port>/7.html}, whose body is
 * "currentListeners,status,peak,max,unique,bitrate,song title".
 */
public class PlayerCallbacks extends TrackInfoTask<String> {
    /** Hears a status page's result, or its body with an error type (-1, -3: not a status page). */
    public interface Listener {
        void onResult(LoadResult result);

        void onError(String body, int errorType);
    }

    public PlayerCallbacks(TrackInfoTask.Listener listener) {
        super(listener);
    }

    @Override
    protected LoadResult doInBackground(String... uris) {
        try {
            URL stream = new URL(uris[0]);
            // Keeps the stream URL's protocol, host and port but replaces its path. A stream on
            // port 8000 with path /stream gives the same host and port with path /7.html. A URL
            // without a port gives -1, which URL takes as the protocol's default port.
            HttpURLConnection connection = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(),
                    stream.getPort(), "/7.html").openConnection();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) body.write(buffer, 0, n);
            } finally {
                connection.disconnect();
            }
            // The limit of 7 keeps any commas of the song title inside the last field:
            // "5,1,9,100,7,128,A, B" gives the title "A, B".
            String[] fields = body.toString("UTF-8").replaceAll("<[^>]*>", "").trim().split(",", 7);
            LoadResult result = new LoadResult(fields[6]);
            result.currentListeners = Integer.parseInt(fields[0].trim());
            result.status = Integer.parseInt(fields[1].trim());
            result.peakListeners = Integer.parseInt(fields[2].trim());
            result.maxListeners = Integer.parseInt(fields[3].trim());
            result.uniqueListeners = Integer.parseInt(fields[4].trim());
            result.bitrate = Integer.parseInt(fields[5].trim());
            return result;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return LoadResult.empty();
        }
    }
}
