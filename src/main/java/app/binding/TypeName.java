/*
 * Runtime annotation for types carrying a name and a namespace, each defaulting to the "##default"
 * marker string.
 */
package app.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface TypeName
{
    String name() default "##default";

    String namespace() default "##default";
}
