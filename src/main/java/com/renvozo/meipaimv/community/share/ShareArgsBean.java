/*
 * Carries the share arguments: a required listener fixed at construction and two ints set through
 * setters. The constructor is private, so instances come from Builder.build(), which always copies
 * both ints. As a result, statisticsPageFrom is 0 unless statisticsPageFrom(...) was called, and
 * the -1 initializer is overwritten.
 */
package com.renvozo.meipaimv.community.share;

import android.support.annotation.NonNull;

import com.renvozo.meipaimv.bean.BaseBean;
import com.renvozo.meipaimv.community.share.bean.listener.OnSharesListener;

/**
 * 分享的参数对象
 */
public final class ShareArgsBean extends BaseBean {

    public int fromScroll() {
        return fromScroll;
    }

    /**
     * Named setIsFromScroll, but it stores the int that is read back through fromScroll().
     */
    public void setIsFromScroll(int fromScroll) {
        this.fromScroll = fromScroll;
    }


    public int getStatisticsPageFrom() {
        return statisticsPageFrom;
    }

    public void setStatisticsPageFrom(int statisticsPageFrom) {
        this.statisticsPageFrom = statisticsPageFrom;
    }

    public static class Builder {

        /**
         * shareListener 为必填项，其他为非必填项
         */
        @NonNull
        private final OnSharesListener shareListener;

        private int statisticsPageFrom;

        private int fromScroll;

        public Builder(@NonNull OnSharesListener listener) {
            shareListener = listener;
        }

        public Builder statisticsPageFrom(int from) {
            statisticsPageFrom = from;
            return this;
        }
        public ShareArgsBean build() {
            ShareArgsBean shareParams = new ShareArgsBean(shareListener);
            shareParams.setStatisticsPageFrom(statisticsPageFrom);
            shareParams.setIsFromScroll(fromScroll);
            return shareParams;
        }
        /**
         * Sets the value that build() copies through setIsFromScroll; it defaults to 0.
         */
        public Builder fromScroll2(int status){
            fromScroll=status;
            return this;
        }
    }

    private ShareArgsBean(OnSharesListener shareListener) {
        this.mShareListener = shareListener;
    }

    /**
     * Final, so it is set once in the constructor and has no setter.
     */
    private final OnSharesListener mShareListener;
    private int statisticsPageFrom = -1;
    private int fromScroll;

    public OnSharesListener getShareListener() {
        return mShareListener;
    }
}
