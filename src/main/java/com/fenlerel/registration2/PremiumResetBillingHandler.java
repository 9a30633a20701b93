/*
 * Resets the serial number's activation after a billing result other than already-owned. It clears
 * the activation type and registration, saves with the given options, and refreshes license state
 * only if something was actually active.
 */
package com.fenlerel.registration2;

public final class PremiumResetBillingHandler implements PurchaseCallback {
    public final SerialNumber2 serialNumber;
    public final SerialNumber2.LicenseOptions billingCallback;
    public final SerialNumber2.ReloadRunnable completionRunnable;


    public PremiumResetBillingHandler(SerialNumber2 serialNumber, SerialNumber2.LicenseOptions billingCallback, SerialNumber2.ReloadRunnable completionRunnable) {
        super();
        this.serialNumber = serialNumber;
        this.billingCallback = billingCallback;
        this.completionRunnable = completionRunnable;
    }

    @Override
    public final void onResult(BillingResponse response) {
        SerialNumber2 sn = this.serialNumber;
        if (response != BillingResponse.ITEM_ALREADY_OWNED) {
            // Captured before the reset, since activationType is NONE afterwards: MS_CONNECT
            // before gives a refresh, NONE before gives only the save.
            boolean foundRemove = sn.activationType != PremiumType.NONE;
            sn.activationType = PremiumType.NONE;
            sn.registered = false;

            sn.saveToFile(this.billingCallback);
            if (foundRemove) {
                sn.updateLicenseState();
            }
        }
        // Runs for every response, including ITEM_ALREADY_OWNED when nothing was changed.
        this.completionRunnable.run();
    }
}
