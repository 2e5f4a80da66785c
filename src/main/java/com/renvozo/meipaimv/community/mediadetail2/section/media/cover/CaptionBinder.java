/*
 * Turns a media item's caption into styled text and stores it as the description on the item's
 * pre-processed data. Callers use the one shared instance and call updateCaption, which does
 * nothing for null data or an invalid context and otherwise delegates to bindCaption.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.media.cover;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;

import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.feedline.utils.MTURLSpan;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.bean.PreProcessData;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.span.UrlSpanUtils;

/**
 * 描述文字
 */
public class CaptionBinder {
    private CaptionBinder() {

    }

    /**
     * The instance is created the first time SingletonHolder is loaded, which happens once, on the
     * first call here.
     */
    public static CaptionBinder getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * A null media bean still overwrites the description, with an empty one; otherwise URL spans
     * from the caption and its URL parameters come first, then mention spans in white with
     * statistics value 9.
     */
    private void bindCaption(@NonNull Context context, @NonNull MediaData mediaData) {
        PreProcessData preProcessData = mediaData.getPreProcessData();
        MediaBean mediaBean = mediaData.getMediaBean();
        if (mediaBean == null) {
            preProcessData.setDesc(SpannableStringBuilder.valueOf(""));
        } else {
            preProcessData.setDesc(MTURLSpan.addMentionSpans(
                    UrlSpanUtils.buildUrlSpans(context, mediaBean.getCaption(), mediaBean.getCaption_url_params()),
                    new MTURLSpan.Statistics(9), "#ffffff", "#ffffff"));
        }

    }

    public void updateCaption(Context context, MediaData mediaData) {
        if (mediaData != null && ActivityUtils.isContextValid(context)) {
            bindCaption(context, mediaData);
        }
    }

    private static class SingletonHolder {
        private static CaptionBinder INSTANCE = new CaptionBinder();
    }
}
