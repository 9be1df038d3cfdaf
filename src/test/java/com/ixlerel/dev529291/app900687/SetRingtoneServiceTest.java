/*
 * Runs SetRingtoneService on its own through TestSupport and reads its outcome from the local
 * broadcasts it sends: the success action, with the default sound then pointing at a copied file,
 * or the error action when the asset cannot be copied.
 */
package com.ixlerel.dev529291.app900687;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    private static final String PREFIX = "com.ixlerel.dev529291.app900687.SetRingtoneService.";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the service for one item and sound type, waits for the first recorded broadcast and
     * returns the last part of its action, such as RINGTONE_SET.
     */
    private String set(AudioItem item, int type) throws Exception {
        TestSupport.reset();
        final List<Intent> broadcasts = TestSupport.record(PREFIX + "RINGTONE_SET", PREFIX + "ERROR");
        app.startService(new Intent(app, SetRingtoneService.class).putExtra(PREFIX + "AUDIO_ITEM", item)
                .putExtra(PREFIX + "AUDIO_FOLDER", "Audioplayer_1599066174_3824a4a648/playlist_3").putExtra(PREFIX + "RINGTONE_TYPE", type));
        // The start is only queued; await delivers it through startRequestedServices and keeps
        // polling until a broadcast arrives.
        TestSupport.await(() -> broadcasts.size() > 0);
        return TestSupport.actions(broadcasts).get(0);
    }

    @Test public void assetTrackBecomesEachDefaultSound() throws Exception {
        AudioItem item = PlaylistTest.shipped().getItem(1);
        // One item is set as each of the three types in turn, each run waiting on its own fresh
        // recording.
        for (int type : new int[] {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM}) {
            assertEquals("RINGTONE_SET", set(item, type));
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, type);
            File file = new File(uri.getPath());
            assertTrue(file.exists());
            assertEquals("tone_b.wav", file.getName());
        }
    }

    @Test public void trackThatCannotBeCopiedIsAnError() throws Exception {
        assertEquals("ERROR", set(new AudioItem("Missing", "missing.wav", AudioItem.Location.ASSET), RingtoneManager.TYPE_ALARM));
    }
}
