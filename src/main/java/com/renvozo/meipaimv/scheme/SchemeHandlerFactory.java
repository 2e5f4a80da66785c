/*
 * Maps the host of a scheme URI to a new handler instance for SchemeManager.handle, building a
 * fresh handler on each call. Hosts are matched exactly and case-sensitively through a string
 * switch. A missing host and the "openapp" host both get PackageNameSchemeHandler. Any unknown
 * host falls back to UnsupportedCampaignSchemeHandler, so the result is never null.
 */
package com.renvozo.meipaimv.scheme;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.meipaimv.scheme.handlers.CheckUpdateSchemeHandler;
import com.renvozo.meipaimv.scheme.handlers.FriendsOrFansSchemeHandler;
import com.renvozo.meipaimv.scheme.handlers.HomepageSchemeHandler;
import com.renvozo.meipaimv.scheme.handlers.MediaDetailSchemeHandler;
import com.renvozo.meipaimv.scheme.handlers.PackageNameSchemeHandler;
import com.renvozo.meipaimv.scheme.handlers.UnsupportedCampaignSchemeHandler;
import com.renvozo.meipaimv.scheme.handlers.UserCenterSchemeHandler;
import com.renvozo.meipaimv.scheme.handlers.WebSchemeHandler;

public final class SchemeHandlerFactory {

    @NonNull
    static SchemeHandler create(@NonNull final Uri schemeUri) {
        final SchemeHandler handler;
        // The empty check must come first because a switch on a null String throws
        // NullPointerException, and Uri.getHost returns null for URIs without a host.
        if (TextUtils.isEmpty(schemeUri.getHost())) {
            if(SchemeLogger.isDebugEnabled()) {
                SchemeLogger.log("SchemeHandlerFactory", "scheme host is empty!");
            }
            handler = new PackageNameSchemeHandler();
        } else {
            switch (schemeUri.getHost()) {
                case "media":
                    handler = new MediaDetailSchemeHandler();
                    break;
                case "user":
                    handler = new HomepageSchemeHandler();
                    break;
                case "message":
                    handler = new UserCenterSchemeHandler();
                    break;
                case "openapp":
                    handler = new PackageNameSchemeHandler();
                    break;
                case "webview":
                    handler = new WebSchemeHandler();
                    break;
                case "check_update":
                    handler = new CheckUpdateSchemeHandler();
                    break;
                // "follower" and "friend" share one handler type and differ only by the
                // constructor flag: true for "follower", false for "friend".
                case "follower":
                    handler = new FriendsOrFansSchemeHandler(true);
                    break;
                case "friend":
                    handler = new FriendsOrFansSchemeHandler(false);
                    break;
                // For example, a host of "Media" does not match "media" and lands here.
                default: {
                    if (SchemeLogger.isDebugEnabled()) {
                        SchemeLogger.log("SchemeHandlerFactory", "current scheme is not support!");
                    }
                    handler = new UnsupportedCampaignSchemeHandler();
                }
                break;
            }
        }
        return handler;
    }
}
