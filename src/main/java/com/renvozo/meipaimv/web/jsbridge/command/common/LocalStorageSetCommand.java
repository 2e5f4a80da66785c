/*
 * Stores a key and value sent by a web page in WebCache. doAction hands a WriteRequestHandler to
 * the inherited run, and its a(Model) override submits a WriteCacheTask to TaskExecutor.
 * WebCache.writeCache therefore runs on a pool thread, and nothing waits on the returned Future.
 * createHandler supplies a CacheHandler, which accepts only file URLs and the app's own hosts.
 */
package com.renvozo.meipaimv.web.jsbridge.command.common;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;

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

/**
 * 本地缓存写入
 */
public class LocalStorageSetCommand extends BaseJsCommand {
    /**
     * Also the name the pool thread carries while a write runs.
     */
    static final String TAG = LocalStorageSetCommand.class.getSimpleName();

    public LocalStorageSetCommand(@NonNull final Activity activity, @NonNull final CommonWebView webView, @NonNull final Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public void doAction() {
        run(new WriteRequestHandler(this, Model.class));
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

    static class WriteRequestHandler extends h.a_2<LocalStorageSetCommand.Model> {
        final LocalStorageSetCommand command;

        WriteRequestHandler(LocalStorageSetCommand command, Class cls) {
            // This is a qualified superclass constructor call: the superclass is an inner class,
            // and command becomes its enclosing instance.
            command.super(cls);
            this.command = command;
        }

        @Override
        protected void a(LocalStorageSetCommand.Model model) {
            // The cache file is written off the main thread.
            TaskExecutor.submit(new WriteCacheTask(this, LocalStorageSetCommand.TAG, model));
        }
    }

    static class WriteCacheTask extends NamedTask {
        final LocalStorageSetCommand.Model model;
        final WriteRequestHandler parent;

        WriteCacheTask(WriteRequestHandler parent, String name, LocalStorageSetCommand.Model model) {
            super(name);
            this.parent = parent;
            this.model = model;
        }

        @Override
        public void execute() {
            // A null or empty key or value ends the task without calling writeCache, so such a
            // request leaves any stored entry as it was.
            if ((!EmptyStrings.isEmptyOrNull(this.model.key)) && (!EmptyStrings.isEmptyOrNull(this.model.value))) {
                WebCache.writeCache(this.model.key, this.model.value);
            }
        }
    }
}
