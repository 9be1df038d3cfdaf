/*
 * Each intent names a cache file. onHandleIntent loads it into a fresh AudioCacheMap on the worker
 * thread and registers it with AudioCacheService unless the CancelSignal was raised. It always
 * ends with a local broadcast whose action ends in the result. onDestroy calls play on the signal
 * of a load that is still running.
 */
package com.ixlerel.dev529291.app900687;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Worker-thread service that reads a cache map file, registers the map with AudioCacheService
 * under the file's name and reports LOADED, FILE_NOT_FOUND, CANCELLED or ERROR.
 */
public class AudioCacheLoader extends IntentService {
    private static final String EXTRA_FILENAME = "com.ixlerel.dev529291.app900687.extra.FILENAME";
    private static final String EXTRA_MERGE_AND_DELETE = "com.ixlerel.dev529291.app900687.extra.MERGE_AND_DELETE";
    /**
     * Volatile because onDestroy runs on the main thread while onHandleIntent writes this field on
     * the worker thread.
     */
    private volatile CancelSignal cacheTask;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onDestroy() {
        if (cacheTask != null) {
            cacheTask.play();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        String result = "ERROR";
        // A missing or empty name skips loading and goes straight to the ERROR broadcast.
        if (filename != null && filename.length() > 0) {
            AudioCacheMap cache = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
            cacheTask = new CancelSignal();
            try {
                cache.load(this, filename, cacheTask);
                if (cacheTask.isCancelled()) {
                    result = "CANCELLED";
                } else {
                    AudioCacheService.registerCache(filename, cache);
                    result = "LOADED";
                }
            } catch (FileNotFoundException e) {
                result = "FILE_NOT_FOUND";
            } catch (IOException e) {
                e.printStackTrace();
            }
            cacheTask = null;
        }
        Intent broadcast = new Intent("com.ixlerel.dev529291.app900687.AudioCacheLoader.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        // The merge-and-delete flag is copied from the request, false when absent, for the
        // receiver to act on.
        broadcast.putExtra(EXTRA_MERGE_AND_DELETE, intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
