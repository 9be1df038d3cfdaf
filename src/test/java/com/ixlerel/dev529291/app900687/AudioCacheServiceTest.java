/*
 * Runs AudioCacheService under Robolectric against a local HTTP server, recording its local
 * broadcasts. setUp clears the registered cache maps and their files, then makes audio_cache.dat
 * the current map. Each test drives the service through direct calls or started intents, waits for
 * a named broadcast or status, and then checks the in-memory items, the files on disk and the
 * saved JSON maps. The tests depend on that order, because the service saves maps and moves
 * between files in the background.
 */
package com.ixlerel.dev529291.app900687;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    private static final String PREFIX = "com.ixlerel.dev529291.app900687.";
    private static final String FROM_URI = PREFIX + "extra.FROM_URI";
    /**
     * The payload starts with an ID3 tag header, as an MP3 file does.
     */
    private static final byte[] AUDIO = "ID3 cached audio".getBytes();
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private List<Intent> broadcasts;
    private AudioCacheService cache;
    private String uri;

    @Before public void setUp() throws Exception {
        // Two paths are served: an audio file, and an HTML page that the failing-download test
        // uses as content that is not audio.
        server = TestSupport.serve("/song.mp3", "audio/mpeg", AUDIO, "/page", "text/html", "<html/>".getBytes());
        uri = TestSupport.url(server, "/song.mp3");
        String broadcast = PREFIX + "AudioCache.broadcast.";
        // Recording every cache broadcast lets the tests check both outcomes and the order of
        // statuses.
        broadcasts = TestSupport.record(broadcast + "DOWNLOADED", broadcast + "ALREADY_IN_CACHE", broadcast + "DOWNLOADING",
                broadcast + "DELETED", broadcast + "LOADED", broadcast + "CANCELLED", broadcast + "ERROR", broadcast + "SAVED",
                broadcast + "STATUS_CHANGE");
        // the registered maps and their files outlive a test: start each test with none
        TestSupport.reset();
        // Registering null and deleting the file leaves neither map from an earlier test in place.
        for (String name : new String[] {"audio_cache.dat", "other.dat"}) {
            AudioCacheService.registerCache(name, null);
            app.deleteFile(name);
        }
        // setCurrentFile makes the service try to load the map. Because the file has just been
        // deleted, an ERROR broadcast is expected, and it is cleared so tests start with an empty
        // record.
        cache = TestSupport.service(AudioCacheService.class);
        cache.setCurrentFile("audio_cache.dat");
        // the new current file has no map yet: its load ends in an error
        awaitBroadcast("ERROR");
        broadcasts.clear();
    }

    @After public void tearDown() {
        server.stop(0);
    }

    private void start(String action, String extra, String value) {
        app.startService(new Intent(app, AudioCacheService.class).setAction(PREFIX + "AudioCache.action." + action).putExtra(extra, value));
    }

    /**
     * Broadcast names are matched without their prefix, for example "SAVED".
     */
    private void awaitBroadcast(final String action) throws Exception {
        TestSupport.await(() -> TestSupport.actions(broadcasts).contains(action));
    }

    /**
     * Reads a saved map back from the app's private files as JSON, keyed by uri.
     */
    private JSONObject savedMap(String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(app.getFileStreamPath(name).toPath())));
    }

    /**
     * Asks for autoplay with a PendingIntent that broadcasts test.PLAY. It waits for SAVED rather
     * than DOWNLOADED, so the map has been written by the time it returns.
     */
    private void download() throws Exception {
        app.startService(new Intent(app, AudioCacheService.class).setAction(PREFIX + "AudioCache.action.DOWNLOAD")
                .putExtra(FROM_URI, uri).putExtra(PREFIX + "extra.AUTOPLAY", true)
                .putExtra(PREFIX + "extra.AUTOPLAY_INTENT", PendingIntent.getBroadcast(app, 0, new Intent("test.PLAY"), 0)));
        awaitBroadcast("SAVED");
    }

    /**
     * Expects the downloaded bytes in the cache directory, exactly the statuses QUEUED,
     * DOWNLOADING and DOWNLOADED in that order for this uri, the uri in the saved map, and the
     * autoplay intent as the first app-wide broadcast.
     */
    @Test public void downloadIntoTheCacheAndSaveTheMap() throws Exception {
        download();
        assertTrue(cache.isCached(uri));
        assertEquals(CacheItem.Status.DOWNLOADED, cache.getItem(uri).state);
        File file = new File(cache.getFilePath(uri));
        assertEquals(new File(cache.getCacheDirectory()), file.getParentFile());
        assertArrayEquals(AUDIO, Files.readAllBytes(file.toPath()));
        assertTrue(TestSupport.actions(broadcasts).contains("DOWNLOADED"));
        StringBuilder statuses = new StringBuilder();
        for (Intent intent : broadcasts) {
            // Only status broadcasts whose FILE extra matches this uri are counted, which leaves
            // out broadcasts about other files.
            if (uri.equals(intent.getStringExtra(PREFIX + "extra.FILE"))) statuses.append(intent.getStringExtra(PREFIX + "extra.STATUS")).append(' ');
        }
        assertEquals("QUEUED DOWNLOADING DOWNLOADED ", statuses.toString());
        assertFalse(cache.isPending(uri));
        assertTrue(savedMap("audio_cache.dat").has(uri));
        assertEquals("test.PLAY", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    /**
     * A second download of a cached uri must be answered from the cache. The server's request
     * count stays the same, the item reads READY, and no foreground notification is started.
     */
    @Test public void cachedFileIsNotFetchedAgain() throws Exception {
        download();
        int requests = TestSupport.requests.get();
        broadcasts.clear();
        assertTrue(cache.download(uri));
        awaitBroadcast("ALREADY_IN_CACHE");
        assertEquals(CacheItem.Status.READY, cache.getItem(uri).state);
        assertEquals(requests, TestSupport.requests.get());
        // no download runs, so the download notification stays down
        assertTrue(shadowOf(cache).isForegroundStopped());
    }

    @Test public void failedDownloadsEndInError() throws Exception {
        // A 404 path and a page served as text/html should both leave the item in ERROR with an
        // ERROR broadcast.
        for (String path : new String[] {"/missing.mp3", "/page"}) {
            final String failing = TestSupport.url(server, path);
            cache.download(failing);
            TestSupport.await(() -> cache.getItem(failing).state == CacheItem.Status.ERROR);
            assertTrue(TestSupport.actions(broadcasts).contains("ERROR"));
            broadcasts.clear();
        }
    }

    /**
     * The slow path holds its response until the latch opens. The second download call for the
     * same uri must still return true. Cancelling while the item is DOWNLOADING must reach
     * CANCELLED, and the latch is opened afterwards so the server thread can finish.
     */
    @Test public void pendingDownloadIsQueuedOnceAndCancelled() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        TestSupport.serveSlow(server, "/slow.mp3", release);
        final String slow = TestSupport.url(server, "/slow.mp3");
        assertTrue(cache.download(slow));
        assertEquals(CacheItem.Status.QUEUED, cache.getItem(slow).state);
        assertTrue(cache.download(slow));
        TestSupport.await(() -> cache.getItem(slow).state == CacheItem.Status.DOWNLOADING);
        assertTrue(cache.isPending(slow));
        cache.cancelDownload(slow);
        TestSupport.await(() -> cache.getItem(slow).state == CacheItem.Status.CANCELLED);
        release.countDown();
        assertFalse(cache.isPending(slow));
    }

    /**
     * After DELETE, the file is gone and the uri is no longer cached, but the item stays in the
     * map as READY.
     */
    @Test public void deleteRemovesTheCachedFile() throws Exception {
        download();
        File file = new File(cache.getFilePath(uri));
        start("DELETE", FROM_URI, uri);
        awaitBroadcast("DELETED");
        assertFalse(file.exists());
        assertFalse(cache.isCached(uri));
        assertEquals(CacheItem.Status.READY, cache.getItem(uri).state);
    }

    /**
     * An empty FILENAME means the current file. The test saves "a" and loads it back. Switching to
     * other.dat must first save "b" into audio_cache.dat and then leave only other.dat's items in
     * memory.
     */
    @Test public void cacheFilesAreSavedLoadedAndMerged() throws Exception {
        cache.setItemStatus("a", CacheItem.Status.READY);
        start("SAVE_CACHE", PREFIX + "extra.FILENAME", "");
        awaitBroadcast("SAVED");
        assertTrue(savedMap("audio_cache.dat").has("a"));
        broadcasts.clear();
        start("LOAD_CACHE", PREFIX + "extra.FILENAME", "");
        awaitBroadcast("LOADED");
        assertTrue(cache.hasItem("a"));

        // switching files saves the old map under its own name first
        broadcasts.clear();
        cache.setItemStatus("b", CacheItem.Status.READY);
        cache.setCurrentFile("other.dat");
        awaitBroadcast("SAVED");
        assertTrue(savedMap("audio_cache.dat").has("b"));
        assertFalse(cache.hasItem("a"));

        // another file's items are merged in, and the file is deleted and never asked for again
        broadcasts.clear();
        // Loading another file merges its items into the current map and deletes that file. A
        // second request for the same file must start no service.
        cache.requestLoad("audio_cache.dat");
        awaitBroadcast("LOADED");
        assertTrue(cache.hasItem("a") && cache.hasItem("b"));
        TestSupport.await(() -> !app.getFileStreamPath("audio_cache.dat").exists());
        cache.requestLoad("audio_cache.dat");
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    /**
     * A download that began under audio_cache.dat and finished after the switch to other.dat must
     * be written, as DOWNLOADED, into audio_cache.dat through AudioCacheUpdater.
     */
    @Test public void downloadForAnEarlierFileIsRecordedInItsOwnFile() throws Exception {
        List<Intent> updater = TestSupport.record(PREFIX + "AudioCacheUpdater.broadcast.SAVED", PREFIX + "AudioCacheUpdater.broadcast.ERROR");
        cache.download(uri);
        cache.setCurrentFile("other.dat");
        TestSupport.await(() -> updater.size() > 0);
        assertEquals("SAVED", TestSupport.actions(updater).get(0));
        assertTrue(savedMap("audio_cache.dat").has(uri));
        assertEquals("DOWNLOADED", savedMap("audio_cache.dat").getJSONObject(uri).getString("state"));

        updater.clear();
        // SET_DOWNLOADED requests that lack extras, first the uri and then the file name as well,
        // are each expected to answer ERROR.
        app.startService(new Intent(PREFIX + "AudioCacheUpdater.action.SET_DOWNLOADED", null, app, AudioCacheUpdater.class)
                .putExtra(PREFIX + "extra.AUDIO_CACHE_FILENAME", "audio_cache.dat"));
        TestSupport.await(() -> updater.size() > 0);
        assertEquals("ERROR", TestSupport.actions(updater).get(0));
        updater.clear();
        app.startService(new Intent(PREFIX + "AudioCacheUpdater.action.SET_DOWNLOADED", null, app, AudioCacheUpdater.class));
        TestSupport.await(() -> updater.size() > 0);
        assertEquals("ERROR", TestSupport.actions(updater).get(0));
    }

    @Test public void changeWhileSavingIsSavedNextTime() throws Exception {
        cache.setItemStatus("a", CacheItem.Status.READY);
        start("SAVE_CACHE", PREFIX + "extra.FILENAME", "");
        // the cache service takes the request and starts the save, which the saver has not yet answered
        cache.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        Thread.sleep(5);
        cache.setItemStatus("b", CacheItem.Status.READY);
        awaitBroadcast("SAVED");
        broadcasts.clear();
        // ONLY_IF_CHANGED must still write, because "b" changed after the earlier save began, so
        // the saved map has to include "b".
        app.startService(new Intent(app, AudioCacheService.class).setAction(PREFIX + "AudioCache.action.SAVE_CACHE")
                .putExtra(PREFIX + "extra.ONLY_IF_CHANGED", true));
        awaitBroadcast("SAVED");
        assertTrue(savedMap("audio_cache.dat").has("b"));
    }
}
