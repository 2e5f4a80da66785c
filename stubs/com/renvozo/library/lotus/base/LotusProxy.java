/* Stand-in for the Lotus module library: marks the class that serves the interface whose tag is the value. */
package com.renvozo.library.lotus.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LotusProxy {
    String value();
}
