package start;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import apistandin.ApiServer;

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
        device = Device.boot(server.getBaseUrl());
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

    /** Does what a user types at the start, then lets the app settle. */
    protected void act(String... actions) throws Exception {
        for (String action : actions) {
            device.perform(action);
            device.settle(800);
        }
    }
}
