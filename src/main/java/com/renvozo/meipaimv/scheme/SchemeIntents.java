package com.renvozo.meipaimv.scheme;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.meipaimv.util.AppUtils;

/**
 * scheme 构建intent
 */
public class SchemeIntents {
    public static Intent createViewIntent(Uri schemeUri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, schemeUri);
        //mtyum协议需要指定packageName
        if(isMtyumScheme(schemeUri.toString())) {
            intent.setPackage(AppUtils.getAppPackageName());
        }
        return intent;
    }

    /**
     * The prefix test runs on the raw string, before parsing, so it sees exactly what the caller
     * passed.
     */
    public static Intent createViewIntentFromString(String url) {
        final Uri uri = Uri.parse(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        //mtyum协议需要指定packageName
        if(isMtyumScheme(url)) {
            intent.setPackage(AppUtils.getAppPackageName());
        }
        return intent;
    }

    public static boolean isMtyumScheme(String scheme) {
        // The match is case-sensitive and needs both slashes; null or empty input gives false.
        return !TextUtils.isEmpty(scheme) && scheme.startsWith("mtyum://");
    }

    /**
     * 是mtmv:/协议吗？
     */
    public static boolean isMtmvScheme(final String scheme) {
        return !TextUtils.isEmpty(scheme) && scheme.startsWith("mtmv://");
    }

}
