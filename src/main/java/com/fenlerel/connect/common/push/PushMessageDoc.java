/*
 * Runtime-retained annotation that attaches documentation lines to push payload fields, methods or
 * types, so reflection can read them.
 */
package com.fenlerel.connect.common.push;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface PushMessageDoc {
	String[] value() default {};
	// Defaults to false; PushMessage sets it on registrationIds.
	boolean dontUse() default false;
}
