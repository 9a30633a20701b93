/*
 * Queries the server for the app's own package in the background, for
 * LicenseManager.recheckLicense. The answer goes to a PremiumQueryCallback for activation type 11,
 * with no in-app payments and fromRecheck false, which sets or unsets premium and then runs
 * onDone.
 */
package com.fenlerel.registration2;

import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.login.ILogin;

import app.concurrent.VoidTask;

import java.util.List;

public final class GetFeaturesTask extends VoidTask {
    public final LicenseManager manager;
    public final ILogin.LoginCallbacks callbacks;
    public final LicenseManager.CheckOptions checkOptions;
    public final Runnable onDone;

    public GetFeaturesTask(LicenseManager manager, ILogin.LoginCallbacks callbacks, LicenseManager.CheckOptions checkOptions, Runnable onDone) {
        this.manager = manager;
        this.callbacks = callbacks;
        this.checkOptions = checkOptions;
        this.onDone = onDone;
    }

    @Override
    public void doInBackground() {
        List<String> packages = LicenseManager.getPackageList(manager, false);
        // With fromRecheck false, a premium answer does not refresh lastCheckTime, and on error
        // the saved expiry decides.
        LicenseManager.PremiumQueryCallback callback = manager.new PremiumQueryCallback(
                11,
                null,
                false,
                checkOptions,
                onDone,
                null
        );
        ((ConnectManager) callbacks).getBulkFeatures(packages, callback, false);
    }
}
