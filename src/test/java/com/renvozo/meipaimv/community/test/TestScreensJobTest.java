/*
 * Drives the app's test screen, which a shake opens, through a simulated device whose act, device
 * and tapWhenShown calls come from JobTest. One test walks the tools: the debug log toggle, the
 * FPS monitor, the heap dump and the scheme launcher. Another taps Crash and reads the crash log.
 * A third taps the host button while a security manager catches the process exit, then reads the
 * rewritten config. The last starts the debug player directly. The tapOnScreen helper scrolls
 * test_config_scroll until a control sits fully inside the window, because the screen is taller
 * than the window.
 */
package com.renvozo.meipaimv.community.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;
import android.view.View;

import com.renvozo.meipaimv.community.mediadetail2.MediaDetailConfig;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.util.monitor.report.CrashLogPaths;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import start.JobTest;

public class TestScreensJobTest extends JobTest {

    @Test
    public void shakingOpensTheTestScreenWithItsTools() throws Exception {
        act("shake");
        assertTrue(device.top() instanceof TestConfigActivity);
        tapWhenShown("Debug log");
        assertTrue(device.top() instanceof TestContainerActivity);
        tapWhenShown("详情页模块日志");
        // Tapping the module log entry is expected to switch on the media detail dialog flag; back
        // then returns to the test screen.
        assertTrue(MediaDetailConfig.getDialogEnabled());
        act("back");
        pause();
        tapOnScreen("Show FPS");
        assertTrue(FpsMonitor.getInstance().isRunning());
        tapOnScreen("Dump hprof");
        // The heap dump reports by toast after it finishes, so this polls up to 50 times at 100
        // ms, about 5 s; String.valueOf turns a missing toast into "null" instead of failing.
        for (int i = 0; i < 50 && !String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("导出成功"); i++) {
            device.settle(100);
        }
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("导出成功"));
        pause();
        // The scheme tool opens the typed link in the typed package, so media 101's title should
        // appear.
        act("type edit_scheme_pkg com.renvozo.meipaimv", "type edit_scheme_scheme mtmv://media?id=101");
        tapOnScreen("btn_scheme");
        act("waitfor Sunset at the pier");
        assertTrue(device.screen(), device.screen().contains("Sunset at the pier"));
    }

    /** The test screen's Crash button: CrashHandler records the uncaught exception in the crash log. */
    @Test
    public void theCrashIsRecorded() throws Exception {
        act("shake");
        try {
            tapOnScreen("Crash");
            // Reaching this line means the tap did not throw, which would mean the crash never
            // happened.
            fail("no crash");
        } catch (IllegalStateException e) {
            // the app ends: android:onClick wraps the handler's exception
            assertTrue(e.getCause().getCause() instanceof NullPointerException);
        }
        // The crash handler has to have written the log before the exception reached the test, so
        // it can be read right away.
        String log = new String(Files.readAllBytes(new File(CrashLogPaths.getErrorLogPath()).toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("java.lang.NullPointerException") && log.contains("TestConfigActivity.triggerCrash"));
    }

    /** Scrolls the test screen until the view is inside the window, then taps it. */
    private void tapOnScreen(String key) throws Exception {
        int[] at = new int[2];
        // Before the first layout the root view's height is 0 and window positions mean nothing,
        // so this waits up to 5 s for layout.
        for (int i = 0; i < 50 && device.find(key).getRootView().getHeight() == 0; i++) {
            device.settle(100);
        }
        for (int i = 0; i < 5; i++) {
            View v = device.find(key);
            v.getLocationInWindow(at);
            // Gives how far the view's bottom runs past the root's bottom, for example top 900 +
            // height 200 - root 1000 = 100 px hidden.
            int below = at[1] + v.getHeight() - v.getRootView().getHeight();
            if (at[1] >= 0 && below <= 0) {
                break;
            }
            // Drags toward the view with a 30 px margin, clamped to ±300 per step; with below =
            // 100 the drag is 130. After five tries it taps anyway.
            act("drag test_config_scroll " + Math.max(-300, Math.min(300, at[1] < 0 ? at[1] - 30 : below + 30)));
        }
        act("tap " + key);
    }

    /**
     * The host buttons rewrite the test config's host with the one in assets dev_config/host.properties,
     * then end the process for the restart (StatisticsApiJobTest runs the app started on it).
     */
    @Test
    public void switchingTheHostRewritesTheTestConfigAndEndsTheApp() throws Exception {
        act("shake");
        final List<Integer> exits = new ArrayList<>();
        // checkPermission allows everything, so only exits are intercepted; checkExit records the
        // status and throws, so the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            tapWhenShown("Pre host");
        } finally {
            // Removed in finally so that a failing tap cannot leave exits blocked for later tests.
            System.setSecurityManager(null);
        }
        // Exactly one exit, with status 0, is expected.
        assertEquals(Collections.singletonList(0), exits);
        String config = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "ConfigForTest_YumYum.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(config, config.contains("<item name=\"host\">http://preapi.api.example</item>"));
    }

    /** A developer starts the debug player with a video's URL: it plays, and its button pauses it. */
    @Test
    public void theDebugPlayerPlaysAndPauses() throws Exception {
        act("start .community.test.DebugPlayerActivity EXTRA_URL=" + ApplicationConfigure.getHost() + "/files/video1.mp4", "wait 2000");
        // A total of 00:10 and a current time already past 00:00 show that the video is playing.
        assertTrue(device.screen(), device.screen().contains("[tv_media_progress_full_state_2] 00:10"));
        assertTrue(device.screen(), !device.screen().contains("[tv_media_progress_full_state_1] 00:00"));
        act("tap btn_media_progress_play");
        String paused = device.screen();
        act("wait 2000");
        // An unchanged screen after 2 s means the progress stopped, so the play button paused it.
        assertEquals(paused, device.screen());
    }
}
