/*
 * Declares an empty final class that holds no state or behavior.
 */
package com.fenlerel.files;

public final class DefaultListener {
}
