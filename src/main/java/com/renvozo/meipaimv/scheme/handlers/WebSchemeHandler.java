/*
 * Opens an in-app web page for the scheme's url parameter. The url first has its st parameter
 * removed, then goes into WebLauncher with an empty second builder argument.
 */
package com.renvozo.meipaimv.scheme.handlers;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.scheme.SchemeData;
import com.renvozo.meipaimv.scheme.SchemeHandler;
import com.renvozo.meipaimv.scheme.SchemeManager;
import com.renvozo.meipaimv.scheme.SchemeUriParams;
import com.renvozo.meipaimv.util.UrlUtils;
import com.renvozo.meipaimv.web.WebLauncher;
import com.renvozo.meipaimv.web.bean.LaunchWebParams;

/**
 * web页面
 */
public class WebSchemeHandler extends SchemeHandler {

    @Override
    public void handle(@NonNull Activity host, @NonNull SchemeData schemeData) {
        // Only st is listed for removal; the rest of the url is passed on to the launcher.
        String url = UrlUtils.removeParams(SchemeUriParams.getQueryParam(schemeData.getSchemeUri(), "url"), new String[]{"st"});
        Debug.a("WebSchemeHandler", "HOST_WEBVIEW url=" + url);
        // Any exception while building or starting the intent is printed and swallowed, so a bad
        // url leaves the host where it is.
        try {
            Intent intent =
                    WebLauncher.createIntent(host, (new LaunchWebParams.Builder(url, "")).build());
            SchemeManager.startIntent(host, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
