package com.renvozo.meipaimv.api.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Result of one request sent by {@link HttpClient}. Every reply with a body, whatever its status,
 * goes to onResponse; onFailure means no reply was read.
 */
public interface HttpResponseCallback {

    /**
     * @param stream  the body; it supports mark/reset and is closed by the client afterwards
     * @param headers reply headers, looked up without regard to case
     */
    void onResponse(int statusCode, @NonNull InputStream stream, Map<String, List<String>> headers);

    /**
     * @param content   text for the user, one of {@link ErrorStrings}
     * @param errorText what went wrong, for the log
     */
    void onFailure(int statusCode, @Nullable String content, @Nullable String errorText);
}
