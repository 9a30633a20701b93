package com.fenlerel.connect.common.io;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a command that the server may switch off. When the server's BlockChecker reports the
 * method as blocked, the answer is built by value instead of running the command.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Blockable {
    Class<? extends ResultBuilder.AbstractResultBuilder> value();
}
