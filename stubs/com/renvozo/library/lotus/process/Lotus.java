/*
 * Stand-in for the Lotus module library: invoke(XImpl.class) answers with a proxy of that interface
 * whose calls go to the class annotated @LotusProxy with the interface's tag. That class is looked
 * up by name ("FooImpl" -> "FooProxy") in the interface's package, its parent packages and their
 * "lotus" sub-packages; methods are matched by name and arguments. Unserved calls return defaults.
 */
package com.renvozo.library.lotus.process;

import android.util.Log;

import com.renvozo.library.lotus.base.LotusImpl;
import com.renvozo.library.lotus.base.LotusProxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

public class Lotus {
    private static final Lotus INSTANCE = new Lotus();
    private final HashMap<Class<?>, Object> proxies = new HashMap<>();

    public static Lotus getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T invoke(Class<T> impl) {
        Object proxy = proxies.get(impl);
        if (proxy == null) {
            final Object target = newTarget(impl);
            proxy = Proxy.newProxyInstance(impl.getClassLoader(), new Class<?>[]{impl}, new InvocationHandler() {
                @Override
                public Object invoke(Object p, Method method, Object[] args) throws Throwable {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    Method m = target == null ? null : find(target.getClass(), method);
                    if (m == null) {
                        Log.w("Lotus", "no proxy method for " + method);
                        return defaultValue(method.getReturnType());
                    }
                    try {
                        return m.invoke(target, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
            });
            proxies.put(impl, proxy);
        }
        return (T) proxy;
    }

    private static Object newTarget(Class<?> impl) {
        LotusImpl annotation = impl.getAnnotation(LotusImpl.class);
        String tag = annotation != null ? annotation.value() : impl.getSimpleName();
        String name = (tag.endsWith("Impl") ? tag.substring(0, tag.length() - 4) : tag) + "Proxy";
        String pkg = impl.getPackage() != null ? impl.getPackage().getName() : "";
        while (pkg.length() > 0) {
            for (String candidate : new String[]{pkg + "." + name, pkg + ".lotus." + name}) {
                try {
                    Class<?> clazz = Class.forName(candidate, true, impl.getClassLoader());
                    LotusProxy proxy = clazz.getAnnotation(LotusProxy.class);
                    if (proxy != null && tag.equals(proxy.value())) {
                        return clazz.getDeclaredConstructor().newInstance();
                    }
                } catch (ClassNotFoundException ignored) {
                } catch (Exception e) {
                    Log.e("Lotus", "cannot create " + candidate, e);
                }
            }
            int dot = pkg.lastIndexOf('.');
            pkg = dot > 0 ? pkg.substring(0, dot) : "";
        }
        Log.w("Lotus", "no @LotusProxy(\"" + tag + "\") found");
        return null;
    }

    private static Method find(Class<?> clazz, Method method) {
        Class<?>[] wanted = method.getParameterTypes();
        try {
            return clazz.getMethod(method.getName(), wanted);
        } catch (NoSuchMethodException ignored) {
        }
        for (Method m : clazz.getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            if (!m.getName().equals(method.getName()) || types.length != wanted.length) {
                continue;
            }
            boolean match = true;
            for (int i = 0; i < types.length && match; i++) {
                match = types[i].isAssignableFrom(wanted[i]);
            }
            if (match) {
                return m;
            }
        }
        return null;
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        } else if (type == int.class) {
            return 0;
        } else if (type == long.class) {
            return 0L;
        }
        return null;
    }
}
