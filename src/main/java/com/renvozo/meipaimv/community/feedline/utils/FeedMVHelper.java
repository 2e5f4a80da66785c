/*
 * Null-tolerant accessors that read or update the MediaBean held by a FeedMVBean. Each setter does
 * nothing when the feed item has no media, and getMediaId falls back to 0 instead of failing; the
 * FeedMVBean itself must not be null.
 */
package com.renvozo.meipaimv.community.feedline.utils;

import android.support.annotation.Nullable;

import com.renvozo.meipaimv.bean.FeedMVBean;
import com.renvozo.meipaimv.bean.MediaBean;

public class FeedMVHelper
{

    @Nullable
    public static MediaBean getMedia(FeedMVBean bean)
    {
        return bean.getMediaBean();
    }

    public static void setLikeCount(FeedMVBean bean, int count)
    {
        MediaBean mediaBean = bean.getMediaBean();
        if (mediaBean != null)
        {
            mediaBean.setLike_count(count);
        }
    }

    public static void setLiked(FeedMVBean bean, Boolean liked)
    {
        MediaBean mediaBean = bean.getMediaBean();
        if (mediaBean != null)
        {
            mediaBean.setLiked(liked);
        }
    }

    public static void setCommentCount(FeedMVBean bean, Integer count)
    {
        MediaBean mediaBean = bean.getMediaBean();
        if (mediaBean != null)
        {
            mediaBean.setComment_count(count);
        }
    }

    /**
     * Returns 0 both when the feed item has no media and when the media's boxed id is null, so
     * callers cannot tell those cases apart from a stored id of 0.
     */
    public static long getMediaId(FeedMVBean feedMVBean)
    {

        MediaBean bean = getMedia(feedMVBean);

        if (bean != null)
        {
            Long id = bean.getId();
            if (id != null)
            {
                return id;
            }
        }
        return 0;
    }
}
