/*
 * Builds InAppConfig objects from two sources. loadInAppConfig reads tag-manager strings and falls
 * back to a monetization default. loadInAppConfigFromServer fetches JSON over HTTP, sending the
 * request's fields as query parameters. The local path records the promo name in the tag manager
 * before it reads anything. The server path returns a config that carries the request it was
 * fetched with.
 */
package com.fenlerel.registration2;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.DebugLog;
import app.premium.config.InAppConfig;
import app.tagmanager.TagManager;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fenlerel.apps.ApplicationsAddress;
import com.fenlerel.monetization.MonetizationUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public final class ConfigLoader {
    @NonNull
    public static InAppConfig loadInAppConfig(@Nullable InAppPurchaseApi.SubscriptionPriceRequest promoParams) {
        // When the request is absent or its promo name is empty, an empty string is stored under
        // "promo".
        TagManager.putValue("promo", promoParams != null && !TextUtils.isEmpty(promoParams.promoName) ? promoParams.promoName : "");
        String config = TagManager.getStringOrEmpty("in-app-config");
        // The fallback order is in-app-config, then default-in-app-config, then the trial popup
        // config. Each step runs only when the result so far is null or empty.
        if (TextUtils.isEmpty(config)) {
            config = TagManager.getStringOrEmpty("default-in-app-config");
        }
        if (TextUtils.isEmpty(config)) {
            config = MonetizationUtils.getTrialPopupConfig();
        }
        DebugLog.logLine(3, "SubscrStringLoader", "StringLoadedFromGTM: in-app-config = " + config);
        return new InAppConfig(config, true);
    }

    @NonNull
    public static InAppConfig loadInAppConfigFromServer(@NonNull InAppPurchaseApi.SubscriptionPriceRequest params) throws Throwable {
        // Each value is URL-encoded as UTF-8. URLEncoder.encode throws NullPointerException on
        // null, so channel, promoName and licenseLevel must be set. isTrial is sent as the text
        // true or false.
        String query = "container=" + URLEncoder.encode("fc-android", "UTF-8")
                + "&only-items=" + URLEncoder.encode("in-app-config", "UTF-8")
                + "&channel=" + URLEncoder.encode(params.channel, "UTF-8")
                + "&promo=" + URLEncoder.encode(params.promoName, "UTF-8")
                + "&license_level=" + URLEncoder.encode(params.licenseLevel, "UTF-8")
                + "&is_trial=" + URLEncoder.encode(String.valueOf(params.isTrial), "UTF-8");
        String url = ApplicationsAddress.getMsApplicationsContextPath("/config/json?") + query;
        DebugLog.logLine(3, "SubscrStringLoader", "StringLoaded: server?params = " + url);
        // The connection is wrapped by Firebase Performance instrumentation before use, and
        // connecting gives up after 5000 ms.
        URLConnection openConnection = (URLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
        openConnection.setConnectTimeout(5000);
        // getInputStream sends the request, so network and HTTP failures surface here and
        // propagate as the declared Throwable.
        InAppConfig inAppConfig = new InAppConfig(new BufferedReader(new InputStreamReader(openConnection.getInputStream())));
        InAppPurchaseApi.SubscriptionPriceRequest purchaseInfo = params;
        // Attaching the request lets later code see which parameters this config was fetched with.
        inAppConfig.purchaseInfo = purchaseInfo;
        return inAppConfig;
    }
}
