/*
 * Builds and starts intents for the in-app web page. Each launch puts LaunchWebParams into an
 * intent for WebOnlineActivity under the "params" extra, and openScheme starts an app-scheme view
 * intent from a fragment.
 */
package com.renvozo.meipaimv.web;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.framework.R;
import com.renvozo.meipaimv.scheme.SchemeIntents;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.web.bean.LaunchWebParams;

/**
 * WebView跳转封装类
 */

public class WebLauncher {

    public static void launch(Context context, @NonNull LaunchWebParams params) {
        // An invalid context is ignored, and the caller gets no sign that nothing was started.
        if (!ActivityUtils.isContextValid(context)) {
            return;
        }

        Intent intent = createIntent(context, params);
        //上下文为Application时需要新任务标记
        if (context instanceof Application) {
            // Starting an activity from a non-activity context requires a new task. An activity
            // context keeps the current task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Starts from the fragment's activity, so no new-task flag is needed. A null fragment, or one
     * with no activity, does nothing.
     */
    public static void launchFromFragment(Fragment from, @NonNull LaunchWebParams params) {
        if (from == null) {
            return;
        }

        Activity activity = from.getActivity();
        if (activity == null) {
            return;
        }

        Intent intent = createIntent(activity, params);
        activity.startActivity(intent);
    }

    public static void openScheme(@NonNull BaseFragment from, @NonNull Uri schemeUri) {
        try {
            Intent schemeIntent = SchemeIntents.createViewIntent(schemeUri);
            from.startActivity(schemeIntent);
        } catch (Exception e) {
            BaseFragment.showLongToastRes(R.string.illegal_url);
        }
    }

    public static Intent createIntent(@NonNull Context context,
                                      @NonNull LaunchWebParams params) {
        Intent intent = new Intent(context, WebOnlineActivity.class);
        // The key must match what WebOnlineActivity and WebOnlineFragment read back with
        // getSerializable.
        intent.putExtra("params", params);
        return intent;
    }
}
