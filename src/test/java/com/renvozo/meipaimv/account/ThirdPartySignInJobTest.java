package com.renvozo.meipaimv.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import start.JobTest;

public class ThirdPartySignInJobTest extends JobTest {

    /** Third-party sign-in answers as the share library does here, on the dialog and the SDK's page. */
    @Test
    public void thirdPartySignInSaysTheAppIsNotInstalled() throws Exception {
        tapWhenShown("btn_login");
        pause();
        act("tap btn_login_by_weixin", "tap Accept");
        pause();
        act("tap btn_login_by_weixin");
        assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast());
        pause();
        act("tap btn_login_by_sina_weibo");
        assertEquals("Weibo is not installed", ShadowToast.getTextOfLatestToast());
        pause();
        act("tap btn_login_by_mobile");
        tapWhenShown("iv_login_qq");
        assertEquals("QQ is not installed", ShadowToast.getTextOfLatestToast());
        assertFalse(AccountHelper.isLoggedIn());
        // The stats are keyed by request path, so no key containing login.json means no login
        // endpoint was called.
        assertFalse(standIn("/_stats").contains("login.json"));
    }
}
