/*
 * Builds a long plain-text diagnostics report and shows it in a TextView. The report covers device
 * and install identifiers, server endpoints, ad settings, Firebase configuration, restriction
 * flags, license and pricing-plan details, saved purchases, push notification info, TagManager
 * values, AppsFlyer attribution, roaming and network state. compute fills two fixed-size string
 * arrays, joins each with StringUtils.joinLines, then appends further joined sections in a fixed
 * order. onPostExecute writes the returned string into textView. The dialog is read only for the
 * Context that two Firebase lookups need.
 */
package app.accounts;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.widget.TextView;

import com.fenlerel.AppSignatureHelper;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.NetworkChangedReceiver;
import com.fenlerel.android.NetworkStateController;
import com.fenlerel.android.ads.AdHelper;
import com.fenlerel.android.ads.AdvertisingApi;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.apps.ApplicationsAddress;
import com.fenlerel.cfgmanager.ConfigLoader;
import com.fenlerel.monetization.PushNotifications;
import com.fenlerel.office.googleAnaliticsTracker.ReferrerReceiver;
import com.fenlerel.registration2.InAppPurchaseReflection;
import com.fenlerel.registration2.LicenseManager;

import analytics.AppsFlyerSetup;
import app.analytics.AnonUtils;
import app.concurrent.ResultTask;
import app.connect.login.AppConfig;
import app.credential.CredentialState;
import app.features.FeatureFlags;
import app.network.NetworkUtils;
import app.tagmanager.TagManager;
import app.util.FileUtils2;
import app.util2.AppUtils;
import app.util2.StringUtils;
import prefs.PrefsStore;

import java.util.Map;
import java.util.WeakHashMap;

public final class DiagnosticsTask extends ResultTask<String> {
    /**
     * Supplies the Context passed to the Firebase notification app id and api key lookups in
     * compute.
     */
    public final AboutDialog dialog;
    /**
     * Receives the finished report in onPostExecute.
     */
    public final TextView textView;

    /**
     * All values are read in one pass, in a fixed order. The first 47-entry block comes first. The
     * 44-entry block is appended to it. The AppsFlyer, roaming, network and root sections follow,
     * each produced by joinLines and appended directly after the previous one.
     */
    @Override
    public final String compute() {
        String roamingCapability;
        LicenseManager licenseManager = LicenseManager.getInstance();
        SharedPreferences prefs = PrefsStore.get("FirebasePreferences");
        // The token may be absent, in which case string concatenation prints the literal null in
        // the Firebase Token line.
        String string = prefs.getString("FirebaseMessagesToken", null);
        SharedPreferences devIdPrefs = PrefsStore.get("DeviceIdRegistration");
        // Kept as a boxed Long so that a missing limit can be shown as unknown in entry 33 without
        // unboxing it.
        Long uploadFileSizeLimit = licenseManager.pricingPlan.uploadFileSizeLimit;
        Context context = this.dialog.getContext();
        try {
            Integer.parseInt(ConfigLoader.config.containerVersion);
        } catch (Exception e) {
        }
        // Indexes must stay within 0..46 and every slot must be assigned. Adding a line means
        // growing this array, because joinLines receives the whole array and an unset slot stays
        // null.
        String[] strArr = new String[47];
        strArr[0] = "HashDeviceID: " + licenseManager.getEffectiveDeviceId();
        strArr[1] = "UniqueDeviceID: " + licenseManager.getForcedDeviceId();
        strArr[2] = "AdvertisingID: " + AnonUtils.advertisingId;
        strArr[3] = "AID: " + Settings.Secure.getString(BaseApplication.get().getContentResolver(), "android_id");
        strArr[4] = "Package Name: " + BaseApplication.get().getPackageName();
        strArr[5] = "Branch: " + AppUtils.getBuildString("branch_name");
        strArr[6] = "Target: " + BaseApplication.get().getAppVariant();
        strArr[7] = "Channel: " + FeatureFlags.getSettingsUrl();
        strArr[8] = "Overlay: " + FeatureFlags.getOverlayState();
        strArr[9] = "Installer (saved): " + licenseManager.installerPackage;
        strArr[10] = "Installer (current): " + AppUtils.getCurrentInstaller();
        strArr[11] = "TMContainerID: " + AppConfig.getGtmId();
        int newVersion = 0;
        // A null or non-numeric containerVersion throws here and leaves newVersion at 0. The
        // TMNewVersion line then shows 0, while the next line still shows the raw config value.
        try {
            newVersion = Integer.parseInt(ConfigLoader.config.containerVersion);
        } catch (Exception e) {
        }
        strArr[12] = "TMNewVersion: " + newVersion;
        strArr[13] = "TMContainerVersionConfig: " + ConfigLoader.config.containerVersion;
        strArr[14] = "ms-api: ms-connect-common-prod 318";
        strArr[15] = "ms-applications: " + ApplicationsAddress.getMsApplicationsContextPath("");
        strArr[16] = "ms-connect: " + AppConfig.getServerUrl();
        strArr[17] = "ms-connect web server: " + AppConfig.getWebServer();
        strArr[18] = "officesuite server: " + AppConfig.getValue("officesuiteserver", "https://www.docs-suite.example");
        strArr[19] = "=====ADS====";
        strArr[20] = "adMediation2Enabled: " + AdHelper.isMediationEnabled();
        strArr[21] = "adBannerModule: " + AdHelper.createEmptyBannerResult();
        strArr[22] = "adBannerFileBrowser: " + AdHelper.createEmptyBannerResult();
        AdHelper.checkInitialized();
        strArr[23] = "adNativeRecentFiles: " + new AdHelper.AdProviderResult();
        strArr[24] = "adFullScreenResult: " + AdHelper.createEmptyResult();
        AdHelper.checkInitialized();
        strArr[25] = "adRewardedResult: " + new AdHelper.AdProviderResult();
        strArr[26] = "adProviderBanner: " + FeatureFlags.getAdProviderFor(AdvertisingApi.AdType.BANNER);
        strArr[27] = "adProviderNative: " + FeatureFlags.getAdProviderFor(AdvertisingApi.AdType.NATIVE);
        strArr[28] = "adProviderInterstitial: " + FeatureFlags.getAdProviderFor(AdvertisingApi.AdType.INTERSTITIAL);
        strArr[29] = "oaid: " + AppsFlyerSetup.fetchOaid();
        // Empty entry that separates the ad values from the test-mode and Firebase values in the
        // joined output.
        strArr[30] = "";
        strArr[31] = "permille: " + TagManager.getStringOrEmpty("permille");
        strArr[32] = "Test Mode: " + Debug.testMode;
        strArr[33] = "InApp Test Mode: " + InAppPurchaseReflection.isIapTestMode();
        strArr[34] = "Firebase Token: " + string;
        strArr[35] = "firebase.applicationid: " + AppConfig.getValue("firebase.applicationid", null);
        strArr[36] = "firebase.apikey: " + AppConfig.getValue("firebase.apikey", null);
        strArr[37] = "firebase.projectId: " + AppConfig.getValue("firebase.projectid", null);
        // Only these two Firebase lookups take the dialog's Context; the sender id and project id
        // calls below do not.
        strArr[38] = "firebase.notification.applicationid: " + AppConfig.getFirebaseApplicationId(context);
        strArr[39] = "firebase.notification.apikey: " + AppConfig.getFirebaseApiKey(context);
        strArr[40] = "firebase.notification.senderid: " + AppConfig.getFirebaseSenderId();
        strArr[41] = "firebase.notification.projectId: " + AppConfig.getFirebaseProjectId();
        StringBuilder sb2 = new StringBuilder();
        sb2.append("Build Flags: ");
        sb2.append("");
        strArr[42] = sb2.toString();
        strArr[43] = "App Hash Strings: " + FeatureFlags.getAppSignatures();
        strArr[44] = "App signature: " + AppSignatureHelper.getAppSHA1();
        strArr[45] = "Google Web Client Id: " + CredentialState.GOOGLE_WEB_CLIENT_ID;
        strArr[46] = "WRITE_MEDIA_STORAGE: " + BaseApplication.hasMediaStoragePermission();
        // sb3 holds the first block; the second block is appended to it after strArr2 is filled.
        StringBuilder sb3 = new StringBuilder(StringUtils.joinLines(strArr));
        // Indexes 0..43 are each assigned below; the same sizing rule as strArr applies when lines
        // are added.
        String[] strArr2 = new String[44];
        WeakHashMap<Activity, RestrictionsReceiver> weakHashMap = RestrictionsHelper.dialogsByActivity;
        StringBuilder sb4 = new StringBuilder();
        FeatureFlags.checkHost();
        // Each RESTRICTION line begins with its own newline, so the whole group is stored in entry
        // 0 as one multi-line string.
        sb4.append("\nRESTRICTION_SUPPORT_CLOUD: false");
        FeatureFlags.checkHost();
        sb4.append("\nRESTRICTION_SUPPORT_PRINT: false");
        FeatureFlags.checkHost();
        sb4.append("\nRESTRICTION_SUPPORT_SEND_FILE: false");
        FeatureFlags.checkHost();
        sb4.append("\nRESTRICTION_SUPPORT_CONVERT_TO_PDF: false");
        FeatureFlags.checkHost();
        sb4.append("\nRESTRICTION_SUPPORT_CONVERT_FROM_PDF: false");
        FeatureFlags.checkHost();
        sb4.append("\nRESTRICTION_SUPPORT_FTP: false");
        FeatureFlags.checkHost();
        sb4.append("\nRESTRICTION_SUPPORT_LOCAL_NETWORK: false");
        FeatureFlags.checkHost();
        sb4.append("\nRESTRICTION_SUPPORT_REMOTE_SHARES: false");
        FeatureFlags.checkHost();
        sb4.append("\nRESTRICTION_SUPPORT_CAST_PRESENTATION: false");
        FeatureFlags.checkHost();
        sb4.append("\nRESTRICTION_SUPPORT_OFFICESUITE_NOW: false");
        FeatureFlags.checkHost();
        sb4.append("\nRESTRICTION_SUPPORT_CONVERT_FROM_IWORK: false");
        FeatureFlags.checkHost();
        // Casting null to String makes the concatenation print the literal null for the product
        // key.
        sb4.append("\nRESTRICTION_PRODUCT_KEY: " + ((String) null));
        strArr2[0] = sb4.toString();
        LicenseManager licenseManager2 = LicenseManager.getInstance();
        StringBuilder sb5 = new StringBuilder();
        // Writes one FEATURE line per pricing-plan entry, in the map's iteration order, and
        // String.valueOf prints a null value as null. An empty map leaves only the three
        // getPremiumFeature lines below.
        for (Map.Entry<String, String> entry : licenseManager2.pricingPlan.features.entrySet()) {
            StringBuilder d = new StringBuilder("\nFEATURE: ");
            d.append(entry.getKey());
            d.append("=");
            d.append(String.valueOf(entry.getValue()));
            sb5.append(d.toString());
        }
        sb5.append("\ngetPremiumFeature(OSP-A)=" + licenseManager2.getFeature("OSP-A"));
        sb5.append("\ngetPremiumFeature(FCP-A)=" + licenseManager2.getFeature("FCP-A"));
        sb5.append("\ngetPremiumFeature(MDP-A)=" + licenseManager2.getFeature("MDP-A"));
        strArr2[1] = sb5.toString();
        strArr2[2] = "inAppItem: " + devIdPrefs.getString("InAppItem", "");
        strArr2[3] = "orderId: " + devIdPrefs.getString("orderId", "");
        strArr2[4] = "purchaseTime: " + devIdPrefs.getString("purchaseTime", "");
        strArr2[5] = "purchaseToken: " + devIdPrefs.getString("purchaseToken", "");
        strArr2[6] = "premiumActivationType: " + LicenseManager.getActivationTypeName(licenseManager.premiumActivationType);
        StringBuilder sb6 = new StringBuilder();
        sb6.append("offerPremium: ");
        FeatureFlags.checkHost();
        sb6.append(true);
        strArr2[7] = sb6.toString();
        strArr2[8] = "isPremium: " + licenseManager.isPremium();
        strArr2[9] = "isTrial: " + licenseManager.isTrial2();
        strArr2[10] = "isExpired: " + licenseManager.isExpired2();
        strArr2[11] = "daysLeft: " + licenseManager.getTrialDaysRemaining();
        strArr2[12] = "trialPeriod: " + FeatureFlags.getPromoCount();
        strArr2[13] = "ab test group: " + TagManager.getStringOrDefault("ab_test_group", null);
        strArr2[14] = "LicenseLevel: " + licenseManager.pricingPlan.licenseLevel;
        strArr2[15] = "LicenseName: " + licenseManager.getLicenseLevelName();
        strArr2[16] = "LicenseOrigin: " + licenseManager.pricingPlan.origin.name();
        StringBuilder sb7 = new StringBuilder();
        sb7.append("IAPS: ");
        StringBuilder sb8 = new StringBuilder();
        // Each stored value in the saved IAP preferences becomes a line of the form "# value".
        // With no saved values, entry 17 is just "IAPS: ".
        for (Object obj : PrefsStore.get(LicenseManager.savedIapsPrefsName).getAll().values()) {
            sb8.append("# ");
            sb8.append(String.valueOf(obj));
            sb8.append("\n");
        }
        sb7.append(sb8.toString());
        strArr2[17] = sb7.toString();
        SharedPreferences sharedPreferences = PushNotifications.firebasePrefs;
        StringBuilder sb9 = new StringBuilder("Push Notifications:\n");
        sb9.append("FCM:\n");
        // FCM and HMS preferences go through the same helper, each under its own heading, inside
        // the single entry 18.
        PushNotifications.appendPromoInfo(sb9, PushNotifications.firebasePrefs);
        sb9.append("HMS:\n");
        PushNotifications.appendPromoInfo(sb9, PushNotifications.huaweiPrefs);
        strArr2[18] = sb9.toString();
        strArr2[19] = "daysSinceFirstInstall: " + TagManager.getStringOrEmpty("daysSinceFirstInstall");
        strArr2[20] = "daysSinceFirstStart: " + TagManager.getStringOrEmpty("daysSinceFirstStart");
        strArr2[21] = "daysSinceLastUpdate: " + TagManager.getStringOrEmpty("daysSinceLastUpdate");
        strArr2[22] = "firstInstallDateTime: " + TagManager.getStringOrEmpty("firstInstallDateTime");
        strArr2[23] = "firstStartDateTime: " + TagManager.getStringOrEmpty("firstStartDateTime");
        strArr2[24] = "lastUpdateDateTime: " + TagManager.getStringOrEmpty("lastUpdateDateTime");
        strArr2[25] = String.format("MSConfig overrides: ", new Object[0]);
        StringBuilder sb10 = new StringBuilder();
        // Writes one "key: value" line per AppConfig override; with no overrides, entry 26 is an
        // empty string.
        for (Map.Entry<String, String> entry2 : AppConfig.getOverrides().entrySet()) {
            sb10.append(entry2.getKey());
            sb10.append(": ");
            sb10.append(entry2.getValue());
            sb10.append("\n");
        }
        strArr2[26] = sb10.toString();
        strArr2[27] = "referrerSavedInPrefs: " + ReferrerReceiver.getReferrer();
        strArr2[28] = "referrerSavedPermanently: " + licenseManager.referrer;
        // Shows the raw plan value followed by FileUtils2's short size form in parentheses.
        strArr2[29] = "driveStorageSize(in PricingPlan): " + licenseManager.pricingPlan.storage + "(" + FileUtils2.formatFileSizeShort(licenseManager.pricingPlan.storage) + ")";
        // The millisecond value is divided by 86400000, the number of milliseconds in a day, so
        // 172800000 shows as 2 days; binPurgePeriod below uses the same conversion.
        strArr2[30] = "retentionPeriodMs(in PricingPlan): " + licenseManager.pricingPlan.retentionPeriod + "(" + (licenseManager.pricingPlan.retentionPeriod / 86400000) + " days)";
        strArr2[31] = "dailyDownloadQuota(in PricingPlan): " + licenseManager.pricingPlan.dailyDownloadQuota + "(" + FileUtils2.formatFileSizeShort(licenseManager.pricingPlan.dailyDownloadQuota) + ")";
        strArr2[32] = "binPurgePeriod(in PricingPlan): " + licenseManager.pricingPlan.binPurgePeriod + "(" + (licenseManager.pricingPlan.binPurgePeriod / 86400000) + " days)";
        StringBuilder sb11 = new StringBuilder();
        sb11.append("uploadFileSizeLimit(in PricingPlan): ");
        sb11.append(uploadFileSizeLimit);
        sb11.append("(");
        // A null limit prints null followed by (unknown). Otherwise the value is unboxed and
        // formatted, so 1048576 is followed by its short size form.
        sb11.append(uploadFileSizeLimit != null ? FileUtils2.formatFileSizeShort(uploadFileSizeLimit.longValue()) : "unknown");
        sb11.append(")");
        strArr2[33] = sb11.toString();
        // Pairs the plan's tier with the maximum tier reported by getMdpProvider, giving output
        // like 2 of 5.
        strArr2[34] = "storageTier(in PricingPlan): " + licenseManager.pricingPlan.storageTier + " of " + licenseManager.getMdpProvider().getMaxTier();
        StringBuilder sb12 = new StringBuilder("showInternalAdsOnDocumentExitToInternal:");
        sb12.append(TagManager.getBoolean("showInternalAdsOnDocumentExitToInternal", false));
        strArr2[35] = sb12.toString();
        strArr2[36] = "showInternalAdsOnDocumentExitToExternal:" + TagManager.getBoolean("showInternalAdsOnDocumentExitToExternal", false);
        strArr2[37] = "showExternalAdsOnDocumentExitToInternal:" + TagManager.getBoolean("showExternalAdsOnDocumentExitToInternal", false);
        strArr2[38] = "showExternalAdsOnDocumentExitToExternal:" + TagManager.getBoolean("showExternalAdsOnDocumentExitToExternal", false);
        strArr2[39] = "showExternalAdsOnDocumentOpenFromExternal:" + TagManager.getBoolean("showExternalAdsOnDocumentOpenFromExternal", false);
        strArr2[40] = "showExternalAdsOnDocumentOpenFromInternal:" + TagManager.getBoolean("showExternalAdsOnDocumentOpenFromInternal", false);
        // The TagManager value in seconds, default 5.0, is multiplied by 1000 and truncated to a
        // long. The line therefore shows milliseconds: 5.0 gives 5000 and 2.75 gives 2750.
        strArr2[41] = "showExternalAdsOnDocumentOpenMaxPreloadSeconds:" + (((long) (TagManager.getFloat("showExternalAdsOnDocumentOpenMaxPreloadSeconds", 5.0f) * 1000.0f)) + "");
        strArr2[42] = "smallestScreenWidthDp:" + TagManager.getStringOrEmpty("smallestScreenWidthDp");
        strArr2[43] = "screenDensityDpi:" + TagManager.getStringOrEmpty("screenDensityDpi");
        sb3.append(StringUtils.joinLines(strArr2));
        StringBuilder sb13 = new StringBuilder();
        sb13.append(sb3.toString());
        sb13.append(StringUtils.joinLines("=====AppsFlyer====", "af_status: " + TagManager.getStringOrEmpty("af_status"), "af_media_source: " + TagManager.getStringOrEmpty("af_media_source"), "af_campaign: " + TagManager.getStringOrEmpty("af_campaign"), "af_keywords: " + TagManager.getStringOrEmpty("af_keywords")));
        String str3;
        String str4;
        // Without a ConnectivityManager the roaming section is a single note. Otherwise both the
        // NetworkInfo roaming flag and the capability check are reported, each replaced by a note
        // when its source is null.
        ConnectivityManager connectivityManager = (ConnectivityManager) BaseApplication.get().getSystemService("connectivity");
        if (connectivityManager == null) {
            str3 = StringUtils.joinLines("=====roaming====", "ConnectivityManager is null");
        } else {
            NetworkInfo activeNetworkInfoSafe = NetworkUtils.getActiveNetworkInfoSafe(connectivityManager);
            if (activeNetworkInfoSafe != null) {
                StringBuilder d10 = new StringBuilder("");
                d10.append(activeNetworkInfoSafe.isRoaming());
                str4 = d10.toString();
            } else {
                str4 = "NetworkInfo is null";
            }
            // Looking up NetworkCapabilities for a Network needs API level 23 (M), so older
            // devices get a note in place of the capability value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network activeNetworkSafe = NetworkUtils.getActiveNetworkSafe(connectivityManager);
                if (activeNetworkSafe == null) {
                    roamingCapability = "Network is null";
                } else {
                    NetworkCapabilities networkCapabilities = null;
                    // Any Throwable from getNetworkCapabilities is discarded and then reported as
                    // NetworkCapabilities is null, the same as a null result.
                    try {
                        networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetworkSafe);
                    } catch (Throwable th) {
                    }
                    // The NOT_ROAMING capability reads true when the network is not roaming, which
                    // is the reverse sense of the isRoaming value above.
                    if (networkCapabilities != null) {
                        StringBuilder d11 = new StringBuilder("");
                        // 18 is NET_CAPABILITY_NOT_ROAMING
                        d11.append(networkCapabilities.hasCapability(18));
                        roamingCapability = d11.toString();
                    } else {
                        roamingCapability = "NetworkCapabilities is null";
                    }
                }
            } else {
                roamingCapability = "Android api level is under M";
            }
            str3 = StringUtils.joinLines("=====roaming====", "activeNetwork.isRoaming(): " + str4, "networkCapabilities NET_CAPABILITY_NOT_ROAMING: " + roamingCapability);
        }
        sb13.append(str3);
        NetworkChangedReceiver receiver = NetworkStateController.receiver;
        // The mobile connection value comes from the shared NetworkStateController receiver, and
        // it reads false whenever that receiver has not been set.
        sb13.append(StringUtils.joinLines("=====network====", "hasInternetConnection: " + NetworkUtils.isNetworkOnline(), "hasMobileConnection: " + (receiver != null && receiver.isCellularInternet()), "hasWifiConnection: " + NetworkUtils.isNetworkAvailable()));
        sb13.append(StringUtils.joinLines("=====root====", "isRooted: " + BaseApplication.get().isDebugUiEnabled(), "isBadSha1: " + BaseApplication.get().isTelemetryEnabled()));
        return sb13.toString();
    }

    /**
     * Replaces any previous text in textView with the report returned by compute.
     */
    @Override
    public final void onPostExecute(String str) {
        this.textView.setText(str);
    }

    public DiagnosticsTask(AboutDialog aboutDialog, TextView textView) {
        this.dialog = aboutDialog;
        this.textView = textView;
    }
}
