/*
 * Serves the detail screen's media list from a list owned by a MediaSectionCallback, handing it
 * out in windows tracked by nextCursor. getInitMediaList copies up to 31 items around the opened
 * media and sets the cursor past them. Each later load returns everything from the cursor to the
 * end, or asks the model to load more once the cursor has reached the end. The model reports back
 * through setLoadSuccess, setLoadError or setLoadEmpty, which update the list and forward the
 * result to the callback saved by the most recent load.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.media.model;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.meipaimv.api.APIException;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.community.mediadetail2.MediaDetailConfig;
import com.renvozo.meipaimv.community.mediadetail2.bean.ErrorData;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.util.MediaDetailLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaListSignalTowerImpl extends MediaListSignalTower {
    private final MediaSectionCallback model;
    /**
     * Callback from the most recent load; null until load runs and again after a detach, in which
     * case results from the model are not forwarded.
     */
    private MediaListCallback loadCallback;
    private List<MediaData> mediaList;
    /**
     * Index of the first item not yet given to the screen.
     */
    private int nextCursor;

    public MediaListSignalTowerImpl(@NonNull MediaSectionCallback model) {
        this.model = model;
    }

    /**
     * A reset replaces the list, even with null; otherwise a non-empty page is appended, or
     * becomes the list if there was none.
     */
    private void updateMediaList(boolean reset,
                                 List<MediaData> list) {
        if (reset) {
            mediaList = list;
        } else {
            if (mediaList == null) {
                mediaList = list;
            } else {
                if (list != null && !list.isEmpty()) {
                    mediaList.addAll(list);
                }

            }
        }
    }

    public void setLoadError(boolean reset, @Nullable ErrorBean errorBean, @Nullable APIException exception) {
        if (loadCallback != null) {
            loadCallback.onLoadError(reset, new ErrorData(errorBean, exception));
        }
    }

    public void setLoadSuccess(boolean reset, @Nullable List<MediaData> list) {
        updateMediaList(reset, list);
        if (loadCallback != null) {
            // The cursor moves to the end because the new page itself goes to the callback; for
            // example 40 items plus 10 appended gives a cursor of 50. hasNext is always reported
            // as false.
            nextCursor = mediaList != null ? mediaList.size() : 0;
            loadCallback.onLoadSuccess(reset, list, false);

            if (MediaDetailConfig.getDialogEnabled()) {
                MediaDetailLogger.debug("MediaListSignalTowerImpl",
                        String.format(Locale.getDefault(),
                                "[setLoadSuccess] [refresh:%b] [load size:%d] [next cursor:%d]",
                                reset,
                                list != null ? list.size() : 0,
                                nextCursor));
            }
        }
    }

    /**
     * Leaves the list as is, moves the cursor to its end and reports a null page.
     */
    public void setLoadEmpty() {
        setLoadSuccess(false, null);
    }

    @Override
    @MainThread
    public void load(boolean refresh, boolean loadCache, @NonNull MediaListCallback callback) {
        loadCallback = callback;
        // Items remaining after the cursor are returned straight from memory without contacting
        // the model; refresh and loadCache are not consulted.
        if (mediaList != null && nextCursor <= mediaList.size() - 1) {
            List<MediaData> list = new ArrayList<>();
            int startPos = nextCursor;
            for (int i = startPos; i <= mediaList.size() - 1; i++) {
                list.add(mediaList.get(i));
            }
            nextCursor = mediaList.size();
            callback.onLoadSuccess(false, list, false);

            if (MediaDetailConfig.getDialogEnabled()) {
                MediaDetailLogger.debug("MediaListSignalTowerImpl",
                        String.format(Locale.getDefault(),
                                "[load] from cache, [startPos:%d] [next cursor %d] ",
                                startPos,
                                nextCursor));
            }

        } else {
            if (MediaDetailConfig.getDialogEnabled()) {
                MediaDetailLogger.debug("MediaListSignalTowerImpl", "[load] loadNextPage");
            }
            // Nothing is returned here; the answer arrives later through setLoadSuccess or
            // setLoadError using the saved callback.
            model.onLoadMore();
        }
    }

    @Override
    @MainThread
    public void onMediaDetailDetach(@NonNull MediaData selectIndex) {
        loadCallback = null;
    }

    @Override
    public void onMediaDetailRefresh(@NonNull MediaData mediaData) {
        model.onScrollToMedia(mediaData);
    }

    @NonNull
    @Override
    public List<MediaData> getInitMediaList(@NonNull MediaData mediaData) {
        // Takes the model's current list; initPos stays 0 when no item has the same data id.
        mediaList = model.getMediaList();
        List<MediaData> list;
        if (mediaList != null) {
            int initPos = 0;
            for (int i = 0; i < mediaList.size(); i++) {
                MediaData mediaData1 = mediaList.get(i);
                if (mediaData1.getDataId() == mediaData.getDataId()) {
                    initPos = i;
                    break;
                }
            }
            // The window starts up to 15 items before the target and spans at most 31 items. For
            // example 100 items with the target at 40 gives startPos 25, endPos 55 and nextCursor
            // 56; a target at 5 gives 0 to 30. An empty list gives endPos -1, an empty result and
            // a cursor of 0.
            int startPos = Math.max(initPos - 15, 0);
            int endPos = Math.min(startPos + 30, mediaList.size() - 1);
            list = new ArrayList<>();
            for (int i = startPos; i <= endPos; i++) {
                list.add(mediaList.get(i));
            }
            nextCursor = endPos + 1;
            if (MediaDetailConfig.getDialogEnabled()) {
                MediaDetailLogger.debug("MediaListSignalTowerImpl",
                        String.format(Locale.getDefault(),
                                "[getInitMediaList] [startPos:%d] [endPos:%d] [initPos:%d] [next cursor:%d]",
                                startPos, endPos, initPos, nextCursor));
            }
        } else {
            nextCursor = 0;
            list = new ArrayList<>();
        }
        return list;
    }
}
