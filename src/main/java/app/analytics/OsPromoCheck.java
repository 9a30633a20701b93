/*
 * Marks the install CTA as clicked when the OSP-A feature was disabled at construction but is
 * enabled by the time run is called.
 */
package app.analytics;

import com.fenlerel.registration2.LicenseManager;

import app.agitation.InstallOfficeFeature;

public final class OsPromoCheck implements Runnable {
    /**
     * Read once, when the object is created.
     */
    public final boolean wasPremium = LicenseManager.getInstance().isFeatureEnabled("OSP-A");

    @Override
    public final void run() {
        if (!this.wasPremium && LicenseManager.getInstance().isFeatureEnabled("OSP-A")) {
            InstallOfficeFeature.Companion.setCtaClicked(true);
        }
    }
}
