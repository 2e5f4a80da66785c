/*
 * Runs HttpGetTool.fetch against a local ApiServer seeded from a JSON file and reached through
 * getBaseUrl, then against a closed port. It also checks UrlUtils' string helpers on edge inputs.
 * Each fetch takes a factory that makes a fresh HttpConnection resolving names with the system
 * DNS.
 */
package com.renvozo.chaos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import apistandin.ApiServer;

import com.renvozo.chaos.core.model.HttpResult;
import com.renvozo.chaos.http.HttpConnection;
import com.renvozo.chaos.http.HttpGetTool;
import com.renvozo.chaos.util.UrlUtils;

import okhttp3.Dns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChaosHttpTest {

    @Test
    public void fetchGetsThePageAndMissingPathGivesItsCode() throws Exception {
        ApiServer server = new ApiServer(0, "stubs/apistandin/seed.json");
        server.start();
        try {
            HttpResult ok = HttpGetTool.fetch(() -> new HttpConnection(Dns.SYSTEM),
                    new HttpGetTool.RequestConfig(server.getBaseUrl() + "/web/index.html"));
            assertEquals(200, ok.getResponseCode());
            assertTrue(ok.getContent(), ok.getContent().contains("<html"));
            HttpResult missing = HttpGetTool.fetch(() -> new HttpConnection(Dns.SYSTEM),
                    new HttpGetTool.RequestConfig(server.getBaseUrl() + "/no/such.json"));
            assertEquals(404, missing.getResponseCode());
        } finally {
            server.stop();
        }
        // Nothing is expected to listen on port 1. The failed connection comes back as code 0 with
        // null content instead of an exception.
        HttpResult refused = HttpGetTool.fetch(() -> new HttpConnection(Dns.SYSTEM),
                new HttpGetTool.RequestConfig("http://127.0.0.1:1/x"));
        assertEquals(0, refused.getResponseCode());
        assertNull(refused.getContent());
    }

    @Test
    public void urlUtilsSplitAndParse() {
        // stripQuery cuts everything from the question mark on. getUrlPath drops the leading slash
        // and the query. getUrlHost gives null for a string that has no scheme and host.
        assertEquals("http://a.com/v/1.mp4", UrlUtils.stripQuery("http://a.com/v/1.mp4?t=1&k=2"));
        assertEquals("", UrlUtils.stripQuery(null));
        assertEquals("v/1.mp4", UrlUtils.getUrlPath("http://a.com/v/1.mp4?t=1"));
        assertEquals("a.com", UrlUtils.getUrlHost("http://a.com/v/1.mp4"));
        assertNull(UrlUtils.getUrlHost("v/1.mp4"));
        // parseJsonToMap returns null on text that is not JSON rather than throwing, and
        // calcPercent answers 0 when its second argument is 0.
        assertEquals("d", UrlUtils.parseJsonToMap("{\"a\":\"b\",\"c\":\"d\"}").get("c"));
        assertNull(UrlUtils.parseJsonToMap("not json"));
        assertEquals(0, UrlUtils.calcPercent(5, 0));
    }
}
