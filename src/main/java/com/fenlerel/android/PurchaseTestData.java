package com.fenlerel.android;

import android.text.TextUtils;

import app.connect.login.AppConfig;

/**
 * The channels and promotions that the in-app test dialog (IapsDialog, shown with the
 * "iap.testMode" flag) compares the in-app configurations of. Both are flags next to
 * "iap.testMode": "iap.testChannels" and "iap.testPromos", comma-separated; the app's own channel
 * and "no promotion" when they are not given.
 */
public final class PurchaseTestData {

    public static final String[] channels = split(AppConfig.getString("iap.testChannels", null),
            app.features.FeatureFlags.getSettingsUrl());

    public static final String[] promos = split(AppConfig.getString("iap.testPromos", null), "");

    private PurchaseTestData() {
    }

    private static String[] split(String value, String fallback) {
        if (TextUtils.isEmpty(value)) {
            return new String[]{fallback};
        }
        String[] items = value.split(",");
        for (int i = 0; i < items.length; i++) {
            items[i] = items[i].trim();
        }
        return items;
    }
}
