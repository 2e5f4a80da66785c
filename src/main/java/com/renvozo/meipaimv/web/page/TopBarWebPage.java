/*
 * A web page with a top bar holding a close button, a menu button and a title. The web view sits
 * inside a ScrollerWebView, which also shows a source line. inflateView stores every child view,
 * and findWebView then takes the inner web view from the scroller. The refresh view and the web
 * content swap visibility, and the close button follows the web view's back history.
 */
package com.renvozo.meipaimv.web.page;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.framework.R;
import com.renvozo.meipaimv.widget.MTWebView;
import com.renvozo.meipaimv.widget.ScrollerWebView;
import com.renvozo.webview.a.a_2;
import com.renvozo.webview.core.CommonWebChromeClient;
import com.renvozo.webview.core.c;

public class TopBarWebPage extends BaseWebPage {
    private TextView closeButton;
    private TextView menuButton;
    private TextView titleText;
    private ScrollerWebView scrollWebView;
    private View topBar;
    private MTWebView webView2;

    @Override
    public MTWebView findWebView(View rootView) {
        // scrollWebView is set in inflateView. This works only because createView calls
        // inflateView before findWebView.
        webView2 = scrollWebView.getWebView();
        return webView2;
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.webview_fragment, container, false);
        closeButton = (TextView) view.findViewById(R.id.tv_web_top_bar_close);
        titleText = (TextView) view.findViewById(R.id.tv_web_title);
        menuButton = (TextView) view.findViewById(R.id.tv_web_top_bar_left_menu);
        scrollWebView = (ScrollerWebView) view.findViewById(R.id.webview);
        topBar = view.findViewById(R.id.rl_web_top_bar);
        return view;
    }

    @Override
    public void setTitle(String title) {
        // Empty titles are ignored, and so are titles sent while the title view is not visible.
        // The text already shown stays.
        if (titleText != null && titleText.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
    }

    @Override
    public void setTopBarShown(boolean show) {
        // Can only hide the bar. Passing true never makes a hidden top bar visible again.
        if (topBar != null && !show) {
            topBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateTopBarButtons() {
        // The close button appears when the web view has back history, and the title then drops to
        // 7 ems to leave room. With no history the button is hidden and the title goes back to 9
        // ems. A visibility check first stops a repeat call from changing anything.
        if (closeButton != null && titleText != null && webView2 != null) {
            if (closeButton.getVisibility() != View.VISIBLE && webView2.canGoBack()) {
                closeButton.setVisibility(View.VISIBLE);
                titleText.setMaxEms(7);
            } else if (closeButton.getVisibility() == View.VISIBLE && !webView2.canGoBack()) {
                closeButton.setVisibility(View.GONE);
                titleText.setMaxEms(9);
            }
        }
    }

    @Override
    public void setScrollEnabled(boolean scrollEnabled) {
        if (scrollWebView != null) {
            scrollWebView.setEnableScroller(scrollEnabled);
        }
    }

    @Override
    public void showRefresh() {
        super.showRefresh();
        // The refresh view and the web content are swapped, so only one of them shows.
        if (scrollWebView != null && scrollWebView.getVisibility() == View.VISIBLE) {
            scrollWebView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void hideRefresh() {
        super.hideRefresh();
        if (scrollWebView != null && scrollWebView.getVisibility() != View.VISIBLE) {
            scrollWebView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setListeners(View.OnClickListener clickListener, CommonWebChromeClient webChromeClient, c webViewClient, a_2 commonWebViewListener) {
        super.setListeners(clickListener, webChromeClient, webViewClient, commonWebViewListener);
        // These buttons are used without null checks, so createView must have run first.
        menuButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
    }

    @Override
    public void setSourceText(String text) {
        if (scrollWebView != null) {
            // Fills the webpage_from string resource with the given text.
            scrollWebView.setText(String.format(BaseApplication.a().getString(R.string.webpage_from), text));
        }
    }
}
