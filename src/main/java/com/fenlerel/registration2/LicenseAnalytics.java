/*
 * Builds and sends two analytics events about licensing: PAYGetFeatures after a server feature
 * query and PAYSave after one payment is saved. Both carry the logged-in account id and the error
 * code as text, and they mark success only when that code is null.
 */
package com.fenlerel.registration2;

import androidx.annotation.Nullable;

import app.premium.config.InAppConfig;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.registration2.types.PricingPlan;

import analytics2.Analytics;
import analytics2.AnalyticsEvent;

import java.util.List;
import java.util.Locale;

public final class LicenseAnalytics {

    @Nullable
    public static String getAccount() {
        return BaseApplication.getLoginInstance().getAccountId();
    }

    public static void logFeatures(@Nullable List<FeatureEntry> list, ApiErrorCode errorCode) {
        AnalyticsEvent event = Analytics.createEvent("PAYGetFeatures");
        event.putParam("account", getAccount());
        // String.valueOf turns a null code into the text "null", so a successful event still has
        // an errorCode param.
        event.putParam("errorCode", String.valueOf(errorCode));
        event.putParam("successful", String.valueOf(errorCode == null));
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                FeatureEntry entry = list.get(i);
                // With more than four entries, an entry whose feature is a fonts SKU skips level
                // and premium. With four or fewer, each entry gets all five params. Example: six
                // entries with entry 2 a fonts SKU give only feature_2, name_2 and origin_2 for
                // it.
                boolean skipDetails = size > 4 && InAppConfig.isFontsSku(entry.feature);
                // The English locale keeps the index digits ASCII in param names such as
                // feature_0, whatever the device locale.
                Locale locale = Locale.ENGLISH;
                event.putParam(String.format(locale, "feature_%d", i), entry.feature);
                if (!skipDetails)
                    event.putParam(String.format(locale, "level_%d", i), entry.plan.licenseLevel.toString());
                event.putParam(String.format(locale, "name_%d", i), entry.plan.name);
                event.putParam(String.format(locale, "origin_%d", i), entry.plan.origin.toString());
                if (!skipDetails)
                    event.putParam(String.format(locale, "premium_%d", i), String.valueOf(entry.plan.isMdpAEnabled()));
            }
        }
        event.sendMsEvent();
    }

    public static void logSave(String payment, boolean alreadyExists, String anotherUser, ApiErrorCode errorCode) {
        AnalyticsEvent event = Analytics.createEvent("PAYSave");
        event.putParam("gpa", payment);
        event.putParam("account", getAccount());
        event.putParam("alreadyExists", String.valueOf(alreadyExists));
        // A null other user is logged as the text "null".
        event.putParam("anotherUser", String.valueOf(anotherUser));
        event.putParam("errorCode", String.valueOf(errorCode));
        event.putParam("successful", String.valueOf(errorCode == null));
        event.sendMsEvent();
    }

    public static final class FeatureEntry {
        public final String feature;
        public final PricingPlan plan;

        public FeatureEntry(PricingPlan plan) {
            // Each entry built here is labelled "user", matching the user part of the server
            // answer that PremiumQueryCallback logs.
            this.feature = "user";
            this.plan = plan;
        }
    }

}
