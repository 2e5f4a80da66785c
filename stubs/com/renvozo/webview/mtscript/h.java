/*
 * Stand-in for the web view SDK's script command base. A script comes as
 * mtcommand://NAME?handler=HANDLER&params=JSON: k() is its handler, run(parser) hands the params
 * as a model to the parser, and c(script) runs JavaScript in the page (from any thread).
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.renvozo.webview.core.CommonWebView;

public abstract class h {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    protected final Activity activity;
    protected final CommonWebView webView;
    protected final Uri uri;

    public h(Activity activity, CommonWebView webView, Uri uri) {
        this.activity = activity;
        this.webView = webView;
        this.uri = uri;
    }

    /** Runs the script; true if it was handled. */
    public abstract boolean a();

    /** Whether the script runs only while its activity is alive. */
    public abstract boolean b();

    private boolean isDead() {
        return b() && (activity == null || activity.isFinishing());
    }

    protected void c(final String script) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!isDead() && webView != null) {
                    webView.loadUrl(script);
                }
            }
        });
    }

    protected String k() {
        return uri.getQueryParameter("handler");
    }

    public void run(a_2<?> parser) {
        if (!isDead()) {
            parser.parse();
        }
    }

    /** Parses the script's params into a model of the given class. */
    public abstract class a_2<T> {
        private final Class<T> cls;

        public a_2(Class<T> cls) {
            this.cls = cls;
        }

        protected abstract void a(T model);

        void parse() {
            String params = uri.getQueryParameter("params");
            T model;
            try {
                model = new Gson().fromJson(TextUtils.isEmpty(params) ? "{}" : params, cls);
            } catch (Exception e) {
                Log.e("MTScript", "bad params: " + params, e);
                return;
            }
            a(model);
        }
    }
}
