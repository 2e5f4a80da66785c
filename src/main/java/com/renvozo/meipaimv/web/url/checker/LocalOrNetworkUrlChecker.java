/*
 * Accepts a URL only when URLUtil sees it as a file URL or an http/https network URL.
 */
package com.renvozo.meipaimv.web.url.checker;

import android.support.annotation.NonNull;
import android.webkit.URLUtil;

public class LocalOrNetworkUrlChecker implements CommandHandler {
    @Override
    public boolean checkUrl(@NonNull String url) {
        return URLUtil.isFileUrl(url) || URLUtil.isNetworkUrl(url);
    }
}
