package app.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Groups several {@link ElementSpec} mappings on one property.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface ElementList
{
    // Needed because ElementSpec is not repeatable, so a property can carry only one directly.
    ElementSpec[] value();
}
