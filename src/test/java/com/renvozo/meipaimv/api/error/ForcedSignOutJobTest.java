package com.renvozo.meipaimv.api.error;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvozo.meipaimv.account.AccountHelper;

import org.junit.Test;

import start.JobTest;

public class ForcedSignOutJobTest extends JobTest {

    /** An expired token (10110) keeps the account; a revoked one (10108) signs out and the screens show it. */
    @Test
    public void aRevokedTokenSignsOut() throws Exception {
        signIn();
        act("open mtmv://media?id=9007", "back");
        assertTrue(AccountHelper.isLoggedIn());
        act("open mtmv://media?id=9006");
        assertFalse(AccountHelper.isLoggedIn());
        act("back");
        assertTrue(device.screen(), device.screen().contains("[btn_login] Log in"));
    }
}
