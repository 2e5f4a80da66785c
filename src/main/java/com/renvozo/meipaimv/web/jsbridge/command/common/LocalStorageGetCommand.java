/*
 * JsBridge command that reads a cached string for a key sent by the page and returns it as a
 * post-message script. doAction hands a ReadRequestHandler to the inherited run overload. Its
 * callback receives the parsed Model and submits a ReadCacheTask to TaskExecutor. That task reads
 * WebCache and sends the wrapped result through run, and URL checks use CacheHandler.
 */
package com.renvozo.meipaimv.web.jsbridge.command.common;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.meipaimv.util.thread.NamedTask;
import com.renvozo.meipaimv.util.thread.TaskExecutor;
import com.renvozo.meipaimv.web.helper.EmptyStrings;
import com.renvozo.meipaimv.web.helper.WebCache;
import com.renvozo.meipaimv.web.jsbridge.command.BaseJsCommand;
import com.renvozo.meipaimv.web.url.checker.CacheHandler;
import com.renvozo.meipaimv.web.url.checker.CommandHandler;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.h;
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

    /**
     * Left empty, so any data passed to this hook is ignored; results reach the page only through
     * the read task.
     */
    @Override
    public void onDataReceived(@NonNull final Object data) {
    }

    @Override
    public void doAction() {
        run(new ReadRequestHandler(this, Model.class));
    }

    /**
     * An empty or null value becomes the two-character literal '' so the script still carries a
     * valid empty string; any other value is inserted as is.
     */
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

    static class ReadRequestHandler extends h.a_2<LocalStorageGetCommand.Model> {
        final LocalStorageGetCommand command;

        ReadRequestHandler(LocalStorageGetCommand command, Class cls) {
            // Qualified superclass constructor call: h.a_2 is an inner class of h, so the command
            // is passed as its enclosing instance.
            command.super(cls);
            this.command = command;
        }

        @Override
        protected void a(LocalStorageGetCommand.Model model) {
            // The cache file is read off the main thread; the answer goes back to the page from there.
            TaskExecutor.submit(new ReadCacheTask(this, LocalStorageGetCommand.TAG, model));
        }
    }

    static class ReadCacheTask extends NamedTask {
        final ReadRequestHandler parent;
        final LocalStorageGetCommand.Model model;

        ReadCacheTask(ReadRequestHandler parent, String name, LocalStorageGetCommand.Model model) {
            super(name);
            this.parent = parent;
            this.model = model;
        }

        @Override
        public void execute() {
            String key = model.key;
            // A null or empty key skips the cache read entirely, so the page receives '' back.
            String data = EmptyStrings.isEmptyOrNull(key) ? null : WebCache.readCache(key);
            this.parent.command.run(this.parent.command.wrapData(data));
        }
    }
}
