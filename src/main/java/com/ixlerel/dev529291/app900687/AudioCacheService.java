/*
 * Keeps an in-memory map of audio downloads, keyed by source URI and backed by a named cache file,
 * and drives separate downloader, saver, loader and updater services through local broadcasts. A
 * queued download raises activeDownloads and posts a shared foreground progress notification. The
 * receivers below set item status, clear the pending set and lower the count as each job ends. At
 * zero, the cache is saved if it changed and the service leaves the foreground. A static
 * filename-to-map registry lets those services find a cache by name. Change and save timestamps
 * plus the saving and loading filenames keep saves and loads from running twice.
 */
package com.ixlerel.dev529291.app900687;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bound through ServiceBinder, or started with the ACTION_* intents. The cache field is the map
 * that all item getters and setters work on.
 */
public class AudioCacheService extends Service implements CacheController {

    /**
     * Actions that onStartCommand handles. Any other action, or ACTION_START, only keeps the
     * service started.
     */
    private static final String ACTION_START =
            "com.ixlerel.dev529291.app900687.AudioCache.action.START";

    private static final String ACTION_SAVE_CACHE =
            "com.ixlerel.dev529291.app900687.AudioCache.action.SAVE_CACHE";

    private static final String ACTION_LOAD_CACHE =
            "com.ixlerel.dev529291.app900687.AudioCache.action.LOAD_CACHE";

    private static final String ACTION_SET_ITEM =
            "com.ixlerel.dev529291.app900687.AudioCache.action.SET_ITEM";

    private static final String ACTION_DOWNLOAD =
            "com.ixlerel.dev529291.app900687.AudioCache.action.DOWNLOAD";

    private static final String ACTION_DELETE =
            "com.ixlerel.dev529291.app900687.AudioCache.action.DELETE";

    /**
     * Actions this service sends through the LocalBroadcastManager, so they reach only receivers
     * in this process. Each one is sent with CATEGORY_DEFAULT.
     */
    private static final String BROADCAST_DOWNLOADED =
            "com.ixlerel.dev529291.app900687.AudioCache.broadcast.DOWNLOADED";

    private static final String BROADCAST_ALREADY_IN_CACHE =
            "com.ixlerel.dev529291.app900687.AudioCache.broadcast.ALREADY_IN_CACHE";

    private static final String BROADCAST_DOWNLOADING =
            "com.ixlerel.dev529291.app900687.AudioCache.broadcast.DOWNLOADING";

    private static final String BROADCAST_DELETED =
            "com.ixlerel.dev529291.app900687.AudioCache.broadcast.DELETED";

    private static final String BROADCAST_LOADED =
            "com.ixlerel.dev529291.app900687.AudioCache.broadcast.LOADED";

    private static final String BROADCAST_CANCELLED =
            "com.ixlerel.dev529291.app900687.AudioCache.broadcast.CANCELLED";

    private static final String BROADCAST_ERROR =
            "com.ixlerel.dev529291.app900687.AudioCache.broadcast.ERROR";

    private static final String BROADCAST_STATUS_CHANGE =
            "com.ixlerel.dev529291.app900687.AudioCache.broadcast.STATUS_CHANGE";

    private static final String BROADCAST_SAVED =
            "com.ixlerel.dev529291.app900687.AudioCache.broadcast.SAVED";

    /**
     * The cancel action is sent to FileDownloader by cancelDownload. The four broadcasts come back
     * from FileDownloader and are handled by FileDownloaderReceiver.
     */
    private static final String DOWNLOADER_ACTION_CANCEL =
            "com.ixlerel.dev529291.app900687.FileDownloader.action.CANCEL";

    private static final String DOWNLOADER_BROADCAST_DOWNLOADED =
            "com.ixlerel.dev529291.app900687.FileDownloader.broadcast.DOWNLOADED";

    private static final String DOWNLOADER_BROADCAST_DOWNLOADING =
            "com.ixlerel.dev529291.app900687.FileDownloader.broadcast.DOWNLOADING";

    private static final String DOWNLOADER_BROADCAST_PROGRESS =
            "com.ixlerel.dev529291.app900687.FileDownloader.broadcast.PROGRESS";

    private static final String DOWNLOADER_BROADCAST_CANCELLED =
            "com.ixlerel.dev529291.app900687.FileDownloader.broadcast.CANCELLED";

    private static final String DOWNLOADER_BROADCAST_ERROR =
            "com.ixlerel.dev529291.app900687.FileDownloader.broadcast.ERROR";

    /**
     * Results of AudioCacheSaver runs, matched against savingFilename in AudioCacheSaverReceiver.
     */
    private static final String SAVER_BROADCAST_SAVED =
            "com.ixlerel.dev529291.app900687.AudioCacheSaver.broadcast.SAVED";

    private static final String SAVER_BROADCAST_CANCELLED =
            "com.ixlerel.dev529291.app900687.AudioCacheSaver.broadcast.CANCELLED";

    private static final String SAVER_BROADCAST_ERROR =
            "com.ixlerel.dev529291.app900687.AudioCacheSaver.broadcast.ERROR";

    /**
     * Results of AudioCacheLoader runs. Whether EXTRA_MERGE_AND_DELETE is set decides which branch
     * of AudioCacheLoaderReceiver handles them.
     */
    private static final String LOADER_BROADCAST_LOADED =
            "com.ixlerel.dev529291.app900687.AudioCacheLoader.broadcast.LOADED";

    private static final String LOADER_BROADCAST_FILE_NOT_FOUND =
            "com.ixlerel.dev529291.app900687.AudioCacheLoader.broadcast.FILE_NOT_FOUND";

    private static final String LOADER_BROADCAST_CANCELLED =
            "com.ixlerel.dev529291.app900687.AudioCacheLoader.broadcast.CANCELLED";

    private static final String LOADER_BROADCAST_ERROR =
            "com.ixlerel.dev529291.app900687.AudioCacheLoader.broadcast.ERROR";

    /**
     * The action starts AudioCacheUpdater for a download that finished for a cache file other than
     * the current one. The three broadcasts report how that update ended.
     */
    private static final String UPDATER_ACTION_SET_DOWNLOADED =
            "com.ixlerel.dev529291.app900687.AudioCacheUpdater.action.SET_DOWNLOADED";

    private static final String UPDATER_BROADCAST_SAVED =
            "com.ixlerel.dev529291.app900687.AudioCacheUpdater.broadcast.SAVED";

    private static final String UPDATER_BROADCAST_CANCELLED =
            "com.ixlerel.dev529291.app900687.AudioCacheUpdater.broadcast.CANCELLED";

    private static final String UPDATER_BROADCAST_ERROR =
            "com.ixlerel.dev529291.app900687.AudioCacheUpdater.broadcast.ERROR";

    /**
     * Extra keys shared by this service and the helper services, so both sides must use the same
     * strings.
     */
    private static final String EXTRA_FROM_URI =
            "com.ixlerel.dev529291.app900687.extra.FROM_URI";

    private static final String EXTRA_TO_PATH =
            "com.ixlerel.dev529291.app900687.extra.TO_PATH";

    private static final String EXTRA_STATUS =
            "com.ixlerel.dev529291.app900687.extra.STATUS";

    private static final String EXTRA_FILE =
            "com.ixlerel.dev529291.app900687.extra.FILE";

    private static final String EXTRA_ERROR_MESSAGE =
            "com.ixlerel.dev529291.app900687.extra.ERROR_MESSAGE";

    private static final String EXTRA_FILENAME =
            "com.ixlerel.dev529291.app900687.extra.FILENAME";

    private static final String EXTRA_OVERWRITE =
            "com.ixlerel.dev529291.app900687.extra.OVERWRITE";

    private static final String EXTRA_AUTOPLAY =
            "com.ixlerel.dev529291.app900687.extra.AUTOPLAY";

    private static final String EXTRA_AUTOPLAY_INTENT =
            "com.ixlerel.dev529291.app900687.extra.AUTOPLAY_INTENT";

    private static final String EXTRA_ONLY_IF_CHANGED =
            "com.ixlerel.dev529291.app900687.extra.ONLY_IF_CHANGED";

    private static final String EXTRA_PROGRESS_BYTES =
            "com.ixlerel.dev529291.app900687.extra.PROGRESS_BYTES";

    private static final String EXTRA_TOTAL_BYTES =
            "com.ixlerel.dev529291.app900687.extra.TOTAL_BYTES";

    private static final String EXTRA_TIMESTAMP =
            "com.ixlerel.dev529291.app900687.extra.TIMESTAMP";

    private static final String EXTRA_MERGE_AND_DELETE =
            "com.ixlerel.dev529291.app900687.extra.MERGE_AND_DELETE";

    private static final String EXTRA_AUDIO_CACHE_FILENAME =
            "com.ixlerel.dev529291.app900687.extra.AUDIO_CACHE_FILENAME";

    private static final String EXTRA_KEY =
            "com.ixlerel.dev529291.app900687.extra.KEY";

    private static final String EXTRA_PATH =
            "com.ixlerel.dev529291.app900687.extra.PATH";

    private static final String EXTRA_ACCEPT_HEADER =
            "com.ixlerel.dev529291.app900687.extra.ACCEPT_HEADER";

    private static final String EXTRA_UNACCEPTABLE_MIME_TYPES =
            "com.ixlerel.dev529291.app900687.extra.UNACCEPTABLE_MIME_TYPES";

    /**
     * Prefix of the boolean keys in this service's SharedPreferences that record cache files the
     * loader reported missing. For example, "notfound_" plus the file name "x" gives the key
     * "notfound_x".
     */
    private static final String PREF_NOT_FOUND_PREFIX =
            "notfound_";

    /**
     * Channel for the download notification, created in onCreate on API 26 and later.
     */
    private static final String CHANNEL_ID =
            "audio_cache";

    /**
     * All downloads share this one notification ID, so a progress update for any download replaces
     * the same notification.
     */
    private static final int NOTIFICATION_ID =
            R.id.audio_download_notification;

    /**
     * Size passed to each AudioCacheMap this service creates. defaultCacheSize exposes it to the
     * package.
     */
    private static final int DEFAULT_CACHE_SIZE = 1024;

    /**
     * Registry shared by every instance in the process. It stays null until the first
     * registerCache call, which creates it as a ConcurrentHashMap.
     */
    private static Map<String, AudioCacheMap> cacheMaps;

    /**
     * Handles FileDownloader broadcasts. Every branch ignores events with an empty fromUri. Every
     * branch that touches the current cache also needs the event to come from the current cache
     * file or name a key that cache holds.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            String audioCacheFilename = intent.getStringExtra(
                    EXTRA_AUDIO_CACHE_FILENAME);

            // downloadFile and cancelDownload stamp EXTRA_AUDIO_CACHE_FILENAME with
            // currentFilename. So a download started while "a" was current reports false here once
            // setCurrentFile has switched to "b".
            boolean isCurrentFile =
                    audioCacheFilename != null &&
                            audioCacheFilename.equals(currentFilename);

            // Downloading
            if (DOWNLOADER_BROADCAST_DOWNLOADING.equals(action)) {

                // The same source URI is the key in the cache map and in pendingDownloads.
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);

                if (fromUri != null && fromUri.length() > 0 &&
                        (isCurrentFile || cache.hasItem(fromUri))) {

                    String toPath = intent.getStringExtra(EXTRA_TO_PATH);

                    // Set the item status to DOWNLOADING
                    cache.setStatus(fromUri, CacheItem.Status.DOWNLOADING);

                    // downloadFile has normally added the key already. The set ignores duplicates,
                    // so adding it here does not change the count of pending keys.
                    addPending(fromUri);

                    // Broadcast
                    broadcastDownloading(fromUri, toPath);
                }
            }

            // Download
            if (DOWNLOADER_BROADCAST_DOWNLOADED.equals(action)) {

                // The first block updates the current cache and the foreground state. The second
                // block, for other cache files, hands the result to AudioCacheUpdater. Both can
                // run for one event when a foreign file's key also exists in the current cache.
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);

                if (fromUri != null && fromUri.length() > 0) {

                    if (isCurrentFile || cache.hasItem(fromUri)) {

                        // Flagging the item and setting it to DOWNLOADED each go through the
                        // cache's status listener. That listener stamps lastChangeTime, so the
                        // later save sees unsaved changes.
                        String toPath = intent.getStringExtra(EXTRA_TO_PATH);

                        // Flag the file
                        cache.setFlag(fromUri, true);

                        // Set the item status to DOWNLOADED
                        cache.setStatus(fromUri, CacheItem.Status.DOWNLOADED);

                        // Autoplay is only carried on the event, not stored in the cache. The
                        // PendingIntent stamped by downloadFile is fired here once the file is on
                        // disk.
                        boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);

                        if (autoplay) {

                            PendingIntent autoplayIntent =
                                    intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);

                            if (autoplayIntent != null) {

                                try {

                                    // A cancelled PendingIntent throws CanceledException. It is
                                    // swallowed so that bookkeeping below still runs.
                                    autoplayIntent.send();
                                }

                                catch (PendingIntent.CanceledException ignored) {
                                }
                            }
                        }

                        // Worked out before the removal below, because isPending would return
                        // false once the key is gone from the set.
                        boolean activeJob = isCurrentFile || isPending(fromUri);

                        // Remove from pending
                        if (pendingDownloads != null) {

                            // The set is dropped to null when its last key leaves, and isPending
                            // and addPending both rely on that state.
                            pendingDownloads.remove(fromUri);

                            if (pendingDownloads.isEmpty()) {

                                pendingDownloads = null;
                            }
                        }

                        // Broadcast
                        broadcastDownloaded(fromUri, toPath);

                        // Only a job counted by showForegroundNotification lowers the counter. An
                        // unrelated event for a key that merely exists in the cache leaves it
                        // alone.
                        if (activeJob) {

                            // Update active download count
                            activeDownloads--;

                            // Clamped at zero so extra completion events cannot drive the count
                            // negative. With two queued downloads, the first completion leaves 1
                            // and the second reaches 0, which saves and removes the notification.
                            if (activeDownloads <= 0) {

                                activeDownloads = 0;
                                // Saves only if a status change came after the last finished save,
                                // and writes it under currentFilename.
                                saveCurrentCache();
                                stopForeground(true);
                            }
                        }
                    }

                    // Launch the updater task
                    if (!isCurrentFile) {

                        // Read again from the event because the first block may have been skipped.
                        // Every one of the three values must be non-empty, or the updater is not
                        // started.
                        String toPath = intent.getStringExtra(EXTRA_TO_PATH);

                        if (audioCacheFilename != null && !audioCacheFilename.isEmpty() &&
                                fromUri != null && !fromUri.isEmpty() &&
                                toPath != null && !toPath.isEmpty()) {

                            // Explicit intent to AudioCacheUpdater with the SET_DOWNLOADED action.
                            // Its outcome comes back to AudioCacheUpdaterReceiver keyed by
                            // EXTRA_KEY.
                            Intent updateIntent = new Intent(
                                    UPDATER_ACTION_SET_DOWNLOADED,
                                    null,
                                    AudioCacheService.this.getApplicationContext(),
                                    AudioCacheUpdater.class);

                            if (intent != null) {

                                // Copies every downloader extra, including autoplay and its
                                // PendingIntent, so the updater can return them in its SAVED
                                // broadcast.
                                updateIntent.putExtras(intent.getExtras());
                            }

                            updateIntent.putExtra(
                                    EXTRA_AUDIO_CACHE_FILENAME,
                                    audioCacheFilename);

                            updateIntent.putExtra(
                                    EXTRA_KEY,
                                    fromUri);

                            updateIntent.putExtra(
                                    EXTRA_PATH,
                                    toPath);

                            // Started as a foreground service, so AudioCacheUpdater must call
                            // startForeground itself soon after it starts.
                            ContextCompat.startForegroundService(
                                    AudioCacheService.this,
                                    updateIntent);
                        }
                    }
                }
            }

            // Progress
            if (DOWNLOADER_BROADCAST_PROGRESS.equals(action)) {

                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);

                if (fromUri != null && fromUri.length() > 0 &&
                        (isCurrentFile || cache.hasItem(fromUri))) {

                    // Missing byte extras default to 0. Both values are cast to int when they are
                    // passed to setProgress below.
                    long progressBytes = intent.getLongExtra(EXTRA_PROGRESS_BYTES, 0);
                    long totalBytes = intent.getLongExtra(EXTRA_TOTAL_BYTES, 0);
                    // Stays empty when no path is sent, so the notification then shows no file
                    // name.
                    String filename = "";
                    String toPath = intent.getStringExtra(EXTRA_TO_PATH);

                    if (toPath != null) {

                        // Takes the part after the last '/' or, failing that, the last '\\'. For
                        // example, "/data/cache/abc.mp3" gives "abc.mp3", and a path with no
                        // separator is used as it is.
                        int pos = toPath.lastIndexOf('/');

                        if (pos < 0) {

                            pos = toPath.lastIndexOf('\\');
                        }

                        if (pos >= 0) {

                            ++pos;
                            filename = toPath.substring(pos);
                        }

                        else {

                            filename = toPath;
                        }
                    }

                    // Update the progress bar in the foreground service notification
                    Notification notification = getNotificationBuilder()
                            .setContentText(filename)
                            .setProgress(
                                    (int) totalBytes,
                                    (int) progressBytes,
                                    false)
                            .build();

                    // Reposts under the foreground ID, so the running foreground notification is
                    // updated in place. The shared builder keeps this text and progress for later
                    // builds until something sets them again.
                    notificationManager.notify(NOTIFICATION_ID, notification);
                }
            }

            // Cancelled
            if (DOWNLOADER_BROADCAST_CANCELLED.equals(action)) {

                // A cancel sets the item to CANCELLED. It sends no broadcast of its own; the
                // status listener's STATUS_CHANGE broadcast still goes out.
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);

                if (fromUri != null && fromUri.length() > 0 &&
                        (isCurrentFile || cache.hasItem(fromUri))) {

                    // Set the item status to CANCELLED
                    cache.setStatus(fromUri, CacheItem.Status.CANCELLED);

                    // Update the active download count if applicable
                    if (isCurrentFile || isPending(fromUri)) {

                        if (pendingDownloads != null) {

                            pendingDownloads.remove(fromUri);

                            if (pendingDownloads.isEmpty()) {

                                pendingDownloads = null;
                            }
                        }

                        activeDownloads--;

                        if (activeDownloads <= 0) {

                            activeDownloads = 0;
                            saveCurrentCache();
                            stopForeground(true);
                        }
                    }
                }
            }

            // Error
            if (DOWNLOADER_BROADCAST_ERROR.equals(action)) {

                // Sets ERROR first. The broadcast carries the downloader's message when there is
                // one, and falls back to the message-less error.
                String fromUri = intent.getStringExtra(EXTRA_FROM_URI);

                if (fromUri != null && fromUri.length() > 0 &&
                        (isCurrentFile || cache.hasItem(fromUri))) {

                    // Set the item status to ERROR
                    cache.setStatus(fromUri, CacheItem.Status.ERROR);

                    String errorMessage = intent.getStringExtra(EXTRA_ERROR_MESSAGE);

                    if (errorMessage != null && errorMessage.length() > 0) {

                        // Broadcast
                        broadcastErrorMessage(errorMessage);
                    }

                    else {

                        broadcastError();
                    }

                    // Update the active download count if applicable
                    if (isCurrentFile || isPending(fromUri)) {

                        if (pendingDownloads != null) {

                            pendingDownloads.remove(fromUri);

                            if (pendingDownloads.isEmpty()) {

                                pendingDownloads = null;
                            }
                        }

                        // Counts the failed job as finished, so a failure can also be the event
                        // that saves the cache and ends the foreground state.
                        activeDownloads--;

                        if (activeDownloads <= 0) {

                            activeDownloads = 0;
                            saveCurrentCache();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheSaver results. An event is used only when its filename matches the save
     * this instance last started, so results for a save it has since stopped tracking are ignored.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Saved
            if (SAVER_BROADCAST_SAVED.equals(action)) {

                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // The file already saved up to saveStartTime. For example, a save starts at t=90
                // and a status change lands at t=100, so lastSaveTime becomes 90 and
                // hasUnsavedChanges stays true.
                if (filename != null && filename.equals(savingFilename)) {

                    // Update the save time: the save holds the changes made before it started
                    lastSaveTime = saveStartTime;

                    // Broadcast
                    broadcastSaved(filename);

                    // Reset the filename indicator
                    savingFilename = "";

                    // A load deferred behind the save is started only after the save reports,
                    // whatever the outcome. The name is then cleared so the load is not repeated.
                    if (pendingFilename != null && pendingFilename.length() > 0) {

                        // Load the pending file
                        loadFile(pendingFilename);
                        pendingFilename = "";
                    }
                }
            }

            // Cancelled
            else if (SAVER_BROADCAST_CANCELLED.equals(action)) {

                // A cancelled save leaves lastSaveTime as it was, so the same changes still count
                // as unsaved.
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                if (filename != null && filename.equals(savingFilename)) {

                    // Broadcast
                    broadcastCancelled(filename);

                    // Reset the filename indicator
                    savingFilename = "";

                    if (pendingFilename != null && pendingFilename.length() > 0) {

                        // Load the pending file
                        loadFile(pendingFilename);
                        pendingFilename = "";
                    }
                }
            }

            // Error
            else if (SAVER_BROADCAST_ERROR.equals(action)) {

                // A failed save also leaves lastSaveTime alone, and sends a general error with an
                // empty file extra.
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                if (filename != null && filename.equals(savingFilename)) {

                    // Broadcast
                    broadcastError();

                    // Reset the filename indicator
                    savingFilename = "";

                    if (pendingFilename != null && pendingFilename.length() > 0) {

                        // Load the pending file
                        loadFile(pendingFilename);
                        pendingFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheUpdater results for downloads that finished for a cache file other than
     * the current one.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Saved
            if (UPDATER_BROADCAST_SAVED.equals(action)) {

                // EXTRA_KEY is the source URI that FileDownloaderReceiver put on the updater
                // intent.
                String key = intent.getStringExtra(EXTRA_KEY);

                if (key != null && key.length() > 0) {

                    String path = intent.getStringExtra(EXTRA_PATH);

                    boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);

                    // Fires the autoplay PendingIntent that was copied through from the downloader
                    // event.
                    if (autoplay) {

                        PendingIntent autoplayIntent =
                                intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);

                        if (autoplayIntent != null) {

                            try {

                                autoplayIntent.send();
                            }

                            catch (PendingIntent.CanceledException ignored) {
                            }
                        }
                    }

                    // The key is still pending only when FileDownloaderReceiver skipped it because
                    // the current cache did not hold it. Then this is where the job is counted as
                    // done. If the downloader receiver already removed it, only the broadcast is
                    // sent.
                    if (isPending(key)) {

                        // Remove from pending
                        if (pendingDownloads != null) {

                            pendingDownloads.remove(key);

                            if (pendingDownloads.isEmpty()) {

                                pendingDownloads = null;
                            }
                        }

                        // Broadcast
                        broadcastDownloaded(key, path);

                        // Update the active download count
                        activeDownloads--;

                        if (activeDownloads <= 0) {

                            activeDownloads = 0;
                            saveCurrentCache();
                            stopForeground(true);
                        }
                    }

                    else {

                        // Broadcast
                        broadcastDownloaded(key, path);
                    }
                }
            }

            // Cancelled
            else if (UPDATER_BROADCAST_CANCELLED.equals(action)) {

                String key = intent.getStringExtra(EXTRA_KEY);

                // A cancel or error for a key that is no longer pending has no effect and sends no
                // broadcast.
                if (key != null && key.length() > 0 && isPending(key)) {

                    // Remove from pending
                    if (pendingDownloads != null) {

                        pendingDownloads.remove(key);

                        if (pendingDownloads.isEmpty()) {

                            pendingDownloads = null;
                        }
                    }

                    // Update the active download count
                    activeDownloads--;

                    if (activeDownloads <= 0) {

                        activeDownloads = 0;
                        saveCurrentCache();
                        stopForeground(true);
                    }
                }
            }

            // Error
            else if (UPDATER_BROADCAST_ERROR.equals(action)) {

                // Only the counter and pending set change here. The item status and any error
                // message are not broadcast from this branch.
                String key = intent.getStringExtra(EXTRA_KEY);

                if (key != null && key.length() > 0 && isPending(key)) {

                    // Remove from pending
                    if (pendingDownloads != null) {

                        pendingDownloads.remove(key);

                        if (pendingDownloads.isEmpty()) {

                            pendingDownloads = null;
                        }
                    }

                    // Update the active download count
                    activeDownloads--;

                    if (activeDownloads <= 0) {

                        activeDownloads = 0;
                        saveCurrentCache();
                        stopForeground(true);
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheLoader results. Loads started by requestLoad carry EXTRA_MERGE_AND_DELETE
     * and are folded into the current cache. Other loads only matter when they are for the current
     * file.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Loaded
            if (LOADER_BROADCAST_LOADED.equals(action)) {

                String filename = intent.getStringExtra(EXTRA_FILENAME);

                if (filename != null && filename.length() > 0) {

                    // Merge loads fold another cache file into the current one. The loaded file is
                    // then deleted from storage and marked not found.
                    boolean mergeAndDelete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);

                    if (mergeAndDelete) {

                        boolean merged = false;

                        // A merge load naming the current file is ignored. The length test repeats
                        // the earlier check.
                        if (filename.length() > 0 && !filename.equals(currentFilename)) {

                            // The loaded map is looked up in the registry by name. When nothing is
                            // registered there, nothing is merged and no LOADED broadcast is sent.
                            AudioCacheMap tempCache = AudioCacheService.getCache(filename);

                            if (tempCache != null) {

                                // Both listeners are attached because the loaded map becomes the
                                // current cache. Its status changes and deletions must then reach
                                // this service.
                                tempCache.deleteListener = deleteListener;
                                tempCache.listener = statusListener;

                                // Merge the cache
                                if (tempCache != cache && cache != null) {

                                    // merge is called on the loaded map with the current one, and
                                    // the loaded map then replaces the current cache.
                                    tempCache.merge(cache);
                                }

                                cache = tempCache;

                                // Stored under the current file's name, not the loaded one's, so
                                // later saves of currentFilename find the merged map.
                                AudioCacheService.registerCache(currentFilename, cache);

                                // getFileStreamPath resolves the name inside the app's private
                                // files directory, the same place the not-found marker refers to.
                                File tempFile = getFileStreamPath(filename);
                                String tempPath = tempFile.getAbsolutePath();

                                // Delete the file
                                if (tempFile.exists()) {

                                    // The delete result is not used. The file is treated as gone
                                    // through the marker below either way.
                                    FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.FileDeleteListener() {

                                        @Override
                                        public void onDeleted(boolean deleted) {
                                        }
                                    });

                                    task.execute(tempPath);
                                }

                                // Stops requestLoad from starting this merge again for the same
                                // file.
                                AudioCacheService.markNotFound(AudioCacheService.this, filename);

                                if (filename.length() > 0) {

                                    if (AudioCacheService.cacheMaps != null) {

                                        // Removes the loaded file's own registry entry, so the
                                        // merged map stays registered only under currentFilename.
                                        AudioCacheService.cacheMaps.remove(filename);
                                    }
                                }

                                merged = true;
                            }
                        }

                        // Stamping lastChangeTime makes hasUnsavedChanges true, so the next
                        // saveCurrentCache writes the merged content.
                        if (merged) {

                            // Update the modified time
                            lastChangeTime = System.currentTimeMillis();

                            // Broadcast
                            broadcastLoaded(filename);
                        }
                    }

                    else {

                        // A plain load for a file that is no longer current is ignored, and
                        // loadingFilename stays set in that case.
                        if (filename.equals(currentFilename)) {

                            // Set the current file
                            switchToFile(filename, true);

                            if (filename.equals(pendingFilename)) {

                                // Reset the pending filename indicator
                                pendingFilename = "";
                            }

                            // Update the modified time
                            lastChangeTime = System.currentTimeMillis();

                            // Broadcast
                            broadcastLoaded(filename);

                            // Reset the filename indicator
                            loadingFilename = "";
                        }
                    }
                }
            }

            // Cancelled
            else if (LOADER_BROADCAST_CANCELLED.equals(action)) {

                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Only the load this instance is tracking is reported as cancelled.
                if (filename != null && filename.equals(loadingFilename)) {

                    // Broadcast
                    broadcastCancelled(filename);

                    // Reset the filename indicator
                    loadingFilename = "";
                }
            }

            // File not found
            else if (LOADER_BROADCAST_FILE_NOT_FOUND.equals(action)) {

                String filename = intent.getStringExtra(EXTRA_FILENAME);

                boolean mergeAndDelete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);

                // A missing merge source is only marked, without any broadcast. A missing plain
                // load is reported as an error.
                if (mergeAndDelete) {

                    AudioCacheService.markNotFound(AudioCacheService.this, filename);
                }

                else {

                    if (filename != null && filename.equals(loadingFilename)) {

                        // Broadcast
                        broadcastError();

                        // Reset the filename indicator
                        loadingFilename = "";
                    }
                }
            }

            // Error
            else if (LOADER_BROADCAST_ERROR.equals(action)) {

                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Errors in merge loads are dropped without a broadcast or a not-found mark, so
                // requestLoad may try that file again.
                boolean mergeAndDelete = intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false);

                if (!mergeAndDelete) {

                    if (filename != null && filename.equals(loadingFilename)) {

                        // Broadcast
                        broadcastError();

                        // Reset the filename indicator
                        loadingFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Package-level access to the default map size for other classes.
     */
    static int defaultCacheSize() {

        return DEFAULT_CACHE_SIZE;
    }

    /**
     * Set in onCreate. Every broadcast helper uses it, so none of them may run before onCreate.
     */
    LocalBroadcastManager broadcastManager;

    private NotificationManager notificationManager;

    private NotificationCompat.Builder notificationBuilder;

    /**
     * Number of downloads counted since the service last left the foreground. It goes up in
     * showForegroundNotification and down in the receivers, never below zero.
     */
    private int activeDownloads;

    /**
     * Keys of downloads this instance is waiting on. It is null rather than empty when there are
     * none, so readers must check for null.
     */
    private Set<String> pendingDownloads;

    /**
     * statusListener forwards each status change to this listener when it is set.
     */
    private CacheController.CacheListener listener;

    /**
     * Times in milliseconds. Both start at 0, so a fresh service has nothing to save until a
     * status change stamps lastChangeTime.
     */
    private long lastChangeTime;

    private long lastSaveTime;

    /**
     * When the running save started. A change made after it may be missing from that save.
     */
    private long saveStartTime;

    /**
     * An empty name means no cache file has been chosen yet. setCurrentFile uses that to decide
     * whether to merge.
     */
    private String currentFilename = "";

    /**
     * Name of a load deferred until the running save reports.
     */
    private String pendingFilename = "";

    /**
     * Set to "" in onCreate and onDestroy and to the file name by startSaving. Only one save is
     * tracked at a time.
     */
    private String savingFilename;

    /**
     * Set by loadFile and cleared when the loader reports. It blocks a second load of the same
     * name meanwhile.
     */
    private String loadingFilename;

    /**
     * The map that every item getter and setter uses. It is null after onDestroy, so those methods
     * fall back to empty results.
     */
    private AudioCacheMap cache;

    /**
     * Registered in onCreate and unregistered in onDestroy. Each one stays null while it is not
     * registered.
     */
    private FileDownloaderReceiver downloaderReceiver;

    private AudioCacheSaverReceiver saverReceiver;

    private AudioCacheLoaderReceiver loaderReceiver;

    private AudioCacheUpdaterReceiver updaterReceiver;

    /**
     * Every call adds one to activeDownloads and (re)posts the shared notification as the
     * foreground one. It is called only for a download that is queued.
     */
    private void showForegroundNotification(Notification notification) {

        // The matching decrement happens in the receivers when the job ends.
        activeDownloads++;
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Rejects an empty name, a null map, or a file already being saved. A save of a different file
     * replaces the tracked name, and results from the earlier save are then ignored.
     */
    private void startSaving(String filename, AudioCacheMap cache) {

        // Validate the inputs
        if (filename != null && filename.length() > 0 &&
                cache != null && !filename.equals(savingFilename)) {

            // Create the save intent
            Intent intent = new Intent(this, AudioCacheSaver.class);

            // The saver intent carries only the file name. The map is registered first so the name
            // leads to this map.
            AudioCacheService.registerCache(filename, cache);
            intent.putExtra(EXTRA_FILENAME, filename);
            savingFilename = filename;
            // Taken before the save starts. The saver receiver copies it into lastSaveTime, so
            // changes made while saving still count as unsaved.
            saveStartTime = System.currentTimeMillis();

            // Start the save service
            ContextCompat.startForegroundService(this, intent);
        }
    }

    /**
     * Makes filename current. A registered map for it is adopted, and the previous cache is merged
     * in when merge is set. With no registered map, a new empty one is registered and a load is
     * started, and the previous cache is dropped without merging even when merge is true.
     */
    private void switchToFile(String filename, boolean merge) {

        // Get the registered cache for this file
        AudioCacheMap tempCache = AudioCacheService.getCache(filename);

        // The loader's LOADED broadcast for this name later calls switchToFile again, which then
        // finds the registered map.
        if (tempCache == null) {

            // Create a new empty cache
            cache = new AudioCacheMap(DEFAULT_CACHE_SIZE, this.deleteListener);
            cache.listener = this.statusListener;

            // Register this empty cache
            AudioCacheService.registerCache(filename, cache);

            // Start loading the file
            loadFile(filename);
        }

        else {

            // The registered cache
            tempCache.deleteListener = deleteListener;
            // Reattached so that status changes and deletions in the adopted map reach this
            // service.
            tempCache.listener = statusListener;

            // Merge the previous cache
            if (merge && cache != null && tempCache != cache) {

                tempCache.merge(cache);
            }

            cache = tempCache;
        }

        // Update the filename
        currentFilename = filename;
    }

    /**
     * Writes under currentFilename only when a change came after the last finished save.
     * startSaving rejects an empty current name.
     */
    private void saveCurrentCache() {

        if (hasUnsavedChanges()) {

            startSaving(currentFilename, cache);
        }
    }

    /**
     * Built once and reused, so text and progress set on it persist into later builds.
     * Only-alert-once keeps progress reposts from alerting again.
     */
    private NotificationCompat.Builder getNotificationBuilder() {

        if (notificationBuilder == null) {

            // Create the notification builder
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }

        return notificationBuilder;
    }

    /**
     * Strictly greater. For example, with lastChangeTime 100 and lastSaveTime 100 there is nothing
     * to save, and one more millisecond of change makes it true.
     */
    private boolean hasUnsavedChanges() {

        return (lastChangeTime > lastSaveTime);
    }

    /**
     * Called by the map after it deletes an item's file. It reports success or a formatted error
     * naming the path, so callers hear of deletions they did not start.
     */
    private AudioCacheMap.DeleteListener deleteListener = new AudioCacheMap.DeleteListener() {

        @Override
        public void onDelete(String fromUri, String toPath, boolean deleted) {

            if (deleted) {

                // Broadcast
                broadcastDeleted(fromUri, toPath);
            }

            else {

                // Broadcast
                broadcastErrorMessage(fromUri, getString(R.string.unable_to_delete_file, toPath));
            }
        }
    };

    /**
     * Every status change in the current cache goes through here. It marks the cache dirty, then
     * broadcasts, then tells the external listener if there is one.
     */
    private CacheListener statusListener = new CacheListener() {

        @Override
        public void onStatusChanged(String key, CacheItem.Status status) {

            // Update the modified time
            lastChangeTime = System.currentTimeMillis();

            // Broadcast
            broadcastStatus(key, status);

            if (AudioCacheService.this.listener != null) {

                AudioCacheService.this.listener.onStatusChanged(key, status);
            }
        }
    };

    /**
     * Saves the current map under the given name whether or not it changed. startSaving still
     * rejects an empty name or a save already running for it.
     */
    private void saveCache(String filename) {

        startSaving(filename, cache);
    }

    /**
     * Creates the set lazily. ArraySet keeps small sets compact and ignores a key added twice.
     */
    private void addPending(String fromUri) {

        if (pendingDownloads == null) {

            pendingDownloads = new ArraySet<>();
        }

        pendingDownloads.add(fromUri);
    }

    /**
     * False for a null key and while no downloads are pending.
     */
    final boolean isPending(String fromUri) {

        return (pendingDownloads != null &&
                fromUri != null &&
                pendingDownloads.contains(fromUri));
    }

    /**
     * Sent with the source URI and the local file path so listeners can play or show the file.
     */
    final void broadcastDownloaded(String fromUri, String toPath) {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);

        // Broadcast the file was downloaded
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent by downloadFile when the file is already on disk and no download is started.
     */
    private void broadcastAlreadyInCache(String fromUri, String toPath) {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_ALREADY_IN_CACHE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);

        // Broadcast the file already in cache
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastLoaded(String filename) {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        // Broadcast the file was loaded
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastSaved(String filename) {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        // Broadcast the file was saved
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastCancelled(String filename) {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        // Broadcast the action was cancelled
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The error form used by the saver and loader receivers and by a download error without a
     * message. It carries an empty file extra and no message.
     */
    final void broadcastError() {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILE, "");

        // Broadcast an error
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastErrorMessage(String errorMessage) {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);

        // Broadcast an error
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * The key is put under EXTRA_FILE, so listeners can tell which item failed.
     */
    final void broadcastErrorMessage(String filename, String errorMessage) {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        intent.putExtra(EXTRA_FILE, filename);

        // Broadcast an error
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastDownloading(String fromUri, String toPath) {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADING);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);

        // Broadcast the download started
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromUri, String toPath) {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_DELETED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);

        // Broadcast the file was deleted
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Callers pass the item key, not a file name. The status travels as its enum name, so
     * receivers compare it with name() or valueOf.
     */
    private void broadcastStatus(String filename, CacheItem.Status status) {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_STATUS_CHANGE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILE, filename);

        // Broadcast the status change
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Reads from a private preferences file named after this class. A null or empty name counts as
     * not missing.
     */
    private static boolean isNotFound(Context context, String filename) {

        boolean notFound = false;

        if (filename != null && filename.length() > 0) {

            SharedPreferences preferences = context.getSharedPreferences(AudioCacheService.class.getSimpleName(), MODE_PRIVATE);

            if (preferences != null) {

                // Check if we already know the file was not found
                notFound = preferences.getBoolean(PREF_NOT_FOUND_PREFIX + filename, false);
            }
        }

        return notFound;
    }

    /**
     * apply writes to disk in the background, but a later read in this process sees the new value
     * at once.
     */
    private static void markNotFound(Context context, String filename) {

        if (filename != null && filename.length() > 0) {

            SharedPreferences preferences = context.getSharedPreferences(AudioCacheService.class.getSimpleName(), MODE_PRIVATE);

            if (preferences != null) {

                SharedPreferences.Editor editor = preferences.edit();

                if (editor != null) {

                    // Mark the file was not found
                    editor.putBoolean(PREF_NOT_FOUND_PREFIX + filename, true);

                    // Save the pref
                    editor.apply();
                }
            }
        }
    }

    /**
     * Passing a null map removes the entry for that name. A null or empty name is ignored, and the
     * registry is never created for it.
     */
    public static void registerCache(String filename, AudioCacheMap cache) {

        if (filename != null && filename.length() > 0) {

            if (AudioCacheService.cacheMaps == null) {

                AudioCacheService.cacheMaps = new ConcurrentHashMap<>();
            }

            if (AudioCacheService.cacheMaps != null) {

                // Register the cache, or unregister it when none is given
                if (cache != null) {

                    AudioCacheService.cacheMaps.put(filename, cache);
                }

                else {

                    AudioCacheService.cacheMaps.remove(filename);
                }
            }
        }
    }

    /**
     * Returns null for an empty name, for an empty registry, or when nothing is registered under
     * the name.
     */
    public static AudioCacheMap getCache(String filename) {

        if (filename != null && filename.length() > 0 &&
                AudioCacheService.cacheMaps != null) {

            return AudioCacheService.cacheMaps.get(filename);
        }

        else {

            return null;
        }
    }

    /**
     * A second request for the file already loading is ignored. A deferred request for the same
     * file is cleared, because this load covers it.
     */
    final void loadFile(String filename) {

        // Validate the filename
        if (filename != null && filename.length() > 0 && !filename.equals(loadingFilename)) {

            // Create the load intent
            Intent loadIntent = new Intent(this, AudioCacheLoader.class);

            loadIntent.putExtra(EXTRA_FILENAME, filename);

            // Set before the loader starts, so a repeated request in the meantime is rejected by
            // the guard above.
            loadingFilename = filename;

            // Start the load service
            startService(loadIntent);

            // Compare pending file to this file
            if (filename.equals(pendingFilename)) {

                // Reset the pending filename indicator
                pendingFilename = "";
            }
        }
    }

    /**
     * Field initializers run before this body, so deleteListener is already set. statusListener is
     * attached in onCreate.
     */
    public AudioCacheService() {

        this.cache = new AudioCacheMap(DEFAULT_CACHE_SIZE, this.deleteListener);
    }

    @Override
    public IBinder onBind(Intent intent) {

        // A new binder for each bind call, giving clients direct access to this service's methods.
        return new ServiceBinder<>(this);
    }

    /**
     * Sets up the broadcast manager, the notification channel and the four receivers. Every
     * broadcast helper and receiver depends on these being ready.
     */
    @Override
    public void onCreate() {

        super.onCreate();

        // Get the local broadcast manager
        broadcastManager = LocalBroadcastManager.getInstance(this);

        // Get the notification manager
        this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Create the notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Low importance with lights, vibration, badge and lock-screen display off. Progress
            // reposts stay quiet this way.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        // Create the cache
        if (cache == null || cache == AudioCacheMap.EMPTY) {

            cache = new AudioCacheMap(DEFAULT_CACHE_SIZE, deleteListener);
        }

        this.cache.listener = statusListener;

        // Register the downloader receiver
        if (this.downloaderReceiver == null) {

            // Create the filter
            IntentFilter downloaderFilter = new IntentFilter(DOWNLOADER_BROADCAST_DOWNLOADED);
            downloaderFilter.addAction(DOWNLOADER_BROADCAST_DOWNLOADING);
            downloaderFilter.addAction(DOWNLOADER_BROADCAST_PROGRESS);
            downloaderFilter.addAction(DOWNLOADER_BROADCAST_CANCELLED);
            downloaderFilter.addAction(DOWNLOADER_BROADCAST_ERROR);
            downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // Create the receiver
            this.downloaderReceiver = new FileDownloaderReceiver();

            // Register the receiver
            if (this.downloaderReceiver != null) {

                broadcastManager.registerReceiver(downloaderReceiver, downloaderFilter);
            }
        }

        // Register the saver receiver
        if (this.saverReceiver == null) {

            // Create the filter
            IntentFilter saverFilter = new IntentFilter(SAVER_BROADCAST_SAVED);
            saverFilter.addAction(SAVER_BROADCAST_CANCELLED);
            saverFilter.addAction(SAVER_BROADCAST_ERROR);
            saverFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // Create the receiver
            this.saverReceiver = new AudioCacheSaverReceiver();

            // Register the receiver
            if (this.saverReceiver != null) {

                broadcastManager.registerReceiver(saverReceiver, saverFilter);

                // Cleared with each registration, so a new instance tracks no saves or loads left
                // by an earlier one.
                savingFilename = "";
            }
        }

        // Register the loader receiver
        if (this.loaderReceiver == null) {

            // Create the filter
            IntentFilter loaderFilter = new IntentFilter(LOADER_BROADCAST_LOADED);
            loaderFilter.addAction(LOADER_BROADCAST_FILE_NOT_FOUND);
            loaderFilter.addAction(LOADER_BROADCAST_CANCELLED);
            loaderFilter.addAction(LOADER_BROADCAST_ERROR);
            loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // Create the receiver
            this.loaderReceiver = new AudioCacheLoaderReceiver();

            // Register the receiver
            if (this.loaderReceiver != null) {

                broadcastManager.registerReceiver(loaderReceiver, loaderFilter);

                loadingFilename = "";
            }
        }

        // Register the updater receiver
        if (this.updaterReceiver == null) {

            // Create the filter
            IntentFilter updaterFilter = new IntentFilter(UPDATER_BROADCAST_SAVED);
            updaterFilter.addAction(UPDATER_BROADCAST_CANCELLED);
            updaterFilter.addAction(UPDATER_BROADCAST_ERROR);
            updaterFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // Create the receiver
            this.updaterReceiver = new AudioCacheUpdaterReceiver();

            // Register the receiver
            if (this.updaterReceiver != null) {

                broadcastManager.registerReceiver(updaterReceiver, updaterFilter);
            }
        }
    }

    /**
     * Receivers are removed before the final save, so this instance never sees that save's result.
     * Listeners are detached afterwards because the map may still be held in the static registry.
     */
    @Override
    public void onDestroy() {

        if (this.downloaderReceiver != null) {

            broadcastManager.unregisterReceiver(this.downloaderReceiver);
            this.downloaderReceiver = null;
        }

        if (this.saverReceiver != null) {

            broadcastManager.unregisterReceiver(this.saverReceiver);
            this.saverReceiver = null;

            savingFilename = "";
        }

        if (this.loaderReceiver != null) {

            broadcastManager.unregisterReceiver(this.loaderReceiver);
            this.loaderReceiver = null;

            loadingFilename = "";
        }

        if (this.updaterReceiver != null) {

            broadcastManager.unregisterReceiver(this.updaterReceiver);
            this.updaterReceiver = null;
        }

        // Save the cache
        saveCurrentCache();

        // Cleanup
        if (cache != null) {

            cache.listener = null;
            cache.deleteListener = null;
        }

        cache = null;
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {

        super.onLowMemory();
    }

    /**
     * ACTION_START only keeps the service started. Save and load fall back to the current file
     * when no name is given, and download and delete read the key from EXTRA_FROM_URI.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String action = intent.getAction();

        if (!action.equals(ACTION_START)) {

            if (action.equals(ACTION_SAVE_CACHE)) {

                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // For example, with no name given and currentFilename "songs", "songs" is saved.
                // When both are empty, the empty name is passed on and startSaving rejects it.
                if ((filename == null || filename.length() == 0) &&
                        currentFilename != null && currentFilename.length() > 0) {

                    filename = currentFilename;
                }

                boolean onlyIfChanged =
                        intent.getBooleanExtra(EXTRA_ONLY_IF_CHANGED, false);

                // Without ONLY_IF_CHANGED the save runs even when nothing changed since the last
                // save.
                if (!onlyIfChanged || hasUnsavedChanges()) {

                    saveCache(filename);
                }
            }

            else if (action.equals(ACTION_LOAD_CACHE)) {

                String filename = intent.getStringExtra(EXTRA_FILENAME);

                if ((filename == null || filename.length() == 0) &&
                        currentFilename != null && currentFilename.length() > 0) {

                    filename = currentFilename;
                }

                loadFile(filename);
            }

            else if (action.equals(ACTION_SET_ITEM)) {
            }

            else if (action.equals(ACTION_DOWNLOAD)) {

                String key = intent.getStringExtra(EXTRA_FROM_URI);
                boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);
                boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
                PendingIntent autoplayIntent =
                        intent.getParcelableExtra(EXTRA_AUTOPLAY_INTENT);

                // Download the file
                downloadFile(key, overwrite, autoplay, autoplayIntent);
            }

            else if (action.equals(ACTION_DELETE)) {

                String key = intent.getStringExtra(EXTRA_FROM_URI);

                // Delete the file
                deleteCachedFile(key);
            }
        }

        // Not sticky, so the system does not restart the service with a null intent after killing
        // it.
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {

        // Returning true asks for onRebind when clients bind again.
        return true;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        super.onTaskRemoved(rootIntent);
    }

    /**
     * Downloads without overwrite or autoplay.
     */
    public boolean download(String fromUri) {

        return downloadFile(fromUri, false, false, null);
    }

    /**
     * Returns true when the key is already pending, when it is already on disk (status READY plus
     * an ALREADY_IN_CACHE broadcast), or when a download is queued. Returns false when there is no
     * cache, the key is empty, or ConnectivityUtil reports no connection.
     */
    public boolean downloadFile(String fromUri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {

        if (this.isPending(fromUri)) {

            return true;
        }

        if (cache != null && fromUri != null && fromUri.length() > 0) {

            if (!overwrite && cache.isCached(fromUri)) {

                String toPath = cache.getFilePath(fromUri);

                // A cached entry whose file is gone from disk falls through and is downloaded
                // again.
                File destFile = new File(toPath);

                if (destFile.exists()) {

                    // Mark the download as complete
                    cache.setStatus(fromUri, CacheItem.Status.READY);

                    // Broadcast
                    broadcastAlreadyInCache(fromUri, toPath);

                    return true;
                }
            }

            if (ConnectivityUtil.isAvailable()) {

                // Runs before the downloader starts so the service is in the foreground first. It
                // also raises activeDownloads, which a later DOWNLOADED, CANCELLED or ERROR event
                // lowers again.
                showForegroundNotification(getNotificationBuilder()
                        .setContentText("")
                        .build());

                cache.setStatus(fromUri, CacheItem.Status.QUEUED);

                // mkdirs returns false when the directory already exists, and that result is not
                // needed here.
                File cacheDirectory = new File(cache.getDirectory());
                cacheDirectory.mkdirs();

                String toPath = cache.createPath(fromUri);

                // The path is stored before the download starts, so getFilePath already returns it
                // while status is QUEUED.
                cache.setPath(fromUri, toPath);

                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra(EXTRA_FROM_URI, fromUri);
                intent.putExtra(EXTRA_TO_PATH, cache.getFilePath(fromUri));
                intent.putExtra(EXTRA_ACCEPT_HEADER, "audio/*");
                intent.putExtra(EXTRA_AUTOPLAY, autoplay);
                // Lets FileDownloaderReceiver tell whether the finished download still belongs to
                // the current cache file.
                intent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, currentFilename);
                intent.putExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());

                if (autoplayIntent != null) {

                    intent.putExtra(EXTRA_AUTOPLAY_INTENT, autoplayIntent);
                }

                // The downloader is always told not to overwrite, even when overwrite was
                // requested here. Here overwrite only skips the already-cached check.
                intent.putExtra(EXTRA_OVERWRITE, false);

                // Together with the audio Accept header, this rejects HTML responses sent in place
                // of a media file.
                ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
                unacceptableMimeTypes.add("text/html");
                intent.putStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES, unacceptableMimeTypes);

                // Start the download service
                startService(intent);

                // Added after startService. A repeat call for the same key then returns true at
                // the top and starts no second download.
                this.addPending(fromUri);

                return true;
            }
        }

        return false;
    }

    /**
     * These setters do nothing once the cache is null after onDestroy. Each status change still
     * goes through statusListener.
     */
    public void setItemProgress(String key, int progress) {

        if (cache != null) {

            cache.setProgress(key, progress);
        }
    }

    public void setItemFlag(String key, boolean flagged) {

        if (cache != null) {

            cache.setFlag(key, flagged);
        }
    }

    public void setItemStatus(String key, CacheItem.Status status) {

        if (cache != null) {

            cache.setStatus(key, status);
        }
    }

    public void setItemProgressStatus(String key, int progress, CacheItem.Status status) {

        if (cache != null) {

            cache.setProgressStatus(key, progress, status);
        }
    }

    /**
     * An empty string stands for "no cache" in these getters.
     */
    public String getCacheDirectory() {

        return (cache != null) ? cache.getDirectory() : "";
    }

    public String getFilePath(String key) {

        return (cache != null) ? cache.getFilePath(key) : "";
    }

    public String getFileName(String key) {

        return (cache != null) ? cache.getFileName(key) : "";
    }

    /**
     * Only QUEUED or DOWNLOADING items can be cancelled. The downloader's CANCELLED broadcast
     * later updates the status and the active count in FileDownloaderReceiver.
     */
    public void cancelDownload(String fromUri) {

        if (cache != null && fromUri != null && fromUri.length() > 0) {

            CacheItem.Status status = cache.getStatus(fromUri);

            if (status == CacheItem.Status.QUEUED ||
                    status == CacheItem.Status.DOWNLOADING) {

                // Create the intent
                Intent intent = new Intent(DOWNLOADER_ACTION_CANCEL, null,
                        getApplicationContext(), FileDownloader.class);

                intent.putExtra(EXTRA_FROM_URI, fromUri);
                intent.putExtra(EXTRA_TIMESTAMP, System.currentTimeMillis());

                // Include the filename
                intent.putExtra(EXTRA_AUDIO_CACHE_FILENAME, currentFilename);

                // Cancel the download
                startService(intent);
            }
        }
    }

    /**
     * Needs a connection and an item the cache reports as cached. Returns true once deletion is
     * started or the entry is reset, before any file is removed, and the outcome is broadcast
     * later by the task listener.
     */
    public boolean deleteCachedFile(final String key) {

        if (cache != null &&
                key != null && key.length() > 0 &&
                ConnectivityUtil.isAvailable() &&
                this.cache.isCached(key)) {

            // Get the path
            String toPath = cache.getFilePath(key);

            if (toPath != null && toPath.length() > 0) {

                // Check if the file exists
                if (new File(toPath).exists()) {

                    // Effectively final copy of the path for use inside the listener.
                    final String path = toPath;

                    // Create the file delete task
                    FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.FileDeleteListener() {

                        @Override
                        public void onDeleted(boolean deleted) {

                            // The listener clears the flag and resets the status only after a
                            // successful delete. A failed delete leaves the item unchanged and
                            // sends an error naming the path.
                            if (deleted) {

                                // Un-flag the item
                                cache.setFlag(key, false);

                                // Reset the status to ready
                                cache.setStatus(key, CacheItem.Status.READY);

                                // Broadcast
                                broadcastDeleted(key, path);
                            }

                            else {

                                // Broadcast
                                broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, path));
                            }
                        }
                    });

                    // Delete the file
                    task.execute(path);
                }

                else {

                    // Un-flag the item
                    cache.setFlag(key, false);

                    // Reset the item status
                    cache.setStatus(key, CacheItem.Status.READY);
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Falls back to CacheItem.empty() rather than null once the cache has been cleared.
     */
    public CacheItem getItem(String key) {

        return (cache != null) ? cache.getItem(key) : CacheItem.empty();
    }

    public boolean hasItem(String key) {

        return (cache != null) ? cache.hasItem(key) : false;
    }

    public boolean isCached(String key) {

        return (cache != null) ? cache.isCached(key) : false;
    }

    /**
     * Starts a merge load of another cache file. Files marked not found, the current file and an
     * empty name are skipped, and the result is handled by the merge branch of
     * AudioCacheLoaderReceiver.
     */
    public void requestLoad(String filename) {

        boolean shouldLoad = true;

        if (filename.length() > 0) {

            shouldLoad = !isNotFound(this, filename);

            if (filename.equals(currentFilename)) {

                shouldLoad = false;
            }

            if (shouldLoad) {

                // Create the load intent
                Intent intent = new Intent(this, AudioCacheLoader.class);

                intent.putExtra(EXTRA_FILENAME, filename);
                intent.putExtra(EXTRA_MERGE_AND_DELETE, true);

                // Start the load service
                startService(intent);
            }
        }
    }

    /**
     * For example, with current "a" and a call with "b", "a" is registered and saved and then "b"
     * is switched to without merging. With current "" the unnamed cache is merged into "b" when
     * "b" is already registered. The same name returns at once.
     */
    public void setCurrentFile(String filename) {

        if (filename.length() > 0) {

            boolean changedFiles = false;
            boolean alreadyHasCache = false;

            if (cache != null) {

                alreadyHasCache = true;

                if (!filename.equals(currentFilename)) {

                    changedFiles = true;

                    if (currentFilename != null && currentFilename.length() > 0) {

                        AudioCacheService.registerCache(currentFilename, cache);

                        // Save the current cache
                        saveCache(currentFilename);
                    }

                    else {

                        // No previous file, so merge the current cache into the new one
                        switchToFile(filename, true);
                        // Returns here because the shared call below would run switchToFile a
                        // second time.
                        return;
                    }
                }

                else {

                    return;
                }
            }

            // Reached when the file changed from a named one, giving merge false, or when no cache
            // exists, also false. The merge flag is true only when neither case holds.
            switchToFile(filename, alreadyHasCache && !changedFiles);
        }
    }
}
