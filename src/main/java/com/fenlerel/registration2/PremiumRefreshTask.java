/*
 * Refreshes the license after a premium check. When premium is off, it may first set the
 * not-available dialog flag and then always updates the license state. When premium is on, it
 * updates only if the given premium type differs from the current one.
 */
package com.fenlerel.registration2;

import android.content.SharedPreferences;

import com.fenlerel.content.SharedPrefsUtils;

public final class PremiumRefreshTask implements Runnable {
    public final SerialNumber2 serialNumber;
    public final PremiumType premiumType;
    public final boolean showNotAvailableDialog;

    public PremiumRefreshTask(SerialNumber2 serialNumber, PremiumType premiumType, boolean showNotAvailableDialog) {
        this.serialNumber = serialNumber;
        this.premiumType = premiumType;
        this.showNotAvailableDialog = showNotAvailableDialog;
    }

    @Override
    public final void run() {
        SerialNumber2 sn = this.serialNumber;
        PremiumType listenerType = this.premiumType;
        boolean showNotAvailableDialog = this.showNotAvailableDialog;

        // Example: premium off updates whatever premiumType holds; premium on with the same type
        // as currentPremiumType does nothing.
        if (!sn.premium) {
            if (showNotAvailableDialog) {
                SharedPreferences.Editor editor = SharedPrefsUtils.getSharedPreferences("filebrowser_settings").edit();
                editor.putBoolean("showMSConnectPremiumNotAvailableDialog", true);
                editor.apply();
            }
            sn.updateLicenseState();
        } else {
            if (listenerType != sn.currentPremiumType) {
                sn.updateLicenseState();
            }
        }
    }
}
