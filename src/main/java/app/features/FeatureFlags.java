/*
 * Static accessors for app settings drawn from two sources: remote tag-manager values with
 * hard-coded fallbacks, and the overlay of the OverlayController kept in the shared static host.
 * Most methods cast host to OverlayController and call getClass or getOverlay on it. host must
 * therefore be set to that type first, or they throw NullPointerException or ClassCastException.
 * runFirstAvailableTask picks an edition config and activates it on that controller.
 * getTestActivationFeatures parses the premium features once into the static testFeatures cache.
 * Several boolean methods call into the overlay and then return a constant true.
 */
package app.features;

import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import androidx.annotation.Nullable;

import com.fenlerel.AppSignatureHelper;
import com.fenlerel.android.ads.AdvertisingApi;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.files.OverlayController;
import com.fenlerel.files.ServerUrls;
import com.fenlerel.registration2.LicenseManager;
import com.fenlerel.registration2.types.LicenseLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import app.tagmanager.TagManager;

import app.accounts.RestrictionsHelper;

import app.connect.login.AppConfig;

import app.core.StoreLinks;

import app.log.DebugLog;

import premium.edition.EditionConfig;
import premium.edition.SamsungEditionConfig;

import org.json.JSONObject;

public final class FeatureFlags {
    /**
     * Set from outside before use; every method that reads the overlay casts this to
     * OverlayController, so it must be one.
     */
    public static FeatureHost host;
    /**
     * Cache filled by getTestActivationFeatures on its first call; null means not parsed yet,
     * while an empty map means parsing yielded nothing.
     */
    public static HashMap<String, String> testFeatures;

    /**
     * Reads the remote int "checkForUpdateWaitPeriod" with -1 as the fallback passed in. The
     * getClass call before it throws NullPointerException when host is unset, so the getter fails
     * instead of returning the fallback; other getters of remote values repeat that check.
     */
    public static int getCheckForUpdateWaitPeriod() {
        ((OverlayController) host).getClass();
        return TagManager.getInt("checkForUpdateWaitPeriod", -1);
    }

    /**
     * Activates the overlay of the first candidate that, after a status refresh, reports a Samsung
     * store install and a channel that is not disabled; with no match nothing is activated.
     */
    public static void runFirstAvailableTask() {
        OverlayController overlayController = (OverlayController) host;
        overlayController.getClass();
        // The candidate list holds a single SamsungEditionConfig, so at most one overlay can be
        // chosen here.
        List asList = Arrays.asList((StartupTask) new SamsungEditionConfig());
        Iterator it = asList.iterator();
        StartupTask startupTask = null;
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            StartupTask candidate = (StartupTask) it.next();
            try {
                // Status is refreshed before the two checks so they read current values.
                candidate.refreshStatus();
                if (candidate.isInstalledFromSamsungStore() && !candidate.isChannelDisabled()) {
                    startupTask = candidate;
                    break;
                }
            } catch (Throwable throwable) {
                // A candidate that throws is reported and skipped; the loop goes on to the next
                // one instead of aborting.
                Debug.assertCause(throwable);
            }
        }
        if (startupTask != null) {
            // The chosen candidate must also be an EditionConfig for this cast to succeed.
            overlayController.activateOverlay((EditionConfig) startupTask);
        }
    }

    /**
     * Returns the signing-certificate hashes of this package joined by ", ", or an empty string
     * when none can be computed.
     */
    public static String getAppSignatures() {
        ((OverlayController) host).getClass();
        ArrayList arrayList = new ArrayList();
        try {
            String packageName = BaseApplication.get().getPackageName();
            // 64 is PackageManager.GET_SIGNATURES, which fills the signatures field read here.
            Signature[] signatureArr = BaseApplication.get().getPackageManager().getPackageInfo(packageName, 64).signatures;
            for (Signature signature : signatureArr) {
                String hash = AppSignatureHelper.computeHash(packageName, signature.toCharsString());
                // Signatures whose hash comes back null are left out of the result, not written as
                // "null".
                if (hash != null) {
                    arrayList.add(String.format("%s", hash));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the error is logged and the list stays empty, so the
            // method returns "".
            Log.e("AppSignatureHelper", "Unable to find package to obtain hash.", e);
        }
        String str = "";
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            str = str + ((String) it.next()) + ", ";
        }
        // Removes the trailing separator: hashes "a" and "b" build "a, b, ", which becomes "a, b";
        // an empty string is returned as is.
        return str.isEmpty() ? str : str.substring(0, str.length() - 2);
    }

    public static String getLicenseLevelName() {
        ((OverlayController) host).getClass();
        return AppConfig.getTestActivationLevel(LicenseLevel.fromName(ServerUrls.premiumTag)).toString();
    }

    /**
     * The ad type's own remote variable wins. Otherwise the global "adProvider" applies, and
     * without either the result is 0.
     */
    public static int getAdProviderFor(AdvertisingApi.AdType adType) {
        ((OverlayController) host).getClass();
        return TagManager.getInt(adType.getGtmVariable(), TagManager.getInt("adProvider", 0));
    }

    public static int getIapProvider() {
        ((OverlayController) host).getClass();
        // 0 is the fallback when "iapProvider" gives no value.
        return TagManager.getInt("iapProvider", 0);
    }

    /**
     * Parsed once and cached in testFeatures. The JSON is the overlay's premium features; a test
     * activation's features (the "testActivationFeatures" flag) replace them only in a debuggable
     * build, as LicenseManager's test activation counts only there. A parse failure is swallowed
     * and keeps the entries read before it. The map is still cached, so a bad value is not parsed
     * again.
     */
    public static HashMap<String, String> getTestActivationFeatures() {
        // The parse runs only while the cache is null; later calls return the same map object.
        if (testFeatures == null) {
            HashMap hashMap = new HashMap();
            try {
                String features = ((OverlayController) host).getOverlay().getPremiumFeatures();
                if (LicenseManager.isDebugBuild()) {
                    // The overlay's features are the default here, so a debug build without the
                    // flag still parses them.
                    features = app.connect.login.FeatureFlags.getString("testActivationFeatures", features);
                }
                JSONObject jSONObject = new JSONObject(features);
                Iterator<String> keys = jSONObject.keys();
                while (keys.hasNext()) {
                    String next = keys.next();
                    // Every value is stored as a string, whatever its JSON type.
                    hashMap.put(next, jSONObject.getString(next));
                }
            } catch (Throwable unused) {
            }
            testFeatures = hashMap;
        }
        return testFeatures;
    }

    // Each of the following only asserts that the host has been set.
    public static void assertHost() {
        Objects.requireNonNull(host);
    }

    public static void checkHost() {
        Objects.requireNonNull(host);
    }

    public static void ensureHost() {
        Objects.requireNonNull(host);
    }

    public static void requireHost() {
        Objects.requireNonNull(host);
    }

    public static void verifyHost() {
        Objects.requireNonNull(host);
    }

    public static void validateHost() {
        Objects.requireNonNull(host);
    }

    public static void assertHostSet() {
        Objects.requireNonNull(host);
    }

    public static void checkHostSet() {
        Objects.requireNonNull(host);
    }

    public static void ensureHostSet() {
        Objects.requireNonNull(host);
    }

    public static void verifyHostSet() {
        Objects.requireNonNull(host);
    }

    public static boolean applyFlag(boolean value) {
        // Returns whatever the controller's ensureReady gives for the passed value.
        return ((OverlayController) host).ensureReady(value);
    }

    public static String getUbreaderUrl() {
        // Remote "ubreaderAppUrl" wins; otherwise the store link is built from the overlay's
        // UbReader store URL.
        return TagManager.getStringOrDefault("ubreaderAppUrl", StoreLinks.getStoreLink(((OverlayController) host).getOverlay().getUbReaderStoreUrl(), 1));
    }

    /**
     * Notifies the overlay of the account change and always reports true.
     */
    public static boolean refreshAccount() {
        ((OverlayController) host).getOverlay().onAccountChanged();
        return true;
    }

    public static void clearSettingsCache() {
        ((OverlayController) host).getClass();
        // Asks the tag manager to flush its pending work; nothing is returned.
        TagManager.flushPending();
    }

    public static int getPromoCount() {
        // The promo count is the overlay's trial period.
        return ((OverlayController) host).getOverlay().getTrialPeriod();
    }

    public static float getAgitateWearOutPremium() {
        ((OverlayController) host).getClass();
        return TagManager.getFloat("agitateWearOutPremium", -1.0f);
    }

    public static String getOverlayState() {
        return ((OverlayController) host).getOverlay().getOverlayName();
    }

    @Nullable
    public static String getAquamailUrl() {
        // Same pattern as getUbreaderUrl: remote "aquamail", else a store link from the overlay's
        // AquaMail store URL; annotated as possibly null.
        return TagManager.getStringOrDefault("aquamail", StoreLinks.getStoreLink(((OverlayController) host).getOverlay().getAquaMailStoreUrl(), 9));
    }

    /**
     * The privacy policy page shown from the sign-in screen on alternate stores and devices: the
     * tag manager's privacyPolicyUrl, else the account privacy policy of the web server.
     */
    public static String getPolicyUrl() {
        return TagManager.getStringOrDefault("privacyPolicyUrl", app.accounts.PrivacyPolicyLinks.PRIVACY_POLICY_URL);
    }

    public static String getSettingsUrl() {
        // The settings URL is the overlay's channel value.
        return ((OverlayController) host).getOverlay().getChannel();
    }

    /**
     * Chats are on: the edition config has no switch for them.
     */
    public static boolean isChatsEnabled() {
        return true;
    }

    public static boolean isLicenseValid() {
        return ((OverlayController) host).getOverlay().isLicenseValid();
    }

    public static boolean isPremiumBlocked() {
        return ((OverlayController) host).getOverlay().isPremiumBlocked();
    }

    public static boolean isAgitateEnabled() {
        ((OverlayController) host).getClass();
        return TagManager.getBoolean("agitateEnabled", false);
    }

    public static boolean clearDismissedState() {
        ((OverlayController) host).getOverlay().resetCachedState();
        return true;
    }

    public static boolean enableWithoutLogin() {
        ((OverlayController) host).getOverlay().onSignedOut();
        return true;
    }

    public static String getOfficeAppUrl() {
        // Remote "officeAppUrl", else a store link from the overlay's Office store URL.
        return TagManager.getStringOrDefault("officeAppUrl", StoreLinks.getStoreLink(((OverlayController) host).getOverlay().getOfficeStoreUrl(), 11));
    }

    public static String getSupportUrl() {
        // Built from an empty URL and kind 3 alone; host is not read.
        return StoreLinks.getStoreLink("", 3);
    }

    public static boolean isOfferOtherProductsOnFileOpen() {
        ((OverlayController) host).getClass();
        return TagManager.getBoolean("offerOtherProductsOnFileOpen", true);
    }

    public static boolean isLoginEnabled() {
        // The restriction check runs before host is touched, so a restricted proxy returns false
        // even when host is unset.
        if (RestrictionsHelper.isProxyRestricted("SupportOfficeSuiteNow")) {
            return false;
        }
        OverlayController overlayController = (OverlayController) host;
        overlayController.getClass();
        String overlayState = overlayController.getOverlay().getOverlayName();
        // With no restriction the overlay name is logged and login is always enabled.
        DebugLog.logLine(3, "TC", "loginEnabled _overlay:" + overlayState + " loginEnabled:true");
        return true;
    }

    /**
     * Whether AppsFlyer attribution starts; the remote flag "appsFlyerEnabled", on by default.
     */
    public static boolean isAppsFlyerEnabled() {
        return TagManager.getBoolean("appsFlyerEnabled", true);
    }

    /**
     * Whether a signed-out device asks the server for the features of no package (or only its
     * own) instead of taking an empty answer; the remote flag "queryBulkFeatures", off by default.
     */
    public static boolean shouldQueryBulkFeatures() {
        return TagManager.getBoolean("queryBulkFeatures", false);
    }
}
