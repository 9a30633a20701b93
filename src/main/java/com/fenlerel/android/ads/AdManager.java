/*
 * Chooses and builds the AdLogic for an ad type. FeatureFlags supplies a provider code, and the
 * code picks an implementation class loaded by name. The class also offers refreshing of an AdHost
 * activity, a placeholder AdProviderResult for when no banner unit exists, and the shared log tag
 * and lock used by the other ad classes.
 */
package com.fenlerel.android.ads;

import com.fenlerel.android.BaseApplication;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.features.FeatureFlags;

import com.fenlerel.debug.DebugFlags;
import com.fenlerel.debug_logging.DebugLogger;

public final class AdManager {
    /**
     * The tag on every ad-related log line in these classes.
     */
    public static final String logTag;
    public static final Object lock;

    static {
        if (!BaseApplication.isLogsEnabled()) {
            boolean printAdLogs = DebugFlags.PRINT_AD_LOGS.on;
        }
        logTag = "Ads";
        lock = new Object() {
        };
    }

    @Nullable
    public static AdLogic createAdLogic(AdvertisingApi.AdType adType) {
        int adProvider = FeatureFlags.getAdProviderFor(adType);

        AdLogic adLogic = null;
        switch (adProvider) {
            case 1:
                if (BaseApplication.isBuildFlagEnabled("tv")) {
                    break;
                }
                try {
                    Class<?> adLogicImplClass = Class.forName("com.fenlerel.android.ads.AdLogicImpl");
                    // newInstance needs an accessible no-argument constructor; a failure lands in
                    // the Throwable catch and leaves adLogic null.
                    adLogic = (AdLogic) adLogicImplClass.newInstance();
                } catch (ClassNotFoundException ex) {
                    DebugLogger.log(logTag, "" + ex);
                } catch (Throwable t) {
                    // ignored
                }
                break;
            case 5:
                try {
                    Class<?> adLogicImplClass = Class.forName("com.fenlerel.ads.FacebookAdLogicImpl");
                    adLogic = (AdLogic) adLogicImplClass.newInstance();
                } catch (ClassNotFoundException ex) {
                    DebugLogger.log(logTag, "createFacebookAdLogic " + ex);
                } catch (Throwable t) {
                    DebugLogger.log(logTag, "createFacebookAdLogic Throwable " + t);
                }
                break;
            case 8:
                if (BaseApplication.isBuildFlagEnabled("tv")) {
                    break;
                }
                try {
                    Class<?> adLogicImplClass = Class.forName("com.fenlerel.android.ads.AdMostImpl");
                    adLogic = (AdLogic) adLogicImplClass.newInstance();
                } catch (ClassNotFoundException ex) {
                    DebugLogger.log(logTag, "" + ex);
                } catch (Throwable t) {
                    // ignored
                }
                break;
            case 2:
                try {
                    Class<?> adLogicImplClass = Class.forName("com.fenlerel.android.ads.AmazonAdLogicImpl");
                    adLogic = (AdLogic) adLogicImplClass.newInstance();
                } catch (ClassNotFoundException ex) {
                    DebugLogger.log(logTag, "" + ex);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                break;
            case 3:
                try {
                    Class<?> adLogicImplClass = Class.forName("com.fenlerel.android.ads.AppFloodAdLogicImpl");
                    adLogic = (AdLogic) adLogicImplClass.newInstance();
                } catch (ClassNotFoundException ex) {
                    DebugLogger.log(logTag, "" + ex);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                break;
            case 6:
                try {
                    Class<?> adLogicImplClass = Class.forName("com.fenlerel.ads.KddiAdLogicImpl");
                    adLogic = (AdLogic) adLogicImplClass.newInstance();
                } catch (ClassNotFoundException ex) {
                    DebugLogger.log(logTag, "" + ex);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                break;

            case 7:
                try {
                    Class<?> adLogicImplClass = Class.forName("com.fenlerel.ads.TapsellAdLogicImpl");
                    adLogic = (AdLogic) adLogicImplClass.newInstance();
                } catch (ClassNotFoundException ex) {
                    DebugLogger.log(logTag, "" + ex);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                break;
            case 9:
                try {
                    Class<?> adLogicImplClass = Class.forName("com.fenlerel.android.ads.GraviteImpl");
                    // Code 9 calls a static getInstance (the null receiver is allowed for static
                    // methods), so it gets the instance that method returns rather than a new one.
                    adLogic = (AdLogic) adLogicImplClass.getMethod("getInstance").invoke(null);
                } catch (ClassNotFoundException ex) {
                    DebugLogger.log(logTag, "" + ex);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                break;
        }

        if (adLogic != null) {
            // Callers get either a logic that has already had load called or null, never one that
            // was not loaded.
            adLogic.load();
        }

        return adLogic;
    }

    public static void notifyAdHost(FragmentActivity activity, boolean forceLoad) {
        // An activity that does not implement AdHost is left alone.
        if (activity instanceof AdHost) {
            ((AdHost) activity).refresh();
        }
    }

    public static void assertNotTv() {
        if (!BaseApplication.isBuildFlagEnabled("tv")) {
            lock.getClass();
        }
    }

    /**
     * Logs that no banner unit exists and returns a fresh placeholder result with no provider.
     */
    public static DefaultAdProviderResult createDefaultBanner() {
        assertNotTv();
        String DBG_TAG = AdManager.logTag;
        DebugLogger.log(DBG_TAG, "No banner adverts");
        DebugLogger.log(DBG_TAG, "adUnitId is null");
        return new DefaultAdProviderResult();
    }

    public static DefaultAdProviderResult createDefaultBannerAlt() {
        assertNotTv();
        String DBG_TAG = AdManager.logTag;
        DebugLogger.log(DBG_TAG, "No banner adverts");
        DebugLogger.log(DBG_TAG, "adUnitId is null");
        return new DefaultAdProviderResult();
    }

    /**
     * Result meaning no provider, with no ad unit ids.
     */
    public static final class DefaultAdProviderResult implements AdLogic.AdProviderResult {
        public int hash = 0;

        @Override
        @NonNull
        public final String toString() {
            return "AdProviderResult(adProvider: 0, adUnitId: null, adUnitId2: null, super: " + super.toString() + ")";
        }

        @Override
        public final boolean equals(Object o) {
            // All instances compare equal to each other.
            if (o instanceof DefaultAdProviderResult) {
                return true;
            }
            return super.equals(o);
        }

        @Override
        public final int hashCode() {
            // hash starts at 0 and 0 * 961 is 0, so every instance hashes to 0, which agrees with
            // equals.
            int result = hash;
            if (result == 0) {
                result *= 961;
                hash = result;
            }
            return result;
        }
    }

    public static final class AdLayerDrawable extends LayerDrawable {
        /**
         * Builds the layer stack from the given drawables, bottom layer first.
         */
        public AdLayerDrawable(Drawable[] layers) {
            super(layers);
        }
    }
}
