/*
 * Constant build flags, with IS_MD set and the other three cleared; the private constructor stops
 * instantiation.
 */
package com.fenlerel;

@SuppressWarnings("unused")
public class MSBuildConfig {
    public static final boolean IS_OS = false;
    public static final boolean IS_FC = false;
    public static final boolean IS_MD = true;
    public static final boolean DBG = false;

    private MSBuildConfig() {
    }
}
