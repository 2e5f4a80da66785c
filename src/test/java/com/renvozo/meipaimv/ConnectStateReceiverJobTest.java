/*
 * Drives network changes through the JobTest harness and watches both the BooleanPairHolder events
 * on EventBus's default bus and the latest toast. Switching to mobile data posts one event and
 * announces it. Repeating the same state posts nothing. Going off and then to wifi posts one event
 * each and shows no toast.
 */
package com.renvozo.meipaimv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renvozo.meipaimv.event.BooleanPairHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import start.JobTest;

public class ConnectStateReceiverJobTest extends JobTest {

    /** Hears the network events as the screens would. */
    public static class Listener {
        /**
         * The assertions read this list right after act returns, which assumes the events have
         * been delivered by then.
         */
        final List<BooleanPairHolder> events = new ArrayList<>();

        @Subscribe
        public void onEvent(BooleanPairHolder event) {
            events.add(event);
        }
    }

    @Test
    public void connectionChangesPostTheNetworkEventAndMobileDataIsAnnounced() throws Exception {
        Listener listener = new Listener();
        EventBus.getDefault().register(listener);
        try {
            act("network mobile");
            assertEquals("Switched to mobile data", ShadowToast.getTextOfLatestToast());
            assertEquals(1, listener.events.size());
            // no change, no event
            act("network mobile");
            assertEquals(1, listener.events.size());
            ShadowToast.reset();
            act("network off", "network wifi");
            assertEquals(3, listener.events.size());
            assertNull(ShadowToast.getTextOfLatestToast());
        } finally {
            // Unregistering in finally keeps the listener off the shared default bus even when an
            // assertion fails.
            EventBus.getDefault().unregister(listener);
        }
    }
}
