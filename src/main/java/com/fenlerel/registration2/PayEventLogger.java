/*
 * Builds and sends analytics events for feature lookups and save operations in the pay flow. Each
 * event is tagged with the logged-in account name. Each method creates an event, adds string
 * parameters, and sends it with sendMsEvent. Success is recorded as "true" exactly when the error
 * code is null.
 */
package com.fenlerel.registration2;

import com.fenlerel.android.BaseApplication;
import androidx.annotation.Nullable;

import app.iap.InAppConfig;

import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.registration2.types.PricingPlan;

import java.util.List;
import java.util.Locale;

import analytics2.AnalyticsEvent;
import analytics2.Analytics;

public class PayEventLogger {

    /**
     * Returns the account name from the login instance; it may be null, and putParam receives it
     * as is.
     */
    @Nullable
    public static String getAccount() {
        return BaseApplication.getLoginInstance().getAccountName();
    }

    /**
     * Pairs a feature string with the pricing plan it resolved to, for logging only.
     */
    public static class FeatureEntry {

        public final String feature;
        public final PricingPlan plan;

        public FeatureEntry(String feature, PricingPlan plan) {
            this.feature = feature;
            this.plan = plan;
        }

    }

    /**
     * A null errorCode is logged as the text "null" and marks the event successful.
     */
    public static void logGetFeatures(@Nullable List<FeatureEntry> feature, ApiErrorCode errorCode) {

        AnalyticsEvent event = Analytics.createEvent("PAYGetFeatures");
        event.putParam("account", getAccount());
        event.putParam("errorCode", String.valueOf(errorCode));
        event.putParam("successful", String.valueOf(null == errorCode));

        // With a null list, the event carries only the account, error and success parameters.
        if (feature != null) {
            int counter = 0;
            final int size = feature.size();
            for (FeatureEntry entry : feature) {
                // Lists of more than four entries drop level and premium for fonts features, so
                // with five entries a fonts entry logs only feature, name and origin.
                boolean hideLevelPremium = size > 4 && InAppConfig.isFonts(entry.feature);
                // The counter gives each parameter a suffix matching the entry's list index; an
                // English locale keeps the digits ASCII.
                event.putParam(String.format(Locale.ENGLISH, "feature_%d", counter), entry.feature);
                if (!hideLevelPremium)
                    event.putParam(String.format(Locale.ENGLISH, "level_%d", counter), entry.plan.level.toString());
                event.putParam(String.format(Locale.ENGLISH, "name_%d", counter), entry.plan.name);
                event.putParam(String.format(Locale.ENGLISH, "origin_%d", counter), entry.plan.origin.toString());
                if (!hideLevelPremium)
                    event.putParam(String.format(Locale.ENGLISH, "premium_%d", counter), String.valueOf(entry.plan.isPremium()));
                ++counter;
            }
        }

        event.sendMsEvent();

    }

    /**
     * A null anotherUser is logged as the text "null", the same as a null error code.
     */
    public static void logSave(String gpa, boolean alreadyExists, String anotherUser, ApiErrorCode errorCode) {

        AnalyticsEvent event = Analytics.createEvent("PAYSave");
        event.putParam("gpa", gpa);
        event.putParam("account", getAccount());
        event.putParam("alreadyExists", String.valueOf(alreadyExists));
        event.putParam("anotherUser", String.valueOf(anotherUser));
        event.putParam("errorCode", String.valueOf(errorCode));
        event.putParam("successful", String.valueOf(null == errorCode));
        event.sendMsEvent();

    }

}
