/*
 * Each intent names a file. onHandleIntent looks up the map AudioCacheService registered under
 * that name, saves it with a fresh CancelSignal and broadcasts the result as the action's suffix.
 * On Android O and later every start puts the service in the foreground with a saving
 * notification, which is removed after each intent and on destroy.
 */
package com.ixlerel.dev529291.app900687;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Worker-thread service, started in the foreground, that saves the cache map AudioCacheService
 * registered under the given file name and reports SAVED, CANCELLED or ERROR.
 */
public class AudioCacheSaver extends IntentService {
    private static final String EXTRA_FILENAME = "com.ixlerel.dev529291.app900687.extra.FILENAME";
    /**
     * Volatile because onDestroy on the main thread reads what the worker thread sets.
     */
    private volatile CancelSignal cacheTask;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService, so it must go to the foreground at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.audio_notification_saving))
                    .setSmallIcon(R.drawable.ic_save_white_24dp)
                    .setShowWhen(false)
                    .build();
            // The notification id is a resource id, so every start reuses the same notification.
            startForeground(R.id.audio_cache_save_notification, notification);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (cacheTask != null) {
            cacheTask.play();
        }
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        AudioCacheMap cache = AudioCacheService.getCache(filename);
        String result = "ERROR";
        // With no map registered under the name, the result stays ERROR and the file is not
        // touched.
        if (cache != null) {
            cacheTask = new CancelSignal();
            try {
                cache.save(this, filename, cacheTask);
                // CANCELLED is reported whenever the signal is set when save returns, even if it
                // was set after the write finished.
                result = cacheTask.isCancelled() ? "CANCELLED" : "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
            cacheTask = null;
        }
        Intent broadcast = new Intent("com.ixlerel.dev529291.app900687.AudioCacheSaver.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
        stopForeground(true);
    }
}
