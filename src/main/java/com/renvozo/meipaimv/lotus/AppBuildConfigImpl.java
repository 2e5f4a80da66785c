/*
 * Declares the build-configuration contract annotated with LotusImpl under TAG, the same key
 * AppBuildConfigProxy's LotusProxy annotation uses, which pairs the two by name.
 */
package com.renvozo.meipaimv.lotus;

import android.support.annotation.Keep;

import com.renvozo.library.lotus.base.LotusImpl;

/**
 * APP构建配置接口
 *
 */
@LotusImpl(AppBuildConfigImpl.TAG)
@Keep
public interface AppBuildConfigImpl {
    /**
     * The proxy refers to this constant, so changing it changes both sides together.
     */
    String TAG = "AppBuildConfigImpl";

    /**
     * @return APP构建版本号
     */
    int versionCode();

    /**
     * @return APP构建ID
     */
    String ApplicationId();

    /**
     * @return 是否开启所有AB测试接口
     */
    boolean openAllABTesting();

    /**
     * @return 是否DEBUG模式
     */
    boolean isDebug();
}
