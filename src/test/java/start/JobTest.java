package start;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import apistandin.ApiServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvozo.meipaimv.account.AccountHelper;

import static org.robolectric.Shadows.shadowOf;

/**
 * A job run from the app's start: the API stand-in (started once, since the app reads its host
 * once, and reset to its seed before each test), then the app booted on a Device.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class JobTest {

    private static ApiServer server;

    protected Device device;

    @Before
    public void boot() throws Exception {
        if (server == null) {
            server = new ApiServer(0, "stubs/apistandin/seed.json");
            server.start();
        }
        standIn("/_reset");
        device = Device.boot(appHost(server.getBaseUrl()), server.getBaseUrl());
    }

    @After
    public void close() {
        if (device != null) {
            device.close();
        }
    }

    /**
     * The host the app is pointed at: the stand-in's address; a test may name an
     * outside http host instead, which the phone's proxy setting sends to the stand-in.
     */
    protected String appHost(String standIn) {
        return standIn;
    }

    /** GETs a path of the stand-in (its debug paths: /_stats, /_fail, /_alert, /_token). */
    protected static String standIn(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + pathAndQuery).openConnection();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /** The stand-in's seed, to change and then reset to. */
    protected static JsonObject seed() throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/apistandin/seed.json")), "UTF-8")).getAsJsonObject();
    }

    /** Resets the stand-in to another seed (the app already points at it). */
    protected static void resetTo(JsonObject seed) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/_reset").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(seed.toString().getBytes("UTF-8"));
        }
        if (c.getResponseCode() != 200) {
            throw new AssertionError("reset: " + c.getResponseCode());
        }
    }

    /** How many requests of the path the stand-in has answered. */
    protected static int requests(String path) throws Exception {
        JsonElement n = JsonParser.parseString(standIn("/_stats")).getAsJsonObject().getAsJsonObject("requests").get(path);
        return n == null ? 0 : n.getAsInt();
    }

    /** The requests of the path, once there are n of them or 20 s have passed (the app sends them in the background). */
    protected int awaited(String path, int n) throws Exception {
        for (int i = 0; i < 80 && requests(path) < n; i++) {
            device.settle(250);
        }
        return requests(path);
    }

    /** The count the launcher was last told (the badge broadcast), -1 when none. */
    protected static int launcherBadge() {
        int count = -1;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) {
                count = i.getIntExtra("badge_count", -1);
            }
        }
        return count;
    }

    /** The stand-in's record (its kind and params) that holds the text, once it has come (20 s at most). */
    protected String stat(String text) throws Exception {
        for (int i = 0; i < 80; i++) {
            for (String record : standIn("/_stats").split("\\{\"kind\"")) {
                String r = "{\"kind\"" + record;
                if (r.contains(text)) {
                    return r.substring(0, r.indexOf('}', r.indexOf("\"params\"")) + 1);
                }
            }
            device.settle(250);
        }
        throw new AssertionError("no " + text + " in " + standIn("/_stats"));
    }

    /** Signs in as seed user 1, Mia Chen. */
    protected void signIn() throws Exception {
        signIn("13800000001");
    }

    /**
     * Signs in as a user does, from the main screen's Log in or from the login dialog that an
     * action needing an account opened: Phone (accepting the agreement the first time), the phone
     * number, Get code, and the code the stand-in sends (123456). The pauses of a second keep the
     * taps apart for the app's double-tap guard.
     */
    protected void signIn(String phone) throws Exception {
        askForCode(phone);
        act("type et_login_verify 123456");
        for (int i = 0; i < 40 && device.screen().contains("[tv_login_title]"); i++) {
            device.settle(250);
        }
        if (!AccountHelper.isLoggedIn()) {
            throw new AssertionError("sign-in as " + phone + " failed on:\n" + device.screen());
        }
    }

    /** The sign-in's steps up to the code: Log in, Phone (and Accept), the phone number, Get code. */
    protected void askForCode(String phone) throws Exception {
        if (!device.screen().contains("[btn_login_by_mobile]")) {
            tapWhenShown("btn_login");
            pause();
        }
        tapWhenShown("btn_login_by_mobile");
        if (device.screen().contains("[button1] Accept")) {
            act("tap Accept");
            pause();
            tapWhenShown("btn_login_by_mobile");
        }
        tapWhenShown("et_login_phone");
        act("type et_login_phone " + phone);
        tapWhenShown("tv_login_verify");
    }

    /** The user waits a second. */
    protected void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the view once it is laid out on screen, as a user waits to see it. */
    protected void tapWhenShown(String key) throws Exception {
        for (int i = 0; i < 100; i++) {
            try {
                if (device.find(key).getHeight() > 0) {
                    break;
                }
            } catch (IllegalArgumentException notYet) {
                // not shown yet
            }
            device.settle(100);
        }
        act("tap " + key);
    }

    /** Does what a user types at the start, then lets the app settle. */
    protected void act(String... actions) throws Exception {
        for (String action : actions) {
            device.perform(action);
            device.settle(800);
        }
    }
}
