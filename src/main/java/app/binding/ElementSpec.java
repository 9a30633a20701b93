package app.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a property to an XML element with the given name, namespace and type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface ElementSpec
{
    /**
     * Name of the element.
     */
    String name() default "##default";

    /**
     * Namespace of the element.
     */
    String namespace() default "";

    // DefaultType stands for no type given, because an annotation member cannot default to null.
    // namespace defaults to "", not "##default".
    Class type() default DefaultType.class;

    final class DefaultType
    {
    }
}
