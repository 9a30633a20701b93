/*
 * Marks a method with a command name, which Loader.loadId combines with the declaring class's Path
 * value into one identifier.
 */
package com.fenlerel.connect.common.io;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Command {
    String value();

    class Loader {
        public static String loadId(Method method) {
            // Both annotations must be present, because getAnnotation returns null otherwise and
            // this line throws NullPointerException. For example, Path "files" with Command "copy"
            // yields "files#copy".
            return method.getDeclaringClass().getAnnotation(Path.class).value() + "#" + method.getAnnotation(Command.class).value();
        }
    }
}
