package com.renvozo.meipaimv.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.renvozo.meipaimv.community.main.MainActivity;
import com.renvozo.meipaimv.community.mediadetail2.MediaDetailActivity;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.util.StoragePaths;
import com.renvozo.meipaimv.web.jsbridge.command.BaseJsCommand;
import com.renvozo.meipaimv.web.jsbridge.command.common.LocalStorageGetCommand;
import com.renvozo.meipaimv.web.jsbridge.command.common.LocalStorageSetCommand;
import com.renvozo.meipaimv.web.jsbridge.command.common.RequestProxyCommand;
import com.renvozo.webview.core.CommonWebView;

import java.io.File;
import java.net.URLEncoder;

import org.junit.Test;

import start.JobTest;

public class WebOnlineJobTest extends JobTest {

    @Test
    public void aPageFromALinkLoadsAndRunsItsBridgeCommands() throws Exception {
        // Mia's sunset (the main screen's first video) links its guide: a page of the app's own
        // host (m.meipai.com, over http), which the phone's proxy setting takes to the stand-in.
        if (device.waitFor("[button2] Later", 10000)) {
            act("tap Later");
        }
        assertTrue(device.screen(), device.waitFor("Pier guide", 20000));
        act("tap Pier guide");
        assertEquals(WebOnlineActivity.class, device.top().getClass());
        assertTrue(device.screen(), device.waitFor("[tv_web_title] Stand-in home", 20000));
        assertTrue(device.screen(), device.screen().contains("[tv_desc_webview] This page is provided by m.meipai.com"));

        // Local storage: the page stores a note, then reads it back.
        act("web tap Store a note");
        waitForStoredValue();
        act("web tap Read the note");
        assertTrue(device.screen(), device.waitFor("MPJs.postMessage({data:'Kept by the app',handler:'lsGet'});", 20000));

        // A request through the app reaches the stand-in and its answer goes back to the page.
        act("web tap Go to the second page");
        assertTrue(device.screen(), device.waitFor("[tv_web_title] Second page", 20000));
        act("web tap Fetch data through the app");
        assertTrue(device.screen(), device.waitFor("{data:{\"result\":true,\"method\":\"GET\",\"uid\":0,\"params\":{\"from\":\"page2\"}},handler:'proxyGet'}", 20000));
        assertTrue(standIn("/_stats"), standIn("/_stats").contains("\"/web/proxy.json\":1"));
        // An error answer of the stand-in goes to the page as it came.
        standIn("/_fail?path=/web/proxy.json&code=500&status=500");
        act("web tap Fetch data through the app");
        assertTrue(device.screen(), device.waitFor("\"error_code\":500,\"request\":\"/web/proxy.json\"},handler:'proxyGet'}", 20000));

        // Back steps through the history; so does the page's goBack (dismiss).
        act("back");
        assertTrue(device.screen(), device.waitFor("[tv_web_title] Stand-in home", 20000));
        act("web tap Go to the second page");
        assertTrue(device.screen(), device.waitFor("[tv_web_title] Second page", 20000));
        act("web tap Step back a page");
        assertTrue(device.screen(), device.waitFor("[tv_web_title] Stand-in home", 20000));

        // An mtmv:// link opens the app's screen, not a page; closeWebview (invoke) closes the page.
        act("web tap Watch the sunset in the app");
        assertEquals(MediaDetailActivity.class, device.top().getClass());
        act("back", "web tap Done, close this page");
        assertEquals(MainActivity.class, device.top().getClass());

        act("open mtmv://webview?url=" + URLEncoder.encode("http://m.meipai.com/web/page2.html", "UTF-8"));
        assertEquals(WebOnlineActivity.class, device.top().getClass());
        assertTrue(device.screen(), device.waitFor("[tv_web_title] Second page", 20000));
    }

    @Test
    public void commandsRunOnlyForTheirPagesAndLocalStorageKeepsWhatWasSet() throws Exception {
        // The app answers every request to the phone's own host (127.0.0.1) with nothing.
        act("open mtmv://webview?url=" + URLEncoder.encode(ApplicationConfigure.getHost() + "/web/index.html", "UTF-8"), "wait 500");
        assertTrue(device.screen(), device.screen().contains("[tv_desc_webview] This page is provided by 127.0.0.1"));
        assertFalse(device.screen(), device.screen().contains("Stand-in home"));

        Activity activity = device.top();
        CommonWebView view = new CommonWebView(activity, null);
        BaseJsCommand set = new LocalStorageSetCommand(activity, view, command("localstorageset", "", "{\"key\":\"k\",\"value\":\"'v'\"}"));
        assertTrue(set.isAllowed("https://m.meipai.com/a") && set.isAllowed("file:///sdcard/a.html"));
        assertFalse(set.isAllowed("http://127.0.0.1:8117/web/index.html"));
        BaseJsCommand proxy = new RequestProxyCommand(activity, view, command("getproxy", "p", "{}"), null, false);
        assertTrue(proxy.isAllowed("http://127.0.0.1:8117/a") && proxy.isAllowed("file:///a.html"));
        assertFalse(proxy.isAllowed("mtmv://media?id=1") || proxy.isAllowed("javascript:void(0)"));

        set.doAction();
        waitForStoredValue();
        // The literal text "null" counts as no value: what was stored stays.
        new LocalStorageSetCommand(activity, view, command("localstorageset", "", "{\"key\":\"k\",\"value\":\"null\"}")).doAction();
        assertEquals("MPJs.postMessage({data:'v',handler:'got'});", get(activity, view, "k"));
        assertEquals("MPJs.postMessage({data:'',handler:'got'});", get(activity, view, "none"));
    }

    /**
     * Waits for the background write of a stored value: its file in the cache folder (looked at
     * without WebCache, whose first making of the folder must not race the app's).
     */
    private void waitForStoredValue() throws Exception {
        File dir = new File(StoragePaths.getMpwebPath(), "cache");
        for (int i = 0; i < 100 && (dir.list() == null || dir.list().length == 0); i++) {
            device.settle(100);
        }
        device.settle(200);
    }

    /** The script the get command answers the page with. */
    private String get(Activity activity, CommonWebView view, String key) throws Exception {
        device.settle(300);
        WebView page = (WebView) view.getView();
        String before = shadowOf(page).getLastEvaluatedJavascript();
        new LocalStorageGetCommand(activity, view, command("localstorageget", "got", "{\"key\":\"" + key + "\"}")).doAction();
        for (int i = 0; i < 50 && shadowOf(page).getLastEvaluatedJavascript() == before; i++) {
            device.settle(100);
        }
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    private static Uri command(String name, String handler, String params) throws Exception {
        return Uri.parse("mtcommand://" + name + "?handler=" + handler + "&params=" + URLEncoder.encode(params, "UTF-8"));
    }
}
