/*
 * Declares an empty final class with no declared members or behavior.
 */
package com.fenlerel.files;

public final class DefaultHooks {
}
