/*
 * Package-local annotation that, inside this package, takes precedence over java.lang.Deprecated;
 * its string values and unused flag are optional.
 */
package com.fenlerel.connect.common.io;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = {ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD})
public @interface Deprecated {

    public String[] value() default {};

    public boolean unused() default false;
}
