package com.renvozo.meipaimv.community.main.section.unread;

import android.support.v4.app.FragmentActivity;

import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.CommonApi;
import com.renvozo.meipaimv.bean.RemindBean;
import com.renvozo.meipaimv.bean.UnreadCount;
import com.renvozo.meipaimv.community.main.event.UnreadTipUpdateEvent;
import com.renvozo.meipaimv.community.push.BadgeManager;
import com.renvozo.meipaimv.community.push.Notifier;
import com.renvozo.meipaimv.community.push.PayloadBean;
import com.renvozo.meipaimv.community.push.PushPreferences;
import com.renvozo.meipaimv.event.FlagsHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Brings the unread reminders to the main page: refresh fetches them from the server and hands
 * them on as push does; the saved ones show as the user-center badge and the top bar's tip.
 */
public class UnreadRemindController {
    private final FragmentActivity activity;

    public UnreadRemindController(FragmentActivity activity) {
        this.activity = activity;
        EventBus.getDefault().register(this);
    }

    public void refresh() {
        showRemind(PushPreferences.getRemindBean(activity));
        if (!AccountHelper.isLoggedIn()) {
            return;
        }
        new CommonApi(AccountHelper.getOauthBean()).fetchUnreadCount(new ApiRequest<UnreadCount>() {
            @Override
            public void onSuccess(int statusCode, UnreadCount count) {
                // As a reminder from push: saved and posted only when newer than the saved one.
                Notifier.getInstance().notifyPayload(new PayloadBean(count));
            }
        });
    }

    /**
     * Reminders from push, from refresh and from reading a category.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventPushInfo(PayloadBean payloadBean) {
        if (payloadBean.getMessage() != null) {
            showRemind(payloadBean.getMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUnreadTipUpdate(UnreadTipUpdateEvent event) {
        showRemind(PushPreferences.getRemindBean(activity));
    }

    private void showRemind(RemindBean remind) {
        BadgeManager.setUserCenterBadge(activity, remind.getUnreadMessageCount());
        EventBus.getDefault().post(new FlagsHolder(false, remind.getUnreadMessageCount(), false));
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }
}
