/*
 * Builds a payment record for redeeming a subscription. Validity starts now, and the end comes
 * from the extra data's day count. The payload repeats the device, channel, installer and license
 * fields, with a fixed subscription type name and a null code.
 */
package com.fenlerel.registration2;

import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.office.util.SystemUtils;

import app.features.FeatureFlags;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

public final class RedeemSubscriptionPayment extends Payments.PaymentIn {
    public static final ThreadLocal utcDateFormat = new ThreadLocal() {
        @Override
        public final Object initialValue() {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sf;
        }
    };

    public RedeemSubscriptionPayment(SerialNumber2.ExtraData extraData) {
        super();
        SerialNumber2 sn = SerialNumber2.getInstance();
        Calendar c = Calendar.getInstance();

        this.setValidFrom(c.getTime());
        // The middle part is the literal text "null", so the id reads deviceId:null:installTime.
        this.setId(sn.getForcedDeviceId() + ":" + "null" + ":" + SystemUtils.getFirstInstallTime());

        // The long constant keeps the product in long arithmetic; the date is counted from the
        // epoch, so 30 days gives 2592000000 ms, 1970-01-31 UTC.
        c.setTimeInMillis(extraData.days * 86400000L);
        this.setValidTo(c.getTime());
        this.setInAppItemId("redeem.com.fenlerel.soldatra." + FeatureFlags.getLicenseLevelName() + ".subscription.ace");
        HashMap<String, String> payload = new HashMap<>();
        String hash;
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
        // c now holds the validTo instant set above, so this field is formatted from that instant.
        payload.put("firstInstallTime", ((SimpleDateFormat) utcDateFormat.get()).format(c.getTime()));
        payload.put("premiumLicenseName", FeatureFlags.getLicenseLevelName());
        payload.put("typeName", "subscription.ace");
        // HashMap accepts a null value, so the code key is present with no value.
        payload.put("code", null);
        this.setPayload(payload);
    }
}
