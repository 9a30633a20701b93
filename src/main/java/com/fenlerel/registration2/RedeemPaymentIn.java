/*
 * Payment record describing a redeemed premium period. The constructor stamps the current time as
 * valid-from and builds the ID and in-app item name from device, install and license-level data.
 * It also stores a payload map of device and install details taken from LicenseManager,
 * FeatureFlags and AppUtils.
 */
package com.fenlerel.registration2;

import app.features.FeatureFlags;
import app.util2.AppUtils;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.api.Payments;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

public final class RedeemPaymentIn extends Payments.PaymentIn {
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own UTC-zoned instance.
     */
    public static final ThreadLocal utcDateFormat = new ThreadLocal() {
        @Override
        public final Object initialValue() {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return simpleDateFormat;
        }
    };

    public RedeemPaymentIn(LicenseManager.ExtraData extraData) {
        LicenseManager licenseManager = LicenseManager.getInstance();
        Calendar calendar = Calendar.getInstance();
        setValidFrom(calendar.getTime());
        FeatureFlags.checkHost();
        setId(licenseManager.getForcedDeviceId() + ":" + (String) null + ":" + AppUtils.getFirstInstallTime());
        // premiumDays is widened to long before it is multiplied by the milliseconds in a day. For
        // example, 30 days gives 2,592,000,000, which would overflow an int. The calendar then
        // holds that instant for setValidTo.
        calendar.setTimeInMillis(((long) extraData.premiumDays) * 86400000);
        setValidTo(calendar.getTime());
        // The item ID follows the pattern redeem.<package>.<license level>.subscription.ace,
        // matching the typeName entry in the payload.
        setInAppItemId("redeem." + BaseApplication.get().getPackageName() + "." + FeatureFlags.getLicenseLevelName() + ".subscription.ace");
        HashMap hashMap = new HashMap();
        hashMap.put("hashDeviceID", licenseManager.getEffectiveDeviceId());
        hashMap.put("uniqueDeviceID", licenseManager.getForcedDeviceId());
        hashMap.put("channel", FeatureFlags.getSettingsUrl());
        hashMap.put("overlay", FeatureFlags.getOverlayState());
        hashMap.put("installerSaved", licenseManager.installerPackage);
        hashMap.put("installerCurrent", AppUtils.getCurrentInstaller());
        hashMap.put("appHashStrings", FeatureFlags.getAppSignatures());
        hashMap.put("firstInstallTimeLong", String.valueOf(AppUtils.getFirstInstallTime()));
        hashMap.put("firstInstallTime", ((SimpleDateFormat) utcDateFormat.get()).format(calendar.getTime()));
        hashMap.put("premiumLicenseName", FeatureFlags.getLicenseLevelName());
        hashMap.put("typeName", "subscription.ace");
        hashMap.put("code", null);
        setPayload(hashMap);
    }
}
