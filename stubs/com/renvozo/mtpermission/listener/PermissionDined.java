/* Stand-in for the MTPermission library: marks the method run when request <value> is denied (it may take the denied String[]). */
package com.renvozo.mtpermission.listener;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionDined {
    int value();
}
