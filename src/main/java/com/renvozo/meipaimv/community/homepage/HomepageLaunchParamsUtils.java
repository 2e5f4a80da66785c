/*
 * Stores and reads homepage launch parameters under one fixed key, in either an Intent's extras or
 * a Bundle, so the launcher and the receiving screen agree on where they live. Readers return null
 * for a null container, a missing entry or an entry of another type, instead of failing on a cast.
 */
package com.renvozo.meipaimv.community.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;

/**
 * 个人主页启动参数构建工具
 */

public final class HomepageLaunchParamsUtils {

    private static final String KEY_LAUNCH_PARAMS = "HomepageLaunchParams";

    @Nullable
    public static HomepageLaunchParams getLaunchParams(@Nullable Intent intent) {
        if (intent == null) {
            return null;
        }

        Serializable serializable = intent.getSerializableExtra(KEY_LAUNCH_PARAMS);
        // The instanceof test already rejects null; any entry of another type yields null.
        return serializable != null && serializable instanceof HomepageLaunchParams ?
                (HomepageLaunchParams) serializable : null;
    }

    @Nullable
    public static HomepageLaunchParams getLaunchParams(@Nullable Bundle bundle) {
        if (bundle == null) {
            return null;
        }

        Serializable serializable = bundle.getSerializable(KEY_LAUNCH_PARAMS);
        return serializable != null && serializable instanceof HomepageLaunchParams ?
                (HomepageLaunchParams) serializable : null;
    }

    public static void putLaunchParams(@NonNull Intent intent, @NonNull HomepageLaunchParams launchParams){
        intent.putExtra(KEY_LAUNCH_PARAMS, launchParams);
    }

    public static void putLaunchParams(@NonNull Bundle bundle, @NonNull HomepageLaunchParams launchParams){
        bundle.putSerializable(KEY_LAUNCH_PARAMS, launchParams);
    }

}
