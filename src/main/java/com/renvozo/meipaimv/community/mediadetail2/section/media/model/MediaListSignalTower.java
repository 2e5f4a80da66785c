/*
 * Base class for a media list source that talks to the detail screen only through EventBus, keyed
 * by a per-instance list id. Incoming TextEvent and StatusEvent posts are delivered on the main
 * thread and ignored unless their text equals listId; matching ones are routed to the abstract
 * load, detach and refresh hooks. The fixed listener passed to load turns results back into
 * MediaListResult posts tagged with the same id. register must be called for any of this to run,
 * and unregister stops it.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.media.model;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.meipaimv.community.mediadetail2.MediaDetailConfig;
import com.renvozo.meipaimv.community.mediadetail2.a.MediaListResult;
import com.renvozo.meipaimv.community.mediadetail2.a.StatusEvent;
import com.renvozo.meipaimv.community.mediadetail2.a.TextEvent;
import com.renvozo.meipaimv.community.mediadetail2.bean.ErrorData;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.util.MediaDetailLogger;

import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 列表获取器
 *
 */
public abstract class MediaListSignalTower {
    /**
     * Addresses both incoming and outgoing events; two instances sharing it would both react to
     * the same requests.
     */
    public final String listId;
    @SuppressWarnings("FieldCanBeLocal")
    private final MediaListCallback listener = new MediaListCallback() {
        @Override
        public void onLoadError(boolean reset, @Nullable ErrorData errorData) {
            if (MediaDetailConfig.getDialogEnabled()) {
                MediaDetailLogger.debug("MediaListSignalTower", "[" + listId + "] error");
            }

            MediaListResult result = new MediaListResult(listId, null, errorData, reset);
            EventBus.getDefault().post(result);
        }

        @Override
        public void onLoadSuccess(boolean reset,
                                  @Nullable List<MediaData> list,
                                  boolean hasNext) {

            if (MediaDetailConfig.getDialogEnabled()) {
                MediaDetailLogger.debug("MediaListSignalTower", "[" + listId + "] success");
            }

            // hasNext is not part of the posted result, so the receiver only learns the list and
            // whether it replaces earlier data.
            MediaListResult result = new MediaListResult(listId, list, null, reset);
            EventBus.getDefault().post(result);
        }
    };

    public MediaListSignalTower() {
        this(UUID.randomUUID().toString());
    }

    /**
     * A null or empty id falls back to a random UUID, so listId is never empty.
     */
    public MediaListSignalTower(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            this.listId = UUID.randomUUID().toString();
        } else {
            this.listId = uuid;
        }
    }

    /**
     * 底层传递数据状态
     *
     * @param textEvent 多状态入参
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMediaDetailState(TextEvent textEvent) {
        // Events for other lists arrive on the same bus, so this check keeps instances apart;
        // textEvent.text must be non-null here.
        if (!textEvent.text.equals(listId)) {
            return;
        }
        if (MediaDetailConfig.getDialogEnabled()) {
            MediaDetailLogger.debug("MediaListSignalTower", "[" + listId + "] state");
        }
        TextEvent.Action action = textEvent.listener;
        // MediaUpdatedEvent is accepted but triggers nothing; a selection detaches and a deletion
        // refreshes.
        if (action instanceof TextEvent.MediaUpdatedEvent) {
            //主动更新媒体
        } else if (action instanceof TextEvent.MediaSelectedEvent) {
            //用户选中了媒体
            TextEvent.MediaSelectedEvent mediaSelectedEvent = (TextEvent.MediaSelectedEvent) action;
            onMediaDetailDetach(mediaSelectedEvent.media);
        } else if (action instanceof TextEvent.MediaDeletedEvent) {
            //用户删除了媒体
            TextEvent.MediaDeletedEvent mediaDeletedEvent = (TextEvent.MediaDeletedEvent) action;
            onMediaDetailRefresh(mediaDeletedEvent.media);
        }
    }

    /**
     * 底层发送请求数据的事件
     *
     * @param statusEvent 状态数据
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMediaListRequest(StatusEvent statusEvent) {
        if (!statusEvent.text.equals(listId)) {
            return;
        }
        if (MediaDetailConfig.getDialogEnabled()) {
            MediaDetailLogger.debug("MediaListSignalTower", "[" + listId + "] load ");
        }
        // The event's enabled and visible flags become the refresh and loadCache arguments.
        load(statusEvent.enabled, statusEvent.visible, listener);
    }

    /**
     * 用户发起请求
     *
     * @param callback  数据返回回调
     */
    @MainThread
    public abstract void load(boolean refresh, boolean loadCache, @NonNull MediaListCallback callback);

    @MainThread
    public abstract void onMediaDetailDetach(@NonNull MediaData selectIndex);

    @MainThread
    public abstract void onMediaDetailRefresh(@NonNull MediaData mediaData);

    @NonNull
    public abstract List<MediaData> getInitMediaList(@NonNull MediaData mediaData);

    public void register() {
        EventBus.getDefault().register(this);
    }


    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    public interface MediaListCallback {

        void onLoadError(boolean reset, @Nullable ErrorData errorData);

        void onLoadSuccess(boolean reset, @Nullable List<MediaData> list, boolean hasNext);
    }
}
