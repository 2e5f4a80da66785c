/*
 * Exercises the polling of /common/interact.json and the upgrade dialog it raises, counting
 * requests through standIn("/_stats"). Each nextPoll call moves the main looper on by one
 * interval, so one poll runs per call. After a 500 failure is set up, two calls take the count
 * from 1 to 3, while the dismissed Version 6.9.0 dialog stays away. The second test hands versions
 * to PollingManager directly, and only "7000" is shown.
 */
package com.renvozo.meipaimv.community.polling;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.renvozo.meipaimv.bean.VersionBean;

import org.junit.Test;

import java.time.Duration;

import start.JobTest;

public class PollingJobTest extends JobTest {

    private void waitForScreen(String text) throws Exception {
        // Polls up to 50 times at 200 ms each, 10 s at most, and returns without failing if the
        // text never shows.
        for (int i = 0; i < 50 && !device.screen().contains(text); i++) {
            device.settle(200);
        }
    }

    /** The polling interval (180 s from the stand-in) passes. */
    private void nextPoll() throws Exception {
        // idleFor runs the main-looper tasks due within 180 s; the settle then lets the poll's
        // request finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        device.settle(1000);
    }

    @Test
    public void startUpPollingOffersTheNewerVersionOnceAndKeepsPollingThroughFailures() throws Exception {
        waitForScreen("[alertTitle] Version 6.9.0");
        String screen = device.screen();
        assertTrue(screen, screen.contains("[message] Faster feeds, a new comment view and fixes."));
        assertTrue(standIn("/_stats").contains("\"/common/interact.json\":1"));
        act("tap Later");
        assertFalse(device.screen().contains("Version 6.9.0"));
        standIn("/_fail?path=/common/interact.json&code=500&status=500");
        nextPoll();
        nextPoll();
        assertTrue(standIn("/_stats").contains("\"/common/interact.json\":3"));
        // offered once per version
        assertFalse(device.screen().contains("Version 6.9.0"));
    }

    @Test
    public void onlyAVersionAboveTheInstalledOneIsOffered() throws Exception {
        waitForScreen("Version 6.9.0");
        act("tap Later");
        Gson gson = new Gson();
        PollingManager.getInstance().setUpgradeVersion(gson.fromJson("{\"version\":\"6800\",\"caption\":\"Same\"}", VersionBean.class));
        // Neither "6800" nor "7.0" raises a dialog, which is checked after the settle.
        PollingManager.getInstance().setUpgradeVersion(gson.fromJson("{\"version\":\"7.0\",\"caption\":\"Dotted\"}", VersionBean.class));
        device.settle(500);
        assertFalse(device.screen().contains("Same"));
        assertFalse(device.screen().contains("Dotted"));
        PollingManager.getInstance().setUpgradeVersion(gson.fromJson("{\"version\":\"7000\",\"caption\":\"Seven\"}", VersionBean.class));
        device.settle(500);
        assertTrue(device.screen(), device.screen().contains("[alertTitle] Seven"));
    }
}
