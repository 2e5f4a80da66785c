/*
 * Reports a completed share to the statistics API. reportShare first maps the platform enum to a
 * platform string, then chooses a path by content. If the listener yields a MediaBean, it sends a
 * video-share report; otherwise, if the listener is a ShareUser, it sends an external-share report
 * with the user id. Each path builds RequestParams and posts them through a new StatisticsApi that
 * carries the current OAuth bean.
 */
package com.renvozo.meipaimv.community.share.util;

import android.support.annotation.NonNull;

import com.renvozo.meipaimv.account.AccountEnum;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.api.RequestParams;
import com.renvozo.meipaimv.api.StatisticsApi;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.share.ShareArgsBean;
import com.renvozo.meipaimv.community.share.bean.ShareUser;
import com.renvozo.meipaimv.community.share.bean.listener.OnSharesListener;

public class ShareStatisticsReporter {

    /**
     * 统计分享
     * @param platform 第三方平台
     * @param shareArgs 分享的参数
     */
    public static void reportShare(AccountEnum platform, ShareArgsBean shareArgs) {
        // If the platform, the arguments or the listener is missing, nothing is reported.
        if (platform != null && shareArgs != null
                && shareArgs.getShareListener() != null) {

            OnSharesListener shareListener = shareArgs.getShareListener();
            String pf = null;
            // Enum constants without a case here leave pf as null.
            switch (platform) {
                case WEIXIN:
                    pf = "weixin";
                    break;
                case WEIXIN_LINE:
                    pf = "weixin_friendfeed";
                    break;
                case QZONE:
                    pf = "qzone";
                    break;
                case QQ:
                    pf = "qq_friend";
                    break;
                case WEIBO:
                    pf = "weibo";
                    break;
            }

            // The media path is checked first. Only when no MediaBean is found is a ShareUser
            // listener tried.
            MediaBean mediaBean = ShareUtils.getMediaBean(shareListener);
            if (mediaBean != null) {
                reportMediaShare(mediaBean, shareArgs, pf);
            } else if (shareListener instanceof ShareUser) {
                reportUserShare(((ShareUser) shareListener).getUserBean(), shareArgs, pf);
            }
        }
    }

    /**
     * 分享视频时统计
     * @param mediaBean 分享的视频
     * @param shareArgs 分享的参数
     * @param pf 第三方平台
     */
    private static void reportMediaShare(MediaBean mediaBean, @NonNull ShareArgsBean shareArgs,
                                         @NonNull String pf) {
        // A missing media or media id skips the report. The id is unboxed to a primitive long for
        // the request.
        if (mediaBean != null && mediaBean.getId() != null) {
            RequestParams params = new RequestParams();
            params.put("id", mediaBean.getId().longValue());
            params.put("platform", pf);
            int fromPage = shareArgs.getStatisticsPageFrom();
            // The source page is sent only when it is positive; zero or a negative value leaves
            // the "from" parameter out.
            if (fromPage > 0) {
                params.put("from", fromPage);
            }
            // The scroll flag is always sent, whether it is true or false.
            params.put("is_from_scroll", shareArgs.fromScroll());
            new StatisticsApi(AccountHelper.getOauthBean()).shareVideo(params);
        }
    }

    /**
     * 分享用户的统计
     * @param userBean 分享的用户
     * @param shareArgs 分享的参数
     * @param pf 第三方平台
     */
    private static void reportUserShare(UserBean userBean, @NonNull ShareArgsBean shareArgs,
                                        @NonNull String pf) {
        // Unlike the video report, this one sends the user id as "type_id" and calls shareExternal
        // instead of shareVideo.
        if (userBean != null && userBean.getId() != null) {
            RequestParams params = new RequestParams();
            params.put("platform", pf);
            params.put("type_id", userBean.getId().longValue());
            new StatisticsApi(AccountHelper.getOauthBean()).shareExternal(params);
        }
    }

}
