/*
 * Checks the text and duration of ToastUtils' toasts through Robolectric's ShadowToast, after
 * initToast gives it the application context.
 */
package com.renvozo.library.util.ui.toast;

import static org.junit.Assert.assertEquals;

import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilsTest {

    @Test
    public void showsTextAndClampsDuration() {
        ToastUtils.initToast(RuntimeEnvironment.getApplication());
        ToastUtils.showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // 7 matches neither Toast duration constant, and the toast is shown as LENGTH_SHORT.
        ToastUtils.showToastWithDuration("long one", 7);
        assertEquals("long one", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        ToastUtils.showLongToast("longer");
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
