/*
 * JsBridge command that tells the listener the page has finished; its URL check accepts whatever
 * LocalOrNetworkUrlChecker accepts.
 */
package com.renvozo.meipaimv.web.jsbridge.command.common;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.renvozo.meipaimv.web.jsbridge.JsBridgeListener;
import com.renvozo.meipaimv.web.jsbridge.command.BaseJsCommand;
import com.renvozo.meipaimv.web.url.checker.CommandHandler;
import com.renvozo.meipaimv.web.url.checker.LocalOrNetworkUrlChecker;
import com.renvozo.webview.core.CommonWebView;

/**
 * JsBridge调用完成
 */
public class BridgeInvokeCommand extends BaseJsCommand {
    private JsBridgeListener listener;

    public BridgeInvokeCommand(@NonNull final Activity activity, @NonNull final CommonWebView webView, @NonNull final Uri uri, @NonNull final JsBridgeListener listener) {
        super(activity, webView, uri);
        this.listener = listener;
    }

    @Override
    public void doAction() {
        // Nothing is sent back to the page; the listener alone decides how to react to the
        // finished page.
        listener.onPageFinished();
    }

    @NonNull
    @Override
    public CommandHandler createHandler() {
        // A new checker is built on each isAllowed call outside pre and beta builds.
        return new LocalOrNetworkUrlChecker();
    }
}
