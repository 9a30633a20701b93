/*
 * Static helpers for monetization: tracking parameters added to store and web links, remote-config
 * lookups for promo, trial and win-back popup settings, cached license and feature data in shared
 * preferences, and checks for whether a promo may be shown. Most configuration values come from
 * TagManager with a built-in default, and preferences go through PrefsStore. A static block
 * configures a shared blinking animation and, in debug builds with logging on, registers a
 * broadcast receiver that clears the bulk features cache.
 */
package com.fenlerel.monetization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import app.market.KnownPackages;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.apps.ApplicationsAddress;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.connect.common.beans.PlatformsInfo;
import com.fenlerel.connect.common.util.UtilLogger;
import com.fenlerel.files.OverlayController;
import com.fenlerel.soldatra.R;
import com.fenlerel.registration2.LicenseManager;
import com.fenlerel.registration2.types.LicenseLevel;

import app.util2.AppUtils;
import app.util2.DialogUtils;
import app.core.StoreLinks;
import app.features.FeatureFlags;
import app.log.DebugLog;
import prefs.PrefsStore;
import subscription.notification.SubscriptionNotifications;
import app.tagmanager.TagManager;
import com.fenlerel.web.WebViewActivity;
import app.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIBuilder;

public final class MonetizationUtils {

    /**
     * Preferences file for app statistics; getNumStarts reads its start counter.
     */
    public static final SharedPreferences appStatsPrefs = PrefsStore.getPrefs("appStatistics");
    public static boolean enabled = true;
    /**
     * True in the process that created the browser for the first time since installation.
     */
    public static boolean isFirstRun;
    /**
     * Shared animation fading alpha from 1 to 0.5 and back over 500 ms, repeating without end once
     * the static block below configures it.
     */
    public static android.view.animation.AlphaAnimation blinkAnimation = new android.view.animation.AlphaAnimation(1, 0.5F);
    /**
     * Holds at most five bitmaps, as LruCache without a sizeOf override counts each entry as one.
     */
    public static LruCache<Integer, Bitmap> bitmapCache = new LruCache<>(5);

    static {
        blinkAnimation.setInterpolator(new FastOutSlowInInterpolator());
        blinkAnimation.setDuration(500L);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        blinkAnimation.setRepeatCount(Animation.INFINITE);

        // Only in debug builds with logs enabled does a "drop-cache" broadcast wipe both bulk
        // features caches.
        if (LicenseManager.isDebugBuild() && BaseApplication.isLogsEnabled()) {
            IntentFilter filter = new IntentFilter("drop-cache");
            BaseApplication.registerReceiverSafely(new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    clearBulkFeaturesCache();
                }
            }, filter);
        }
    }

    /**
     * Adds the key only when the query lacks it and records it in existingParams, so a later call
     * with the same key is skipped and values already in the URL win.
     */
    public static void addParamIfAbsent(URIBuilder builder, HashMap<String, String> existingParams, String key, String value) {
        if (!existingParams.containsKey(key)) {
            builder.addParameter(key, value);
            existingParams.put(key, value);
        }
    }

    @Nullable
    public static String addTrackingParams(String url, String utm_campaign, Map<String, String> more_params) {
        // A null or empty URL comes back unchanged.
        if (TextUtils.isEmpty(url)) {
            return url;
        } else {
            String marketReferrerParamName = "referrer";

            Uri uri = Uri.parse(url);
            Uri referrerUri = null;
            String referrerString = uri.getQueryParameter(marketReferrerParamName);
            // Without a referrer parameter, a referrer query is built from utm_source,
            // utm_campaign and every entry of more_params; a URL that already has a referrer keeps
            // it as is.
            if (referrerString == null) {
                Uri.Builder builder = uri.buildUpon().clearQuery().encodedQuery(null)
                        .appendQueryParameter("utm_source", MonetizationUtils.getUtmSource())
                        .appendQueryParameter("utm_campaign", utm_campaign);
                Iterator<Map.Entry<String, String>> i = more_params.entrySet().iterator();
                while (i.hasNext()) {
                    Map.Entry<String, String> utmParam = i.next();
                    builder.appendQueryParameter(utmParam.getKey(), utmParam.getValue());
                }
                referrerUri = builder.build();
            }

            Uri.Builder res = uri.buildUpon();
            res.clearQuery();

            // The query is rebuilt name by name; getQueryParameter gives only the first value, so
            // a repeated name keeps just that one.
            Set<String> queryParamNames = uri.getQueryParameterNames();
            for (String param : queryParamNames) {
                if (marketReferrerParamName.equals(param) && referrerString == null) {
                    continue;
                }
                String value = uri.getQueryParameter(param);
                res.appendQueryParameter(param, value);
            }

            if (referrerString == null) {
                res.appendQueryParameter(marketReferrerParamName, referrerUri.getQuery());
            }

            return res.build().toString();
        }
    }

    /**
     * Adds version, language and channel parameters unless the URL already sets them; with app
     * version 10 and no version in the URL, version=10.0 is added. A malformed URL throws
     * URISyntaxException.
     */
    public static URI buildAppUri(String url) throws URISyntaxException {
        URIBuilder builder = new URIBuilder(url);
        HashMap<String, String> params = new HashMap<>();
        List<NameValuePair> existingParams = builder.getQueryParams();
        for (NameValuePair pair : existingParams)
            params.put(pair.getName(), pair.getValue());

        addParamIfAbsent(builder, params, "version", DialogUtils.getAppVersion() + ".0");
        addParamIfAbsent(builder, params, "language", DialogUtils.getLanguage());
        addParamIfAbsent(builder, params, "channel", FeatureFlags.getSettingsUrl());

        return builder.build();
    }

    /**
     * Returns true when the response is not 2xx and closes errorStream in that case: 200 or 204
     * give false, 404 gives true. If reading the code throws, it stays 0 and counts as a failure.
     */
    public static boolean handleResponse(URLConnection connection, InputStream errorStream) {
        HttpURLConnection urlConnection = (HttpURLConnection) connection;

        int error = 0;
        try {
            error = urlConnection.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
        }
        boolean success = (error / 100) == 2;
        if (!success) {
            IoUtils.closeQuietly(errorStream);
        }
        return !success;
    }

    /**
     * Both caches, for logged true and false, are cleared because getBulkFeaturesPrefs keeps them
     * in separate files.
     */
    public static void clearBulkFeaturesCache() {
        UtilLogger.log("clear cache for com.fenlerel.connect.common.api.Payments.getBulkFeatures");
        final boolean logged = true;
        PrefsStore.clear(getBulkFeaturesPrefs(logged));
        PrefsStore.clear(getBulkFeaturesPrefs(!logged));
    }

    /**
     * The flag becomes part of the file name, "getBulkFeaturesSyncCachetrue" or
     * "getBulkFeaturesSyncCachefalse"; true reads PrefsStore.getUserPrefs, false
     * PrefsStore.getPrefs.
     */
    public static SharedPreferences getBulkFeaturesPrefs(boolean logged) {
        final String key = "getBulkFeaturesSyncCache" + logged;
        if (logged) {
            return PrefsStore.getUserPrefs(key);
        } else {
            return PrefsStore.getPrefs(key);
        }
    }

    public static String getHighestLicenseLevel() {
        // Returns the level name stored by saveHighestLicenseLevel, or "free" when none was
        // stored.
        String currentLicenseLevel = PrefsStore.getPrefs("prefsHighestLicenseLevel").getString("highestLicenseLevel", "free");
        return currentLicenseLevel;
    }

    public static float getMemoryGb() {
        // Divides the plan's storage by 1024³: 5368709120 gives 5.0.
        return LicenseManager.getInstance().pricingPlan.storage / (1024f * 1024 * 1024);
    }

    @NonNull
    public static String getPromoConfig(@NonNull String promoName) {
        // The current "promo" value is kept, replaced by promoName for the "in-app-config" lookup,
        // then put back, so the change lasts only for this read; an unset value is restored as the
        // empty string from getStringOrEmpty.
        String promo = TagManager.getStringOrEmpty("promo");

        TagManager.putValue("promo", promoName);
        String res = TagManager.getStringOrDefault("in-app-config", getTrialPopupConfig());
        TagManager.putValue("promo", promo);
        return res;
    }

    @Deprecated
    @NonNull
    public static String getPromoByName(String promoName) {
        // Names match case-insensitively; any other name reads "in-app-config" without changing
        // the promo value.
        if ("promo_popup_personal_notification".equalsIgnoreCase(promoName)) {
            return getPromoConfig("go_premium_50_off");
        } else if ("promo_popup_personal".equalsIgnoreCase(promoName)) {
            return getPromoConfig("go_personal_50_off");
        }
        return TagManager.getStringOrDefault("in-app-config", getTrialPopupConfig());
    }

    @NonNull
    public static String getTrialPopupConfig() {
        FeatureFlags.getIapProvider();
        final String defaultPopupConfig = "com.fenlerel.office.premium.7trial|TYPE_YEARLY_ONLY";
        return TagManager.getStringOrDefault("in-app-config-trial-popup", defaultPopupConfig);
    }

    /**
     * The store link is the default when TagManager has no "updatesUrl".
     */
    public static String getUpdatesUrl(UpdatesOrigin origin) {
        String storeLink = StoreLinks.getStoreLink(((OverlayController) FeatureFlags.host).getOverlay().getSoldatraStoreUrl(), 10);
        String retUrl = TagManager.getStringOrDefault("updatesUrl", storeLink);
        String utm_source = getUtmSource();

        // Placeholders are filled only when {UTM_SOURCE} is present:
        // "...?s={UTM_SOURCE}&c={UTM_CAMPAIGN}" with Settings becomes "...?s=" plus the UTM
        // source, then "&c=UpdateFromSettings". A template with only {UTM_CAMPAIGN} is returned as
        // is.
        if (!TextUtils.isEmpty(retUrl) && retUrl.contains("{UTM_SOURCE}")) {
            try {
                retUrl = retUrl.replace("{UTM_SOURCE}", utm_source);
                retUrl = retUrl.replace("{UTM_CAMPAIGN}", origin.origin);
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
        }

        return retUrl;
    }

    @NonNull
    public static String getUtmSource() {
        LicenseManager licManager = LicenseManager.getInstance();
        String utm_source = licManager.getMdpProvider().getUtmSourceString();
        return utm_source;
    }

    @NonNull
    public static String getWinBackConfig() {
        int period = SubscriptionNotifications.getWinBackPeriod();
        String winBackPopupConfigTagKey;

        // Period 2 picks the key or voluntary discount by the saved validity source; otherwise an
        // involuntary last cancellation gives the promo config for period 1 and the regular one
        // for other periods, and any other case the subscription-key regular config. Each key
        // falls back to the trial popup config.
        if (period == 2) {
            boolean isKey = Payments.FeaturesResult.ValiditySource.key == LicenseManager.readSavedValiditySource();

            winBackPopupConfigTagKey = isKey ? "in-app-config-win-back-customer-subscription-key-discount" :
                    "in-app-config-win-back-customer-voluntary-discount";
        } else {
            if (SubscriptionNotifications.involuntaryKey.equalsIgnoreCase(SubscriptionNotifications.getLastCancellation()))
                winBackPopupConfigTagKey = SubscriptionNotifications.getWinBackPeriod() == 1 ?
                        "in-app-config-win-back-customer-involuntary-promo" :
                        "in-app-config-win-back-customer-involuntary-regular";
            else {
                winBackPopupConfigTagKey = "in-app-config-win-back-customer-subscription-key-regular";
            }
        }

        return TagManager.getStringOrDefault(winBackPopupConfigTagKey, getTrialPopupConfig());

    }

    public static Intent createWindowsPromoIntent() {
        Intent intent = new Intent(BaseApplication.get(), WebViewActivity.class);
        String windowsUrl = ApplicationsAddress.getMsApplicationsContextPath("/pageredirect?product=WindowsPromoAndroidOS");
        // If the URL can't be rebuilt, the failure is reported and the unmodified URL is still
        // loaded.
        try {
            windowsUrl = String.valueOf(buildAppUri(windowsUrl));
        } catch (Throwable t) {
            Debug.handleAssert(false, false, t, "Original URL:" + windowsUrl);
        }
        intent.putExtra("fragment_key", "custom_notification_fragment");
        intent.putExtra("uri_to_load", windowsUrl);
        intent.putExtra("title", BaseApplication.get().getString(R.string.windows_os_ad_nd_title));
        intent.putExtra("show_progress_bar", true);
        intent.putExtra("use_only_portrait_on_phones", true);
        intent.putExtra("trackingID", "OfficeSuiteForPCAdFiller");
        return intent;
    }

    @Nullable
    public static Long maxOfNullable(@Nullable Long value, @Nullable Long value2) {
        // A null side yields the other value as is, even a negative one: (null, 5) → 5, (null, -5)
        // → -5; both null give null.
        if (value == null && value2 != null) {
            return value2;
        }
        if (value2 == null && value != null) {
            return value;
        }
        if (value == null) {
            return null;
        }

        // With both set, any negative gives -1, as in (3, -1) → -1; otherwise the larger wins, as
        // in (3, 7) → 7.
        if (value < 0 || value2 < 0) {
            return -1L;
        }

        return Math.max(value, value2);
    }

    /**
     * Checks when the given platform was last used against the "used last" and "not used last" periods,
     * logging each step into the builder.
     */
    public static boolean checkPlatformGracePeriod(@NonNull StringBuilder builder, @NonNull String platform, @NonNull PlatformsInfo platformsInfo, @Nullable String platformUsedLast, @Nullable String platformNotUsedLast) {
        builder.append("\n\t->platform=").append(platform);
        boolean result = false;
        Date lastUsed = platformsInfo.getPlatforms().get(platform);
        builder.append("\n\tlast used: ").append(lastUsed);
        // A platform with no recorded last use fails the check.
        if (lastUsed == null) {
            builder.append("\n\tresult=").append(result);
            return result;
        }

        long timeDiff = new Date().getTime() - lastUsed.getTime();
        builder.append("\n\ttimediff = ").append(timeDiff);

        // Each bound passes when it is absent or can't be parsed; the parsed value is compared
        // directly with the millisecond difference.
        boolean resultForPlatformUsedLast = true;
        //fulfills condition
        if (platformUsedLast != null) {
            long last = -1;
            try {
                last = GracePeriodUnit.parsePeriod(platformUsedLast);
            } catch (Throwable t) {
            }
            if (last != -1) {
                builder.append("\n\t\t").append(timeDiff).append(" <= ").append(last).append("(").append("platformUsedLast=").append(platformUsedLast).append(") = ");
                // Used-last bound: passes when the last use is no longer ago than the period.
                if (timeDiff > last) {
                    resultForPlatformUsedLast = false;
                    builder.append(resultForPlatformUsedLast);
                } else {
                    builder.append(resultForPlatformUsedLast);
                }
            }
        }

        boolean resultForPlatformNotUsedLast = true;
        builder.append("\n\t\tand");
        if (platformNotUsedLast != null) {
            long last = -1;
            try {
                last = GracePeriodUnit.parsePeriod(platformNotUsedLast);
            } catch (Throwable t) {
            }
            if (last != -1) {
                builder.append("\n\t\t").append(timeDiff).append(" >= ").append(last).append("(").append("platformNotUsedLast=").append(platformNotUsedLast).append(") = ");
                // Not-used-last bound: passes when the last use is at least the period ago; a last
                // use 48 h ago with bounds of 72 h and 24 h passes both.
                if (timeDiff < last) {
                    resultForPlatformNotUsedLast = false;
                    builder.append(resultForPlatformNotUsedLast);
                } else {
                    builder.append(resultForPlatformNotUsedLast);
                }
            }
        }

        result = resultForPlatformUsedLast && resultForPlatformNotUsedLast;

        builder.append("\n\tresult = ").append(result);

        return result;
    }

    public static void saveHighestLicenseLevel(LicenseLevel level) {
        String currentLicenseLevel = getHighestLicenseLevel();

        LicenseLevel currentLevel = LicenseLevel.fromName(currentLicenseLevel);
        // Only a higher level by enum order is stored, so the saved value never goes down.
        if (level.compareTo(currentLevel) > 0) {
            PrefsStore.putString("prefsHighestLicenseLevel", "highestLicenseLevel", level.name());

            DebugLog.logLine(3, "updatingLicenseLevel", "highestLicenseLevel: " + level.name());
        }
    }

    public static void setShowWelcomePremium(boolean show) {
        PrefsStore.putBoolean("notify_welcome_premium_prefs_name", "show_welcome_premium_key", show);
    }

    public static boolean shouldShowPromo() {
        // No promo for that settings value, on restricted devices or with a premium-with-ace
        // license; otherwise a configured mail URL or any installed known mail app is enough.
        if (!"fileman_kyocera_featured".equalsIgnoreCase(FeatureFlags.getSettingsUrl())
                && !VersionCompatibilityUtils.isRestrictedDevice()
                && !LicenseManager.getInstance().isPremiumWithAce()) {
            if (FeatureFlags.getAquamailUrl() != null)
                return true;
            return AppUtils.findInstalledApp(KnownPackages.mailPackages) != null;
        }
        return false;
    }

    public static boolean isPromoAvailable() {
        // Requires no premium-with-ace license and at least one known file manager installed.
        if (LicenseManager.getInstance().isPremiumWithAce()) {
            return false;
        }
        if (AppUtils.findInstalledApp(KnownPackages.fileManagerPackages) == null) {
            return false;
        }
        return true;
    }

    @Nullable
    public static String addUtmParams(String url, String utm_campaign) {
        return addTrackingParams(url, utm_campaign, new HashMap<String, String>());
    }

    @NonNull
    public static String getActionSourceName(int req) {
        // Unknown request codes give an empty string.
        switch (req) {
            case 0:
                return "ActionBarRecentFiles";
            case 2:
                return "ActionBarOpen";
            case 3:
                return "OverflowMenu";
            case 13:
                return "FABScan";
            case 10:
                return "ScanToPDF";
            case 11:
                return "ScanToWord";
            case 12:
                return "ScanToExcel";
            case 4:
                return "BrowseWithFC";
            case 1:
                return "SampleFile";
            case 14:
                return "SoldaTraBinOS";
            case 15:
                return "SendToSoldaTraBinOS ";
            default:
                return "";
        }
    }

    public static int getNumStarts() {
        return appStatsPrefs.getInt("appNumStarts", 0);
    }

    /**
     * The text of a billing period given as the unit letter and count of an ISO 8601 period
     * ("P3M" → "M", 3): days and months by their plurals; weeks are told in days and years in
     * months. An unknown unit gives null.
     */
    @Nullable
    public static String getPeriodText(@Nullable String unit, int count) {
        if (unit == null) {
            return null;
        }
        // Locale.ROOT keeps the upper-casing independent of the device language.
        switch (unit.toUpperCase(java.util.Locale.ROOT)) {
            case "D":
                return BaseApplication.get().getResources().getQuantityString(R.plurals.days_plurals, count, count);
            case "W":
                // A count of 2 with "W" gives 14 days; with "Y" it gives 24 months.
                return BaseApplication.get().getResources().getQuantityString(R.plurals.days_plurals, count * 7, count * 7);
            case "M":
                return BaseApplication.get().getResources().getQuantityString(R.plurals.months_plurals, count, count);
            case "Y":
                return BaseApplication.get().getResources().getQuantityString(R.plurals.months_plurals, count * 12, count * 12);
            default:
                return null;
        }
    }

    /**
     * A store price for display; with dropZeroFraction a fraction of only zeros is left out
     * ("$9.00" → "$9", "9,00 €" → "9 €"). Null stays null.
     */
    @Nullable
    public static String formatPrice(@Nullable String price, boolean dropZeroFraction) {
        if (price == null || !dropZeroFraction) {
            return price;
        }
        // Replaces only the first digit followed by ".0", ".00", ",0" or ",00" with no digit
        // after: "1,000.00" becomes "1,000", while "9.05" and "1,000" stay unchanged.
        return price.replaceFirst("(\\d)[.,]00?(?!\\d)", "$1");
    }

    /**
     * Each origin string is the {UTM_CAMPAIGN} value that getUpdatesUrl puts in the URL.
     */
    public enum UpdatesOrigin {
        Notificataion("UpdateNotification"),
        Settings("UpdateFromSettings"),
        Card("UpdateFromCard"),
        ConvertDisabledAlertDialog("UpdateFromConvertDeprecated");

        public final String origin;

        UpdatesOrigin(String origin) {
            this.origin = origin;
        }
    }
}
