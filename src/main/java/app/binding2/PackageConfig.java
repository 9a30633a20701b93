/*
 * A package-level annotation, kept at runtime so reflection can read it, that holds an array of
 * PackageConfigEntry values.
 */
package app.binding2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PACKAGE)
@Retention(RetentionPolicy.RUNTIME)
public @interface PackageConfig {
    PackageConfigEntry[] value();
}
