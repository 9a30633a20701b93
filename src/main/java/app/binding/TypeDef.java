/*
 * Runtime annotation for types with a name defaulting to "##default" and a propOrder whose default
 * is one empty string, not an empty array.
 */
package app.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TypeDef
{
    String name() default "##default";

    String[] propOrder() default {""};

    final class Placeholder
    {

    }
}
