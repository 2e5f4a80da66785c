/*
 * Compares the scheme's packagename parameter with this app's own package. The main or startup
 * screen opens only when the parameter is missing, empty or equal to that package. For any other
 * package name the handler does nothing.
 */
package com.renvozo.meipaimv.scheme.handlers;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.meipaimv.scheme.SchemeData;
import com.renvozo.meipaimv.scheme.SchemeHandler;
import com.renvozo.meipaimv.scheme.SchemeManager;
import com.renvozo.meipaimv.scheme.SchemeUriParams;

/**
 * 判断包名
 */
public class PackageNameSchemeHandler extends SchemeHandler {

    @Override
    public void handle(@NonNull Activity host, @NonNull SchemeData schemeData) {
        Uri schemeUri = schemeData.getSchemeUri();
        String packageName = SchemeUriParams.getQueryParam(schemeUri, "packagename");
        if (TextUtils.isEmpty(packageName) || packageName.equals(host.getPackageName())) {
            SchemeManager.startMainOrStartup(host);
        }
    }
}
