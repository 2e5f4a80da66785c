/*
 * Stand-in for the scheme library's "openapp" handler. The URI is
 * mtcommand://openapp?package=...&url=...&version=...&scheme=...&push_title=...&push_installed=...
 * &push_not_installed=... . execute() opens the app (at its scheme if given) when it is installed
 * at that version or later; else gives the url to the listener (or the system); else opens the
 * app's store page (Google Play on the Google channel).
 */
package com.renvozo.scheme;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

public class SchemeBuilder {
    private final Context context;
    private final Uri uri;
    private final boolean googleChannel;
    private final OnOpenUrlListener listener;

    private SchemeBuilder(Builder builder) {
        this.context = builder.context;
        this.uri = Uri.parse(builder.uri == null ? "" : builder.uri);
        this.googleChannel = builder.googleChannel;
        this.listener = builder.listener;
    }

    private boolean isInstalled() {
        String pkg = uri.getQueryParameter("package");
        int version = 0;
        try {
            version = Integer.parseInt(uri.getQueryParameter("version"));
        } catch (Exception ignored) {
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
            return info.versionCode >= version;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean start(Intent intent) {
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public boolean execute() {
        String pkg = uri.getQueryParameter("package");
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        if (isInstalled()) {
            String scheme = uri.getQueryParameter("scheme");
            Intent intent = TextUtils.isEmpty(scheme) ? context.getPackageManager().getLaunchIntentForPackage(pkg)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
            if (start(intent)) {
                return true;
            }
        }
        String url = uri.getQueryParameter("url");
        if (!TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onOpenUrl(context, url);
                return true;
            }
            return start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        return start(new Intent(Intent.ACTION_VIEW, Uri.parse((googleChannel
                ? "https://play.google.com/store/apps/details?id=" : "market://details?id=") + pkg)));
    }

    public SchemeInfo getSchemeInfo() {
        return new SchemeInfo(uri.getQueryParameter("push_title"),
                uri.getQueryParameter(isInstalled() ? "push_installed" : "push_not_installed"), uri.toString());
    }

    public interface OnOpenUrlListener {
        void onOpenUrl(Context context, String url);
    }

    public static class SchemeInfo {
        private final String title;
        private final String content;
        private final String schemeUri;

        SchemeInfo(String title, String content, String schemeUri) {
            this.title = title;
            this.content = content;
            this.schemeUri = schemeUri;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getSchemeUri() {
            return schemeUri;
        }
    }

    public static class Builder {
        private final Context context;
        private final String uri;
        private boolean googleChannel;
        private OnOpenUrlListener listener;

        public Builder(Context context, String uri) {
            this.context = context;
            this.uri = uri;
        }

        public Builder setGoogleChannel(boolean googleChannel) {
            this.googleChannel = googleChannel;
            return this;
        }

        public Builder setOnOpenUrlListener(OnOpenUrlListener listener) {
            this.listener = listener;
            return this;
        }

        public SchemeBuilder build() {
            return new SchemeBuilder(this);
        }
    }
}
