/*
 * Checks PushChannel6 and PushChannel9 under Robolectric. Turning channel 6 on and off is
 * reflected by PushController.isChannelOn. Turning channel 9 on must not broadcast the receiver's
 * bind action.
 */
package com.renvozo.library.pushkit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.renvozo.pushkit.PushController;
import com.renvozo.pushkit.sdk.MeituPushReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushChannelsTest {

    @Test
    public void huaweiIsSwitchedOnAndOffAndVivoBindsOnlyATokenItHas() {
        Application app = RuntimeEnvironment.getApplication();
        PushChannel6.turnOnPush(app);
        assertTrue(PushController.isChannelOn(app, 6));
        PushChannel6.turnOffPush(app);
        // The second turnOffPush checks that a repeat call leaves the channel off and does not
        // throw.
        PushChannel6.turnOffPush(app);
        assertFalse(PushController.isChannelOn(app, 6));
        // vivo's service is not on this phone: it has no registration id, so nothing is bound
        int sent = shadowOf(app).getBroadcastIntents().size();
        PushChannel9.turnOnPush(app);
        for (int i = sent; i < shadowOf(app).getBroadcastIntents().size(); i++) {
            assertFalse(MeituPushReceiver.ACTION.equals(shadowOf(app).getBroadcastIntents().get(i).getAction()));
        }
    }
}
