/*
 * Chooses and builds an ad provider implementation and offers static helpers around ad display.
 * createAdLogic turns a provider number, taken from FeatureFlags or fixed at 5, into an AdLogic by
 * loading a provider class by name, and yields null when no case matches or loading fails.
 * AdProviderResult carries a provider number with up to two ad unit ids and is what the banner
 * helpers return; both helpers return provider 0, which fails isResultValid. isAdsDisabled always
 * answers false after checkHostNonNull, so isAdsEnabled always answers true. applyMargins and
 * notifyAdsHost pass visibility on to hosts that implement the matching callback interface.
 */
package com.fenlerel.android.ads;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.debug.DebugFlags;

import app.image.BooleanStateCallback;
import app.features.FeatureFlags;
import app.tagmanager.TagManager;
import app.log.DebugLog;

import java.util.Objects;

public class AdsManager {

    static {
        if (!DebugLog.enabled) {
            boolean printAdLogs = DebugFlags.PRINT_AD_LOGS.on;
        }
    }

    /**
     * Tag for every Log and DebugLog line written by this class.
     */
    public static String TAG = "Ads";

    public interface AdsMarker {
    }

    /**
     * The only AdsMarker instance here; checkHostNonNull requires it to be non-null.
     */
    public static AdsMarker emptyHost = new AdsMarker() {};

    /**
     * Loading failures are logged, not rethrown, so callers must handle null; for example,
     * supportAdProvider false gives provider 5 and loads FacebookAdLogicImpl.
     */
    @Nullable
    public static AdLogic createAdLogic(AdvertisingApi.AdType adType, boolean supportAdProvider) {
        AdLogic result = null;

        int provider;
        if (supportAdProvider) {
            provider = FeatureFlags.getAdProviderFor(adType);
        } else {
            // Throws NullPointerException when FeatureFlags.host is null, even though the
            // provider is then fixed.
            Objects.requireNonNull(FeatureFlags.host);
            // 5 selects the Facebook ad logic below
            provider = 5;
        }
        // Provider numbers without a case, such as 0 or 4, skip the switch and leave result null.
        switch (provider) {
            case 1:
                try {
                    Class<?> adLogicClazz = Class.forName("com.fenlerel.android.ads.AdLogicImpl");
                    // Class.newInstance needs an accessible no-argument constructor; a class that
                    // is not an AdLogic fails the cast with ClassCastException, which the
                    // Throwable branch catches.
                    result = (AdLogic) adLogicClazz.newInstance();
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, "" + e);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    Class<?> adLogicClazz = Class.forName("com.fenlerel.android.ads.AmazonAdLogicImpl");
                    result = (AdLogic) adLogicClazz.newInstance();
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, "" + e);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    Class<?> adLogicClazz = Class.forName("com.fenlerel.android.ads.AppFloodAdLogicImpl");
                    result = (AdLogic) adLogicClazz.newInstance();
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, "" + e);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    Class<?> adLogicClazz = Class.forName("com.fenlerel.ads.FacebookAdLogicImpl");
                    result = (AdLogic) adLogicClazz.newInstance();
                } catch (ClassNotFoundException e) {
                    // Unlike the other cases, both failure kinds here are logged at error level
                    // with a createFacebookAdLogic prefix.
                    Log.e(TAG, "createFacebookAdLogic " + e);
                } catch (Throwable e) {
                    Log.e(TAG, "createFacebookAdLogic Throwable " + e);
                    e.printStackTrace();
                }
                break;
            case 6:
                try {
                    Class<?> adLogicClazz = Class.forName("com.fenlerel.ads.KddiAdLogicImpl");
                    result = (AdLogic) adLogicClazz.newInstance();
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, "" + e);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                try {
                    Class<?> adLogicClazz = Class.forName("com.fenlerel.ads.TapsellAdLogicImpl");
                    result = (AdLogic) adLogicClazz.newInstance();
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, "" + e);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 8:
                try {
                    Class<?> adMostClazz = Class.forName("com.fenlerel.android.ads.AdMostImpl");
                    result = (AdLogic) adMostClazz.newInstance();
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, "" + e);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
        }

        return result;
    }

    /**
     * Throws NullPointerException if emptyHost is null; otherwise returns false whatever
     * logAsError is.
     */
    public static boolean checkHostNonNull(boolean logAsError) {
        Objects.requireNonNull(emptyHost);
        return false;
    }

    /**
     * The TagManager value is read only when applyFlag(false) returns true, so both must hold for
     * mediation to be on.
     */
    public static boolean isAdMediationEnabled() {
        if (!FeatureFlags.applyFlag(false)) {
            return false;
        }

        return TagManager.getBoolean("enableAdMediation2", false);
    }

    /**
     * Does nothing unless adHost implements BooleanStateCallback; then top and bottom margins are
     * set in place on the panel's existing params, left and right forced to 0, and params that are
     * not MarginLayoutParams stay untouched.
     */
    public static void applyMargins(View adHost, View bannerPanel, boolean visible, int marginTop, int marginBottom) {
        if (adHost instanceof BooleanStateCallback) {
            ((BooleanStateCallback)adHost).onStateChanged(visible, true);
            ViewGroup.LayoutParams layoutParams = bannerPanel.getLayoutParams(); //get the existing layout params
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)layoutParams;
                marginLayoutParams.setMargins(0, marginTop, 0, marginBottom);
            }
        }
    }

    public static class AdProviderResult implements AdLogic.AdProviderResult {
        public final int adProvider;
        public final String adUnitId;
        public final String adUnitId2;

        public AdProviderResult(int adProvider, String adUnitId, String adUnitId2) {
            this.adProvider = adProvider;
            this.adUnitId = adUnitId;
            this.adUnitId2 = adUnitId2;
        }

        /**
         * adUnitId2 may be null in a valid result; a provider 0 result, as the banner helpers
         * build, is never valid.
         */
        public boolean isResultValid() {
            boolean result = adProvider != 0;
            result = result && adUnitId != null;
            return result;
        }

        @Override
        public boolean equals(Object o) {
            // Provider is compared first; when this adUnitId is null the answer depends only on
            // the other's adUnitId being null too. Other types fall back to Object identity.
            if (o instanceof AdProviderResult) {
                if (adProvider != ((AdProviderResult) o).adProvider) return false;
                if (adUnitId == null) return ((AdProviderResult) o).adUnitId == null;
                else if (!adUnitId.equals(((AdProviderResult) o).adUnitId)) return false;
                if (adUnitId2 == null) return ((AdProviderResult) o).adUnitId2 == null;
                else if (!adUnitId2.equals(((AdProviderResult) o).adUnitId2)) return false;
                return true;
            }
            else return super.equals(o);
        }


        /**
         * Zero means not yet computed, so a hash that really comes out as 0 is recomputed on every
         * call.
         */
        public int hashCache = 0;

        @Override
        public int hashCode() {
            // Example: provider 2 with both ids null gives 0*31+2 = 2, then 2*31+2 = 64, since
            // adProvider is mixed in twice; provider 0 with both ids null gives 0 and is never
            // cached.
            if (hashCache == 0) {
                int hash = 0;
                hash = hash * 31 + adProvider;
                if (adUnitId != null) hash = hash * 31 + adUnitId.hashCode();
                hash = hash * 31 + adProvider;
                if (adUnitId2 != null) hash = hash * 31 + adUnitId2.hashCode();
                return (hashCache = hash);
            }
            else return hashCache;
        }

        @Override
        @NonNull
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("AdProviderResult").append('(');
            sb.append("adProvider").append(": ").append(adProvider);
            sb.append(", ");
            sb.append("adUnitId").append(": ").append(adUnitId);
            sb.append(", ");
            sb.append("adUnitId2").append(": ").append(adUnitId2);
            sb.append(", ");
            // Object.toString gives the class name, '@' and the hex of hashCode, which here is the
            // overridden hash.
            sb.append("super").append(": ").append(super.toString());
            sb.append(')');
            return sb.toString();
        }
    }

    /**
     * Always true once isAdsDisabled returns.
     */
    public static boolean isAdsEnabled() {
        return !isAdsDisabled();
    }

    /**
     * Kept as a call so the emptyHost check runs; the answer is fixed at false.
     */
    public static boolean isAdsDisabled() {
        checkHostNonNull(true);
        return false;
    }

    /**
     * Provider 0 with no unit ids, which isResultValid rejects.
     */
    public static AdLogic.AdProviderResult emptyBannerResult() {
        isAdsDisabled();
        return new AdProviderResult(0, null, null);
    }

    public static AdLogic.AdProviderResult noBannerResult(boolean isTablet) {
        // isTablet plays no part in the result; the same invalid result as emptyBannerResult comes
        // back after two debug lines.
        isAdsDisabled();
        DebugLog.logLine(Log.DEBUG, TAG, "No banner adverts");
        DebugLog.logLine(Log.DEBUG, TAG, "adUnitId is null");

        return new AdProviderResult(0, null, null);
    }

    public static void notifyAdsHost(Object adsHost, boolean hasAds) {
        // instanceof is false for null and for non-AdsHost objects, so those calls do nothing.
        if (adsHost instanceof AdsHost)
            ((AdsHost) adsHost).setAdVisible(hasAds);
    }

}
