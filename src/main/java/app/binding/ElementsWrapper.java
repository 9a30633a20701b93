/*
 * Runtime annotation for fields and methods holding a required array of ElementRef annotations,
 * with no default.
 */
package app.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface ElementsWrapper
{
    ElementRef[] value();
}
