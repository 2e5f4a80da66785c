package com.renvozo.meipaimv.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvozo.meipaimv.web.helper.HostUtils;
import com.renvozo.meipaimv.web.url.UrlChecks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebRulesTest {

    @Test
    public void urlChecksDecideHostsHeadersAndLinks() {
        assertTrue(UrlChecks.isMeipaiHost("https://m.meipai.com/a"));
        assertFalse(UrlChecks.isMeipaiHost("https://meipai.com/a"));
        assertFalse(UrlChecks.isMeipaiHost("https://evil.example/?to=m.meipai.com"));
        assertFalse(UrlChecks.isMeipaiHost(null));
        assertTrue(UrlChecks.isMeipaiHttpsUrl("https://m.meipai.com/a"));
        assertFalse(UrlChecks.isMeipaiHttpsUrl("http://m.meipai.com/a"));
        assertTrue(UrlChecks.isSchemeUrl("mtmv://media?id=1") && UrlChecks.isSchemeUrl("mtyum://x"));
        assertFalse(UrlChecks.isSchemeUrl("MTMV://media") || UrlChecks.isSchemeUrl("https://m.meipai.com"));
        assertTrue(HostUtils.isLocalHost("127.0.0.1") && HostUtils.isLocalHost("localhost"));
        assertFalse(HostUtils.isLocalHost("LOCALHOST") || HostUtils.isLocalHost("127.0.0.2") || HostUtils.isLocalHost(null));
        assertEquals("127.0.0.1", HostUtils.extractHost("http://127.0.0.1:8117/web/index.html"));
        assertEquals("m.meipai.com", HostUtils.extractHost("https://m.meipai.com/a/b.html"));
    }
}
