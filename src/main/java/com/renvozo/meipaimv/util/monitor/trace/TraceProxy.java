package com.renvozo.meipaimv.util.monitor.trace;

import android.support.annotation.NonNull;

public class TraceProxy {

    /**
     * 创建代理
     *
     * @param target 目标
     * @return 代理
     */
    public static <T> T createProxy(@NonNull Object target) {
        return new TraceInvocationHandler(target).newProxy();
    }
}
