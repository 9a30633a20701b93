/*
 * A frame layout that hosts one ad banner, a pulsing placeholder and a clickable fallback image,
 * and hides itself when the provider result does not allow ads. After inflation, onFinishInflate
 * waits for TagManager and creates the banner ad logic if it is absent. When mediation is off and
 * the result is valid, it runs setupViews and then showBanner, either at once or one second later
 * through the view's handler. showBanner adds at most one ad view at child index 0, and
 * removeBanner and onWindowFocusChanged take it down and release it through adLogic.destroyView.
 * reload, also run on license changes, re-checks the result and shows or hides the view to match,
 * and failures reported to AdFailureListener reveal the fallback image.
 */
package com.fenlerel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import adcore.AdLoadListener;
import adcore.FailbackAdView;
import app.features.FeatureFlags;
import app.log.DebugLog;
import app.network.NetworkUtils;
import app.tagmanager.TagManager;
import app.util.ActivityHelper;
import app.util2.AppUtils;
import app.util2.DimensionUtils;

import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.files.OverlayController;
import com.fenlerel.files.ServerUrls;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.registration2.LicenseChangeReceiver;


import java.util.concurrent.Executor;

public class AdBannerView extends FrameLayout implements View.OnClickListener, LicenseChangeReceiver.LicenseListener {
    public static final int bannerCount = 0;
    /**
     * Set as the whole view's background when it is attached to a window.
     */
    private static final String STYLE_INDICATOR_COLOR = "#c5c5c5";
    /**
     * Created lazily inside the TagManager callback in onFinishInflate; while it is null,
     * showBanner only logs and removeBanner does nothing.
     */
    public AdLogic adLogic;
    /**
     * Fallback image (R.id.ad_ms_image) found by setupViews; this view is its click listener, and
     * onClick acts only on it.
     */
    public View adImageView;
    /**
     * Replaced with a new instance each time showBanner passes its validity and existing-banner
     * checks; onMeasure reports to the latest one.
     */
    public AdFailureListener loadListener;
    /**
     * Inflated once by setupViews and then kept; onConfigurationChanged resizes it, and
     * removeBanner keeps it visible.
     */
    public View placeholderView;
    /**
     * Tri-state: null lets reload show a banner, true also forces the view visible, and false
     * stops reload from adding a new banner.
     */
    public Boolean visible = null;

    /**
     * Orientation the banner was last built for; onFinishInflate seeds it, and
     * onConfigurationChanged compares against it to rebuild on rotation.
     */
    public int orientation = 0;


    protected AdBannerView() {
        super(null);
    }

    /**
     * Inflated from a layout (the browser's ad_banner_container, id ad_layout).
     */
    public AdBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // removeBanner clears adView first; otherwise showBanner would return early because a
        // banner still exists.
        if (adView != null && newConfig.orientation != orientation) {
            removeBanner();
            showBanner(getAdProviderResult());
            orientation = newConfig.orientation;
        }

        // Placeholder sizes are re-read from resources so per-configuration dimensions take
        // effect; one dimen gives both the top and bottom padding.
        if (placeholderView != null) {
            ViewGroup.LayoutParams params = placeholderView.getLayoutParams();

            int topMargin = getResources().getDimensionPixelSize(R.dimen.placeholder_ad_space_top_bottom);
            params.height = getResources().getDimensionPixelSize(R.dimen.native_ad_height);
            placeholderView.setLayoutParams(params);
            placeholderView.setPadding(placeholderView.getPaddingLeft(), topMargin, placeholderView.getPaddingRight(), topMargin);
            placeholderView.postInvalidate();


            // The placeholder layout must contain this id, because the result is used without a
            // null check.
            View buttonView = placeholderView.findViewById(com.facebook.R.id.button);
            ViewGroup.LayoutParams params2 = buttonView.getLayoutParams();
            params2.width = getResources().getDimensionPixelSize(R.dimen.placeholder_ad_button_width);
            buttonView.setLayoutParams(params2);
            buttonView.postInvalidate();

            // Margin and subtitle show only when both dimensions exceed 320x480 dp: a 360x640 dp
            // screen shows them, while 320x568 hides them because its width is not above 320.
            if (newConfig.screenWidthDp > 320 && newConfig.screenHeightDp > 480) {
                ViewUtils.setVisible(placeholderView.findViewById(R.id.margin));
                ViewUtils.setVisible(placeholderView.findViewById(R.id.subtitle));
            } else {
                ViewUtils.setGone(placeholderView.findViewById(R.id.margin));
                ViewUtils.setGone(placeholderView.findViewById(R.id.subtitle));
            }

        }
    }

    /**
     * Shares the instance lock with showBanner. It needs an R.id.ad_ms_image child and adds the
     * placeholder only once, since the placeholder is kept in placeholderView.
     */
    public synchronized void setupViews() {
        adImageView = findViewById(R.id.ad_ms_image);
        adImageView.setClickable(true);
        adImageView.setOnClickListener(this);

        if (placeholderView == null) {
            placeholderView = createPlaceholder();
            addView(placeholderView);
        }
    }

    /**
     * Shows a banner only when adLogic exists, the result is valid, no banner is present and the
     * network is up. The result must be an AdsManager.AdProviderResult or the cast throws.
     */
    public synchronized void showBanner(final AdLogic.AdProviderResult result) {

        if (adLogic != null) {

            final AdsManager.AdProviderResult rs = (AdsManager.AdProviderResult)result;
            if (!rs.isResultValid()) { // no ads allowed
                DebugLog.logLine(Log.DEBUG, AdsManager.TAG, "Skip banner");
                return;
            }

            if (adView != null) // there is already a banner shown - avoid showing another one
                return;

            // The listener is created before the network check so the offline path can report
            // through it too.
            loadListener = new AdFailureListener();
            // Offline, no ad view is requested; instead code 2 (NETWORK_ERROR) goes to the
            // listener, which reveals the fallback image unless the provider is 6.
            if (NetworkUtils.isNetworkAvailable()) {

                adView = adLogic.createBannerView(getContext(), rs, loadListener);
                if (adView != null) {
                    DebugLog.logLine(Log.DEBUG, AdsManager.TAG, "Show banner");
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                    // Index 0 makes the banner the first child drawn, so the fallback image and
                    // placeholder added earlier draw over it.
                    addView(adView, 0, params);
                } else {
                    DebugLog.logLine(Log.DEBUG, AdsManager.TAG, "Cannot show banner");
                }

            } else {
                // network error
                loadListener.onAdFailedToLoad(2);
                DebugLog.logLine(Log.DEBUG, AdsManager.TAG, "No internet connection");
            }
        } else {
            DebugLog.logLine(Log.DEBUG, AdsManager.TAG, "Cannot create adLogic");
        }
    }

    /**
     * Source of the provider result that showBanner, reload, onFinishInflate and AdFailureListener
     * all read; this version returns AdsManager.noBannerResult(false).
     */
    public AdLogic.AdProviderResult getAdProviderResult() {
        return AdsManager.noBannerResult(false);
    }

    /**
     * With a valid result, a banner is shown only if none exists and visible is null or
     * true. With an invalid result, a forced-visible view that is not currently visible is left
     * untouched; otherwise the view is hidden and its banner removed. Any exception leaves the
     * state as it was.
     */
    public void reload() {
        try {
            final AdsManager.AdProviderResult result = (AdsManager.AdProviderResult)getAdProviderResult();
            if (result.isResultValid()) {
                if (adView == null && (visible == null || visible)) {
                    ViewUtils.setVisible(this);
                    // setupViews is skipped once the fallback image has been found.
                    if(adImageView == null){
                        setupViews();
                    }
                    showBanner(result);
                }
                if(visible != null && visible)
                    ViewUtils.setVisible(this);
            } else {
                if (visible != null && visible && getVisibility() != View.VISIBLE)
                    return;
                ViewUtils.setGone(this);

                if (adView != null) {
                    removeBanner();
                }
            }
        } catch (Exception ignored) {
        }

    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        String tag = AdsManager.TAG;

        setBackgroundColor(Color.parseColor(STYLE_INDICATOR_COLOR));
        // The 2dp top padding, converted to pixels, leaves a strip of the grey background above
        // the content.
        setPadding(0, DimensionUtils.dpToPx(2), 0, 0);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        final AdBannerView banner = this;
        // Seeds the orientation so the first configuration change is compared against the inflated
        // state.
        orientation =  getResources().getConfiguration().orientation;

        // The rest runs once TagManager reports ready, and adLogic is re-checked there before one
        // is created.
        TagManager.runWhenReady(
                new Runnable() {
                    @Override
                    public void run() {
                        if (adLogic == null) {
                            adLogic = AdsManager.createAdLogic(AdvertisingApi.AdType.BANNER, true);
                        }

                        // With mediation enabled, this callback does nothing further and the view
                        // stays as inflated.
                        if (!AdsManager.isAdMediationEnabled()) {
                            final AdsManager.AdProviderResult result = (AdsManager.AdProviderResult)getAdProviderResult();
                            if (result.isResultValid()) {
                                final AdBannerView banner = AdBannerView.this;
                                final Handler handler = banner.getHandler();
                                // Without a handler the view is not attached yet, so the banner is
                                // set up at once; otherwise DelayedShowTask is posted with a 1000
                                // ms delay.
                                if(handler == null) {
                                    try {
                                        setupViews();
                                        showBanner(result);
                                    } catch (Throwable e) {
                                    }
                                } else {
                                    try {
                                        handler.postDelayed(new DelayedShowTask(result), 1000);
                                    } catch (Throwable e) {
                                        try {
                                            setupViews();
                                            showBanner(result);
                                        } catch (Throwable e2) {
                                        }
                                    }
                                }
                            } else {
                                // An invalid result hides the whole view.
                                ViewUtils.setGone(banner);
                            }
                        }
                    }
                }, getContext());
    }

    public View createPlaceholder() {
        // Opacity pulses between 1 and 0.5 every 500 ms, reversing each cycle and never stopping;
        // a single animation drives the button, title and subtitle so they pulse in step.
        AlphaAnimation alpha = new AlphaAnimation(1F, 0.5F);
        alpha.setInterpolator(new FastOutSlowInInterpolator());
        alpha.setDuration(500);
        alpha.setRepeatMode(Animation.REVERSE);
        alpha.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely

        // Inflated against this view for its layout params but not attached; setupViews adds it.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.ad_banner_placeholder, this, false);

        contentView.findViewById(com.facebook.R.id.button).setAnimation(alpha);
        contentView.findViewById(com.facebook.R.id.title).setAnimation(alpha);
        contentView.findViewById(R.id.subtitle).setAnimation(alpha);

        alpha.start();

        return contentView;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (adView != null) {
                AdsManager.isAdsDisabled();
                ViewUtils.setGone(this);
                removeAllViews();
                if(adView != null && adLogic != null){
                    adLogic.destroyView(adView);
                    adView = null;
                }
            } else {
                if (adImageView != null && adImageView.getVisibility() == View.VISIBLE) {
                    AdsManager.isAdsDisabled();
                    ViewUtils.setGone(this);
                    removeAllViews();
                    ViewUtils.setGone(adImageView);
                }
            }
        }
    }

    /**
     * Placement name that onClick adds as UTM parameters to the in-house link.
     */
    public String getBannerPlace() {
        return "ad_banner";
    }

    /**
     * Receives banner load failures from adLogic, showBanner and onMeasure, and reads the provider
     * result again on each failure.
     */
    public class AdFailureListener implements AdLoadListener {

        @Override
        public void onAdFailedToLoad(final int errorCode) {
            final AdsManager.AdProviderResult result = (AdsManager.AdProviderResult)getAdProviderResult();
            if (result.adProvider == 6) { // failures of provider 6 are not reported
                return;
            }

            // Posting applies the visibility change on the view's UI thread, whatever thread
            // reported the failure.
            if (adImageView != null) {
                final View imageView = adImageView;
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.setVisible(imageView);
                    }
                });
            }

            // Codes 0 to 3 get names and any other code logs as UNKNOWN, so code 5 gives "Banner
            // FailedToLoad UNKNOWN 5".
            String errorMessage = "UNKNOWN";
            switch (errorCode) {
                case 0:
                    errorMessage = "INTERNAL_ERROR";
                    break;
                case 1:
                    errorMessage = "INVALID_REQUEST";
                    break;
                case 2:
                    errorMessage = "NETWORK_ERROR";
                    break;
                case 3:
                    errorMessage = "NO_FILL";
                    break;
            }

            DebugLog.logLine(Log.DEBUG, AdsManager.TAG, "Banner FailedToLoad " + errorMessage + " " + errorCode);
        }
    }

    /**
     * Posted by onFinishInflate to set up and show the banner one second later; errors are
     * swallowed as on the direct path.
     */
    public class DelayedShowTask implements Runnable {

        public AdLogic.AdProviderResult result = null;

        public DelayedShowTask(AdLogic.AdProviderResult result) {
            this.result = result;
        }

        @Override
        public void run() {
            try {
                setupViews();
                showBanner(result);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void onLicenseChanged(boolean pro, int subscription) {
        visible = null;
        reload();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (Exception ex) {
            setMeasuredDimension(0, 0);

            DebugLog.logLine(Log.DEBUG, AdsManager.TAG, "Banner measurement failed");

            if (loadListener != null) {
                // internal error
                loadListener.onAdFailedToLoad(0);
            }
        }
    }

    /**
     * The one banner currently shown, or null when there is none; showBanner sets it, and
     * removeBanner and onWindowFocusChanged release and clear it.
     */
    public View adView;

    @Override
    public void onClick(View adView) {
        // Only clicks on the fallback image are handled. The parameter shadows the adView field.
        // The type defaults to FenlerelApps unless the view is a FailbackAdView.
        if (adView == adImageView) {
            String failbackType = "FenlerelApps";
            if (adView instanceof FailbackAdView) {
                failbackType = ((FailbackAdView) adView).getFailbackType();
            }

            final String finalFailback = failbackType;
            Activity act = ViewUtils.findActivity(getContext());
            String place = getBannerPlace();
            String tag = AdsManager.TAG;
            // The failback type picks the target: one type opens the promo intent from
            // MonetizationUtils, the in-house type opens a web link, and any other type does
            // nothing.
            if ("OfficeSuiteForPC".equalsIgnoreCase(finalFailback)) {
                String currentId = "OfficeSuiteForPCAdFiller";
                try {
                    ActivityHelper.startActivitySafe(act, MonetizationUtils.createWindowsPromoIntent());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else if ("FenlerelApps".equalsIgnoreCase(finalFailback)) {

                OverlayController fileListView = (OverlayController) FeatureFlags.host;
                String base = ServerUrls.mobileUrl;
                // The link comes from the TagManager key inHouseAdUri, defaults to
                // ServerUrls.mobileUrl, and gets UTM parameters naming the banner place.
                String mobileUrl = TagManager.getStringOrDefault("inHouseAdUri", base);
                Executor executor = AppUtils.executor;
                String url = MonetizationUtils.addUtmParams(mobileUrl, place);
                try {
                    act.startActivity(AppUtils.createViewIntent(Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Children are visited from last to first so that removeView does not shift indexes still to
     * be visited. The fallback image is hidden and the placeholder shown rather than removed, and
     * every other child, including the banner, is removed before adLogic releases the banner.
     */
    public final void removeBanner() {
        if (adView != null && adLogic != null) {
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View vi = getChildAt(i);
                if (vi.getId() == R.id.ad_ms_image) {
                    ViewUtils.setGone(vi);
                    continue;
                } else if (vi.getId() == R.id.banner_placeholder) {
                    ViewUtils.setVisible(vi);
                    continue;
                }

                removeView(vi);
            }
            adLogic.destroyView(adView);
            adView = null;
        }
    }
}
