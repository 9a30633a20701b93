/*
 * Defines three license tiers, each tied to an integer from an older license-type scheme, and
 * resolves a tier from its name.
 */
package com.fenlerel.registration2.types;

import androidx.annotation.Nullable;

public enum LicenseLevel {
    free(0),
    pro(1),
    premium(2);

    private final int _oldLicenseType;

    LicenseLevel(int oldLicenseType) {
        _oldLicenseType = oldLicenseType;
    }

    /**
     * Matching ignores case, so "PRO" gives pro; null or unmatched text returns null.
     */
    @Nullable
    public static LicenseLevel fromName(String value) {
        if (premium.name().equalsIgnoreCase(value))
            return premium;
        else if (pro.name().equalsIgnoreCase(value))
            return pro;
        else if (free.name().equalsIgnoreCase(value))
            return free;
        else
            return null;
    }
}
