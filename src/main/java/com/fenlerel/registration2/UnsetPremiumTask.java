/*
 * In the background, clears every key from the two per-login payment preference stores, one-off
 * payments and payments, for the current login id. It logs the overlay state and premium type.
 * Nothing is removed when the login has no operator.
 */
package com.fenlerel.registration2;

import android.content.SharedPreferences;

import com.fenlerel.content.SharedPrefsUtils;
import com.fenlerel.login.ILogin;
import app.concurrent.VoidTask;

import app.features.FeatureFlags;

import java.util.Iterator;

public final class UnsetPremiumTask extends VoidTask {

    public final ILogin login;
    public final PremiumType premiumType;

    public UnsetPremiumTask(ILogin login, PremiumType premiumType) {
        super();
        this.login = login;
        this.premiumType = premiumType;
    }

    @Override
    public final void doInBackground() {
        ILogin el = this.login;
        ILogin.LoginOperator lo = el.getLoginOperator();
        SerialNumber2.log("overlay is " + FeatureFlags.getOverlayState() + " unsetPremiumPurchaseWithInApp", null);
        if (lo != null) {
            SerialNumber2.log("unsetPremiumPurchaseWithInApp " + this.premiumType + " for " + el.getLoginId(), null);
            // The store name is the prefix followed by the login id, so each account's data is
            // separate.
            SharedPreferences prefs = SharedPrefsUtils.getPersonalSharedPreferences(SerialNumber2.PAYMENTS_ONEOFFS_PREFS_NAME + el.getLoginId());
            Iterator it = prefs.getAll().keySet().iterator();

            // Keys are removed one at a time through SharedPrefsUtils.removeKey rather than by
            // clearing the store.
            while (it.hasNext()) {
                String key = (String) it.next();
                SharedPrefsUtils.removeKey(prefs, key);
            }

            // The same clearing is repeated for the regular payments store of this login.
            prefs = SharedPrefsUtils.getPersonalSharedPreferences(SerialNumber2.PAYMENTS_PREFS_NAME + el.getLoginId());
            it = prefs.getAll().keySet().iterator();

            while (it.hasNext()) {
                String key = (String) it.next();
                SharedPrefsUtils.removeKey(prefs, key);
            }
        } else {
            // Only logged; neither store is touched in this case.
            SerialNumber2.log("unsetPremiumPurchaseWithInApp operator is null", null);
        }
    }
}
