/*
 * Only declares the calls; the views and their state live in the implementation. The host's
 * lifecycle and results (onResume, onPause, onActivityResult) are forwarded through it. Refresh
 * and progress are shown or hidden through separate calls, and isRefreshShowing reports the
 * refresh state back to the caller.
 */
package com.renvozo.meipaimv.web.page;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.webview.a.a_2;
import com.renvozo.webview.core.CommonWebChromeClient;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.core.c;

import java.util.Map;

/**
 * The views of a web page screen (web view, progress, refresh view, top bar) as
 * WebOnlineFragment drives them.
 */
public interface WebPage {
    View createView(LayoutInflater inflater, ViewGroup container);

    CommonWebView getWebView();

    void setListeners(View.OnClickListener clickListener, CommonWebChromeClient webChromeClient, c webViewClient, a_2 commonWebViewListener);

    void loadUrl(String url, Map<String, String> postParams);

    void setTitle(String title);

    void setTopBarShown(boolean show);

    void updateTopBarButtons();

    void setScrollEnabled(boolean scrollEnabled);

    void setSourceText(String text);

    void setProgress(int progress);

    void hideProgress(boolean needAnimation);

    void showRefresh();

    void hideRefresh();

    boolean isRefreshShowing();

    boolean handleBack();

    void hideKeyboard(Activity context);

    void clearWebView();

    void destroyWebView();

    void onResume();

    void onPause();

    void onActivityResult(int requestCode, int resultCode, Intent intent);
}
