/*
 * Detail-list item for one media, keyed by a fixed media id and always of type TYPE_MEDIA. Besides
 * the nullable MediaBean it carries a PreProcessData created once per instance, statistics values,
 * next-item tip text, unlike and trunk parameters, and a flag for showing the hot comment time.
 * All of these except the id and type are filled in through setters after construction.
 */
package com.renvozo.meipaimv.community.mediadetail2.bean;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UnlikeParams;

import java.io.Serializable;

public class MediaData implements MediaDetailItem, Serializable {

    public static final int INVALID_DATA = -1;

    /**
     * 媒体数据类型
     */
    public static final int TYPE_MEDIA = 0x10;

    /**
     * 数据ID
     */
    private final long mediaId;

    /**
     * 类型
     */
    private final int mType;

    /**
     * 数据
     */
    private MediaBean mediaBean;

    /**
     * 预处理数据
     */
    private final PreProcessData mPreProcessData = new PreProcessData();

    /**
     * 统计显示来源，如果为 -1，表示不存在
     */
    private int statisticsDisplaySource = -1;

    /**
     * 推送统计附加数据
     */
    private String statisticsPushSt = "";

    /**
     * 下一条数据提示文本
     */
    private String nextTips;

    /**
     * Null until setUnlikeParams is called.
     */
    private UnlikeParams unlikeParams;

    /**
     * Null until setTrunkParams is called.
     */
    private String trunkParams;

    /**
     * 是否可以显示最热评论的时间标签
     */
    private boolean canShowTopHotCommentTime = true;

    /**
     * The bean may be null; mediaId alone is what getDataId and setUnlikeParams use.
     */
    public MediaData(final long mediaId, @Nullable final MediaBean mediaBean) {
        this.mediaId = mediaId;
        this.mediaBean = mediaBean;
        this.mType = TYPE_MEDIA;
    }

    @Override
    public long getDataId() {
        return mediaId;
    }

    @Nullable
    public MediaBean getMediaBean() {
        return mediaBean;
    }

    /**
     * Null until setNextTips is called.
     */
    public String getNextTips() {
        return nextTips;
    }

    public PreProcessData getPreProcessData() {
        // Returns the same mutable instance on each call, so callers fill it in place.
        return mPreProcessData;
    }

    public int getStatisticsDisplaySource() {
        return statisticsDisplaySource;
    }


    public String getStatisticsPushSt() {
        return statisticsPushSt;
    }

    public String getTrunkParams() {
        return trunkParams;
    }

    public int getType() {
        return mType;
    }

    public UnlikeParams getUnlikeParams() {
        return unlikeParams;
    }

    public boolean isCanShowTopHotCommentTime() {
        return canShowTopHotCommentTime;
    }

    public void setCanShowTopHotCommentTime(final boolean canShowTopHotCommentTime) {
        this.canShowTopHotCommentTime = canShowTopHotCommentTime;
    }

    public void setMediaBean(MediaBean mediaBean) {
        this.mediaBean = mediaBean;
    }

    public void setNextTips(String nextTips) {
        this.nextTips = nextTips;
    }


    public void setStatisticsDisplaySource(final Integer statisticsDisplaySource) {
        // A null argument keeps the current value, which starts at -1.
        if (statisticsDisplaySource != null) {
            this.statisticsDisplaySource = statisticsDisplaySource;
        }
    }

    public void setStatisticsPushSt(@NonNull final String statisticsPushSt) {
        this.statisticsPushSt = statisticsPushSt;
    }

    public void setTrunkParams(@NonNull final String trunkParam) {
        this.trunkParams = trunkParam;
    }

    public void setUnlikeParams(@NonNull final String unlikeParam) {
        // Builds a fresh UnlikeParams on each call, replacing any earlier one, and stamps it with
        // this item's media id.
        unlikeParams = new UnlikeParams();
        unlikeParams.setUnlikeParam(unlikeParam);
        unlikeParams.setMediaId(this.mediaId);
    }

}
