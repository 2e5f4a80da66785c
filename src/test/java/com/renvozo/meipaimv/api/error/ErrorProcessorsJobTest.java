package com.renvozo.meipaimv.api.error;

import static org.junit.Assert.assertTrue;

import com.renvozo.library.account.login.activity.AccountSdkLoginActivity;
import com.renvozo.meipaimv.web.WebOnlineActivity;

import org.junit.Test;

import start.JobTest;

public class ErrorProcessorsJobTest extends JobTest {

    /** Each error the stand-in answers (trigger ids, /_fail) reaches its processor, which shows its dialog or page. */
    @Test
    public void eachErrorShowsWhatItsProcessorShows() throws Exception {
        act("open mtmv://media?id=9001");
        assertShown("[alertTitle] Account problem", "[message] This account has been banned", "[button1] OK");
        act("tap OK", "open mtmv://media?id=9004");
        assertShown("[message] The phone number of this account was unbound", "[button3] Change password", "[button2] Cancel");
        act("tap Cancel");
        // Media 101 is an ordinary id, so the dialog it raises comes from code 11044 alone.
        standIn("/_fail?path=/media/show.json&code=11044");
        act("open mtmv://media?id=101");
        assertShown("[message] The phone number of this account was unbound", "[button1] Yes");
        act("tap Yes", "open mtmv://media?id=9009");
        assertTrue(device.top() instanceof WebOnlineActivity);
        assertShown("/web/page2.html");
        act("open mtmv://media?id=9003");
        assertTrue(device.top() instanceof WebOnlineActivity);
        assertShown("provided by www.videoapp.example");
        act("open mtmv://media?id=9002");
        assertTrue(device.top() instanceof AccountSdkLoginActivity);
        assertShown("[tv_login_title] Verify your account");
    }

    /**
     * Reads the screen once, checks every text against that snapshot, and puts the whole screen in
     * the failure message.
     */
    private void assertShown(String... texts) {
        String screen = device.screen();
        for (String text : texts) {
            assertTrue(text + " in:\n" + screen, screen.contains(text));
        }
    }
}
