/*
 * Single-method test of whether a name exists in some location, implemented over local directories
 * and Uris.
 */
package app.files2;

public interface FileNameMatcher {

    boolean matches(String name);
}
