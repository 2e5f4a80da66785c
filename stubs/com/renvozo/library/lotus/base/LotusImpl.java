/* Stand-in for the Lotus module library: marks a module interface; the value is its tag. */
package com.renvozo.library.lotus.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LotusImpl {
    String value();
}
