/*
 * Reads and writes two extras: the serialized SchemeData under one key, and under another the
 * class name of an activity to redirect to. The put methods skip null or empty values, so an
 * existing extra is left in place rather than cleared; removeSchemeData is the way to drop the
 * scheme data. SchemeManager.startIntent writes the redirect name when it routes through
 * StartupActivity.
 */
package com.renvozo.meipaimv.scheme;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public final class SchemeExtras {

    private static final String EXTRA_SCHEME_DATA = "SCHEME_DATA";

    private static final String EXTRA_REDIRECT_ACTIVITY = "REDIRECT_TO_ACTIVITY";

    @Nullable
    public static SchemeData getSchemeData(@NonNull final Intent intent) {
        // The cast assumes anything stored under this key is a SchemeData; when the extra is
        // absent the result is null.
        return (SchemeData) intent.getSerializableExtra(EXTRA_SCHEME_DATA);
    }

    @Nullable
    public static  SchemeData getSchemeData(@NonNull final Bundle bundle){
        return (SchemeData) bundle.getSerializable(EXTRA_SCHEME_DATA);
    }

    public static void putSchemeData(@NonNull final Intent intent, @Nullable final SchemeData schemeData) {
        if (schemeData != null) {
            intent.putExtra(EXTRA_SCHEME_DATA, schemeData);
        }
    }

    public static void putRedirectActivity(@NonNull final Intent intent, @Nullable final String redirectTo) {
        if (!TextUtils.isEmpty(redirectTo)) {
            intent.putExtra(EXTRA_REDIRECT_ACTIVITY, redirectTo);
        }
    }

    public static void putSchemeData(@NonNull final Bundle bundle, @Nullable final SchemeData schemeData) {
        if (schemeData != null) {
            bundle.putSerializable(EXTRA_SCHEME_DATA, schemeData);
        }
    }

    public static void removeSchemeData(@NonNull final Intent intent) {
        intent.removeExtra(EXTRA_SCHEME_DATA);
    }

    @Nullable
    public static String getRedirectActivity(@NonNull final Intent intent) {
        return intent.getStringExtra(EXTRA_REDIRECT_ACTIVITY);
    }

}
