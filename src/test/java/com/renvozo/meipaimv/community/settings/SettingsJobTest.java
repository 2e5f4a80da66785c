/*
 * Drives the settings and the update check through the UI, then checks what is left on disk, in
 * SharedPreferences and on the standIn server. The first test seeds a cache file, toggles two
 * switches, clears the cache and signs out. The second follows an offered update into a download
 * and then probes ApkDownloader directly. The third resets the server with a lower version and
 * checks the no-update answer and the NumberFormatUtils sizes. fetch and post talk to the same
 * host over HttpURLConnection.
 */
package com.renvozo.meipaimv.community.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.community.widget.SwitchButton;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.meipaimv.util.ApkDownloader;
import com.renvozo.meipaimv.util.NumberFormatUtils;
import com.renvozo.meipaimv.util.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import start.JobTest;

public class SettingsJobTest extends JobTest {

    @Test
    public void settingsKeepSwitchesClearTheCacheAndSignOut() throws Exception {
        File cached = new File(StoragePaths.getExternalCachePath(), "feed.cache");
        try (OutputStream out = new FileOutputStream(cached)) {
            // Writes 300 × 1024 zero bytes, which is 300.0K in the settings' format; the later
            // regex lets other cached files raise it up to 399.9K.
            out.write(new byte[300 * 1024]);
        }
        signIn();
        pause();
        tapWhenShown("iv_main_user_avatar");
        pause();
        tapWhenShown("viewgroup_settings");
        // Exactly one Analytics log line carries MeActPageClick by the time the settings are open.
        assertEquals(1, ShadowLog.getLogsForTag("Analytics").stream().filter(l -> l.msg.contains("MeActPageClick")).count());
        String size = ((TextView) device.find("setting_show_cache_size")).getText().toString();
        assertTrue(size, size.matches("3\\d\\d\\.\\dK"));

        pause();
        tapWhenShown("tv_common");
        tapWhenShown("switch_button_auto_play");
        pause();
        act("tap switch_button_push", "back");
        pause();
        tapWhenShown("tv_common");
        assertFalse(((SwitchButton) device.find("switch_button_auto_play")).isChecked());
        assertFalse(((SwitchButton) device.find("switch_button_push")).isChecked());
        // What the next start reads.
        SharedPreferences kept = BaseApplication.getApplication().getSharedPreferences("setting_config", Context.MODE_PRIVATE);
        // The default of true makes a missing key fail the check just as a stored true would.
        assertFalse(kept.getBoolean("autoPlay", true) || kept.getBoolean("canPush", true));

        act("back");
        pause();
        act("tap btn_to_clear_caches");
        // Waits up to 2 s, in 100 ms settles, for the file to go.
        for (int i = 0; i < 20 && cached.exists(); i++) {
            device.settle(100);
        }
        assertFalse(cached.exists());
        assertTrue(device.screen().contains("[setting_show_cache_size] 0.0M"));

        pause();
        act("tap btn_log_out", "tap OK");
        assertFalse(AccountHelper.isLoggedIn());
        assertTrue(device.screen(), device.top() instanceof com.renvozo.meipaimv.community.main.MainActivity && device.screen().contains("[btn_login]"));
    }

    /** The update, then ApkDownloader's rules: only .apk links, one download at a time, the next once it finished. */
    @Test
    public void updateCheckOffersTheNewerVersionAndDownloadsIt() throws Exception {
        act("open mtmv://check_update", "waitfor Update now");
        assertTrue(device.screen(), device.top() instanceof CheckUpdateActivity && device.screen().contains("[alertTitle] Version 6.9.0"));
        tapWhenShown("Update now");
        File apk = new File(BaseApplication.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "yumyum.apk");
        // The saved yumyum.apk must be as long as the Content-Length the server reports for the
        // same file.
        assertEquals(fetch("/files/app.apk"), apk.length());

        ApkDownloader downloader = ApkDownloader.getInstance();
        String url = ApplicationConfigure.getHost() + "/files/app.apk";
        downloader.download(ApplicationConfigure.getHost() + "/files/video1.mp4");
        // A .mp4 link is refused, and so, next, is an empty one.
        assertEquals("This download link is not available", ShadowToast.getTextOfLatestToast());
        downloader.download("");
        assertEquals("This download link is not available", ShadowToast.getTextOfLatestToast());
        downloader.download(url);
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        downloader.download(url);
        // A second request while the first is running is turned away.
        assertEquals("Downloading the installer, please wait", ShadowToast.getTextOfLatestToast());
        device.settle(300);
        downloader.download(url);
        // After 300 ms the first download has finished, so the same link starts again.
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        device.settle(300);
    }

    @Test
    public void updateCheckSaysCurrentWhenTheStandInHasNoNewerVersion() throws Exception {
        String seed = new String(Files.readAllBytes(Paths.get("stubs/apistandin/seed.json")), StandardCharsets.UTF_8);
        // Replaces the seed's "version": "6900" with "6800" before posting it to /_reset, so the
        // server no longer has 6900 to offer.
        post("/_reset", seed.replace("\"version\": \"6900\"", "\"version\": \"6800\""));
        act("open mtmv://check_update", "waitfor You have the latest version");
        assertTrue(device.screen(), device.top() instanceof CheckUpdateActivity && device.screen().contains("No update"));
        assertEquals(6800, SettingConfig.getAppVersion());
        // The size the settings show.
        assertEquals("0.5K", NumberFormatUtils.formatFileSize(512));
        // Sizes divide by 1024 and show one decimal: 512 is 0.5K, 3000/1024 ≈ 2.93 shows 2.9K, and
        // 5 MiB + 1 byte shows 5.0M.
        assertEquals("2.9K", NumberFormatUtils.formatFileSize(3000));
        assertEquals("5.0M", NumberFormatUtils.formatFileSize(5 * 1024 * 1024 + 1));
    }

    /** The length of a file the stand-in serves. */
    private static long fetch(String path) throws Exception {
        // getContentLengthLong gives -1 when no length is sent, which would fail the comparison
        // with the file.
        return new URL(ApplicationConfigure.getHost() + path).openConnection().getContentLengthLong();
    }

    private static void post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ApplicationConfigure.getHost() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // Reading the response code completes the request; any code other than 200 fails the test.
        assertEquals(200, c.getResponseCode());
    }
}
