/*
 * Declares an empty final class with no members or behavior.
 */
package com.fenlerel.files;

public final class EmptyHolder {

}
