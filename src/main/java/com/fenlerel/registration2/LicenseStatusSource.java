/*
 * A purchase callback that can also report a license key, which may be null.
 */
package com.fenlerel.registration2;

import androidx.annotation.Nullable;

public interface LicenseStatusSource extends PurchaseCallback {
    @Nullable
    String getLicenseKey();
}
