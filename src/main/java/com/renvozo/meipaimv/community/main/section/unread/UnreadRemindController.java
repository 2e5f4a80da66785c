package com.renvozo.meipaimv.community.main.section.unread;

import android.support.v4.app.FragmentActivity;

import com.renvozo.meipaimv.bean.RemindBean;
import com.renvozo.meipaimv.community.main.event.UnreadTipUpdateEvent;
import com.renvozo.meipaimv.community.push.BadgeManager;
import com.renvozo.meipaimv.community.push.PayloadBean;
import com.renvozo.meipaimv.community.push.PushPreferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Brings the saved unread reminders of push to the main page: the user-center badge and the
 * pages that show unread counts.
 */
public class UnreadRemindController {
    private final FragmentActivity activity;

    public UnreadRemindController(FragmentActivity activity) {
        this.activity = activity;
        EventBus.getDefault().register(this);
    }

    public void refresh() {
        RemindBean remind = PushPreferences.getRemindBean(activity);
        BadgeManager.setUserCenterBadge(activity, remind.getUnreadMessageCount());
        EventBus.getDefault().post(new PayloadBean(remind));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUnreadTipUpdate(UnreadTipUpdateEvent event) {
        refresh();
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }
}
