package com.renvozo.meipaimv.apialert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.renvozo.meipaimv.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import start.JobTest;

public class ApiAlertJobTest extends JobTest {

    /**
     * An X-MP-Alert header shows its notice once: a toast (type 1), or the top toast dialog when
     * notifications are off, and the image dialog for type 3.
     */
    @Test
    public void anAlertHeaderShowsItsNoticeOnce() throws Exception {
        standIn("/_alert?path=/media/show.json&id=42&content=Hello+from+the+server");
        act("open mtmv://media?id=101");
        assertEquals("Hello from the server", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.toastTextView)).getText().toString());
        // The toast count taken before the next open lets the following assertion prove that the
        // open added no toast.
        int toasts = ShadowToast.shownToastCount();
        act("back", "open mtmv://media?id=102");
        assertEquals(toasts, ShadowToast.shownToastCount());

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Once notifications are off, the text is expected in the window's view tree, so the check
        // reads the screen rather than the toast shadow.
        shadowOf(notifications).setNotificationsEnabled(false);
        standIn("/_alert?path=/media/show.json&id=43&content=Notifications+are+off");
        act("back", "open mtmv://media?id=101");
        assertTrue(device.screen(), device.screen().contains("[toastTextView] Notifications are off"));
        standIn("/_alert?path=/media/show.json&id=44&type=3");
        act("back", "open mtmv://media?id=102");
        assertTrue(device.screen(), device.screen().contains("[tv_image_dialog_go] Open"));
    }
}
