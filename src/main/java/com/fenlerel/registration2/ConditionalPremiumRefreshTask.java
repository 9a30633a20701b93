/*
 * Re-checks the license after a premium lookup. When premium is not active but reported available,
 * it may first set the not-available dialog flag, then refreshes the license state. Otherwise it
 * refreshes only when the new premium type differs from the current one.
 */
package com.fenlerel.registration2;

import android.content.SharedPreferences;

import com.fenlerel.content.SharedPrefsUtils;

public final class ConditionalPremiumRefreshTask implements Runnable {
    public final SerialNumber2 serialNumber;
    public final boolean premiumAvailable;
    public final PremiumType newPremiumType;
    public final boolean showNotAvailableDialog;

    public ConditionalPremiumRefreshTask(SerialNumber2 serialNumber, boolean premiumAvailable, PremiumType newPremiumType, boolean showNotAvailableDialog) {
        this.serialNumber = serialNumber;
        this.premiumAvailable = premiumAvailable;
        this.newPremiumType = newPremiumType;
        this.showNotAvailableDialog = showNotAvailableDialog;
    }

    @Override
    public final void run() {
        SerialNumber2 sn = this.serialNumber;
        boolean premiumAvailable = this.premiumAvailable;
        PremiumType listenerType = this.newPremiumType;
        boolean showNotAvailableDialog = this.showNotAvailableDialog;
        // Example: premium off and available true always refreshes; premium on refreshes only if
        // newPremiumType differs from currentPremiumType.
        if (!sn.premium && premiumAvailable) {
            if (showNotAvailableDialog) {
                // apply() writes to disk asynchronously, but the in-memory preferences hold the
                // flag before updateLicenseState runs.
                SharedPreferences.Editor editor = SharedPrefsUtils.getSharedPreferences("filebrowser_settings").edit();
                editor.putBoolean("showMSConnectPremiumNotAvailableDialog", true);
                editor.apply();
            }
            sn.updateLicenseState();
        } else {
            // Also reached when premium is off and premiumAvailable is false, and then only a type
            // mismatch causes an update.
            if (listenerType != sn.currentPremiumType) {
                sn.updateLicenseState();
            }
        }
    }
}
