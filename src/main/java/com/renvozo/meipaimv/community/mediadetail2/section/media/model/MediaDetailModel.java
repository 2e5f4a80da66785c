/*
 * Loads a single media item for the detail screen on a background task, reusing a shared in-memory
 * list of already fetched MediaBean objects where the caller allows it. loadMediaBean hands the
 * MediaData, the shared list and a callback to a MediaBeanLoadTask run by TaskExecutor. The task
 * either finds a bean with the same id in the list or fetches it through MediaApi. A network
 * success fills in a missing user from the local user database, attaches the bean to the
 * MediaData, reports success and then stores the bean in the list, replacing any entry for the
 * same media. Every access to the list is synchronized on the list itself, which is shared by all
 * tasks this model starts.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.media.model;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.api.ApiRequest;
import com.renvozo.meipaimv.api.MediaApi;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserDatabaseManager;
import com.renvozo.meipaimv.community.mediadetail2.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail2.MediaDetailConfig;
import com.renvozo.meipaimv.community.mediadetail2.bean.ErrorData;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.statistics.PlayStatsState;
import com.renvozo.meipaimv.community.mediadetail2.util.MediaDetailChecks;
import com.renvozo.meipaimv.community.mediadetail2.util.MediaDetailLogger;
import com.renvozo.meipaimv.event.IdNameHolder;
import com.renvozo.meipaimv.util.thread.NamedTask;
import com.renvozo.meipaimv.util.thread.TaskExecutor;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MediaDetailModel {
    /**
     * Cache of fetched beans shared with every load task; clear and the tasks all synchronize on
     * this list object before touching it.
     */
    private final List<MediaBean> mediaBeans = new ArrayList<>();

    public MediaDetailModel() {
    }

    /**
     * Matches by MediaDetailChecks.isSameMedia rather than by reference and returns the first
     * match or -1, so the caller can choose between replacing and appending.
     */
    private static int indexOfMediaBean(@NonNull List<MediaBean> list, @NonNull MediaBean mediaBean) {
        for (int i = 0; i < list.size(); i++) {
            MediaBean bean = list.get(i);
            if (MediaDetailChecks.isSameMedia(bean, mediaBean)) {
                return i;
            }
        }
        return -1;
    }

    public void clear() {
        synchronized (mediaBeans) {
            mediaBeans.clear();
        }
    }

    /**
     * Returns at once and does all work in the task. When assertEquals is false the shared list is
     * consulted first; when true the task always goes to the network.
     */
    public void loadMediaBean(MediaData mediaData,
                              @NonNull LaunchParams params,
                              @NonNull PlayStatsState provider,
                              boolean assertEquals,
                              @NonNull LoadCallback callback) {

        if (MediaDetailConfig.getDialogEnabled()) {
            MediaDetailLogger.debug("MediaDetailModel", "requestMediaBean mediaId:" + mediaData.getDataId());
        }
        TaskExecutor.execute(new MediaBeanLoadTask(mediaData, mediaBeans, params, provider, callback, assertEquals));
    }

    /**
     * Both methods are annotated to run off the main thread, so implementations must switch
     * threads before touching views.
     */
    public interface LoadCallback {
        @WorkerThread
        void onSuccess(@NonNull MediaData mediaData);

        @WorkerThread
        void onError(long mediaId, @NonNull ErrorData errorData);
    }

    private static class MediaBeanLoadTask extends NamedTask {
        private final List<MediaBean> mediaBeans;
        private final MediaData mediaData;
        private final LaunchParams params;
        private final LoadCallback callback;
        /**
         * Holds the caller's assertEquals flag: false means check the shared list before fetching.
         */
        private final boolean useCache;
        private PlayStatsState provider;

        public MediaBeanLoadTask(MediaData mediaData,
                                 @NonNull List<MediaBean> mediaBeans,
                                 @NonNull LaunchParams params,
                                 @NonNull PlayStatsState provider, @NonNull LoadCallback callback,
                                 boolean assertEquals) {
            super("LoadMediaBeanRunnable");
            this.mediaData = mediaData;
            this.params = params;
            this.provider = provider;
            this.callback = callback;
            this.mediaBeans = mediaBeans;
            this.useCache = assertEquals;
        }

        @Override
        public void execute() {
            // 查找本地列表是否已包含
            boolean find = false;
            // The lookup compares the boxed id with the data id after a null check and stops at
            // the first hit; onSuccess is called while the list lock is still held.
            if (!useCache) {
                synchronized (mediaBeans) {
                    for (MediaBean bean : mediaBeans) {
                        if (bean != null && bean.getId() != null && bean.getId() == mediaData.getDataId()) {
                            if (MediaDetailConfig.getDialogEnabled()) {
                                MediaDetailLogger.debug("MediaDetailModel", "execute from load list");
                            }
                            mediaData.setMediaBean(bean);
                            find = true;
                            callback.onSuccess(mediaData);
                            break;
                        }
                    }
                }
            }
            // Reached on a cache miss or whenever the cache is skipped; the fetch also sends the
            // push statistics value and whether the view came from scrolling.
            if (!find) {
                if (MediaDetailConfig.getDialogEnabled()) {
                    MediaDetailLogger.debug("MediaDetailModel", "execute from api");
                }
                //发送请求
                MediaApi mediaApi = new MediaApi(AccountHelper.getOauthBean());
                mediaApi.fetchMedia(mediaData.getDataId(), mediaData.getStatisticsPushSt(), provider.isFromScroll(), new ApiRequest<MediaBean>() {
                    public void onMediaSuccess(int i, MediaBean mediaBean) {
                        if (MediaDetailConfig.getDialogEnabled()) {
                            MediaDetailLogger.debug("MediaDetailModel", "execute from network success");
                        }
                        // A bean without an embedded user gets one from the local user database by
                        // its user id before it is handed on.
                        if (mediaBean.getUser() == null) {
                            mediaBean.setUser(UserDatabaseManager.getInstance().getUserById(mediaBean.getUserId()));
                        }
                        mediaData.setMediaBean(mediaBean);
                        // The callback is invoked before the bean enters the shared list.
                        callback.onSuccess(mediaData);
                        // Replacing an existing entry keeps one bean per media in the list, so
                        // repeated fetches of the same item do not grow it.
                        synchronized (mediaBeans) {
                            int index = indexOfMediaBean(mediaBeans, mediaBean);
                            if (index != -1) {
                                mediaBeans.set(index, mediaBean);
                            } else {
                                mediaBeans.add(mediaBean);
                            }
                        }
                    }

                    @Override
                    public void onParsed(int i, MediaBean obj) {
                        // Parsed responses go through the same success path as above.
                        onMediaSuccess(i, (MediaBean) obj);
                    }

                    @Override
                    public void onException(APIException e) {
                        if (MediaDetailConfig.getDialogEnabled()) {
                            MediaDetailLogger.debug("MediaDetailModel", "execute from network exception");
                        }
                        // Exceptions are wrapped with no error bean.
                        callback.onError(mediaData.getDataId(), new ErrorData(null, e));
                    }

                    @Override
                    public void onErrorBean(ErrorBean errorBean) {
                        if (MediaDetailConfig.getDialogEnabled()) {
                            MediaDetailLogger.debug("MediaDetailModel", "execute from network error");
                        }
                        // Only the two listed codes trigger a global IdNameHolder event carrying
                        // the id and the server message; every code, listed or not, still reaches
                        // onError below.
                        switch (errorBean.getError_code()) {
                            case 20401:
                            case 26001:
                                //已删除的媒体报错给予删除的通知
                                EventBus.getDefault().post(new IdNameHolder(mediaData.getDataId(), errorBean.getError()));
                                break;
                            default:
                                break;
                        }
                        callback.onError(mediaData.getDataId(), new ErrorData(errorBean, null));
                    }
                });
            }
        }
    }
}
