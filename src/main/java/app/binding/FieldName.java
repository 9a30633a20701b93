/*
 * Runtime annotation for fields only, carrying one required string value that has no default.
 */
package app.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface FieldName
{
    /**
     * The field name.
     */
    String value();
}
