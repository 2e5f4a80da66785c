/*
 * Read side of a feed: media lookup by position or by range, plus the info binder and the two
 * click helpers. BaseFeedPresenter supplies the last three lazily, and getMediaAt may return null.
 */
package com.renvozo.meipaimv.community.feedline.presenter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.feedline.click.HomepageClickListener;
import com.renvozo.meipaimv.community.feedline.click.MediaDetailClickListener;
import com.renvozo.meipaimv.community.feedline.click.action.InfoBinder;

import java.util.List;

public interface FeedDataSource {

    @Nullable
    MediaBean getMediaAt(int position);

    @Nullable
    InfoBinder createInfoBinder();

    List<MediaBean> getMediaRange(int first, int last);

    @Nullable
    HomepageClickListener getFeedDataLoader();

    @NonNull
    MediaDetailClickListener getPlayHelper();
}
