/*
 * Runtime annotation for fields and methods carrying an element name and namespace, both
 * defaulting to the "##default" marker, and a required flag that is false unless set.
 */
package app.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface BoundElement
{
    /**
     * Name of the element.
     */
    String name() default "##default";

    /**
     * Namespace of the element.
     */
    String namespace() default "##default";

    boolean required() default false;
}
