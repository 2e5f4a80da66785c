/*
 * Wraps a target in a JDK dynamic proxy that times calls to methods annotated with TimeTrace and
 * logs those slower than 20 ms under the target's class name.
 */
package com.renvozo.meipaimv.util.monitor.trace;

import android.support.annotation.NonNull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * @see {@link TimeTrace}
 */
class TraceInvocationHandler implements InvocationHandler {

    private final Object target;
    private final TraceLogger tracer;

    TraceInvocationHandler(@NonNull Object target) {
        this.target = target;
        this.tracer = new TraceLogger(target.getClass().getName(), 20);
    }

    <T> T newProxy() {
        // Only interfaces declared directly on the target's class are proxied, and the result must
        // be assigned to one of them or the unchecked cast fails.
        return (T) Proxy.newProxyInstance(target.getClass().getClassLoader(),
                target.getClass().getInterfaces(), this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // The Method here comes from the proxied interface, so the annotation must sit on the
        // interface method. Overloads share one trace entry by name.
        TimeTrace annotation = method.getAnnotation(TimeTrace.class);
        if (annotation != null) {
            tracer.startTrace(method.getName());
        }

        // If the call throws, endTrace is skipped and the original error is rethrown
        // unwrapped.
        Object result;
        try {
            result = method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }

        if (annotation != null) {
            tracer.endTrace(method.getName());
        }

        return result;
    }
}
