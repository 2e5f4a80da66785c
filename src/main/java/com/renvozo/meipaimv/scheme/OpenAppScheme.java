package com.renvozo.meipaimv.scheme;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.util.StoragePaths;
import com.renvozo.meipaimv.util.debug.DebugConfig;
import com.renvozo.scheme.SchemeBuilder;

import java.net.URLEncoder;

public class OpenAppScheme {

    public static SchemeBuilder openApp(Context context, MTSchemeBean bean) {
        StringBuilder url = new StringBuilder();
        url.append(buildOpenAppUrl(bean.getPackage_name(), bean.getUrl(), bean.getVersion(), bean.getScheme()));
        // The push fields start with "&" because a non-null result from buildOpenAppUrl already
        // carries "?package=...".
        if (!TextUtils.isEmpty(bean.getPush_title())) {
            url.append("&push_title=").append(URLEncoder.encode(bean.getPush_title()));
        }
        if (!TextUtils.isEmpty(bean.getPush_installed())) {
            url.append("&push_installed=").append(URLEncoder.encode(bean.getPush_installed()));
        }
        if (!TextUtils.isEmpty(bean.getPush_not_installed())) {
            url.append("&push_not_installed=").append(URLEncoder.encode(bean.getPush_not_installed()));
        }
        return new SchemeBuilder.Builder(context, url.toString()).build();
    }

    /**
     * 生成打开app scheme
     * @param packageName 应用包名
     */
    @Nullable
    public static String buildOpenAppUrl(String packageName, @Nullable String url, @Nullable
            Integer version, @Nullable String scheme) {
        // Package is the only required field; without it no URL is produced and the caller gets
        // null.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("mtcommand://openapp");
        urlBuilder.append("?package=").append(URLEncoder.encode(packageName));
        if (!TextUtils.isEmpty(url)) {
            urlBuilder.append("&url=").append(URLEncoder.encode(url));
        }
        // A null, zero or negative version is left out; version 3 adds "&version=3", while version
        // 0 adds nothing.
        if (version != null && version > 0) {
            urlBuilder.append("&version=").append(URLEncoder.encode(String.valueOf(version)));
        }
        if(!TextUtils.isEmpty(scheme)) {
            urlBuilder.append("&scheme=").append(URLEncoder.encode(scheme));
        }
        return urlBuilder.toString();
    }

    /**
     * 处理openApp scheme消息
     * @param uri 原始scheme uri
     */
    public static void handleOpenAppUrl(final Context context, final String uri) {
        if(context == null) {
            return;
        }
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        // The builder gets the application context rather than the caller, which MTSchemeActivity
        // finishes straight after this returns.
        final Context appContext = context.getApplicationContext();
        if (isOpenAppUrl(uri)) {
            if (ApplicationConfigure.isAlphaOrInternal()) {
                Debug.log("MTSchemeActivity", "" + "url = " + uri);
            }
            // isCurrentAppUrl only changes a log line here; a URL aimed at this app is still
            // executed like any other.
            if(isCurrentAppUrl(uri) && ApplicationConfigure.isAlphaOrInternal()) {
                Debug.log("MTSchemeActivity", "" + "current url is targeting to current App");
            }
            final SchemeBuilder.Builder schemeBuilder = new SchemeBuilder.Builder(appContext, uri);
            schemeBuilder.setGoogleChannel(ApplicationConfigure.isGoogle());
            schemeBuilder.setOnOpenUrlListener(new SchemeBuilder.OnOpenUrlListener() {
                @Override
                public void onOpenUrl(Context context, String url) {
                    // The received url is wrapped into a web view scheme by StoragePaths and
                    // opened as an ACTION_VIEW intent; when this runs is decided inside
                    // SchemeBuilder.
                    final Intent webView = SchemeIntents.createViewIntentFromString(StoragePaths.buildWebViewScheme(url));
                    webView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//这里会开启新的Task，需要FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(webView);
                }
            });
            final boolean result = schemeBuilder.build().execute();
            if (ApplicationConfigure.isAlphaOrInternal()) {
                Debug.log("MTSchemeActivity", "" + "execute result = " + result);
            }
        }
    }

    public static boolean isOpenAppUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("mtcommand://openapp");
    }

    /**
     * 目标是目前在跑的App（包名对应）
     */
    public static boolean isCurrentAppUrl(String url) {
        // Returns true only when the string is an openapp URL whose "package" query parameter
        // equals DebugConfig.getPackageName(); any exception while parsing is swallowed and gives
        // false.
        if(isOpenAppUrl(url)) {
            try {
                Uri uri = Uri.parse(url);
                if(uri != null) {
                    String targetPackageName = uri.getQueryParameter("package");
                    // Calling equals on the DebugConfig value means a missing package parameter
                    // (null) yields false instead of throwing.
                    if(DebugConfig.getPackageName().equals(targetPackageName)) {
                        return true;
                    }
                }
            } catch (Exception e){}
        }
        return false;
    }
}
