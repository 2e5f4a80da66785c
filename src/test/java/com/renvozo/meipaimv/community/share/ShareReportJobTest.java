package com.renvozo.meipaimv.community.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvozo.meipaimv.account.AccountEnum;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.share.bean.ShareMedia;
import com.renvozo.meipaimv.community.share.util.ShareStatisticsReporter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import start.JobTest;

/**
 * Share reports. StatisticsApi posts them to the pre statistics host when the app runs
 * on the test screen's pre host (assets dev_config/host.properties), which the phone's proxy
 * setting sends to the stand-in; the production statistics host (https) can't be had here.
 */
public class ShareReportJobTest extends JobTest {

    @Override
    protected String appHost(String standIn) {
        return "http://preapi.api.example";
    }

    @Test
    public void sharesToWeiboAreReportedToTheStatisticsHostAndCounted() throws Exception {
        if (device.waitFor("[button2] Later", 10000)) {
            act("tap Later");
        }
        signIn();
        pause();
        act("open mtmv://media?id=102", "waitfor Noodles at midnight");
        tapWhenShown("tv_media_detail_share");
        pause();
        act("swipe rv_recycler_view_share left", "tap Weibo");
        assertEquals("Weibo is not installed", ShadowToast.getTextOfLatestToast());
        String media = stat("\"kind\":\"share_video\"");
        assertTrue(media, media.contains("\"id\":\"102\"") && media.contains("\"platform\":\"weibo\"") && media.contains("\"uid\":\"1\""));

        // A user's homepage shares the user: reported as an external share, the id in type_id.
        act("back");
        pause();
        act("open mtmv://user?id=2");
        tapWhenShown("iv_home_page_more");
        pause();
        act("swipe rv_recycler_view_share left", "tap Weibo");
        String user = stat("\"kind\":\"share_external\"");
        assertTrue(user, user.contains("\"type_id\":\"2\"") && user.contains("\"platform\":\"weibo\"") && !user.contains("\"id\""));
        assertTrue(standIn("/_stats").matches("(?s).*\"share_video\":1[,}].*"));
    }

    /** Each platform under the key the statistics API expects; from only when positive; nothing without a platform or media id. */
    @Test
    public void eachPlatformIsReportedUnderItsOwnKey() throws Exception {
        MediaBean media = new MediaBean();
        media.setId(104L);
        ShareArgsBean noFrom = new ShareArgsBean.Builder(new ShareMedia(media)).build();
        ShareStatisticsReporter.reportShare(null, noFrom);
        ShareStatisticsReporter.reportShare(AccountEnum.QQ, new ShareArgsBean.Builder(new ShareMedia(new MediaBean())).build());
        ShareStatisticsReporter.reportShare(AccountEnum.WEIXIN, new ShareArgsBean.Builder(new ShareMedia(media))
                .statisticsPageFrom(3).fromScroll2(1).build());
        ShareStatisticsReporter.reportShare(AccountEnum.WEIXIN_LINE, noFrom);
        ShareStatisticsReporter.reportShare(AccountEnum.QQ, noFrom);
        ShareStatisticsReporter.reportShare(AccountEnum.QZONE, noFrom);
        String weixin = stat("\"platform\":\"weixin\"");
        assertTrue(weixin, weixin.contains("\"from\":\"3\"") && weixin.contains("\"is_from_scroll\":\"1\"") && weixin.contains("\"id\":\"104\""));
        String moments = stat("\"platform\":\"weixin_friendfeed\"");
        assertTrue(moments, !moments.contains("from\"") && moments.contains("\"is_from_scroll\":\"0\""));
        stat("\"platform\":\"qq_friend\"");
        stat("\"platform\":\"qzone\"");
        device.settle(500);
        assertTrue(standIn("/_stats").matches("(?s).*\"share_video\":4[,}].*"));
    }
}
