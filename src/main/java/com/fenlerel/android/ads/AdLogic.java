package com.fenlerel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import adcore.AdLoadListener;

/**
 * Creates and loads banner and native ad views. Views it creates are released through destroyView.
 * The implementations are the ad networks' classes, which AdHelper and AdsManager load by name;
 * none is part of this app, so no AdLogic is ever created and the app runs without ads.
 */
public interface AdLogic {

    View createBannerView(Context context, AdProviderResult result, AdLoadListener listener);

    View createNativeAdView(Context context, AdLogic.AdDisplayPolicy adDisplayPolicy, NativeAdPosition nativeAdPosition);

    View createNativeAd(Context context, NativeAdPosition nativeAdPosition);

    void init(Activity parentActivity);

    void loadBanner(Context context, AdProviderResult result, AdLoadListener listener);

    void destroyView(View view);

    /**
     * Starts loading the ad (interstitials and banners that load ahead).
     */
    void load();

    void destroy();

    void showInterstitialAd();

    void handleClick(Activity activity);

    /**
     * The loaded native ad view, and the views shown before it loads or when it fails.
     */
    View getAdView();

    View getPlaceholderView();

    View createPlaceholderView();

    View createFallbackView();

    public interface AdProviderResult { }

    /**
     * The state of one native ad slot.
     */
    public interface AdViewHolder {
        boolean isReady();

        boolean isFallback();

        boolean isLoaded();

        boolean shouldShowFallback();
    }

    public interface AdDisplayPolicy {
        boolean canShow();

        boolean canReload();
    }

    public static interface AdEventListener { }

    public static enum NativeAdPosition {
        BANNER(30L),
        FC_CONVERT,
        FC_NOTIFICATION_ACTIVITY,
        OS_RECENT_FILES_GRID,
        OS_RECENT_FILES_LIST,
        OS_CHATS_LIST,
        OS_HOME_MODULE;

        public long _reloadDelay;

        NativeAdPosition() {
            this._reloadDelay = 0L;
        }

        /**
         * The delay is given in seconds and stored in milliseconds, so BANNER's 30 becomes 30000.
         * Positions built with the no-argument constructor get 0.
         */
        private NativeAdPosition(long seconds) {
            this._reloadDelay = seconds * 1000L;
        }
    }
}
