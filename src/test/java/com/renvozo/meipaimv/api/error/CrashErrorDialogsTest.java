/*
 * Hands exceptions straight to the crash handler and checks which ones it absorbs. A full database
 * and a missing INTERNET permission each return true and raise their dialog; a security exception
 * for another permission returns false. It then checks that the error handler has no processor for
 * any code in a fixed list, zero included.
 */
package com.renvozo.meipaimv.api.error;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteFullException;

import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.util.monitor.crash.CrashHandler;

import org.junit.Test;

import start.JobTest;

public class CrashErrorDialogsTest extends JobTest {

    /** A full disk (-2) and a missing INTERNET permission (-4) reach their processors' dialogs; other crashes and codes none. */
    @Test
    public void crashesTheAppAbsorbsShowTheirErrorDialogs() throws Exception {
        CrashHandler crashes = CrashHandler.getInstance();
        assertTrue(crashes.handleException(new SQLiteFullException("database or disk is full")));
        device.settle(300);
        assertTrue(device.screen(), device.screen().contains("[alertTitle] Storage full"));
        // The first dialog is dismissed first, so the next screen check can only match the second
        // dialog's title.
        act("tap OK");
        assertTrue(crashes.handleException(new SecurityException("Permission denied (missing INTERNET permission?)")));
        device.settle(300);
        assertTrue(device.screen(), device.screen().contains("[alertTitle] No permission to use the network"));
        assertFalse(crashes.handleException(new SecurityException("Permission denied: CAMERA")));
        for (int code : new int[]{10108, 10109, 10110, 10111, 20401, 0}) {
            ErrorBean bean = new ErrorBean();
            bean.setError_code(code);
            assertFalse("code " + code, ErrorHandler.getInstance().hasProcessor(bean));
        }
    }
}
