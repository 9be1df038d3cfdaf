/*
 * Runs each request on the IntentService worker thread, one at a time. It reads the track, asset
 * folder and sound type from the intent extras. It then writes the sound into the matching public
 * folder, either from the app's assets or by downloading it over HTTP, and registers that file
 * with RingtoneManager. A local broadcast reports the outcome in every case.
 */
package com.ixlerel.dev529291.app900687;

import android.app.IntentService;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a track into the public Ringtones, Notifications or Alarms folder and makes it the
 * default sound of that type; broadcasts RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {
    private static final String PREFIX = "com.ixlerel.dev529291.app900687.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // With no type extra, the sound becomes the phone ringtone.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        // This stays ERROR unless every step below succeeds, so any failure part-way still sends a
        // broadcast.
        String result = "ERROR";
        try {
            // Alarm and notification types get their own folders. Any other value falls back to
            // the Ringtones folder.
            String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
            File dir = Environment.getExternalStoragePublicDirectory(directory);
            // The folder must exist before FileOutputStream can create a file in it. If the folder
            // is already there, this does nothing.
            dir.mkdirs();
            // The file takes the last path segment of the track uri, so two tracks whose uris end
            // the same way overwrite each other.
            File file = new File(dir, Uri.parse(item.uri).getLastPathSegment());
            if (item.isAsset()) {
                // Asset uris are relative to the asset folder extra when one is given; for
                // example, folder "a" and uri "b.mp3" open "a/b.mp3".
                String path = folder != null && folder.length() > 0 ? folder + "/" + item.uri : item.uri;
                // Try-with-resources closes both streams even when a read or write fails.
                try (InputStream in = getAssets().open(path); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
                }
            } else {
                HttpDownloader.download(item.uri, file, "audio/*", null, new HttpDownloader.Listener() {
                    @Override public int getChunkSize() {
                        return Integer.MAX_VALUE;
                    }

                    @Override public boolean onProgress(long progressBytes) {
                        return false;
                    }

                    @Override public void setTotalBytes(long totalBytes) {
                    }
                });
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, type, Uri.fromFile(file));
            result = "RINGTONE_SET";
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        // The broadcast action is the prefix followed by either RINGTONE_SET or ERROR.
        Intent broadcast = new Intent(PREFIX + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
