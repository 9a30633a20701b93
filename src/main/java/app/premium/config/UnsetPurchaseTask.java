/*
 * Background task that clears an account's saved one-off preferences and saved payment
 * preferences. Both are named by a fixed prefix plus the login's account id. It first logs the
 * overlay state and the license type, and stops without clearing anything when the login has no
 * callbacks.
 */
package app.premium.config;

import android.content.SharedPreferences;

import com.fenlerel.login.ILogin;
import com.fenlerel.registration2.LicenseManager;

import app.concurrent.VoidTask;
import app.features.FeatureFlags;
import prefs.PrefsStore;

import java.util.Map;

public final class UnsetPurchaseTask extends VoidTask  {
    public final ILogin login;
    public final int licenseType;

    public UnsetPurchaseTask(ILogin login, int licenseType) {
        this.login = login;
        this.licenseType = licenseType;
    }

    @Override
    public void doInBackground() {
        ILogin.LoginCallbacks loginCallbacks = login.getCallbacks();
        String tag = "Licenses";
        String logMsg = "overlay is " + FeatureFlags.getOverlayState() + " unsetPremiumPurchaseWithInApp";
        LicenseManager.logLicense(tag, logMsg);
        // The callbacks serve only as this guard: without them, both preference sets are left as
        // they are.
        if (loginCallbacks == null) {
            String operatorNull = "unsetPremiumPurchaseWithInApp operator is null";
            LicenseManager.logLicense(tag, operatorNull);
            return;
        }
        logMsg = "unsetPremiumPurchaseWithInApp " + licenseType + " for " + login.getAccountId();
        LicenseManager.logLicense(tag, logMsg);

        SharedPreferences prefsToClear =
                PrefsStore.getPrefs(LicenseManager.savedOneOffsPrefsName + login.getAccountId());

        Map<String, ?> vals = prefsToClear.getAll();

        // Each key is removed one at a time through PrefsStore, so the preference set ends up
        // empty rather than deleted.
        for (String key : vals.keySet()) {
            PrefsStore.remove(prefsToClear, key);
        }

        SharedPreferences prefsToClear2 =
                PrefsStore.getPrefs(LicenseManager.savedPaymentsPrefsName + login.getAccountId());

        Map<String, ?> prefVals = prefsToClear2.getAll();

        for (String key : prefVals.keySet()) {
            PrefsStore.remove(prefsToClear2, key);
        }

    }

}
