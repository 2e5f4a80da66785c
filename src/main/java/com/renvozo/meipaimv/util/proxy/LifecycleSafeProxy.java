/*
 * Each interface call on the proxy first checks the weakly held context with
 * ActivityUtils.isAlive. While the page is alive the call is forwarded to the target by
 * reflection; once it is gone, defaultValue of the method's return type is returned instead.
 */
package com.renvozo.meipaimv.util.proxy;

import android.content.Context;
import android.support.annotation.NonNull;

import com.renvozo.meipaimv.util.ActivityUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Wraps a callback so that calls arriving after its page (context) is gone are dropped instead of
 * touching dead views. The proxy implements the interfaces declared on the target's class; a
 * dropped call returns null, false or 0.
 */
public final class LifecycleSafeProxy {

    private LifecycleSafeProxy() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T create(@NonNull Context context, @NonNull final T target) {
        final WeakReference<Context> contextRef = new WeakReference<Context>(context);
        // getInterfaces returns only the interfaces declared directly on the target's class, so
        // the cast to T throws ClassCastException for any other T.
        return (T) Proxy.newProxyInstance(target.getClass().getClassLoader(), target.getClass().getInterfaces(),
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Methods declared by Object always reach the target, so hashCode never
                        // returns a null that unboxing would reject.
                        if (method.getDeclaringClass() != Object.class && !ActivityUtils.isAlive(contextRef.get())) {
                            return defaultValue(method.getReturnType());
                        }
                        try {
                            return method.invoke(target, args);
                        } catch (InvocationTargetException e) {
                            // Unwrapping lets callers catch the target's own exception instead of
                            // the reflection wrapper.
                            throw e.getCause();
                        }
                    }
                });
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        } else if (type == char.class) {
            return '\0';
        } else if (type.isPrimitive() && type != void.class) {
            // The (Object) casts keep each branch boxed as its own type. Without them, numeric
            // promotion would make every zero a Double, and an int method would then get 0.0,
            // which fails to unbox.
            return type == long.class ? (Object) 0L : type == float.class ? (Object) 0f : type == double.class ? (Object) 0d
                    : type == byte.class ? (Object) (byte) 0 : type == short.class ? (Object) (short) 0 : (Object) 0;
        }
        return null;
    }
}
