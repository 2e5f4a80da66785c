/*
 * Checks which handler class SchemeHandlerFactory picks for a parsed URI. Host matching is
 * case-sensitive, so "Media" falls to the unsupported handler, and an empty host goes to the
 * package-name handler.
 */
package com.renvozo.meipaimv.scheme;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.renvozo.meipaimv.scheme.handlers.MediaDetailSchemeHandler;
import com.renvozo.meipaimv.scheme.handlers.PackageNameSchemeHandler;
import com.renvozo.meipaimv.scheme.handlers.UnsupportedCampaignSchemeHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SchemeRulesTest {

    @Test
    public void hostsMatchExactlyAndALinkWithNoHostOpensTheApp() {
        assertEquals(MediaDetailSchemeHandler.class, handler("mtmv://media?id=1"));
        assertEquals(UnsupportedCampaignSchemeHandler.class, handler("mtmv://Media?id=1"));
        assertEquals(PackageNameSchemeHandler.class, handler("mtmv://?id=1"));
    }

    private static Class<?> handler(String uri) {
        // Only the class is compared; the handler is created but never run.
        return SchemeHandlerFactory.create(Uri.parse(uri)).getClass();
    }
}
