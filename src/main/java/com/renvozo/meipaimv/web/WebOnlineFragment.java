/*
 * Runs one web page inside a WebPage controller (TopBarWebPage) and ties it to a JS bridge, a
 * progress bar, an error/refresh view and page closing. onCreate reads LaunchWebParams from the
 * arguments. onCreateView builds the view, installs the chrome, view and listener clients, and
 * loads the start url through loadUrl, which picks request headers by host and by whether this is
 * the first page. Load callbacks toggle showingErrorPage and the refresh view, and refresh reloads
 * currentUrl only while that flag is set. The top bar buttons go through onBackPressed, closePage
 * or refresh.
 */
package com.renvozo.meipaimv.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.api.config.ApiConfig;
import com.renvozo.meipaimv.framework.R;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.web.bean.LaunchWebParams;
import com.renvozo.meipaimv.web.helper.HostUtils;
import com.renvozo.meipaimv.web.helper.LoggingWebViewListener;
import com.renvozo.meipaimv.web.helper.WebLog;
import com.renvozo.meipaimv.web.jsbridge.JsBridgeController;
import com.renvozo.meipaimv.web.jsbridge.JsBridgeListener;
import com.renvozo.meipaimv.web.page.TopBarWebPage;
import com.renvozo.meipaimv.web.page.WebPage;
import com.renvozo.meipaimv.web.url.UrlChecks;
import com.renvozo.webview.core.BaseWebViewClient;
import com.renvozo.webview.core.CommonWebChromeClient;
import com.renvozo.webview.core.CommonWebView;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebHistoryItem;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

public class WebOnlineFragment extends BaseFragment implements View.OnClickListener {
    private Handler handler = new Handler(Looper.getMainLooper());
    private LaunchWebParams launchParams;
    /**
     * Created in onCreate only when the params exist. Most methods use it without a null check.
     */
    private WebPage webController;
    private JsBridgeController jsBridge;
    private JsBridgeListener jsBridgeCallback;
    private WebOnlineChromeClient chromeClient;
    private WebOnlineViewClient webViewClient;
    /**
     * Last url passed to setCurrentUrl. It stays null until the first loadUrl gets past the
     * network check, which is how loadUrl tells the first page from later ones.
     */
    private String currentUrl;
    /**
     * Set by showErrorPage and also by every finished load. Cleared when a load starts or back
     * hides the refresh view. refresh acts only while it is true.
     */
    private boolean showingErrorPage;

    /**
     * The params travel in the arguments bundle under "params", which the fragment manager keeps
     * when it recreates the fragment.
     */
    public static WebOnlineFragment newInstance(@NonNull LaunchWebParams params) {
        WebOnlineFragment fragment = new WebOnlineFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("params", params);
        fragment.setArguments(bundle);
        return fragment;
    }

    public WebOnlineFragment() {
        // Both the web view class and the top bar id are registered with the base fragment's
        // status bar config.
        getStatusBarConfig().addViewClass(CommonWebView.class);
        //添加状态栏高度的边距
        getStatusBarConfig().addViewId(R.id.rl_web_top_bar);
        // These callbacks are attached to the bridge only in onCreateView, and only when the start
        // url has a host.
        jsBridgeCallback = new JsBridgeListener() {
            @Override
            public void onBackRequested() {
                onBackPressed();
            }

            @Override
            public void onOpenAppScheme(String scheme) {
                showLongToast(scheme);
            }

            @Override
            public void onLoadingChanged(boolean loading) {
                // Scrolling is enabled while the bridge reports loading and disabled otherwise.
                webController.setScrollEnabled(loading);
            }

            @Override
            public void onTitleChanged(boolean isShowProgress, String title) {
                if (isShowProgress) {
                    showProgress(title);
                } else {
                    dismissProgress();
                }
            }

            @Override
            public void onPageFinished() {
                closePage();
            }

            @Override
            public void onUrlChanged(String url) {
                loadUrl(url);
            }
        };
    }

    /**
     * Shared by the first load, bridge url changes, link clicks and refresh. It returns early on
     * an invalid context, and shows the error page with the refresh view when offline, leaving
     * currentUrl unchanged.
     */
    private void loadUrl(String url) {
        Context context = getContext();
        if (!ActivityUtils.isContextValid(context)) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showErrorPage(true);
            return;
        }

        // Progress 10 goes through the chrome client so the bar appears before the page reports
        // any progress.
        updateProgress(10);
        // Only urls that isMeipaiHost accepts get request headers. Every other host loads with
        // none.
        if (UrlChecks.isMeipaiHost(url)) {
            String oldUrl = currentUrl;
            setCurrentUrl(url);

            // For the first page, an https url always gets an Access-Token header, falling back to
            // "default_token" without a login, and every first page gets the mp-common params.
            if (oldUrl == null) {
                //首次访问页面
                HashMap<String, String> headers = new HashMap<>();
                //https链接添加Access-Token请求头
                if (UrlChecks.isMeipaiHttpsUrl(url)) {
                    OauthBean oauth = AccountHelper.getOauthBean();
                    if (AccountHelper.hasAccessToken(oauth)) {
                        headers.put("Access-Token", oauth.getAccess_token());
                    } else {
                        headers.put("Access-Token", "default_token");
                    }
                }
                headers.put("mp-common", ApiConfig.getInstance().getCommonParams(context));
                webController.loadUrl(url, headers);
            } else {
                // Later pages send the token only when logged in and the url is https. Otherwise
                // they load with no headers at all.
                OauthBean oauth = AccountHelper.getOauthBean();
                //https链接添加Access-Token请求头
                if (UrlChecks.isMeipaiHttpsUrl(url)
                        && AccountHelper.hasAccessToken(oauth)) {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Access-Token", oauth.getAccess_token());

                    webController.loadUrl(url, headers);
                } else {
                    webController.loadUrl(url, null);
                }
            }
        } else {
            // Other hosts still update currentUrl and the top bar's source host.
            setCurrentUrl(url);
            webController.loadUrl(url, null);
        }
    }

    /**
     * Nothing changes, not even showingErrorPage, when the fragment is detached or being removed,
     * or its activity is invalid.
     */
    private void showErrorPage(boolean showRefreshView) {
        if (!isDetached() && !isRemoving() && ActivityUtils.isContextValid(getActivity())) {
            webController.setTitle("");
            webController.hideProgress(false);
            if (showRefreshView) {
                webController.showRefresh();
            }
            showingErrorPage = true;
        }
    }

    private void setCurrentUrl(String url) {
        this.currentUrl = url;
        // The top bar source text shows only the host that HostUtils.extractHost takes from the
        // url.
        webController.setSourceText(HostUtils.extractHost(url));
    }

    private void restoreUrl(String url) {
        setCurrentUrl(url);
    }

    /**
     * Runs when a page starts and when back hides the refresh view. refresh then does nothing
     * until the next error or finished load.
     */
    private void onLoadStarted() {
        //关闭错误页面，不显示刷新框
        webController.hideRefresh();
        showingErrorPage = false;
    }

    /**
     * updateProgress(100) makes the chrome client hide the bar. The title comes from the web
     * view's current page.
     */
    private void onLoadFinished() {
        //设置进度条为满格
        updateProgress(100);
        CommonWebView webView = webController.getWebView();
        if (webView != null) {
            webController.setTitle(webView.getTitle());
        }
        webController.updateTopBarButtons();

        // This makes the refresh action reload currentUrl after any finished page, not only after
        // errors.
        showingErrorPage = true;
    }

    /**
     * Returns null when there is no web view, no history list or no current item. Callers pass
     * that null on to setCurrentUrl.
     */
    private String getCurrentHistoryUrl() {
        String url = null;
        CommonWebView webView = webController.getWebView();
        if (webView != null) {
            WebBackForwardList backList = webView.copyBackForwardList();
            if (backList != null) {
                WebHistoryItem historyItem = backList.getCurrentItem();
                if (historyItem != null) {
                    url = historyItem.getUrl();
                }
            }
        }
        return url;
    }

    /**
     * The keyboard is hidden first. With entries on the back stack only the top one is popped;
     * otherwise the whole activity finishes.
     */
    private void closePage() {
        FragmentActivity activity = getActivity();
        if (!ActivityUtils.isContextValid(activity)) {
            return;
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        webController.hideKeyboard(getActivity());
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate();
        } else {
            getActivity().finish();
        }
    }

    /**
     * Goes through the chrome client, so its 10% floor and its hide at 100 apply. Before
     * onCreateView the client is null and this does nothing.
     */
    public void updateProgress(int progress) {
        if (chromeClient != null) {
            chromeClient.onProgressChanged(webController.getWebView(), progress);
        }
    }

    /**
     * Returning true means back was handled. The checks run in this order: isDoubleClick, the
     * refresh view, an active JS command, web history, and finally closing the page. With an
     * invalid activity, back is simply consumed.
     */
    @Override
    public boolean onBackPressed() {
        if (!ActivityUtils.isContextValid(getActivity())) {
            return true;
        }

        boolean result;
        if (isDoubleClick()) {
            result = true;
            WebLog.logTagged(WebOnlineFragment.class, "onBack cancel：isProcessing");
        } else if (webController.isRefreshShowing()) {
            CommonWebView webView = webController.getWebView();
            // With a url loaded, back only hides the refresh view. With none, it closes the page
            // and returns false, the only unhandled result.
            if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
                //如果刷新区域正在显示，则隐藏刷新区域
                onLoadStarted();
                result = true;
            } else {
                closePage();
                result = false;
            }
        } else if (jsBridge != null && jsBridge.hasCommandRequiringAuth()) {
            result = true;
        } else if (webController.handleBack()) {
            WebLog.logTagged(WebOnlineFragment.class, "goBack");
            // After going back, the url is read from the current history item so that currentUrl
            // and the source host follow.
            restoreUrl(getCurrentHistoryUrl());
            onLoadStarted();
            result = true;
        } else {
            //如果webview无法后退，则按返回键关闭网页
            closePage();
            result = true;
        }
        return result;
    }

    /**
     * Nothing happens unless showingErrorPage is set. It then reloads currentUrl through loadUrl's
     * header rules.
     */
    public void refresh() {
        if (showingErrorPage) {
            loadUrl(currentUrl);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the web page first, then to the JS bridge when one exists.
        webController.onActivityResult(requestCode, resultCode, data);
        if (jsBridge != null) {
            jsBridge.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // The left menu skips the double-click check here because onBackPressed runs its own. It
        // then falls through to the id checks below, which match neither button.
        if (v.getId() == R.id.tv_web_top_bar_left_menu) {
            onBackPressed();
        } else if (isDoubleClick()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.tv_web_top_bar_close) {
            closePage();
        } else if (id == R.id.rl_web_click_refresh) {
            refresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Missing params close the page and leave webController null, which onCreateView checks
        // before building anything.
        if (bundle == null || (launchParams = (LaunchWebParams) bundle.getSerializable("params")) == null) {
            closePage();
            return;
        }

        if (webController == null) {
            webController = new TopBarWebPage();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        // The view stays null when onCreate found no params.
        if (webController != null) {
            rootView = webController.createView(inflater, container);

            chromeClient = new WebOnlineChromeClient();
            webViewClient = new WebOnlineViewClient();
            webController.setListeners(this, chromeClient, webViewClient, new WebOnlineClient());
            webController.setTitle(launchParams.title);
            webController.setTopBarShown(launchParams.enableTopBar);

            // The bridge and the first load need a non-empty url whose parsed form has a host. A
            // bare path leaves the page blank and jsBridge null.
            if (!TextUtils.isEmpty(launchParams.url)
                    && !TextUtils.isEmpty(Uri.parse(launchParams.url).getHost())) {
                jsBridge = new JsBridgeController(this, webController.getWebView());
                jsBridge.setListener(jsBridgeCallback);
                loadUrl(launchParams.url);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        //清除所有延时执行
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (jsBridge != null) {
            // The bridge is destroyed before the web view it was built on.
            jsBridge.destroy();
        }

        if (webController != null) {
            //释放webview等相关内存
            webController.destroyWebView();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (webController != null) {
            // Hiding pauses the page and showing resumes it, in the same way as the lifecycle
            // callbacks below.
            if (hidden) {
                webController.onPause();
            } else {
                webController.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webController.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webController.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Visibility hints can reach here when no controller exists, hence the check. A pager's
        // visibility, hidden changes and the lifecycle can each pause or resume the same page.
        if (webController != null) {
            if (isVisibleToUser) {
                webController.onResume();
            } else {
                webController.onPause();
            }
        }
    }

    /**
     * Blocks requests to hosts that HostUtils.isLocalHost accepts, and routes navigation through
     * the fragment's loadUrl.
     */
    private class WebOnlineViewClient extends BaseWebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String webUrl) {
            //拦截指定域名的请求
            String host = Uri.parse(webUrl).getHost();
            if (HostUtils.isLocalHost(host)) {
                // An empty WebResourceResponse answers the request in place of the network, so the
                // page gets no data from that host.
                return new WebResourceResponse(null, null, null);
            } else {
                return super.shouldInterceptRequest(webView, webUrl);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String interceptUrl) {
            // This always returns true, so the web view never follows a link itself. When the base
            // client does not take the url, http and https urls go through loadUrl to get the
            // header rules, and other urls are dropped.
            boolean result = super.shouldOverrideUrlLoading(webView, interceptUrl);
            if (!result) {
                if (URLUtil.isNetworkUrl(interceptUrl)) {
                    loadUrl(interceptUrl);
                }
            }
            return true;
        }
    }

    /**
     * Progress below 10 is raised to 10 and progress 100 hides the bar; the top bar buttons are
     * refreshed on each update.
     */
    public class WebOnlineChromeClient extends CommonWebChromeClient {
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            //前面10%的进度直接显示，防止进度条不出现
            newProgress = Math.max(newProgress, 10);

            webController.updateTopBarButtons();
            if (newProgress == 100) {
                //关闭进度条
                webController.hideProgress(true);
            } else {
                //设置当前的网页加载进度
                webController.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            // Page titles are applied here only on models whose name contains OPPO and that use
            // the system web core. Elsewhere the title is set in onLoadFinished.
            if (Build.MODEL.contains("OPPO")
                    && ((CommonWebView) webView).isSystemCore()
                    && !TextUtils.isEmpty(title)
                    && webController != null) {
                webController.setTitle(title);
            }
        }
    }

    private class WebOnlineClient extends LoggingWebViewListener {
        @Override
        public boolean a(CommonWebView view) {
            //调用js注入脚本
            if (jsBridge != null) {
                jsBridge.initJsBridge(null, false);
            }
            return true;
        }

        @Override
        public boolean a(CommonWebView view, Uri uri) {
            boolean result = true;
            // With no uri or no current url the result is true without asking the bridge.
            // Otherwise it is true only when the bridge executes the command against currentUrl.
            if (uri != null && !TextUtils.isEmpty(currentUrl)) {
                result = jsBridge != null && jsBridge.executeCommand(currentUrl, uri);
            }
            return result;
        }

        @Override
        public boolean b(CommonWebView view, Uri uri) {
            boolean result;
            //target url scheme proc
            if (UrlChecks.isSchemeUrl(uri.toString())) {
                // Scheme urls go to WebLauncher.openScheme, which turns a failure into a toast.
                // Any other uri returns false.
                WebLauncher.openScheme(WebOnlineFragment.this, uri);
                result = true;
            } else {
                result = false;
            }
            return result;
        }

        @Override
        public void a(WebView view, int errorCode, String description, String failingUrl) {
            super.a(view, errorCode, description, failingUrl);
            //遇到url无法加载时，清空重置
            webController.clearWebView();
            showErrorPage(false);
        }

        @Override
        public void a(WebView view, String url, Bitmap favicon) {
            super.a(view, url, favicon);
            // Hides the refresh view and clears showingErrorPage for the new load.
            onLoadStarted();
        }

        @Override
        public void a(WebView view, String url) {
            super.a(view, url);
            // Fills the progress bar, sets the title and marks the page so that refresh reloads
            // it.
            onLoadFinished();
        }

        @Override
        public boolean a(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // currentUrl is first reset from the current history item. The result is whether that
            // url passes isMeipaiUrl.
            setCurrentUrl(getCurrentHistoryUrl());
            return UrlChecks.isMeipaiUrl(currentUrl);
        }
    }
}
