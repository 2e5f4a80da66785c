/*
 * Declares the two sides of the media list: a controller that owns the list data and loading state
 * and answers queries by position, and a listener that receives playback, paging and lifecycle
 * events. Methods marked @MainThread are meant to run on the Android main thread.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.media;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.renvozo.meipaimv.community.mediadetail2.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.statistics.PlayStatsState;
import com.renvozo.meipaimv.util.methodtrace.MethodTrace;
import com.renvozo.meipaimv.util.monitor.trace.TimeTrace;
import com.renvozo.support.widget.RecyclerListView;

/**
 * 短视频列表的数据控制接口与视图响应接口
 */
public interface MediaListContract {

    interface MediaListController {

        /**
         * May return null; MediaListAdapter checks the result before use.
         */
        MediaData getMediaData(int position);

        @TimeTrace
        @MainThread
        void clearItems();

        @TimeTrace
        @MainThread
        void updateFooterState(boolean hasMore, int state);

        @TimeTrace
        @MainThread
        void setHasMore(boolean more);

        @TimeTrace
        @MainThread
        void setLoadingState(boolean loading);

        void setFooterVisible(boolean visible);

        @TimeTrace
        @MainThread
        void loadMore();

        void removeItem(int pos);

        String getSourceId();

        MediaData getCurrentMedia();

        boolean hasMedia();

        int getCurrentPosition();

        /**
         * Per-position playback stats that MediaListAdapter hands to each holder on bind.
         */
        PlayStatsState getMediaExtra(int position);

        /**
         * MediaListAdapter reads this when creating a video item and passes it to the item's
         * constructor.
         */
        int getTotalCount();

        /**
         * MediaListAdapter uses this as its basic item count.
         */
        int getLastPosition();

        void pause();

        void resume();

        /**
         * MediaListAdapter passes this to each holder on bind, separately from the LaunchParams
         * given to its constructor.
         */
        LaunchParams getLaunchParams();

        void bindListView(RecyclerListView listView);
    }


    interface MediaPlaybackListener {

        @TimeTrace
        @MethodTrace
        @MainThread
        void onItemRangeChanged(int start, int count);

        @TimeTrace
        @MethodTrace
        @MainThread
        void onItemUpdated(int start, int count, @NonNull MediaData data);

        @TimeTrace
        @MethodTrace
        @MainThread
        void onLoadingChanged(boolean isLoading);

        @TimeTrace
        @MethodTrace
        @MainThread
        void onFirstShow();

        @TimeTrace
        @MethodTrace
        @MainThread
        void onRefreshDone();

        @TimeTrace
        @MethodTrace
        @MainThread
        void onPositionSelected(int newPos);

        @TimeTrace
        @MethodTrace
        @MainThread
        void onVideoStateChanged(boolean showLoading, int state, int position, @NonNull MediaData data);

        @TimeTrace
        @MethodTrace
        @MainThread
        void onPlayStart();

        @TimeTrace
        @MethodTrace
        @MainThread
        void onPlayStop();


        @MethodTrace
        @MainThread
        void onHidden();

        @MainThread
        void onVisible();

        @MethodTrace
        @MainThread
        void onPause();

        @MethodTrace
        @MainThread
        void onResume();

        @MainThread
        void onMessage(String msg);

        @MethodTrace
        @MainThread
        void onMediaChanged(MediaData media);

        @MethodTrace
        @MainThread
        void onMuteChanged(boolean mute);

        @MainThread
        void onDestroy();

        @TimeTrace
        @MethodTrace
        void onScrolled();
    }
}
