/*
 * Background task that asks the connect manager for bulk feature data covering the license
 * manager's package list. The answer goes to a PremiumQueryCallback that carries ClearLoggedInFlag
 * as its Runnable.
 */
package com.fenlerel.registration2;

import app.concurrent.VoidTask;

import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.login.ILogin;

import java.util.List;

public final class LoadLicenseTask extends VoidTask {
    public final LicenseManager licenseManager;
    public final ILogin.LoginCallbacks callback;

    @Override
    public void doInBackground() {
        ILogin.LoginCallbacks loginCallbacks = this.callback;
        List packageList = LicenseManager.getPackageList(this.licenseManager, false);
        LicenseManager licenseManager = this.licenseManager;
        ((ConnectManager) loginCallbacks).getBulkFeatures(packageList, licenseManager.new PremiumQueryCallback(11, null, false, null, new ClearLoggedInFlag(), null), false);
    }

    public LoadLicenseTask(LicenseManager licenseManager, ILogin.LoginCallbacks loginCallbacks) {
        this.licenseManager = licenseManager;
        this.callback = loginCallbacks;
    }
}
