/*
 * Runs download requests one at a time on the service's worker thread, saving each URL to a file
 * or directory and reporting each stage through local broadcasts that carry the caller's original
 * extras. onHandleIntent reads the request, and downloadFile resolves the target file, holds a
 * Wi-Fi lock and hands the transfer to HttpDownloader with a ProgressListener. The outcome then
 * becomes a downloaded, cancelled or error broadcast. Cancel requests are acted on in
 * onStartCommand on the main thread, which sets the shared volatile cancelled flags on the service
 * and on the current listener. broadcastManager is set in onCreate and must exist before any
 * broadcast is sent.
 */
package com.ixlerel.dev529291.app900687;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A service that downloads a file from a given url and broadcasts events
 * regarding the status or completion.
 */
public class FileDownloader extends IntentService {
    public static final String ACTION_CANCEL = "com.ixlerel.dev529291.app900687.FileDownloader.action.CANCEL";

    private static final String EXTRA_ACCEPT_HEADER = "com.ixlerel.dev529291.app900687.extra.ACCEPT_HEADER";
    private static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.ixlerel.dev529291.app900687.extra.UNACCEPTABLE_MIME_TYPES";
    private static final String EXTRA_OVERWRITE = "com.ixlerel.dev529291.app900687.extra.OVERWRITE";
    public static final String EXTRA_FROM_URI = "com.ixlerel.dev529291.app900687.extra.FROM_URI";
    private static final String EXTRA_TO_PATH = "com.ixlerel.dev529291.app900687.extra.TO_PATH";
    private static final String EXTRA_PROGRESS_BYTES = "com.ixlerel.dev529291.app900687.extra.PROGRESS_BYTES";
    private static final String EXTRA_TOTAL_BYTES = "com.ixlerel.dev529291.app900687.extra.TOTAL_BYTES";
    private static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev529291.app900687.extra.ERROR_MESSAGE";
    public static final String EXTRA_TIMESTAMP = "com.ixlerel.dev529291.app900687.extra.TIMESTAMP";

    /**
     * URI and timestamp of the request being handled. They are written on the worker thread and
     * read by onStartCommand on the main thread, hence volatile, and a cancel request is matched
     * against them.
     */
    private volatile String fromUri;
    private volatile long timestamp;
    /**
     * Set by a cancel or by onDestroy. onHandleIntent checks it after the transfer so that a
     * stopped download is reported as cancelled.
     */
    private volatile boolean cancelled;
    LocalBroadcastManager broadcastManager;
    /**
     * Listener of the current transfer, kept in a field so a cancel can raise its flag while the
     * download is still running.
     */
    ProgressListener progressListener;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override public void onDestroy() {
        cancelled = true;
        if (progressListener != null) progressListener.cancelled = true;
        super.onDestroy();
    }

    /**
     * Cancels are handled here rather than in onHandleIntent because the worker thread is busy
     * with the running download and would reach a queued cancel only after that download ended.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null && action.equals(ACTION_CANCEL)) {
                final String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
                final long timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
                // A cancel counts as aimed at the current request when either timestamp is missing
                // (0) or the cancel is not older. For example, with a current timestamp of 500, a
                // cancel stamped 400 is ignored, while one stamped 500 or 600 applies.
                boolean lastRequest = timestamp == 0 || this.timestamp == 0 || timestamp >= this.timestamp;
                // A null URI cancels whatever is running. Otherwise the URI must be non-empty and
                // equal to the current one.
                if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(this.fromUri) && lastRequest)) {
                    cancelled = true;
                    if (progressListener != null) progressListener.cancelled = true;
                    broadcastCancelled(this.fromUri, intent);
                    stopSelf();
                }
            }
        }
        // The superclass still queues the cancel intent, and onHandleIntent drops it when it
        // arrives.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override protected void onHandleIntent(Intent intent) {
        // CANCEL was handled in onStartCommand.
        if (ACTION_CANCEL.equals(intent.getAction())) return;
        fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
        final String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        final String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        final ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        // Overwrite defaults to true. A missing URI or target path produces an error broadcast and
        // no download.
        final boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);
        if (fromUri == null || toPath == null) {
            broadcastError(fromUri, getString(R.string.error_invalid_parameters), intent);
            return;
        }
        final File file = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);
        // Checked first so that a download cancelled in the meantime is reported as cancelled, not
        // downloaded. A null file means downloadFile has already broadcast an error.
        if (cancelled) {
            broadcastCancelled(fromUri, intent);
            return;
        }
        if (file != null) {
            broadcastDownloaded(fromUri, file.getAbsolutePath(), intent);
        }
    }

    private File downloadFile(String fromUri, String toPath,
                              String acceptHeader, Collection<String> unacceptableMimeTypes,
                              boolean overwrite, Intent originalIntent) {
        if (fromUri == null || toPath == null) {
            return null;
        }
        File file = new File(toPath);
        // When the target is a directory, a file name guessed from the URL is appended. If no name
        // can be guessed, an exception is thrown instead of writing to the directory itself.
        if (file.isDirectory()) {
            final String filename = URLUtil.guessFileName(fromUri, null, null);
            if (filename == null) {
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            }
            file = new File(file, filename);
        }
        // With overwrite off, an existing file is returned untouched, and onHandleIntent then
        // reports it as downloaded without any transfer.
        if (!overwrite && file.exists()) {
            return file;
        }
        WifiManager.WifiLock wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
        try {
            if (wifiLock != null) {
                // Reference counting is off so that the single release in finally frees the lock.
                wifiLock.setReferenceCounted(false);
                try {
                    // A failed acquire is only logged, and the download goes ahead without the
                    // lock.
                    wifiLock.acquire();
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }
            final String toPathFinal = file.getAbsolutePath();
            broadcastDownloading(fromUri, toPathFinal, originalIntent);
            // Stored in the field so onStartCommand and onDestroy can flag it. The listener gets
            // its own copy of the request intent.
            progressListener = new ProgressListener(fromUri, new Intent(originalIntent));
            HttpDownloader.download(fromUri, file, acceptHeader, unacceptableMimeTypes, progressListener);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            broadcastError(fromUri, e.getMessage(), originalIntent);
            return null;
        } finally {
            // Released only if held, since the acquire above may have failed.
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        }
    }

    /**
     * Each broadcast starts from the caller's extras, such as the timestamp, and then sets its own
     * fields so they replace any extra with the same name.
     */
    private void broadcastDownloading(String fromUri, String toPath, Intent originalIntent) {
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev529291.app900687.FileDownloader.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null) {
            intent.putExtras(originalIntent.getExtras());
        }
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastDownloaded(String fromUri, String toPath, Intent originalIntent) {
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev529291.app900687.FileDownloader.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null) {
            intent.putExtras(originalIntent.getExtras());
        }
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastCancelled(String fromUri, Intent originalIntent) {
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev529291.app900687.FileDownloader.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null && originalIntent.getExtras() != null) {
            intent.putExtras(originalIntent.getExtras());
        }
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String fromUri, String errorMessage, Intent originalIntent) {
        final Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev529291.app900687.FileDownloader.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null) {
            intent.putExtras(originalIntent.getExtras());
        }
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Receives progress callbacks for one transfer, rebroadcasts them as progress events and hands
     * back its cancelled flag.
     */
    final class ProgressListener implements HttpDownloader.Listener {
        private String fromUri;
        private Intent originalIntent;
        private long totalBytes;
        volatile boolean cancelled;

        ProgressListener(String fromUri, Intent originalIntent) {
            this.fromUri = fromUri;
            this.originalIntent = originalIntent;
        }

        @Override
        public final int getChunkSize() {
            // The chunk is 5% of the total, but at least 2 MiB. A 100 MiB total gives 5,242,880
            // bytes. A 10 MiB total gives 524,288, so 2,097,152 is used instead. A total still
            // unset at 0 also gives 2,097,152.
            return Math.max((int) (((double) totalBytes) * .05), 1024 * 1024 * 2); // 5% or min 2MB
        }

        @Override
        public final boolean onProgress(long progressBytes) {
            // No progress is broadcast after cancellation. The returned flag is how the caller
            // learns of a cancel.
            if (!cancelled) {
                broadcastProgress(fromUri, progressBytes, totalBytes, originalIntent);
            }
            return cancelled;
        }

        private void broadcastProgress(String fromUri, long progressBytes, long totalBytes, Intent originalIntent) {
            final Intent intent = new Intent();
            intent.setAction("com.ixlerel.dev529291.app900687.FileDownloader.broadcast.PROGRESS");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            if (originalIntent != null) {
                intent.putExtras(originalIntent.getExtras());
            }
            intent.putExtra(EXTRA_FROM_URI, fromUri);
            intent.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
            intent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
            broadcastManager.sendBroadcast(intent);
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }
    }
}
