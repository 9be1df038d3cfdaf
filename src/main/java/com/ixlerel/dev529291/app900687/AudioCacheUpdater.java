/*
 * Records that an audio item has been downloaded by loading a cache map from a named file, setting
 * the item's path, flag and DOWNLOADED status, and saving the map back. The outcome is reported as
 * a local broadcast (SAVED, CANCELLED or ERROR) that carries the request's extras. onStartCommand
 * runs on the main thread: on API 26+ it moves the service to the foreground, and it handles
 * CANCEL at once by calling play() on the CancelSignal in cacheTask. onHandleIntent does the load
 * and save on the worker thread and publishes each step's signal in cacheTask so that cancel and
 * onDestroy can reach it.
 */
package com.ixlerel.dev529291.app900687;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioCacheUpdater extends IntentService {
    /**
     * The same id is passed to startForeground, so each request replaces the one "saving"
     * notification.
     */
    private static int notificationId = R.id.audio_cache_save_notification;
    /**
     * Must match between the channel created in onCreate and the notification built in
     * onStartCommand.
     */
    private static String channelId = "audio_cache";
    /**
     * Set in onStartCommand and cleared after each handled intent or on destroy, so stopForeground
     * only runs after startForeground.
     */
    private boolean isForeground;
    /**
     * Set and cleared by the worker thread and read on the main thread: each side reads it once.
     */
    private volatile CancelSignal cacheTask;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Copies the request's extras into the broadcast so receivers can tell which key and file were
     * cancelled.
     */
    private void broadcastCancelled(Intent intent) {
        Intent cancelIntent = new Intent();
        cancelIntent.setAction("com.ixlerel.dev529291.app900687.AudioCacheUpdater.broadcast.CANCELLED");
        cancelIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            cancelIntent.putExtras(bundle);
        }
        localBroadcastManager.sendBroadcast(cancelIntent);
    }

    /**
     * Unlike the other broadcasts, this copies extras only when the request actually has some.
     */
    private void broadcastError(Intent intent) {
        Intent cancelIntent = new Intent();
        cancelIntent.setAction("com.ixlerel.dev529291.app900687.AudioCacheUpdater.broadcast.ERROR");
        cancelIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            cancelIntent.putExtras(bundle);
        }
        localBroadcastManager.sendBroadcast(cancelIntent);
    }

    public AudioCacheUpdater() {
        // The name is given to the worker thread that runs onHandleIntent.
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled, because every result path broadcasts through it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from API 26; onStartCommand applies the same version check before
        // posting the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.audio_manager_notification_channel);
            NotificationChannel mChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW);
            // Configure the notification channel.
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            mChannel.setShowBadge(false);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    @Override
    public void onDestroy() {
        // Read once into a local because the worker thread may clear the field at any moment.
        CancelSignal task = cacheTask;
        if (task != null) {
            // Signals the load or save that is still running, so the worker sees a cancelled task
            // rather than finishing after teardown.
            task.play();
            cacheTask = null;
        }
        if (isForeground) {
            stopForeground(true);
            isForeground = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The filename, key and path must each be non-null and non-empty; if any is missing an
        // ERROR broadcast is sent and nothing is written.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev529291.app900687.AudioCacheUpdater.action.SET_DOWNLOADED".equals(action)) {
                String cacheFilename = intent.getStringExtra("com.ixlerel.dev529291.app900687.extra.AUDIO_CACHE_FILENAME");
                if (cacheFilename != null && cacheFilename.length() > 0) {
                    String key = intent.getStringExtra("com.ixlerel.dev529291.app900687.extra.KEY");
                    if (key != null && key.length() > 0) {
                        String file = intent.getStringExtra("com.ixlerel.dev529291.app900687.extra.PATH");
                        if (file != null && file.length() > 0) {
                            boolean ok = true;
                            AudioCacheMap cache = new AudioCacheMap();
                            CancelSignal loadTask = new CancelSignal();
                            // Published before load starts, so a CANCEL that arrives during the
                            // load reaches this signal.
                            cacheTask = loadTask;
                            // A missing map file is not an error: ok stays true, and the entry is
                            // written into an empty map and saved as a new file.
                            try {
                                cache.load(this, cacheFilename, loadTask);
                                // load can return normally after a cancel, so the signal is
                                // checked afterwards to avoid saving a partly loaded map.
                                if (loadTask.isCancelled()) {
                                    broadcastCancelled(intent);
                                    ok = false;
                                    cacheTask = null;
                                } else {
                                    cacheTask = null;
                                }
                            } catch (FileNotFoundException e) {
                                // no map exists yet
                            } catch (IOException e) {
                                e.printStackTrace();
                                broadcastError(intent);
                                ok = false;
                                cacheTask = null;
                            }
                            // ok is false after a cancelled or failed load; the existing map is
                            // then left untouched and no SAVED broadcast is sent.
                            if (ok) {
                                cache.setPath(key, file);
                                cache.setFlag(key, true);
                                cache.setStatus(key, CacheItem.Status.DOWNLOADED);
                                if (cacheFilename != null && cacheFilename.length() > 0) {
                                    CancelSignal saveTask = new CancelSignal();
                                    // The save gets its own signal, replacing the load's, so a
                                    // later CANCEL interrupts the save.
                                    cacheTask = saveTask;
                                    try {
                                        cache.save(this, cacheFilename, saveTask);
                                        // A cancelled save sends CANCELLED and clears ok, which
                                        // suppresses the SAVED broadcast below.
                                        if (saveTask.isCancelled()) {
                                            broadcastCancelled(intent);
                                            ok = false;
                                        } else {
                                            cacheTask = null;
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        broadcastError(intent);
                                        ok = false;
                                    }
                                }
                                if (ok) {
                                    // Sent only when both load and save succeeded, with the
                                    // original extras so receivers can match the key.
                                    Intent saveIntent = new Intent();
                                    saveIntent.setAction("com.ixlerel.dev529291.app900687.AudioCacheUpdater.broadcast.SAVED");
                                    saveIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                    if (intent != null) {
                                        Bundle bundle = intent.getExtras();
                                        saveIntent.putExtras(bundle);
                                    }
                                    localBroadcastManager.sendBroadcast(saveIntent);
                                }
                            }
                        } else {
                            broadcastError(intent);
                        }
                    } else {
                        broadcastError(intent);
                    }
                } else {
                    broadcastError(intent);
                }
            } else if ("com.ixlerel.dev529291.app900687.AudioCacheUpdater.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
        // Runs after every intent, including ones that failed validation, so the notification does
        // not outlive the work.
        if (isForeground) {
            stopForeground(true);
            isForeground = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // On API 26+, every non-null start goes to the foreground first, CANCEL included.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification notification =
                        new NotificationCompat.Builder(getApplicationContext(), channelId)
                                .setContentTitle(getString(R.string.audio_notification_saving))
                                .setContentText("")
                                .setCategory(Notification.CATEGORY_SERVICE)
                                .setSmallIcon(R.drawable.ic_save_white_24dp)
                                .setShowWhen(false)
                                .build();

                isForeground = true;
                startForeground(notificationId, notification);
            }

            final String action = intent.getAction();
            if (action != null) {
                // Handled here on the main thread because IntentService queues intents, and
                // onHandleIntent would only see CANCEL after the current save finished.
                if (action.equals("com.ixlerel.dev529291.app900687.AudioCacheUpdater.action.CANCEL")) {
                    CancelSignal task = cacheTask;
                    if (task != null) {
                        task.play();
                    }
                    stopForeground(true);
                    isForeground = false;
                    // Stopping triggers onDestroy, which calls play() again on any signal still
                    // set.
                    stopSelf();
                }
            }
        }
        // The superclass queues the intent for onHandleIntent, where CANCEL does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
