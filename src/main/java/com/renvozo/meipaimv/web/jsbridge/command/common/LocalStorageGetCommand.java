package com.renvozo.meipaimv.web.jsbridge.command.common;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.meipaimv.web.jsbridge.command.BaseJsCommand;
import com.renvozo.meipaimv.web.url.checker.CacheHandler;
import com.renvozo.meipaimv.web.url.checker.CommandHandler;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import java.util.HashMap;

/**
 * 本地缓存获取
 */
public class LocalStorageGetCommand extends BaseJsCommand {
    static final String TAG = LocalStorageGetCommand.class.getSimpleName();

    public LocalStorageGetCommand(@NonNull final Activity activity, @NonNull final CommonWebView webView, @NonNull final Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public void onDataReceived(@NonNull final Object data) {
    }

    @Override
    public void doAction() {
        run(new LocalStorageGetCommand$1(this, Model.class));
    }

    final String wrapData(final String data) {
        return buildResponse(new HashMap<String, String>() {
            {
                put("data", TextUtils.isEmpty(data) ? "''" : data);
            }
        });
    }

    @NonNull
    @Override
    public CommandHandler createHandler() {
        return new CacheHandler();
    }

    public static class Model implements UnProguard {
        public String key;
    }
}
