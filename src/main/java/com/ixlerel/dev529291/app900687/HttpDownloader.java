/*
 * Copies one HTTP response body into a file on the calling thread, while a listener learns the
 * size, hears progress and may stop the copy. The status and the content type are both checked
 * before the file is opened, so a refused response never creates it. The connection is
 * disconnected in the finally block however the download ends.
 */
package com.ixlerel.dev529291.app900687;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * A blocking HTTP download into a file.
 */
public final class HttpDownloader {
    public interface Listener {
        /** Bytes between two progress calls. */
        int getChunkSize();

        /** Bytes read so far; returns true to stop the download. */
        boolean onProgress(long progressBytes);

        void setTotalBytes(long totalBytes);
    }

    /**
     * Downloads url into file, sending acceptHeader and refusing a response whose content type is
     * one of unacceptableMimeTypes. A stopped download leaves no file.
     */
    public static void download(String url, File file, String acceptHeader,
                                Collection<String> unacceptableMimeTypes, Listener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            int code = connection.getResponseCode();
            // Any status of 400 or more becomes an IOException; codes below 400 go on to read the
            // body.
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            String contentType = connection.getContentType();
            // Only the media type before any parameters is compared, so "text/html; charset=UTF-8"
            // is matched as "text/html".
            if (contentType != null && unacceptableMimeTypes != null
                    && unacceptableMimeTypes.contains(contentType.split(";")[0].trim())) {
                throw new IOException("Unacceptable content type " + contentType + " for " + url);
            }
            // getContentLengthLong gives -1 when the length is unknown, and that value is passed
            // on as is.
            listener.setTotalBytes(connection.getContentLengthLong());
            boolean stopped = false;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long bytes = 0;
                long reported = 0;
                int n;
                while (!stopped && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    bytes += n;
                    // Reports once at least getChunkSize bytes have arrived since the last report.
                    // With a chunk of 16384 and full 8192-byte reads, every second read reports.
                    if (bytes - reported >= listener.getChunkSize()) {
                        reported = bytes;
                        stopped = listener.onProgress(bytes);
                    }
                }
                // Sends one last report for a tail shorter than a chunk. The final count the
                // listener hears then equals the bytes written, unless it stopped the copy or the
                // body was empty.
                if (!stopped && reported != bytes) {
                    stopped = listener.onProgress(bytes);
                }
            }
            if (stopped) {
                file.delete();
            }
        } finally {
            connection.disconnect();
        }
    }
}
