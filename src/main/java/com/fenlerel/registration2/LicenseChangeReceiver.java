/*
 * Local broadcast receiver that turns LICENSE_CHANGED intents into onLicenseChanged calls on a
 * listener. Callers call register to subscribe through the shared local broadcast manager and
 * unregister when they are done. Only broadcasts sent through that manager with the same action
 * string arrive.
 */
package com.fenlerel.registration2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.BroadcastHelper;

public final class LicenseChangeReceiver extends BroadcastReceiver {
    /**
     * These names are computed once, at class load, from the package name. The extra keys append
     * their suffix with no dot, so package a.b gives the key a.bLICENSE_TYPE, and senders must
     * build identical keys.
     */
    public static final String LICENSE_CHANGED_ACTION = BaseApplication.get().getPackageName() + ".LICENSE_CHANGED";
    public static final String LICENSE_TYPE_EXTRA = BaseApplication.get().getPackageName() + "LICENSE_TYPE";
    public static final String PRICING_PLAN_FINGERPRINT_EXTRA = BaseApplication.get().getPackageName() + "PRICING_PLAN_FINGERPRINT";
    public LicenseListener listener;

    public interface LicenseListener {
        void onLicenseChanged(boolean licenseType, int pricingPlanFingerprint);
    }

    public LicenseChangeReceiver(LicenseListener licenseListener) {
        this.listener = licenseListener;
    }

    public void register() {
        BroadcastHelper.localBroadcastManager.registerReceiver(this, new IntentFilter(LICENSE_CHANGED_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LicenseListener licenseListener = this.listener;
        if (licenseListener != null) {
            // Missing extras fall back to false and -1, and a null listener turns the broadcast
            // into a no-op.
            licenseListener.onLicenseChanged(intent.getBooleanExtra(LICENSE_TYPE_EXTRA, false), intent.getIntExtra(PRICING_PLAN_FINGERPRINT_EXTRA, -1));
        }
    }

    public void unregister() {
        BroadcastHelper.localBroadcastManager.unregisterReceiver(this);
    }
}
