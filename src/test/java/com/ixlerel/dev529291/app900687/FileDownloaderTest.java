/*
 * Drives the FileDownloader service under Robolectric against a local HTTP server and checks the
 * broadcasts it sends. Each test records the five downloader broadcast actions and builds a start
 * intent with a source URI, a target path and a refused MIME type. It then runs the service and
 * waits for a terminal DOWNLOADED, ERROR or CANCELLED broadcast. The tests cover a normal
 * download, a refused type, a missing path, an existing file kept when overwrite is off, and
 * cancels that do or do not name the running URI.
 */
package com.ixlerel.dev529291.app900687;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    private static final String PREFIX = "com.ixlerel.dev529291.app900687.";
    /**
     * The response body is 14 bytes, so the single PROGRESS broadcast reports 14 of 14.
     */
    private static final byte[] AUDIO = "ID3 fake audio".getBytes();
    private HttpServer server;
    private List<Intent> broadcasts;
    private File target;

    @Before public void setUp() throws Exception {
        // Two routes are served. /track.mp3 is served as audio/mpeg, and /page as text/html, which
        // the request below marks as unacceptable.
        server = TestSupport.serve("/track.mp3", "audio/mpeg", AUDIO, "/page", "text/html", "<html/>".getBytes());
        broadcasts = TestSupport.record(PREFIX + "FileDownloader.broadcast.DOWNLOADING", PREFIX + "FileDownloader.broadcast.PROGRESS",
                PREFIX + "FileDownloader.broadcast.DOWNLOADED", PREFIX + "FileDownloader.broadcast.ERROR",
                PREFIX + "FileDownloader.broadcast.CANCELLED");
        // The download target lives in the app's cache directory. Its absolute path is what the
        // DOWNLOADED broadcast must echo back.
        target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "track.mp3");
    }

    @After public void tearDown() {
        // A delay of 0 frees the server right away, so the next test can start its own server.
        server.stop(0);
    }

    /**
     * Builds a download request. Every request refuses text/html, which is how the /page route
     * produces an error.
     */
    private Intent request(String path, String toPath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDownloader.class);
        intent.putExtra(FileDownloader.EXTRA_FROM_URI, TestSupport.url(server, path));
        intent.putExtra(PREFIX + "extra.TO_PATH", toPath);
        intent.putStringArrayListExtra(PREFIX + "extra.UNACCEPTABLE_MIME_TYPES", new ArrayList<>(Arrays.asList("text/html")));
        return intent;
    }

    /**
     * The wait matches any terminal action in the whole recorded list. A second run in the same
     * test would therefore return at once unless the list is cleared first, which is why
     * broadcasts.clear() is called before the second run.
     */
    private void run(Intent intent) throws Exception {
        Robolectric.buildService(FileDownloader.class, intent).create().startCommand(0, 1);
        TestSupport.await(() -> broadcasts.size() > 0 && TestSupport.actions(broadcasts).toString().matches(".*(DOWNLOADED|ERROR|CANCELLED).*"));
    }

    @Test public void downloadsIntoTheFileAndReportsEachStep() throws Exception {
        run(request("/track.mp3", target.getPath()));
        // A successful download sends exactly one DOWNLOADING, one PROGRESS and one DOWNLOADED
        // broadcast, in that order.
        assertEquals(Arrays.asList("DOWNLOADING", "PROGRESS", "DOWNLOADED"), TestSupport.actions(broadcasts));
        Intent done = broadcasts.get(2);
        assertEquals(target.getAbsolutePath(), done.getStringExtra(PREFIX + "extra.TO_PATH"));
        assertEquals(TestSupport.url(server, "/track.mp3"), done.getStringExtra(FileDownloader.EXTRA_FROM_URI));
        // Index 1 is the PROGRESS broadcast. Both its byte count and its total equal the body
        // length.
        assertEquals((long) AUDIO.length, broadcasts.get(1).getLongExtra(PREFIX + "extra.PROGRESS_BYTES", -1));
        assertEquals((long) AUDIO.length, broadcasts.get(1).getLongExtra(PREFIX + "extra.TOTAL_BYTES", -1));
        assertArrayEquals(AUDIO, Files.readAllBytes(target.toPath()));
    }

    @Test public void refusedTypeAndMissingPathEndInError() throws Exception {
        // The refused type is reported only after DOWNLOADING has been sent, so the response type
        // is checked once the download has been announced.
        run(request("/page", target.getPath()));
        assertEquals(Arrays.asList("DOWNLOADING", "ERROR"), TestSupport.actions(broadcasts));
        broadcasts.clear();
        // With no target path, only ERROR is sent and DOWNLOADING never appears. The message is
        // the error_invalid_parameters string.
        run(request("/track.mp3", null));
        assertEquals(Arrays.asList("ERROR"), TestSupport.actions(broadcasts));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_invalid_parameters),
                broadcasts.get(0).getStringExtra(PREFIX + "extra.ERROR_MESSAGE"));
    }

    /**
     * A 1-byte file already sits at the target. With OVERWRITE false, the service reports
     * DOWNLOADED straight away. The server's request counter does not change, and the file keeps
     * its single byte.
     */
    @Test public void existingFileWithOverwriteOffNeedsNoRequest() throws Exception {
        Files.write(target.toPath(), new byte[] {1});
        int before = TestSupport.requests.get();
        run(request("/track.mp3", target.getPath()).putExtra(PREFIX + "extra.OVERWRITE", false));
        assertEquals(Arrays.asList("DOWNLOADED"), TestSupport.actions(broadcasts));
        assertEquals(before, TestSupport.requests.get());
        assertEquals(1, target.length());
    }

    @Test public void cancelForTheRunningUriEndsInCancelled() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        // The /slow route holds its response until the latch is released. This keeps the download
        // running while the cancel arrives.
        TestSupport.serveSlow(server, "/slow", release);
        Intent start = request("/slow", target.getPath());
        ServiceController<FileDownloader> controller = Robolectric.buildService(FileDownloader.class, start).create().startCommand(0, 1);
        TestSupport.await(() -> broadcasts.size() > 0);
        controller.withIntent(new Intent(FileDownloader.ACTION_CANCEL)
                .putExtra(FileDownloader.EXTRA_FROM_URI, start.getStringExtra(FileDownloader.EXTRA_FROM_URI))).startCommand(0, 2);
        release.countDown();
        // The test waits until CANCELLED has been recorded twice. Only then does it check the
        // order of the first two broadcasts and that no target file was left behind.
        TestSupport.await(() -> Collections.frequency(TestSupport.actions(broadcasts), "CANCELLED") == 2);
        assertEquals(Arrays.asList("DOWNLOADING", "CANCELLED"), TestSupport.actions(broadcasts).subList(0, 2));
        assertFalse(target.exists());
    }

    @Test public void cancelWithoutExtrasEndsTheRunningDownload() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        TestSupport.serveSlow(server, "/slow", release);
        ServiceController<FileDownloader> controller = Robolectric.buildService(FileDownloader.class, request("/slow", target.getPath())).create().startCommand(0, 1);
        TestSupport.await(() -> broadcasts.size() > 0);
        // A cancel with no extras still stops the running download.
        controller.withIntent(new Intent(FileDownloader.ACTION_CANCEL)).startCommand(0, 2);
        release.countDown();
        TestSupport.await(() -> TestSupport.actions(broadcasts).contains("CANCELLED"));
        // Index 1 is the CANCELLED broadcast that follows DOWNLOADING. It carries the running
        // download's URI even though the cancel named none.
        assertEquals(TestSupport.url(server, "/slow"), broadcasts.get(1).getStringExtra(FileDownloader.EXTRA_FROM_URI));
    }

    /**
     * A cancel sent as the very first command, with nothing running, is not treated as a download.
     * The next real request still produces exactly the three normal broadcasts.
     */
    @Test public void cancelIsNeverTakenForADownload() throws Exception {
        ServiceController<FileDownloader> controller = Robolectric.buildService(FileDownloader.class,
                new Intent(FileDownloader.ACTION_CANCEL).putExtra(FileDownloader.EXTRA_FROM_URI, TestSupport.url(server, "/page"))).create().startCommand(0, 1);
        controller.withIntent(request("/track.mp3", target.getPath())).startCommand(0, 2);
        TestSupport.await(() -> TestSupport.actions(broadcasts).contains("DOWNLOADED"));
        assertEquals(Arrays.asList("DOWNLOADING", "PROGRESS", "DOWNLOADED"), TestSupport.actions(broadcasts));
    }
}
