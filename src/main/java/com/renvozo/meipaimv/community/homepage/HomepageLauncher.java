/*
 * Builds the intent for the homepage activity and starts it. buildIntent refuses a dead context or
 * null params by returning null, which launch treats as a silent no-op; otherwise the params are
 * attached as an extra through the params utility.
 */
package com.renvozo.meipaimv.community.homepage;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.renvozo.meipaimv.community.feedline.utils.ActivityStackManager;
import com.renvozo.meipaimv.util.ActivityUtils;

/**
 * 个人主页启动工具
 */

public class HomepageLauncher {

    /**
     * 启动个人主页
     *
     * @param context Context
     * @param params  个人主页启动参数
     */
    public static void launch(Context context, HomepageLaunchParams params) {
        Intent intent = buildIntent(context, params);
        if (intent != null) {
            // FragmentActivity contexts start through the activity stack manager; any other
            // context starts the activity directly.
            if (context instanceof FragmentActivity) {
                ActivityStackManager.startActivityWithType((Activity) context, intent);
            } else {
                context.startActivity(intent);
            }
        }
    }

    /**
     * 创建个人主页页面的对应的启动 Intent
     *
     * @param context Context
     * @param params  个人主页启动参数
     * @return 个人主页Intent，如果context已经关闭或参数为空，则返回 null
     */
    public static Intent buildIntent(Context context, HomepageLaunchParams params) {
        if (!ActivityUtils.isActivityAlive(context) || params == null) {
            return null;
        }

        Intent intent = new Intent(context, HomepageActivity.class);
        // 放入参数
        HomepageLaunchParamsUtils.putLaunchParams(intent, params);
        // 非Activity场景，添加 FLAG_ACTIVITY_NEW_TASK flag
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
