package com.renvozo.meipaimv.web.url.checker;

import android.support.annotation.NonNull;
import android.webkit.URLUtil;

import com.renvozo.meipaimv.web.url.UrlChecks;

/**
 * Local storage is open to local pages and to the app's own hosts only.
 */
public class CacheHandler implements CommandHandler {
    @Override
    public boolean checkUrl(@NonNull String url) {
        return URLUtil.isFileUrl(url) || UrlChecks.isMeipaiHost(url);
    }
}
