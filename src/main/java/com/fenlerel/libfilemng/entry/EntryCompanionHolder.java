/*
 * Holds one shared, memberless CompanionHolder instance, created once at class initialization, as
 * Companion.
 */
package com.fenlerel.libfilemng.entry;

import org.jetbrains.annotations.NotNull;

public final class EntryCompanionHolder {
    @NotNull
    public static final CompanionHolder Companion = new CompanionHolder();

    public static final class CompanionHolder {
    }
}
