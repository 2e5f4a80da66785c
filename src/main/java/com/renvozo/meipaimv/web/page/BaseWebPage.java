/*
 * A base web page that owns a web view, a progress bar and a click-to-refresh view. createView
 * first calls the subclass's inflateView, then looks up the refresh view and progress bar by id
 * and gets the web view from findWebView. Later calls such as loadUrl, onResume, onPause and
 * handleBack forward to these views. Every method checks its view for null, so a layout without
 * one of them still works.
 */
package com.renvozo.meipaimv.web.page;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import com.renvozo.meipaimv.framework.R;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.widget.MTWebView;
import com.renvozo.webview.a.a_2;
import com.renvozo.webview.core.CommonWebChromeClient;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.core.c;

import java.util.Map;

public abstract class BaseWebPage implements WebPage {
    private View refreshView;
    private MTWebView webView;
    private ProgressBar progressBar;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // inflateView must run before findWebView, because a subclass can set the fields that
        // findWebView reads while it inflates.
        View view = inflateView(inflater, container);
        refreshView = view.findViewById(R.id.rl_web_click_refresh);
        webView = findWebView(view);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_web);
        return view;
    }

    public abstract MTWebView findWebView(View rootView);
    public abstract View inflateView(LayoutInflater inflater, ViewGroup container);

    @Override
    public void setProgress(int progress) {
        if (progressBar != null) {
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void showRefresh() {
        if (refreshView != null && refreshView.getVisibility() != View.VISIBLE) {
            refreshView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideRefresh() {
        if (refreshView != null && refreshView.getVisibility() == View.VISIBLE) {
            // INVISIBLE rather than GONE, so the refresh view keeps its space in the layout.
            refreshView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean isRefreshShowing() {
        return refreshView != null && refreshView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void destroyWebView() {
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public CommonWebView getWebView() {
        return webView;
    }

    @Override
    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (webView != null) {
            webView.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void hideKeyboard(Activity context) {
        // Does nothing for an activity that ActivityUtils reports as invalid. The keyboard is
        // found through the web view's window token.
        if (webView != null && ActivityUtils.isActivityValid(context)) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
        }
    }

    @Override
    public boolean handleBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return false;
    }

    @Override
    public void setListeners(View.OnClickListener clickListener, CommonWebChromeClient webChromeClient, c webViewClient, a_2 commonWebViewListener) {
        if (refreshView != null) {
            refreshView.setOnClickListener(clickListener);
        }

        if (webView != null) {
            webView.setWebChromeClient(webChromeClient);
            webView.setWebViewClient(webViewClient);
            webView.setCommonWebViewListener(commonWebViewListener);
        }
    }

    @Override
    public void clearWebView() {
        if (webView != null) {
            webView.clearView();
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> postParams) {
        if (webView != null) {
            if (postParams == null) {
                webView.loadUrl(url);
            } else {
                webView.loadUrl(url, postParams);
            }
        }
    }

    @Override
    public void hideProgress(boolean needAnimation) {
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            if (needAnimation) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                alphaAnimation.setDuration(1000);
                progressBar.startAnimation(alphaAnimation);
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
