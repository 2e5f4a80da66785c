/*
 * Walks VideoCacheController through URL resolution, error handling, buffering retries and
 * completion. It uses a real HttpProxyCacheServer and the ReportRecorder statistics CacheManager
 * keeps per address. A local copy is made by writing 1024 bytes to the File that proxy.c returns
 * for the dispatch address. Retries are counted through the source's listener, and time moves by
 * idling the main looper.
 */
package com.renvozo.chaos.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.a_2;
import com.danikula.videocache.b_2;
import com.renvozo.chaos.CacheManager;
import com.renvozo.chaos.report.stats.ReportRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VideoCacheControllerTest {

    /**
     * Incremented by the listener's no-argument callback. The test treats each call as one retry.
     */
    private int retries;

    @Test
    public void theCachedCopyIsPlayedAndADownloadErrorDropsItAndRetriesWhileBuffering() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HttpProxyCacheServer proxy = new HttpProxyCacheServer.Builder(app).build();
        String url = "http://127.0.0.1:9/media/101.mp4";
        String dispatch = "http://127.0.0.1:9/dispatch/101.mp4";

        // nothing cached: the original address; a player error after bytes came is no download error
        VideoCacheController plain = new VideoCacheController();
        assertEquals(url, plain.resolveUrl(app, proxy, new VideoSource(url, null)));
        ReportRecorder recorder = (ReportRecorder) CacheManager.getInstance().getStats(url);
        recorder.addTransfer(1, 4096);
        plain.onError(1200, 1, -1004);
        assertFalse(plain.hasError());

        // the dispatch address wins, and its cached copy is what plays
        File cached = proxy.c(dispatch);
        cached.getParentFile().mkdirs();
        // A 1024-byte file at that path is enough for resolveUrl to prefer the local copy over
        // either network address.
        Files.write(cached.toPath(), new byte[1024]);
        VideoCacheController controller = new VideoCacheController();
        VideoSource source = new VideoSource(url, dispatch);
        source.setListener(new a_2() {
            public void a() {
                retries++;
            }

            public void a(b_2 cacheAvailability) {
            }
        });
        assertEquals(Uri.fromFile(cached).toString(), controller.resolveUrl(app, proxy, source));

        // every request answered an error: a download error with the last HTTP status, and the copy goes
        recorder = (ReportRecorder) CacheManager.getInstance().getStats(dispatch);
        // The error is recorded against the dispatch address, the one whose stats the controller
        // consults here.
        recorder.addErrorCode(404, "gd");
        recorder.recordRequest(dispatch, Collections.singletonList(InetAddress.getByName("127.0.0.1")), 0, null, 404, 12);
        controller.onError(0, 1, -1004);
        assertTrue(controller.hasError());
        // Despite its name, getDownloadedSize holds the HTTP status 404 after this error, not a
        // byte count.
        assertEquals(404, controller.getDownloadedSize());
        assertFalse(cached.exists());

        // buffering after it retries in 3 s, unless the buffering ends first
        controller.onBufferingStart(0);
        // 2900 ms is still short of the 3 s delay. The next 200 ms crosses it and fires exactly
        // one retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(0, retries);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, retries);
        controller.onBufferingStart(0);
        // Buffering ends before its 3 s delay runs out, so even 4000 ms later the count is still
        // 1.
        controller.onBufferingEnd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(1, retries);

        // completion ends the report of the address
        controller.onCompletion(10000, 10000);
        assertNull(CacheManager.getInstance().getStats(dispatch));
    }
}
