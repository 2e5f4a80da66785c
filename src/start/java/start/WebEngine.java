/*
 * Simulates page loading for every WebView in the given view trees, keeping a Page per WebView in
 * a weak map. pump has to be called repeatedly: each call notices new loadUrl or goBack calls on
 * the shadow and runs load, which fills the page's HTML and fires the client and chrome callbacks
 * in WebView order. perform and describe work only from the HTML that load stored, so a WebView
 * shows nothing and has no links until a pump has served it. Following a link goes through follow,
 * which pushes history and loads like pump does unless the client takes the URL.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The web engine of the device's WebViews, which Robolectric leaves out, for Device: when the app
 * loads a URL or goes back, it asks the app's client for the response (shouldInterceptRequest), else
 * fetches the page, then tells the clients what a WebView tells them (page started, progress, an
 * error, the title, page finished). A tap on a link goes to the client's shouldOverrideUrlLoading,
 * and the page is followed when the client leaves it. Scripts the app runs in the page are listed;
 * none runs. No app logic.
 */
final class WebEngine {
    /**
     * Case-insensitive and dot-matches-newline; the lazy group takes the first title only.
     */
    private static final Pattern TITLE = Pattern.compile("(?is)<title>(.*?)</title>");
    /**
     * Group 1 is the attribute text of the opening tag and group 2 the inner HTML; a bare "<a>"
     * with no attributes does not match.
     */
    private static final Pattern LINK = Pattern.compile("(?is)<a\\s([^>]*)>(.*?)</a>");

    /** What each WebView shows, and what the app last asked of it. */
    private static final class Page {
        /**
         * Null until the first load; describe prints nothing while it is null.
         */
        String url;
        String html = "";
        /**
         * The shadow's goBack count as of the last load; a difference means a back press still to
         * be served.
         */
        int backs;
        /**
         * The last evaluated script seen, kept so the same stored string is not listed on every
         * pump.
         */
        String script;
        final List<String> scripts = new ArrayList<>();
    }

    /**
     * Weak keys, so a WebView the app drops can still be garbage-collected along with its Page.
     */
    private final Map<WebView, Page> pages = new WeakHashMap<>();

    /** Serves the loads the app asked of each WebView since the last call. */
    void pump(List<View> roots) {
        for (View root : roots) {
            // Hidden WebViews are served as well (shownOnly is false), so pages load even before
            // they are visible.
            for (WebView view : webViews(root, false, new ArrayList<WebView>())) {
                ShadowWebView s = shadowOf(view);
                Page page = pages.get(view);
                if (page == null) {
                    pages.put(view, page = new Page());
                }
                String script = s.getLastEvaluatedJavascript();
                // Compared by reference: the shadow's stored string is listed once, and only a
                // newly stored string object is added.
                if (script != null && script != page.script) {
                    page.script = script;
                    page.scripts.add(script);
                }
                // Each loadUrl call sets the last URL, cleared once served: a repeat of the same URL
                // is served again.
                String url = s.getLastLoadedUrl();
                if (url != null) {
                    // Clears the shadow's private lastUrl, so the next pump does not load it
                    // again; a later loadUrl of the same URL sets it again and is served.
                    ReflectionHelpers.setField(s, "lastUrl", null);
                    // Syncing the back count here keeps a goBack made together with a loadUrl from
                    // causing a second load.
                    page.backs = s.getGoBackInvocations();
                    s.pushEntryToHistory(url);
                    load(view, page, url, s.getLastAdditionalHttpHeaders());
                } else if (s.getGoBackInvocations() != page.backs) {
                    page.backs = s.getGoBackInvocations();
                    load(view, page, view.getUrl(), null);
                }
            }
        }
    }

    /** "tap KEY": the user taps the link of the topmost page shown whose id or text is KEY. */
    void perform(String arg, List<View> roots) {
        // Limit 2 keeps spaces in the key: "tap Read more" gives ["tap", "Read more"].
        String[] a = arg.split("\\s+", 2);
        if (!"tap".equals(a[0]) || a.length < 2) {
            System.out.println("?? unknown web action " + arg);
            return;
        }
        // Roots are walked from last to first, so the topmost window's visible links win.
        for (int i = roots.size() - 1; i >= 0; i--) {
            for (WebView view : webViews(roots.get(i), true, new ArrayList<WebView>())) {
                Page page = pages.get(view);
                Matcher m = LINK.matcher(page == null ? "" : page.html);
                while (m.find()) {
                    String href = attr(m.group(1), "href");
                    // A link matches when its id equals the key exactly or its visible text
                    // contains the key; links without an href are skipped.
                    if (href != null && (a[1].equals(attr(m.group(1), "id")) || text(m.group(2)).contains(a[1]))) {
                        // fromHtml decodes entities in the href, so "a?x=1&amp;y=2" becomes
                        // "a?x=1&y=2".
                        follow(view, page, Html.fromHtml(href).toString());
                        return;
                    }
                }
            }
        }
        // Start's loop catches this and prints it as a failed action.
        throw new IllegalArgumentException("no link '" + a[1] + "' on a page shown");
    }

    private void follow(WebView view, Page page, String href) {
        String url = href.contains(":") ? href : resolve(page.url, href);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A tap counts as a gesture; when the client returns true the app has handled the URL and
        // nothing loads.
        if (client != null && client.shouldOverrideUrlLoading(view, request(url, true, null))) {
            return;
        }
        shadowOf(view).pushEntryToHistory(url);
        load(view, page, url, null);
    }

    /** The page shown by a WebView: its lines and links, and the scripts the app ran in it. */
    void describe(WebView view, StringBuilder b) {
        Page page = pages.get(view);
        if (page == null || page.url == null) {
            return;
        }
        // Head and script blocks are removed first, then each link is replaced by its own line
        // "[web a#id] text", so links are not split up by the line breaking below.
        Matcher m = LINK.matcher(page.html.replaceAll("(?is)<head>.*?</head>|<script.*?</script>", ""));
        StringBuffer marked = new StringBuffer();
        while (m.find()) {
            String id = attr(m.group(1), "id");
            m.appendReplacement(marked, Matcher.quoteReplacement("\n[web a" + (id == null ? "" : "#" + id) + "] " + text(m.group(2)) + "\n"));
        }
        m.appendTail(marked);
        // Lines break at block-level opening tags and at the newlines added around the links.
        for (String line : marked.toString().split("(?i)<(?:p|div|h\\d|li|br|tr)\\b[^>]*>|\n")) {
            // Link lines are already plain text; every other piece has its tags removed and its
            // whitespace collapsed.
            String t = line.startsWith("[web a") ? line : text(line);
            if (!t.isEmpty()) {
                b.append(t.startsWith("[web a") ? "   " : "   [web] ").append(t).append('\n');
            }
        }
        for (String script : page.scripts) {
            b.append("   [web script] ").append(script).append('\n');
        }
    }

    /** One load of the main frame, as a WebView reports it to its clients. */
    private void load(WebView view, Page page, String url, Map<String, String> headers) {
        ShadowWebView s = shadowOf(view);
        // Default clients stand in for missing ones, so every callback below can be called without
        // null checks.
        WebViewClient client = s.getWebViewClient() != null ? s.getWebViewClient() : new WebViewClient();
        android.webkit.WebChromeClient chrome = s.getWebChromeClient() != null ? s.getWebChromeClient() : new android.webkit.WebChromeClient();
        page.url = url;
        page.html = "";
        // Scripts belong to a single page, so they are cleared before onPageStarted.
        page.scripts.clear();
        client.onPageStarted(view, url, null);
        chrome.onProgressChanged(view, 10);
        String error = null;
        int code = WebViewClient.ERROR_UNKNOWN;
        try {
            // about: URLs skip interception and load as an empty page with no error.
            WebResourceResponse r = url.startsWith("about:") ? null : client.shouldInterceptRequest(view, request(url, false, headers));
            if (r != null) {
                // An intercepted response with no data gives an empty page.
                page.html = r.getData() == null ? "" : read(r.getData());
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(5000);
                c.setReadTimeout(10000);
                c.setRequestProperty("User-Agent", view.getSettings().getUserAgentString());
                for (Map.Entry<String, String> h : (headers == null ? Collections.<String, String>emptyMap() : headers).entrySet()) {
                    c.setRequestProperty(h.getKey(), h.getValue());
                }
                // A status of 400 or more reads the error stream, so a 404 body is still shown;
                // HTTP status codes never reach onReceivedError.
                InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
                page.html = in == null ? "" : read(in);
            } else if (!url.startsWith("about:")) {
                // Any other scheme, such as file: or mailto:, reports an unsupported scheme.
                code = WebViewClient.ERROR_UNSUPPORTED_SCHEME;
                error = "net::ERR_UNKNOWN_URL_SCHEME";
            }
        } catch (UnknownHostException e) {
            code = WebViewClient.ERROR_HOST_LOOKUP;
            error = "net::ERR_NAME_NOT_RESOLVED";
        } catch (IOException e) {
            code = WebViewClient.ERROR_CONNECT;
            error = "net::ERR_CONNECTION_REFUSED";
        }
        if (error != null) {
            client.onReceivedError(view, code, error, url);
        }
        Matcher title = TITLE.matcher(page.html);
        // onReceivedTitle fires only when the page has a title tag.
        if (title.find()) {
            chrome.onReceivedTitle(view, text(title.group(1)));
        }
        chrome.onProgressChanged(view, 100);
        client.onPageFinished(view, url);
    }

    private static List<WebView> webViews(View v, boolean shownOnly, List<WebView> into) {
        // A hidden view skips its whole subtree, so WebViews inside a gone parent are not
        // collected.
        if (shownOnly && !v.isShown()) {
            return into;
        }
        if (v instanceof WebView) {
            into.add((WebView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                webViews(((ViewGroup) v).getChildAt(i), shownOnly, into);
            }
        }
        return into;
    }

    /**
     * Every request is a main-frame GET with no redirect; hasGesture is true only for taps.
     */
    private static WebResourceRequest request(final String url, final boolean gesture, final Map<String, String> headers) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return gesture; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return headers == null ? Collections.<String, String>emptyMap() : headers; }
        };
    }

    /**
     * If the base cannot be parsed, for example a null page URL, the href is returned unchanged.
     */
    private static String resolve(String base, String href) {
        try {
            return new URL(new URL(base), href).toString();
        } catch (IOException e) {
            return href;
        }
    }

    /**
     * Only double-quoted values are matched, and the first match is returned.
     */
    private static String attr(String attrs, String name) {
        Matcher m = Pattern.compile("(?i)\\b" + name + "\\s*=\\s*\"([^\"]*)\"").matcher(attrs);
        return m.find() ? m.group(1) : null;
    }

    /**
     * Tags become spaces before entities are decoded, so "a<b>b</b>" reads "a b".
     */
    private static String text(String html) {
        return Html.fromHtml(html.replaceAll("<[^>]*>", " ")).toString().replaceAll("\\s+", " ").trim();
    }

    /**
     * Reads the whole stream as UTF-8 and closes it even when the read fails.
     */
    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
