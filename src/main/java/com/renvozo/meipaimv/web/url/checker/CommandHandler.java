package com.renvozo.meipaimv.web.url.checker;

import android.support.annotation.NonNull;

/**
 * Decides whether a JS command may run for, or store data of, the given page or request URL.
 */
public interface CommandHandler {
    boolean checkUrl(@NonNull String url);
}
