/*
 * Holds NONE, a shared int constant equal to zero.
 */
package com.fenlerel.android;

public final class Constants {
    public static final int NONE = 0;
}
