/*
 * Abstract base for JsBridge commands built on the inherited h type. A subclass supplies doAction
 * and the CommandHandler that vets page URLs. In return it gets helpers that send script back to
 * the page and wrap a string map into a post-message script.
 */
package com.renvozo.meipaimv.web.jsbridge.command;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.web.jsbridge.factory.JsCommandHelper;
import com.renvozo.meipaimv.web.url.checker.CommandHandler;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.h;

import java.util.HashMap;

/**
 * JsBridge命令基类
 */
public abstract class BaseJsCommand extends h {
    private final Activity activity;

    public BaseJsCommand(@NonNull final Activity activity, @NonNull final CommonWebView webView, @NonNull final Uri uri) {
        super(activity, webView, uri);
        this.activity = activity;
    }

    @Override
    public boolean b() {
        return true;
    }

    @Override
    public boolean a() {
        // Runs doAction on the calling thread and then reports true, whatever doAction did; work
        // that finishes later answers the page through run.
        doAction();
        return true;
    }

    public abstract void doAction();

    public boolean isAllowed(@NonNull String url) {
        // Pre and beta builds accept any URL, and because the OR short-circuits no handler is
        // built; otherwise a fresh handler from createHandler judges the URL.
        return ApplicationConfigure.isPreOrBeta() || createHandler().checkUrl(url);
    }

    @NonNull
    public abstract CommandHandler createHandler();

    public boolean requiresAuth() {
        return false;
    }

    public void run(@NonNull String script) {
        c(script);
    }

    public void onDataReceived(@NonNull Object data) {
        //可覆写扩展其他功能
    }

    public String buildResponse(@Nullable HashMap<String, String> data) {
        return JsCommandHelper.buildPostMessageScript(k(), data);
    }


    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        //可覆写扩展其他功能
    }
}
