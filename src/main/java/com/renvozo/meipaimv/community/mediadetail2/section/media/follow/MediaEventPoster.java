/*
 * Posts media-detail events onto the default EventBus, mostly addressed to the signal tower named
 * by the launch params' signalTowerId. Each postSignal method checks that id first and posts
 * nothing when it is null or empty. postMediaUpdate is the only method that posts without that
 * check; it sends a MediaEvent to any subscriber. The methods are static and keep no state, so
 * callers decide the order. Reset and flag both send a StatusEvent and differ only in its first
 * argument.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.media.follow;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.meipaimv.community.mediadetail2.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.a.MediaEvent;
import com.renvozo.meipaimv.community.mediadetail2.a.StatusEvent;
import com.renvozo.meipaimv.community.mediadetail2.a.TextEvent;

import org.greenrobot.eventbus.EventBus;

class MediaEventPoster {

    /**
     * 重置信号塔的交互信息
     */
    static void postSignalReset(@NonNull LaunchParams launchParams) {
        // 传递给信号塔
        if (!TextUtils.isEmpty(launchParams.signalTowerId)) {
            // A first argument of false marks this as a reset, and hasOperate is also forced to
            // false; postSignalFlag sends the same event type with true.
            EventBus.getDefault().post(new StatusEvent(false, false, launchParams.signalTowerId));
        }
    }

    /**
     * 向信号塔传递当前媒体数据
     */
    static void postSignalMedia(@NonNull LaunchParams launchParams, @NonNull MediaData currentMedia) {
        // 传递给信号塔
        if (TextUtils.isEmpty(launchParams.signalTowerId)) {
            // This is the same empty-id guard as in the other signal methods, written as an early
            // return.
            return;
        }
        EventBus.getDefault().post(new TextEvent(launchParams.signalTowerId,
                new TextEvent.MediaUpdatedEvent(currentMedia)));
    }

    /**
     * 标记信号塔的交互信息
     */
    static void postSignalFlag(@NonNull LaunchParams launchParams, boolean hasOperate) {
        // 传递给信号塔
        if (!TextUtils.isEmpty(launchParams.signalTowerId)) {
            // true marks this StatusEvent as a flag rather than a reset, and the caller's
            // hasOperate is carried along with it.
            EventBus.getDefault().post(new StatusEvent(true, hasOperate, launchParams.signalTowerId));
        }
    }

    /**
     * 刷新其他fragment的数据
     */
    static void postMediaUpdate(@NonNull MediaData currentMedia) {
        // 更新其他fragment和界面
        EventBus.getDefault().post(new MediaEvent(currentMedia));
    }

    /**
     * 刷新列表的焦点
     */
    static void postSignalRefresh(@NonNull LaunchParams launchParams, @NonNull MediaData currentMedia) {
        // 传递给信号塔
        if (!TextUtils.isEmpty(launchParams.signalTowerId)) {
            EventBus.getDefault().post(new TextEvent(launchParams.signalTowerId,
                    new TextEvent.MediaSelectedEvent(currentMedia)));
        }
    }

    /**
     * 向信号塔传递媒体事件
     */
    static void postSignalDetail(@NonNull LaunchParams launchParams, @NonNull MediaData currentMedia) {
        // 传递给信号塔
        if (!TextUtils.isEmpty(launchParams.signalTowerId)) {
            // The payload is a MediaDeletedEvent wrapping currentMedia, which sets this message
            // apart from the updated and selected variants posted above.
            EventBus.getDefault().post(new TextEvent(launchParams.signalTowerId,
                    new TextEvent.MediaDeletedEvent(currentMedia)));
        }
    }
}
