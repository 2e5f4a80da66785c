/*
 * Tests push handling from arrival to notification and page. act sends broadcasts on the app's own
 * RECEIVE action and on Huawei and vivo actions. MTPushReceiver.buildPayload turns a PushInfo into
 * a PayloadBean, and Notifier posts the notification and keeps the unread reminder counts in
 * PushPreferences and on the launcher badge. shade reads the posted notifications from
 * Robolectric's NotificationManager shadow, and awaitTop waits for a page to reach the top. Each
 * test starts with Notifier's static instance cleared by reflection, so getInstance builds one for
 * that test's application.
 */
package com.renvozo.meipaimv.community.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.renvozo.meipaimv.community.homepage.HomepageActivity;
import com.renvozo.meipaimv.community.mediadetail2.MediaDetailActivity;
import com.renvozo.meipaimv.community.messages.MessageCategory;
import com.renvozo.meipaimv.config.SettingConfig;
import com.renvozo.pushkit.sdk.info.PushInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.List;

import start.JobTest;

public class PushJobTest extends JobTest {
    private static final String PUSH = "broadcast com.renvozo.pushkit.RECEIVE payload=";

    /** Each test has its own app here, so the notifier made for an earlier one's goes. */
    @Before
    public void freshNotifier() throws Exception {
        Field instance = Notifier.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private List<Notification> shade() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The user waits (20 s at most) for the page to open. */
    private void awaitTop(Class<?> page) throws Exception {
        // Makes up to 80 settles of 250 ms. It never fails by itself, so callers assert the top
        // page afterwards.
        for (int i = 0; i < 80 && !page.isInstance(device.top()); i++) {
            device.settle(250);
        }
    }


    @Test
    public void aPushShowsItsNotificationAndTappingItOpensItsPage() throws Exception {
        act(PUSH + "{\"title\":\"Leo\",\"desc\":\"Leo\\u0020liked\\u0020your\\u0020video\",\"url\":\"mtyum://media?id=101\"}", "wait 500");
        assertEquals(1, shade().size());
        assertEquals("Leo", shade().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Leo liked your video", shade().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, launcherBadge());
        act("notification 1", "wait 1500");
        awaitTop(MediaDetailActivity.class);
        assertEquals(MediaDetailActivity.class, device.top().getClass());
        assertTrue(device.screen(), device.waitFor("Sunset at the pier", 20000));
        // Opening the notification also removes it from the shade.
        assertTrue(shade().isEmpty());
    }

    @Test
    public void vendorChannelsHandTheirPayloadsToTheApp() throws Exception {
        // Huawei: an arriving message is shown; vivo and Huawei's opened event open the page.
        act("broadcast com.huawei.android.push.intent.RECEIVE msg_data={\"desc\":\"Ana\\u0020followed\\u0020you\",\"url\":\"mtyum://user?id=3\"}", "wait 500");
        assertEquals("Ana followed you", shade().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        act("broadcast com.vivo.pushclient.action.RECEIVE skip_content={\"desc\":\"Watch\",\"url\":\"mtyum://media?id=103\"}", "wait 1500");
        awaitTop(MediaDetailActivity.class);
        assertEquals(MediaDetailActivity.class, device.top().getClass());
        assertTrue(device.screen(), device.waitFor("Kickflip in slow motion", 20000));
        // Huawei's opened event nests the payload as a JSON string inside the pushMsg array, so
        // its quotes are escaped twice.
        act("broadcast com.huawei.android.push.intent.CLICK event_type=NOTIFICATION_OPENED pushMsg=[{\"payload\":\"{\\\"desc\\\":\\\"Hi\\\",\\\"url\\\":\\\"mtyum://user?id=2\\\"}\"}]", "wait 1500");
        awaitTop(HomepageActivity.class);
        assertEquals(HomepageActivity.class, device.top().getClass());
        assertTrue(device.screen(), device.waitFor("ID: 2", 20000));
        // Only the Huawei RECEIVE posts a notification; the vivo message and the opened event go
        // straight to their pages.
        assertEquals(1, shade().size());
    }

    @Test
    public void remindersCountOnlyWhenNewerAndNotificationsNeedTextAndTheSwitch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Notifier notifier = Notifier.getInstance();
        // Counts comment 2 and like 1 at time 200, so the unread total and the badge both become
        // 3.
        notifier.notifyPayload(MTPushReceiver.buildPayload(new PushInfo("{\"desc\":\"2\\u0020comments\",\"url\":\"mtyum://message?type=comment\","
                + "\"extra\":{\"uid\":1,\"message\":{\"time\":200,\"comment\":2,\"like\":1}}}"), false));
        assertEquals(3, PushPreferences.getRemindBean(app).getUnreadMessageCount());
        assertEquals(3, launcherBadge());
        // an older reminder is dropped, text and all
        notifier.notifyPayload(MTPushReceiver.buildPayload(new PushInfo("{\"desc\":\"old\",\"extra\":{\"message\":{\"time\":100,\"comment\":9}}}"), false));
        assertEquals(2, PushPreferences.getRemindBean(app).getComment());
        // no text, or push switched off: no notification
        notifier.notifyPayload(MTPushReceiver.buildPayload(new PushInfo("{\"title\":\"quiet\"}"), false));
        SettingConfig.setCanPush(app, false);
        notifier.notifyPayload(MTPushReceiver.buildPayload(new PushInfo("{\"desc\":\"off\"}"), false));
        // Of the four payloads, only the first posted a notification.
        assertEquals(1, shade().size());
        // reading a category clears its count
        notifier.clearCategory(MessageCategory.COMMENT);
        // Clearing COMMENT removes its 2, leaving the like's 1.
        assertEquals(1, PushPreferences.getRemindBean(app).getUnreadMessageCount());
    }

    @Test
    public void payloadExtrasAreReadAsTheAppExpects() {
        // The second argument marks the payload as coming from a clicked push; uid and
        // package_name are read from extra.
        PayloadBean scheme = MTPushReceiver.buildPayload(new PushInfo("{\"desc\":\"d\",\"extra\":{\"uid\":7,\"package_name\":\"com.other\",\"version\":3}}"), true);
        assertEquals(7, scheme.getUid());
        assertEquals("com.other", scheme.getMtSchemeBean().getPackage_name());
        assertTrue(scheme.isFromClickedPush());
        // a message that is not an object ends the reading there
        PayloadBean broken = MTPushReceiver.buildPayload(new PushInfo("{\"extra\":{\"message\":5,\"package_name\":\"com.other\"}}"), false);
        assertNull(broken.getMessage());
        assertNull(broken.getMtSchemeBean());
        assertNull(MTPushReceiver.buildPayload(null, false));
    }

    @Test
    public void leavingTheAppArmsTheBadgeAlarmThatRaisesTheBadge() throws Exception {
        tapWhenShown("Later");
        act("back", "back");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // Two backs leave the app. Exactly one alarm is then scheduled, and firing it sets the
        // badge to 6.
        assertEquals(1, alarms.getScheduledAlarms().size());
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        device.settle(300);
        assertEquals(6, launcherBadge());
    }
}
