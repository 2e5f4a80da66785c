package com.renvozo.meipaimv.web.jsbridge.command.common;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.renvozo.meipaimv.web.jsbridge.command.BaseJsCommand;
import com.renvozo.meipaimv.web.url.checker.CacheHandler;
import com.renvozo.meipaimv.web.url.checker.CommandHandler;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

/**
 * 本地缓存写入
 */
public class LocalStorageSetCommand extends BaseJsCommand {
    static final String TAG = LocalStorageSetCommand.class.getSimpleName();

    public LocalStorageSetCommand(@NonNull final Activity activity, @NonNull final CommonWebView webView, @NonNull final Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public void doAction() {
        run(new LocalStorageSetCommand$1(this, Model.class));
    }

    @NonNull
    @Override
    public CommandHandler createHandler() {
        return new CacheHandler();
    }

    public static class Model implements UnProguard {
        public String key;
        public String value;
    }
}
