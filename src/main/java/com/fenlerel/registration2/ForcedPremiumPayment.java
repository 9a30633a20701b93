/*
 * Builds a payment record for a forced premium activation, stamped with the app's first install
 * time. Validity starts at that time, and the id joins the forced device id with it. The item id
 * and payload carry channel and license level, device ids, installer, signature and install-time
 * fields, tracker attributes and test activation features. All device data is read from the
 * SerialNumber2 singleton.
 */
package com.fenlerel.registration2;

import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.office.util.SystemUtils;

import app.features.FeatureFlags;
import tracking.AppsFlyerTracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

public final class ForcedPremiumPayment extends Payments.PaymentIn {
    /**
     * Holds one SimpleDateFormat per thread because SimpleDateFormat is not thread-safe; fixing it
     * to UTC makes firstInstallTime the same text in any device time zone.
     */
    public static final ThreadLocal utcDateFormat = new ThreadLocal() {
        @Override
        public final Object initialValue() {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sf;
        }
    };

    public ForcedPremiumPayment() {
        super();
        SerialNumber2 sn = SerialNumber2.getInstance();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(SystemUtils.getFirstInstallTime());

        this.setValidFrom(c.getTime());
        // Example: forced device id "abc" and install time 1000 give the id "abc:1000".
        this.setId(sn.getForcedDeviceId() + ":" + SystemUtils.getFirstInstallTime());
        this.setInAppItemId("forced.com.fenlerel.soldatra." + FeatureFlags.getSettingsUrl() + "." + FeatureFlags.getLicenseLevelName());
        HashMap<String, String> payload = new HashMap<>();
        String hash;
        // hashDeviceId is read under the SerialNumber2 monitor, so it is read under the same lock
        // as any code that synchronizes on the instance.
        synchronized (sn) {
            hash = sn.hashDeviceId;
        }
        payload.put("hashDeviceID", hash);
        payload.put("uniqueDeviceID", sn.getForcedDeviceId());
        payload.put("channel", FeatureFlags.getSettingsUrl());
        payload.put("overlay", FeatureFlags.getOverlayState());
        payload.put("installerSaved", sn.installerSaved);
        payload.put("installerCurrent", SystemUtils.getInstallerCurrent());
        payload.put("appHashStrings", FeatureFlags.getAppSignatures());
        payload.put("firstInstallTimeLong", String.valueOf(SystemUtils.getFirstInstallTime()));
        payload.put("firstInstallTime", ((SimpleDateFormat) (utcDateFormat.get())).format(c.getTime()));
        payload.put("premiumLicenseName", FeatureFlags.getLicenseLevelName());
        AppsFlyerTracker.addAttributes(payload);
        // Added last, so a test activation feature with the same key as an earlier entry replaces
        // that entry.
        payload.putAll(FeatureFlags.getTestActivationFeatures());

        this.setPayload(payload);
    }
}
