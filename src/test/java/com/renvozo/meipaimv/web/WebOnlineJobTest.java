package com.renvozo.meipaimv.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.web.helper.WebCache;
import com.renvozo.meipaimv.web.jsbridge.command.BaseJsCommand;
import com.renvozo.meipaimv.web.jsbridge.command.common.LocalStorageGetCommand;
import com.renvozo.meipaimv.web.jsbridge.command.common.LocalStorageSetCommand;
import com.renvozo.meipaimv.web.jsbridge.command.common.RequestProxyCommand;
import com.renvozo.webview.core.CommonWebView;

import java.net.URLEncoder;

import org.junit.Test;

import start.JobTest;

public class WebOnlineJobTest extends JobTest {

    @Test
    public void standInPageOpensEmptyAndItsBridgeCommandsRun() throws Exception {
        String base = ApplicationConfigure.getHost();
        act("open mtmv://webview?url=" + URLEncoder.encode(base + "/web/index.html", "UTF-8"), "wait 500");
        assertEquals(WebOnlineActivity.class, device.top().getClass());
        String screen = device.screen();
        assertTrue(screen, screen.contains("[tv_desc_webview] This page is provided by 127.0.0.1"));
        // The app answers every request to the device's own host (127.0.0.1) with nothing.
        assertFalse(screen, screen.contains("Stand-in home"));

        // What the page's scripts would send: a link, then the app's commands.
        pageSends(base + "/web/page2.html");
        assertTrue(device.screen(), device.screen().contains("[tv_web_title] " + base + "/web/page2.html"));
        pageSends("mtcommand://getproxy?handler=proxyGet&params="
                + URLEncoder.encode("{\"url\":\"/web/proxy.json\",\"hostname\":\"" + base + "\",\"data\":{\"from\":\"test\"}}", "UTF-8"));
        assertTrue(device.screen(), device.waitFor("handler:'proxyGet'", 5000));
        assertTrue(device.screen(), device.screen().contains("\"method\":\"GET\",\"uid\":0,\"params\":{\"from\":\"test\","));
        assertTrue(standIn("/_stats").contains("\"/web/proxy.json\":1"));
        // Local storage is only for local files and the app's own hosts.
        pageSends("mtcommand://localstorageset?params=" + URLEncoder.encode("{\"key\":\"page\",\"value\":\"'v'\"}", "UTF-8"));
        pageSends("mtcommand://localstorageget?handler=lsGet&params=" + URLEncoder.encode("{\"key\":\"page\"}", "UTF-8"));
        assertNull(WebCache.readCache("page"));
        assertFalse(device.screen(), device.screen().contains("lsGet"));
        // Dismiss steps back through the history, invoke closes the page.
        pageSends("mtcommand://goBack");
        assertTrue(device.screen(), device.screen().contains("[tv_web_title] " + base + "/web/index.html"));
        pageSends("mtcommand://closeWebview");
        assertNotEquals(WebOnlineActivity.class, device.top().getClass());
    }

    @Test
    public void commandsRunOnlyForTheirPagesAndLocalStorageKeepsWhatWasSet() throws Exception {
        Activity activity = device.top();
        CommonWebView view = new CommonWebView(activity, null);
        BaseJsCommand set = new LocalStorageSetCommand(activity, view, command("localstorageset", "", "{\"key\":\"k\",\"value\":\"'v'\"}"));
        assertTrue(set.isAllowed("https://m.meipai.com/a") && set.isAllowed("file:///sdcard/a.html"));
        assertFalse(set.isAllowed("http://127.0.0.1:8117/web/index.html"));
        BaseJsCommand proxy = new RequestProxyCommand(activity, view, command("getproxy", "p", "{}"), null, false);
        assertTrue(proxy.isAllowed("http://127.0.0.1:8117/a") && proxy.isAllowed("file:///a.html"));
        assertFalse(proxy.isAllowed("mtmv://media?id=1") || proxy.isAllowed("javascript:void(0)"));

        set.doAction();
        for (int i = 0; i < 50 && WebCache.readCache("k") == null; i++) {
            device.settle(100);
        }
        // The literal text "null" counts as no value: what was stored stays.
        new LocalStorageSetCommand(activity, view, command("localstorageset", "", "{\"key\":\"k\",\"value\":\"null\"}")).doAction();
        assertEquals("MPJs.postMessage({data:'v',handler:'got'});", get(activity, view, "k"));
        assertEquals("MPJs.postMessage({data:'',handler:'got'});", get(activity, view, "none"));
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

    /** The page navigates to the URL, as a tapped link or its script does. */
    private void pageSends(String url) throws Exception {
        WebView view = webView(device.top().getWindow().getDecorView());
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        device.settle(800);
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
