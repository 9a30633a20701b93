package app.binding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.xml.bind.annotation.XmlAccessOrder;

/**
 * Specifies the order in which XML elements and attributes of a package or type are sequenced.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PACKAGE, ElementType.TYPE})
@Inherited
public @interface AccessOrder
{

    /**
     * Specify an access order.
     */
    XmlAccessOrder value() default XmlAccessOrder.UNDEFINED;
}
