/*
 * Exercises sharing from the main feed, a media detail page and a user's homepage, then the repost
 * dialog, the WeChat and Weibo callback activities and the URL helpers. Each test first clears
 * UiHelper's tap-guard time and puts off the update dialog. toastAfter pauses, acts and returns
 * the latest toast, and clipboard reads the first clip item's text. Every platform tapped here
 * answers not installed, so Copy link and the repost dialog are what reach the clipboard and the
 * standIn server.
 */
package com.renvozo.meipaimv.community.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.homepage.HomepageActivity;
import com.renvozo.meipaimv.community.main.MainActivity;
import com.renvozo.meipaimv.community.mediadetail2.MediaDetailActivity;
import com.renvozo.meipaimv.community.share.bean.ShareMedia;
import com.renvozo.meipaimv.community.share.sina.weibo.WeiboShareProxyActivity;
import com.renvozo.meipaimv.community.share.util.ShareUrlUtils;
import com.renvozo.meipaimv.community.share.util.UtmUrlUtils;
import com.renvozo.yumyum.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import start.JobTest;

/** Sharing: the share panel, each platform through the SNS stand-in, copy link, reports. */
public class ShareJobTest extends JobTest {

    /** A new process starts with no tap seen; the clock starts again with each test, statics do not. */
    @Before
    public void freshTapGuard() throws Exception {
        ReflectionHelpers.setStaticField(UiHelper.class, "lastActionTime", 0L);
        // Waits up to 10 s for the update dialog, so the first tap lands on the main screen and
        // not on the dialog.
        if (device.waitFor("[button2] Later", 10000)) {
            act("tap Later");
        }
    }

    private static String clipboard() {
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns null when nothing has been copied yet; otherwise the first item's text.
        return clip.getPrimaryClip() == null ? null : clip.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private String toastAfter(String action) throws Exception {
        pause();
        act(action);
        // ShadowToast keeps the latest toast, so an action that shows none returns the toast shown
        // before it.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void eachPlatformAnswersNotInstalledAndCopyLinkPutsTheVideoLinkOnTheClipboard() throws Exception {
        act("tap tv_media_detail_share");
        String screen = device.screen();
        // The panel's labels appear in this order, each on its own indented line of the screen
        // dump.
        assertTrue(screen, screen.contains("[share_item_label] Moments\n   [share_item_label] WeChat\n   [share_item_label] Qzone\n"
                + "   [share_item_label] QQ\n   [share_item_label] Weibo\n   [share_item_label] Copy link"));
        assertEquals("WeChat is not installed", toastAfter("tap Moments"));
        assertEquals("QQ is not installed", toastAfter("tap QQ"));
        // The share list is swiped left before Weibo is tapped.
        act("swipe rv_recycler_view_share left");
        assertEquals("Weibo is not installed", toastAfter("tap Weibo"));
        assertEquals(MainActivity.class, device.top().getClass());

        assertEquals("Link copied", toastAfter("tap Copy link"));
        assertTrue(clipboard(), clipboard().endsWith("/web/index.html?media=101"));
        // Copy link closes the panel, so no share labels remain.
        assertFalse(device.screen().contains("[share_item_label]"));
    }

    @Test
    public void theMediaDetailAndAUsersHomepageShareTheirOwnLinks() throws Exception {
        act("open mtmv://media?id=102", "waitfor Noodles at midnight", "tap tv_media_detail_share");
        assertEquals(MediaDetailActivity.class, device.top().getClass());
        assertEquals("Link copied", toastAfter("tap Copy link"));
        assertTrue(clipboard(), clipboard().endsWith("/web/index.html?media=102"));

        act("open mtmv://user?id=2");
        tapWhenShown("iv_home_page_more");
        assertEquals(HomepageActivity.class, device.top().getClass());
        assertEquals("WeChat is not installed", toastAfter("tap WeChat"));
        assertEquals("Link copied", toastAfter("tap Copy link"));
        // The homepage's link ends in user=2 instead of a media id.
        assertTrue(clipboard(), clipboard().endsWith("/web/index.html?user=2"));
    }

    @Test
    public void aFeedItemSharesItsVideoOnceSignedInAndOnlyOwnVideosOfferDelete() throws Exception {
        signIn("13800000004");
        act("open mtmv://media?id=106", "waitfor @Sam Ortiz", "tap tv_media_detail_share");
        // Signed in with this number, media 106 offers Delete; the homepage video further down
        // does not.
        assertTrue(device.screen(), device.screen().contains("[share_item_label] Delete"));
        act("back");
        assertFalse(device.screen().contains("[share_item_label]"));

        act("open mtmv://user?id=2");
        act("waitfor [tvw_share] Share");
        // The user scrolls the header away, then the list, until the video's Share shows.
        int[] at = new int[2];
        // Makes up to five tries and stops once Share's top is more than 40 px above the bottom of
        // the root view; for example, y 770 in an 800 px window needs another swipe. The first
        // swipe collapses the app bar, and later ones scroll the list.
        for (int i = 0; i < 5; i++) {
            device.find("tvw_share").getLocationInWindow(at);
            if (at[1] + 40 < device.find("tvw_share").getRootView().getHeight()) {
                break;
            }
            act(i == 0 ? "swipe app_bar up" : "swipe media_detail_videoview up");
        }
        act("tap tvw_share");
        assertTrue(device.screen(), device.screen().contains("[share_item_label] Copy link"));
        assertFalse(device.screen().contains("[share_item_label] Delete"));
        assertEquals("Link copied", toastAfter("tap Copy link"));
        // The video shared from user 2's homepage is media 105.
        assertTrue(clipboard(), clipboard().endsWith("/web/index.html?media=105"));
    }

    /** The repost dialog takes its share from the intent; nothing in the first commit starts it. */
    @Test
    public void theRepostDialogReportsTheShareToTheStandInWhichCountsIt() throws Exception {
        UserBean author = new UserBean();
        author.setId(1L);
        author.setScreen_name("Mia Chen");
        MediaBean media = new MediaBean();
        media.setId(101L);
        media.setUser(author);
        media.setUrl("http://example.invalid/m/101");
        device.launch(new Intent(RuntimeEnvironment.getApplication(), ShareDialogActivity.class)
                .putExtra(ShareDialogActivity.EXTRA_SHARE_OBJECT_KEY, new ShareMedia(media)).putExtra("shareType", 3), -1);
        device.settle(500);
        assertTrue(device.screen(), device.screen().contains("[tv_dialog_title] Share to Weibo"));
        assertTrue(device.screen().contains("[et_input] A video by Mia Chen http://example.invalid/m/101"));
        act("type et_input Look at this #sunset#");
        pause();
        act("tap btn_repost_mv");
        assertEquals("Shared", ShadowToast.getTextOfLatestToast());
        assertFalse(device.top() instanceof ShareDialogActivity);
        String stats = standIn("/_stats");
        // The server counted one share_media with the typed text, and media 101's share_count now
        // reads 4.
        assertTrue(stats, stats.contains("\"share_media\":1") && stats.contains("\"text\":\"Look at this #sunset#\""));
        assertTrue(standIn("/media/show.json?id=101").contains("\"share_count\":4"));
    }

    @Test
    public void theWeChatAndWeiboCallbackActivitiesHandleTheirResultsAndClose() throws Exception {
        // WeChat hands back a message from a shared card: the app opens what it points at.
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage();
        // messageExt carries the deep link the app opens, here media 103.
        req.message.messageExt = "mtmv://media?id=103";
        Bundle message = new Bundle();
        req.toBundle(message);
        sendFromWeChat(message);
        assertEquals(MediaDetailActivity.class, device.top().getClass());
        assertTrue(device.screen(), device.screen().contains("Kickflip in slow motion"));
        act("back");

        // WeChat answers a share (cancelled): handled, and the entry activity closes.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = -2;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        sendFromWeChat(answer);
        // The entry activity finishes after handling the answer.
        assertFalse(device.top() instanceof WXEntryActivity);

        // Weibo sign-in through the proxy: the stand-in answers not installed, the proxy closes.
        device.launch(new Intent(RuntimeEnvironment.getApplication(), WeiboShareProxyActivity.class), -1);
        device.settle(500);
        assertFalse(device.top() instanceof WeiboShareProxyActivity);
    }

    /** WeChat's own SDK sends the bundle to the app's entry activity, as WeChat does. */
    private void sendFromWeChat(Bundle bundle) throws Exception {
        // Adds the wx_token_key value alongside the message and names this package's
        // WXEntryActivity as the target. It then settles 1.5 s so the activity can handle the
        // bundle.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        device.settle(1500);
    }

    @Test
    public void shareLinksGetTheChannelAndSenderMarks() {
        // Channel codes map to utm_medium values: 0 is wx_friendfeed, 1 weixin, 2 qqzone, 3 weibo
        // and 6 qq. The tag is joined with ?, or with & when a query already exists.
        assertEquals("http://h/a?utm_medium=weixin", UtmUrlUtils.appendUtmMedium("http://h/a", 1));
        assertEquals("http://h/a?b=1&utm_medium=wx_friendfeed", UtmUrlUtils.appendUtmMedium("http://h/a?b=1", 0));
        assertEquals("http://h/a?utm_medium=qqzone", UtmUrlUtils.appendUtmMedium("http://h/a", 2));
        assertEquals("http://h/a?utm_medium=weibo", UtmUrlUtils.appendUtmMedium("http://h/a", 3));
        assertEquals("http://h/a?utm_medium=qq", UtmUrlUtils.appendUtmMedium("http://h/a", 6));
        // Code 5 has no mark and leaves the URL unchanged.
        assertEquals("http://h/a", UtmUrlUtils.appendUtmMedium("http://h/a", 5));
        // swxid is a run of digits ending in 0, appended the same way as utm_medium.
        assertTrue(ShareUrlUtils.appendSwxid("http://h/a").matches("http://h/a\\?swxid=\\d+0"));
        assertTrue(ShareUrlUtils.appendSwxid("http://h/a?b=1").matches("http://h/a\\?b=1&swxid=\\d+0"));
        // An empty URL stays empty.
        assertEquals("", ShareUrlUtils.appendSwxid(""));
    }
}
