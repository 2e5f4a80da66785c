/*
 * Moves the current video item as the list scrolls. onScroll finds the view holder at the
 * controller's current adapter position, caches it, and passes it a translation equal to the cover
 * height plus the scroll distance. The cache stays in place until clearViewHolder is called, so
 * later scrolls keep moving the cached holder even after the current position changes.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.media.scroll;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.meipaimv.community.mediadetail2.MediaDetailConfig;
import com.renvozo.meipaimv.community.mediadetail2.section.media.MediaListContract;
import com.renvozo.meipaimv.community.mediadetail2.section.media.viewmodel.MediaDetailViewHolder;
import com.renvozo.meipaimv.community.mediadetail2.section.media.viewmodel.VideoItemViewModel;
import com.renvozo.meipaimv.community.mediadetail2.util.MediaDetailLogger;
import com.renvozo.support.widget.RecyclerListView;

/**
 * 滚动时更新当前视频项的位移
 */
public class MediaScrollHandler {

    private final RecyclerListView recyclerView;
    private final MediaListContract.MediaListController listener;
    private final int coverHeight;

    @Nullable
    private MediaDetailViewHolder viewHolder;

    public MediaScrollHandler(@NonNull Context context,
                              @NonNull RecyclerListView recyclerView,
                              @NonNull MediaListContract.MediaListController listener) {
        this.recyclerView = recyclerView;
        this.listener = listener;
        // The cover height is screen width times 9/16, computed in float and truncated; for
        // example, 1080 × 9 / 16f = 607.5, which becomes 607.
        this.coverHeight = (int) (DisplayUtils.getScreenWidth(context) * 9 / 16f);
    }

    private MediaDetailViewHolder findCurrentViewHolder() {
        int position = listener.getCurrentPosition();
        // The cast assumes every holder in the list is a MediaDetailViewHolder. The lookup yields
        // null when that position is not laid out, and onScroll then tries again on its next call.
        return (MediaDetailViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
    }

    public void clearViewHolder() {
        viewHolder = null;
    }

    public void onScroll(int distanceY) {
        if (viewHolder == null) {
            // The lookup runs only while the cache is empty, so repeated scroll callbacks reuse
            // one holder.
            viewHolder = findCurrentViewHolder();
        }
        if (viewHolder == null) {
            return;
        }

        // Taking the absolute value makes the direction irrelevant: a distance of 200 or -200 with
        // a cover of 607 both give a translation of 807.
        int scrollY = Math.abs(distanceY);
        int newTranslationY = coverHeight + scrollY;

        // Translation values are logged only when the dialog config flag is enabled.
        if (MediaDetailConfig.getDialogEnabled()) {
            MediaDetailLogger.debug("MediaDetailScroller", "handleScroll:" + newTranslationY);
        }

        // Holders of other types are still cached but never moved.
        if (viewHolder instanceof VideoItemViewModel) {
            ((VideoItemViewModel) viewHolder).updateLocation(newTranslationY);
        }
    }
}
