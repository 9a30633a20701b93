/*
 * Single-method predicate over names. True means the name is accepted.
 */
package com.fenlerel.libfilemng.copypaste;

public interface NameFilter {
    boolean accept(String name);
}
