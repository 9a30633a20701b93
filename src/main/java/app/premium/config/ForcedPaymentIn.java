package app.premium.config;

import com.appsflyer.AppsFlyerLib;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.registration2.LicenseManager;

import app.features.FeatureFlags;
import app.util2.AppUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public final class ForcedPaymentIn extends Payments.PaymentIn {
    /**
     * Each thread gets its own formatter because SimpleDateFormat keeps mutable state and must not
     * be shared across threads. Each one prints in UTC, so an install at epoch 0 gives "1970-01-01
     * 00:00:00".
     */
    public static final ThreadLocal<DateFormat> dateFormat = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            TimeZone gmt = TimeZone.getTimeZone("UTC");
            df.setTimeZone(gmt);
            return df;
        }
    };

    public ForcedPaymentIn() {
        LicenseManager licenseManager = LicenseManager.getInstance();
        Calendar firstInstall = Calendar.getInstance();
        firstInstall.setTimeInMillis(AppUtils.getFirstInstallTime());
        setValidFrom(firstInstall.getTime());

        // The id joins the forced device id and the install time with a colon, so it changes only
        // if one of those two values changes.
        setId(licenseManager.getForcedDeviceId() + ":" + AppUtils.getFirstInstallTime());
        setInAppItemId("forced." + BaseApplication.get().getPackageName() + "." +
                FeatureFlags.getSettingsUrl() + "." + FeatureFlags.getLicenseLevelName());

        Map<String, String> payload = new HashMap<>();
        payload.put("hashDeviceID", licenseManager.getEffectiveDeviceId());
        payload.put("uniqueDeviceID", licenseManager.getForcedDeviceId());
        payload.put("channel", FeatureFlags.getSettingsUrl());
        String overlayState = FeatureFlags.getOverlayState();
        payload.put("overlay", overlayState);
        payload.put("installerSaved", licenseManager.installerPackage);
        payload.put("installerCurrent", AppUtils.getCurrentInstaller());
        String appHashStrings = FeatureFlags.getAppSignatures();
        payload.put("appHashStrings", appHashStrings);
        payload.put("firstInstallTimeLong", String.valueOf(AppUtils.getFirstInstallTime()));
        // This formats the same calendar used for the validity start, so the text date matches
        // both setValidFrom and the long value above.
        String firstInstallDate = dateFormat.get().format(firstInstall.getTime());
        payload.put("firstInstallTime", firstInstallDate);
        String licenseLevelName = FeatureFlags.getLicenseLevelName();
        payload.put("premiumLicenseName", licenseLevelName);
        payload.put("apps_flyer_device_id",
                AppsFlyerLib.getInstance().getAppsFlyerUID(BaseApplication.get()));
        // This is added last, so a test feature key with the same name as a key above replaces
        // that entry.
        payload.putAll(FeatureFlags.getTestActivationFeatures());
        setPayload(payload);
    }
}
