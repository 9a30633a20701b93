/*
 * Static ad helpers that gate mediation on a feature flag and a tag-manager key, set container
 * margins, destroy AdContainer objects, build empty provider results, and create an AdLogic by
 * reflection from the provider number that FeatureFlags returns for an ad type. The static
 * initializer sets TAG, and the two empty-result builders call checkInitialized before anything
 * else. Reflection lets a provider whose class is absent from the build give null instead of a
 * link error. AdProviderResult is the value type those builders return; it is compared and hashed
 * by its provider and both unit ids.
 */
package com.fenlerel.android.ads;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.debug.DebugFlags;

import app.analytics.OnDoneCallback;

import java.util.Objects;

import app.tagmanager.TagManager;
import app.log.DebugLog;
import app.features.FeatureFlags;

@SuppressWarnings({ "WeakerAccess", "RedundantSuppression", "unused" })
public final class AdHelper {

    // Mediation is on only when FeatureFlags.applyFlag(false) passes and the tag-manager key
    // enableAdMediation2 reads true; false is passed as the second argument of that read.
    public static boolean isMediationEnabled() {
        if (!FeatureFlags.applyFlag(false)) {
            return false;
        }

        return TagManager.getBoolean("enableAdMediation2", false);
    }

    // Only views that implement OnDoneCallback are handled: onDone is called first, then the top
    // and bottom margins are set on the container (not on adView), with left and right forced to
    // 0. If the container's params are not MarginLayoutParams, the margins are skipped.
    public static void applyMargins(View adView, View adContainer, int marginTop, int marginBottom) {
        if (adView instanceof OnDoneCallback) {
            ((OnDoneCallback)adView).onDone();

            // set margins
            ViewGroup.LayoutParams adViewLayoutParams = adContainer.getLayoutParams();
            if(adViewLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) adViewLayoutParams).setMargins(0, marginTop, 0, marginBottom);
            }
        }
    }

    // Null, or any object that is not an AdContainer, fails the instanceof test and is ignored.
    public static void destroyAdView(Object view, boolean isFinishing) {
        if (view instanceof AdContainer) {
            ((AdContainer) view).destroy();
        }
    }


    @NonNull
    public static AdLogic.AdProviderResult createEmptyResult() {
        // The result has provider 0 and null ids, so isValid returns false for it.
        checkInitialized();
        return new AdProviderResult();
    }

    @NonNull
    public static AdLogic.AdProviderResult createEmptyBannerResult() {
        checkInitialized();

        // Both lines are logged under TAG, which the static initializer has already set.
        DebugLog.logLine(Log.DEBUG, AdHelper.TAG, "No banner adverts");
        DebugLog.logLine(Log.DEBUG, AdHelper.TAG, "adUnitId is null");

        return new AdProviderResult();
    }

    // The provider number selects a class name, and that class is built through its public
    // no-argument constructor. Numbers 1, 2, 3, 5, 6, 7 and 8 are handled; any other value, for
    // example 0 or 4, falls through the switch and gives null. A missing class or a failure while
    // constructing it is logged and also gives null, so callers must check for null.
    @Nullable
    public static AdLogic createAdLogic(@NonNull AdvertisingApi.AdType adType) {
        AdLogic retVal = null;
        Class tempClass;

        int provider = FeatureFlags.getAdProviderFor(adType);
        switch (provider) {
            case 1:
                try {
                    tempClass = Class.forName("com.fenlerel.android.ads.AdLogicImpl");
                    // A loaded class that does not implement AdLogic fails this cast with
                    // ClassCastException, which the Throwable branch catches, leaving retVal null.
                    retVal = (AdLogic) tempClass.newInstance();
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, "" + e);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 8:
                try {
                    tempClass = Class.forName("com.fenlerel.android.ads.AdMostImpl");
                    retVal = (AdLogic) tempClass.newInstance();
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, "" + e);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    tempClass = Class.forName("com.fenlerel.ads.FacebookAdLogicImpl");
                    retVal = (AdLogic) tempClass.newInstance();
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, "createFacebookAdLogic " + e);
                } catch (Throwable e) {
                    Log.e(TAG, "createFacebookAdLogic Throwable " + e);
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    tempClass = Class.forName("com.fenlerel.android.ads.AmazonAdLogicImpl");
                    retVal = (AdLogic) tempClass.newInstance();
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, "" + e);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                try {
                    tempClass = Class.forName("com.fenlerel.ads.KddiAdLogicImpl");
                    retVal = (AdLogic) tempClass.newInstance();
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, "" + e);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    tempClass = Class.forName("com.fenlerel.android.ads.AppFloodAdLogicImpl");
                    retVal = (AdLogic) tempClass.newInstance();
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, "" + e);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                try {
                    tempClass = Class.forName("com.fenlerel.ads.TapsellAdLogicImpl");
                    retVal = (AdLogic) tempClass.newInstance();
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, "" + e);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
        }

        return retVal;

    }


    // The only constructor fixes provider 0 and both ids at null, and the fields are final.
    public static final class AdProviderResult implements AdLogic.AdProviderResult {

        public final int adProvider;
        public final String adUnitId;
        public final String adUnitId2;

        public AdProviderResult() {
            adProvider = 0;
            adUnitId = null;
            adUnitId2 = null;
        }


        /**
         * Valid requires a nonzero provider and a primary unit id; adUnitId2 is not checked.
         */
        public final boolean isValid() {
            return (adProvider != 0 && adUnitId != null);
        }

        /**
         * Cache for hashCode, where 0 means not yet computed; a hash that really comes out as 0 is
         * therefore recomputed on every call.
         */
        public int hashCache = 0;

        /**
         * Compares the provider first, then adUnitId and adUnitId2 with null-aware checks; an
         * argument of any other type falls back to Object.equals, which is identity.
         */
        @Override
        public final boolean equals(Object o) {
            if (o instanceof AdProviderResult) {

                AdProviderResult that = (AdProviderResult) o;
                boolean isEqual = (this.adProvider == that.adProvider);
                if (isEqual) {
                    if (this.adUnitId == null) {
                        return that.adUnitId == null;
                    } else {
                        isEqual = this.adUnitId.equals(that.adUnitId);
                    }
                }
                if (isEqual) {
                    if (this.adUnitId2 == null) {
                        isEqual = (that.adUnitId2 == null);
                    } else {
                        isEqual = this.adUnitId2.equals(that.adUnitId2);
                    }

                }


                return isEqual;
            }

            return super.equals(o);
        }

        /**
         * Folds the provider, adUnitId, the provider once more and adUnitId2 with factor 31,
         * skipping null ids. Example with provider 1 and both ids null: 0 becomes 31*0+1 = 1, then
         * 31*1+1 = 32.
         */
        @Override
        public final int hashCode() {
            int h = hashCache;
            if (h == 0) {
                h = 31 * h + adProvider;
                if (adUnitId != null) {
                    h = 31 * h + this.adUnitId.hashCode();
                }
                h = 31 * h + adProvider;
                if (adUnitId2 != null) {
                    h = 31 * h + this.adUnitId2.hashCode();
                }
                hashCache = h;
            }

            return hashCache;
        }

        @NonNull
        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder("AdProviderResult(");
            sb.append("adProvider: ").append(adProvider).append(", ");
            sb.append("adUnitId: ").append(adUnitId).append(", ");
            sb.append("adUnitId2: ").append(adUnitId2).append(", ");
            // Object.toString calls the overridden hashCode, so building this string also fills
            // hashCache.
            sb.append("super: ").append(super.toString()).append(")");
            return sb.toString();
        }
    }

    // Initialization check
    public static Object sentinel = new Object() {
    };

    // Throws NullPointerException only if the public static sentinel has been set to null.
    public static void checkInitialized() {
        Objects.requireNonNull(sentinel);
    }

    public static String TAG;

    static {
        if (!DebugLog.enabled) {
            boolean on = DebugFlags.PRINT_AD_LOGS.on;
        }
        // TAG is assigned here, so it is non-null once the class has been initialized.
        TAG = "Ads";
    }
}
