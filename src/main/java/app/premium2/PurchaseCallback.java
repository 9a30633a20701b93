/*
 * Runnable that reports a purchase outcome to an IntResultCallback according to a fixed mode. In
 * mode 0 it sets premium package 15 in LicenseManager and reports 0; any other mode reports 7.
 */
package app.premium2;

import android.content.SharedPreferences;

import com.fenlerel.registration2.GooglePlayInAppPurchases;
import com.fenlerel.registration2.InAppPurchaseApi;
import com.fenlerel.registration2.LicenseManager;

public final class PurchaseCallback implements Runnable {
    public final InAppPurchaseApi.IntResultCallback callback;
    public final int mode;

    public PurchaseCallback(InAppPurchaseApi.IntResultCallback callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void run() {
        //noinspection SwitchIntDef
        switch (mode) {
            case 0: {
                LicenseManager.getInstance().setPremiumPackage(15);
                if (this.callback != null) {
                    this.callback.onResult(0);
                }
                break;
            }
            default: {
                SharedPreferences preferences = GooglePlayInAppPurchases.priceCache;
                // In non-zero modes the callback is called without a null check, so it must be
                // non-null for those modes.
                this.callback.onResult(7);
                break;
            }
        }
    }
}
