package app.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.xml.bind.annotation.XmlAccessType;

/**
 * Specifies which members of a package or type are bound to XML.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PACKAGE, ElementType.TYPE})
@Inherited
public @interface AccessType
{

    /**
     * The access type.
     */
    XmlAccessType value() default XmlAccessType.PUBLIC_MEMBER;
}
