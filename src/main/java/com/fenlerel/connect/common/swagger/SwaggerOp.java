package com.fenlerel.connect.common.swagger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How an API command (or a whole API interface) appears in the generated API document: who may
 * call it, the group it is listed under, whether it is listed at all, and its HTTP verb there.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface SwaggerOp {
    enum AuthType {
        anonymous,
        anonymousOrUser,
        user,
        application,
        applicationOrNone,
        applicationOrUser,
        partner,
        partnerAnon
    }

    enum GenSwagger {
        yes,
        no
    }

    enum Http {
        post,
        get,
        put,
        delete
    }

    AuthType auth() default AuthType.anonymousOrUser;

    String category() default "";

    GenSwagger generateSwagger() default GenSwagger.no;

    Http http() default Http.post;
}
