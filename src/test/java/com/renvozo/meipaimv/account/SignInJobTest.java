package com.renvozo.meipaimv.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renvozo.library.account.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import start.JobTest;

public class SignInJobTest extends JobTest {

    /**
     * A like while signed out opens the login dialog; signing in there stores the account and the
     * user and the screens show it. Log out in the settings clears it; signing in again as another
     * user stores that one.
     */
    @Test
    public void signInFromALikeSignOutInTheSettingsAndSignInAsAnotherUser() throws Exception {
        tapWhenShown("tv_media_detail_like");
        assertTrue(device.screen(), device.screen().contains("[btn_login_by_mobile] Phone"));
        signIn();
        String screen = device.screen();
        assertTrue(screen, screen.contains("[tv_tab_text] Following") && !screen.contains("[btn_login]"));
        assertEquals("Signed in", ShadowToast.getTextOfLatestToast());
        assertEquals("Mia Chen", AccountHelper.getLoginUser().getScreen_name());
        assertEquals("token-mia", AccountHelper.getOauthBean().getAccess_token());
        String stats = standIn("/_stats");
        assertTrue(stats, stats.contains("\"/account/login.json\":1") && stats.contains("\"/oauth/verify_credentials.json\":1"));

        tapWhenShown("iv_main_user_avatar");
        tapWhenShown("viewgroup_settings");
        tapWhenShown("btn_log_out");
        act("tap OK");
        screen = device.screen();
        assertTrue(screen, screen.contains("[btn_login] Log in") && !screen.contains("[tv_tab_text] Following"));
        assertNull(AccountHelper.getLoginUser());
        assertEquals("", AccountHelper.getOauthBean().getAccess_token());

        pause();
        signIn("13800000002");
        assertEquals("Leo Park", AccountHelper.getLoginUser().getScreen_name());
        assertEquals("token-leo", AccountHelper.getOauthBean().getAccess_token());
    }

    /**
     * The server refuses the first code login: the spinner goes and the code row shows again, and
     * typing the code once more signs in.
     */
    @Test
    public void aRefusedCodeLoginLeavesTheLoginScreenUsableAndTheCodeSignsInOnRetry() throws Exception {
        askForCode("13800000001");
        standIn("/_fail?path=/account/login.json&code=10008&times=1");
        act("type et_login_verify 123456");
        assertEquals(1, awaited("/account/login.json", 1));
        assertTrue(device.screen(), device.waitFor("[tv_login_verify]", 5000));
        assertFalse("spinner still shown", device.top().findViewById(R.id.pb_login_loading).isShown());
        assertFalse(AccountHelper.isLoggedIn());

        pause();
        act("type et_login_verify 123456");
        for (int i = 0; i < 40 && device.screen().contains("[tv_login_title]"); i++) {
            device.settle(250);
        }
        assertEquals(2, requests("/account/login.json"));
        assertEquals("Mia Chen", AccountHelper.getLoginUser().getScreen_name());
    }
}
