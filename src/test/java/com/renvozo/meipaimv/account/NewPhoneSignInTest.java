package com.renvozo.meipaimv.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import start.JobTest;

public class NewPhoneSignInTest extends JobTest {

    /** A wrong code is refused on the SDK's page; a phone with no account gets one made (auto-register) and is signed in. */
    @Test
    public void wrongCodeIsRefusedAndANewPhoneIsRegistered() throws Exception {
        tapWhenShown("btn_login");
        pause();
        act("tap btn_login_by_mobile", "tap Accept");
        pause();
        // The tap before the pause only answered the Accept prompt, so the phone button is tapped
        // again to reach the code page.
        act("tap btn_login_by_mobile");
        tapWhenShown("et_login_phone");
        act("type et_login_phone 13900000009", "tap tv_login_verify", "type et_login_verify 654321");
        assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast());
        assertFalse(AccountHelper.isLoggedIn());
        act("type et_login_verify 123456");
        assertTrue(device.screen(), device.waitFor("[tv_tab_text] Following", 10000));
        String stats = standIn("/_stats");
        assertTrue(stats, stats.contains("\"/user/account_create.json\":1"));
        assertTrue(AccountHelper.getLoginUser().getScreen_name().matches("User\\d+"));
    }
}
