package com.renvozo.meipaimv.util.methodtrace;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an interface method whose calls are worth tracing (which method ran, in what order) when
 * the interface is wrapped by a tracing proxy.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface MethodTrace {
}
