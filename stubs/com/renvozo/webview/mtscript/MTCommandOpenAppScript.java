/*
 * Stand-in for the web view SDK's "openapp" script (mtcommand://openapp?package=...&url=...
 * &version=...&scheme=...): opens the app if installed, else hands the url to a(webView, url),
 * which loads it in the web view.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.renvozo.scheme.SchemeBuilder;
import com.renvozo.webview.core.CommonWebView;

public class MTCommandOpenAppScript extends h {

    public MTCommandOpenAppScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean a() {
        Context context = activity != null ? activity : webView.getContext();
        SchemeBuilder.Builder builder = new SchemeBuilder.Builder(context, uri.toString());
        builder.setOnOpenUrlListener(new SchemeBuilder.OnOpenUrlListener() {
            @Override
            public void onOpenUrl(Context context, String url) {
                a(webView, url);
            }
        });
        return builder.build().execute();
    }

    @Override
    public boolean b() {
        return false;
    }

    protected void a(CommonWebView webView, String url) {
        webView.loadUrl(url);
    }
}
