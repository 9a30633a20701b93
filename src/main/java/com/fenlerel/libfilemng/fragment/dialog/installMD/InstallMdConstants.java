/*
 * Holds static objects created once when the class loads and shared by every caller.
 */
package com.fenlerel.libfilemng.fragment.dialog.installMD;

import org.jetbrains.annotations.NotNull;

import promo.tracking.PromoPrefs;

public final class InstallMdConstants {

    @NotNull
    public static final Companion Companion = new Companion();
    /**
     * Every caller reading this field gets the same PromoPrefs instance, never a fresh one.
     */
    @NotNull
    public static final PromoPrefs helper = new PromoPrefs();

    public static final class Companion {

    }

}
