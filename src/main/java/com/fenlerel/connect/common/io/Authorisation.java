/*
 * Runtime-retained method annotation that names the caller Type values a method accepts, readable
 * by reflection; if value is left unset it is an empty array.
 */
package com.fenlerel.connect.common.io;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = {ElementType.METHOD})
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Authorisation {
    enum Type {
        application,
        user,
        partner,
        partner_nu,
        partner_sign,
        collaboration,
        anonymous
    }

    Type[] value() default {};
}
