/*
 * Base type for the per-host handlers made by SchemeHandlerFactory; both requirement checks
 * default to false, and SchemeManager.handle consults them before calling handle.
 */
package com.renvozo.meipaimv.scheme;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * 统一解析Scheme
 */
public abstract class SchemeHandler {

    /**
     * 是否需要登录
     */
    public boolean isNeedLogin(){
        return false;
    }

    /**
     * 是否需要app处于打开状态
     */
    public boolean isNeedAppOpened(){
        return false;
    }

    /**
     * 处理Scheme
     */
    public abstract void handle(@NonNull Activity activity, @NonNull SchemeData schemeData);


}
