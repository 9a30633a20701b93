/*
 * Hosts a banner ad in a frame layout. Once the tag manager is ready it builds the ad logic and,
 * when mediation is off and the provider result is valid, shows the banner after a one-second
 * delay, alongside a pulsing placeholder and a clickable fallback image. Whether bannerView is
 * null decides if showBanner creates a banner, removeBanner tears it down and refresh asks for a
 * new one. Load failures go through LoadFailureHandler, which reveals the fallback image and logs
 * a named reason. License changes, regained window focus and rotation trigger a refresh, a removal
 * or a rebuild.
 */
package com.fenlerel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.files.OverlayController;
import com.fenlerel.files.ServerUrls;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.registration2.LicenseChangeReceiver;

import java.util.Objects;
import java.util.concurrent.ExecutorService;

import app.util.ActivityHelper;
import ads.AdViewIds;
import core.Globals;
import app.log.DebugLog;
import app.ads.NativeBannerView;
import app.network.NetworkUtils;
import app.tagmanager.TagManager;
import urls.UrlUtils;
import app.util2.AppUtils;
import app.util2.DimensionUtils;

/**
 * Use this class for banner ads.
 */
public final class BannerAdView extends FrameLayout implements View.OnClickListener, LicenseChangeReceiver.LicenseListener {
    public final static int DEFAULT_STATE = 0;

    /**
     * Non-null while a banner from adLogic is attached. showBanner refuses to add a second banner
     * until this is cleared.
     */
    public View bannerView;
    /**
     * Child found by the ad_ms_image id in setupPlaceholder. It is the clickable fallback that
     * reportFailure reveals.
     */
    public View adImageView;
    /**
     * Orientation seen at inflate time or at the last banner rebuild, compared in
     * onConfigurationChanged.
     */
    public int lastOrientation;
    public AdLogic adLogic;
    /**
     * Created anew by each showBanner call that passes the validity and duplicate checks, so it
     * stays null until the first such call.
     */
    public LoadFailureHandler failureReporter;
    /**
     * Tri-state request read by refresh. Null lets the provider result decide, true keeps the view
     * shown, and false lets refresh hide it. onLicenseChanged resets it to null.
     */
    public Boolean visibleOverride;
    public View placeholderView;


    protected BannerAdView() {
        super(null);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If measuring throws, the view collapses to zero size. Failure code 0 is reported once
        // showBanner has created a reporter.
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (Exception exc) {
            setMeasuredDimension(0, 0);
            DebugLog.logLine(3, AdHelper.TAG,
                    "Banner measurement failed");
            if(failureReporter != null) {
                failureReporter.reportFailure(0);
            }
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // On regaining focus a live banner is hidden and removed. adLogic is destroyed and
        // bannerView cleared only when adLogic is set; otherwise bannerView keeps its value
        // although the view is gone.
        if (hasWindowFocus) {
            if (this.bannerView != null) {
                AdHelper.checkInitialized();
                ViewUtils.hideGone(this);
                removeView(bannerView);
                if(bannerView != null && adLogic != null) {
                    adLogic.destroy();
                    bannerView = null;
                }
            } else if (adImageView != null && adImageView.getVisibility() == VISIBLE) {
                AdHelper.checkInitialized();
                ViewUtils.hideGone(this);
                ViewUtils.hideGone(adImageView);
            }
        }
    }

    public final void removeBanner() {
        if (bannerView != null && adLogic != null) {
            // Walks children from the end because removeView shifts later indexes. The fallback
            // image is only hidden and the placeholder shown again; every other child, the banner
            // included, is removed.
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View view = getChildAt(i);
                if (view.getId() == AdViewIds.ad_ms_image) {
                    ViewUtils.hideGone(view);
                } else if (view.getId() == R.id.banner_placeholder) {
                    ViewUtils.show2(view);
                } else {
                    removeView(view);
                }
            }
            // adLogic is destroyed after the views are gone, and bannerView is cleared so
            // showBanner can add a new banner.
            adLogic.destroy();
            this.bannerView = null;
        }
    }

    public final synchronized void showBanner(AdLogic.AdResult adResult) {
        if (adLogic != null) {
            // The cast throws ClassCastException for any result type other than
            // BannerAdProviderResult.
            if (((AdHelper.BannerAdProviderResult) adResult).isValid()) {

                // Keeps a repeated call from stacking a second banner.
                if (bannerView != null)
                    return;

                failureReporter = new LoadFailureHandler();

                // Being offline is reported as failure code 2 without asking adLogic for a view.
                boolean haveInternet = NetworkUtils.isNetworkOnline();
                if (haveInternet) {
                    getContext();
                    bannerView = adLogic.createBannerView();

                    if (bannerView != null) {

                        DebugLog.logLine(3, AdHelper.TAG, "Show banner");
                        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        // Index 0 puts the banner first in drawing order, beneath the other
                        // children. It spans the full width, wraps its height and is centered.
                        addView(bannerView, 0, fl);

                    } else {
                        DebugLog.logLine(3, AdHelper.TAG, "Cannot show banner");
                    }
                } else {
                    if(failureReporter != null) {
                        failureReporter.reportFailure(2);
                    }
                    DebugLog.logLine(3, AdHelper.TAG, "No internet connection");
                }
            } else {
                DebugLog.logLine(3, AdHelper.TAG, "Skip banner");
            }
        } else {
            DebugLog.logLine(3, AdHelper.TAG, "Cannot create adLogic");
        }
    }

    public final void showBannerSafely(AdLogic.AdResult adResult) {
        try {
            // The placeholder and click handler are set up first so they exist even if showing the
            // banner fails. Any throwable from either step, such as a missing ad_ms_image child,
            // is swallowed.
            setupPlaceholder();
            showBanner(adResult);
        } catch (Throwable th) {}
    }

    public final View createPlaceholderView() {
        // One animation object drives all three views, fading to half opacity over 500 ms and
        // back, without end.
        Animation pulseAnimation = new AlphaAnimation(1f, 0.5f);
        pulseAnimation.setInterpolator(new FastOutSlowInInterpolator());
        pulseAnimation.setDuration(500);
        pulseAnimation.setRepeatMode(Animation.REVERSE);
        pulseAnimation.setRepeatCount(Animation.INFINITE);

        // Inflated without attaching so that setupPlaceholder adds it. The layout must contain the
        // button, title and subtitle ids or the setAnimation calls throw.
        View placeholderView = LayoutInflater.from(getContext()).inflate(R.layout.ad_banner_placeholder, this, false);

        View button = placeholderView.findViewById(com.facebook.R.id.button);
        button.setAnimation(pulseAnimation);

        View title = placeholderView.findViewById(com.facebook.R.id.title);
        title.setAnimation(pulseAnimation);

        View subTitle = placeholderView.findViewById(R.id.subtitle);
        subTitle.setAnimation(pulseAnimation);

        pulseAnimation.start();

        return placeholderView;
    }

    public final synchronized void setupPlaceholder() {
        // Requires a descendant with the ad_ms_image id; without it setClickable throws. The
        // placeholder is made and added only on the first call, and later calls just rebind the
        // click listener.
        adImageView = findViewById(AdViewIds.ad_ms_image);

        adImageView.setClickable(true);
        adImageView.setOnClickListener(this);

        if (placeholderView == null) {
            placeholderView = createPlaceholderView();
            addView(placeholderView);
        }
    }

    @Override
    public final void onClick(View v) {
        // Only clicks on the fallback image act, and the type strings are matched
        // case-insensitively.
        if (v == adImageView) {
            // Anything that is not a NativeBannerView counts as "FenlerelApps". Other types do
            // nothing on click.
            String adType = (adImageView instanceof NativeBannerView) ? ((NativeBannerView) adImageView).getFailbackType() :
                                                                          "FenlerelApps";
            Activity activity = ViewUtils.findActivity(getContext());
            String place = getBannerPlace();
            String tag = AdHelper.TAG;
            // This type opens the monetization promo intent; any failure is printed and dropped.
            if ("OfficeSuiteForPC".equalsIgnoreCase(adType)) {
                try {
                    ActivityHelper.startActivitySafe(activity, MonetizationUtils.createWindowsPromoIntent());
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            } else if ("FenlerelApps".equalsIgnoreCase(adType)) {
                // Throws if the global controller is unset or not an OverlayController, before any
                // link is opened.
                Objects.requireNonNull((OverlayController) Globals.controller);
                // The in-house link comes from a tag manager key with a built-in default, then
                // gets the placement from getBannerPlace appended.
                String promoUri = TagManager.getStringOrDefault("inHouseAdUri", ServerUrls.IN_HOUSE_AD_URI);
                ExecutorService executor = AppUtils.EXECUTOR;
                promoUri = UrlUtils.addPlacement(promoUri, place);
                try {
                    // A failure to launch, including one caused by a null activity, is printed and
                    // dropped.
                    activity.startActivity(AppUtils.createViewIntent(Uri.parse(promoUri)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public AdLogic.AdResult getAdProviderResult() {
        // Overridable source of the provider result. refresh, reportFailure and the rebuild on
        // rotation all cast it to BannerAdProviderResult.
        return AdHelper.createEmptyBannerResult();
    }

    public String getBannerPlace() {
        // Placement tag added to the in-house promo link.
        return "ad_banner";
    }

    /**
     * Runnable posted from onFinishInflate to show a banner after a delay. It reaches the
     * enclosing view through the inner class reference.
     */
    public final class DelayedShowTask implements Runnable {

        public AdLogic.AdResult adResult;

        public DelayedShowTask(final AdLogic.AdResult adResult) {
            this.adResult = adResult;
        }

        @Override
        public final void run() {
            try {
                showBannerSafely(adResult);
            }
            catch (Throwable th) {}
        }
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // Recorded here so the first orientation change can be detected.
        lastOrientation = getResources().getConfiguration().orientation;

        final BannerAdView self = this;
        // Work is deferred until the tag manager is ready, and adLogic is created only if none
        // exists yet.
        TagManager.runWhenReady(new Runnable() {
            @Override
            public void run() {
                BannerAdView bannerAdView = self;
                if (bannerAdView.adLogic == null) {
                    bannerAdView.adLogic = AdHelper.createAdLogic(AdvertisingApi.AdType.BANNER);
                }
                // With mediation enabled nothing is shown from here.
                if (!AdHelper.isMediationEnabled()) {
                    AdHelper.BannerAdProviderResult adResult = (AdHelper.BannerAdProviderResult) bannerAdView.getAdProviderResult();
                    if (adResult.isValid()) {
                        // A null handler means the view is not attached yet, so the banner is
                        // shown at once. Otherwise it is posted with a 1000 ms delay, falling back
                        // to an immediate show if posting throws.
                        Handler handler = bannerAdView.getHandler();
                        if (handler == null) {
                            bannerAdView.showBannerSafely(adResult);
                        } else {
                            try {
                                handler.postDelayed(bannerAdView.new DelayedShowTask(adResult), 1000);
                            } catch (Throwable th) {
                                bannerAdView.showBannerSafely(adResult);
                            }
                        }
                    } else {
                        // An invalid result hides the whole view.
                        ViewUtils.hideGone(self);
                    }
                }
            }
        }, getContext());
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        String tag = AdHelper.TAG;
        // Opaque light gray background with 2 dp of top padding, applied again on every attach.
        this.setBackgroundColor(0xFFC5C5C5);
        this.setPadding(0, DimensionUtils.dpToPx(2), 0, 0);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation with a live banner rebuilds it. lastOrientation is updated only in this case.
        if (bannerView != null && newConfig.orientation != lastOrientation) {
            removeBanner();
            showBanner(getAdProviderResult());
            lastOrientation = newConfig.orientation;
        }

        if (placeholderView != null) {
            ViewGroup.LayoutParams layoutParams = placeholderView.getLayoutParams();
            // Sizes are reread from resources, which can differ for the new configuration, then
            // set back through setLayoutParams so the change takes effect.
            int padding = getResources().getDimensionPixelSize(R.dimen.placeholder_ad_space_top_bottom);
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.native_ad_height);
            placeholderView.setLayoutParams(layoutParams);
            placeholderView.setPadding(placeholderView.getPaddingLeft(), padding, placeholderView.getPaddingRight(), padding);
            placeholderView.postInvalidate();

            View button = placeholderView.findViewById(com.facebook.R.id.button);
            ViewGroup.LayoutParams buttonLayoutParams = button.getLayoutParams();
            buttonLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.placeholder_ad_button_width);
            button.setLayoutParams(buttonLayoutParams);
            button.postInvalidate();

            // Small screens drop the margin and subtitle. 320 by 533 dp hides them because the
            // width is at most 320, while 360 by 640 dp shows them.
            if (newConfig.screenWidthDp <= 320 || newConfig.screenHeightDp <= 480) {
                ViewUtils.hideGone(placeholderView.findViewById(R.id.margin));
                ViewUtils.hideGone(placeholderView.findViewById(R.id.subtitle));
            } else {
                ViewUtils.show2(placeholderView.findViewById(R.id.margin));
                ViewUtils.show2(placeholderView.findViewById(R.id.subtitle));
            }
        }
    }

    @Override
    public final void onLicenseChanged(boolean isPro, int premiumFeatures) {
        // Clearing the override lets the provider result alone decide visibility. The license
        // arguments themselves are not read.
        visibleOverride = null;
        refresh();
    }

    public final void refresh() {
        try {
            // Any exception in here is swallowed, so a failed refresh leaves the view as it stood
            // when the exception was thrown.
            AdHelper.BannerAdProviderResult bannerAdProviderResult = (AdHelper.BannerAdProviderResult) getAdProviderResult();
            if (bannerAdProviderResult.isValid()) {
                // A missing banner is requested only when the override is unset or true. The
                // placeholder is set up first if setupPlaceholder has never run.
                if (bannerView == null) {
                    if (visibleOverride == null || visibleOverride) {
                        ViewUtils.show2(this);
                        if (adImageView == null) {
                            setupPlaceholder();
                        }
                        showBanner(bannerAdProviderResult);
                    }
                }

                // An override of true shows the view even when a banner already exists.
                if (visibleOverride != null && visibleOverride) {
                    ViewUtils.show2(this);
                }
            } else {
                // For an invalid result the view is hidden and any banner removed, unless the
                // override is true and the view is already not visible.
                if (visibleOverride == null || !visibleOverride || getVisibility() == VISIBLE) {
                    ViewUtils.hideGone(this);
                    if (bannerView != null) {
                        removeBanner();
                    }
                }
            }
        }
        catch (Exception e) {}
    }

    public final class LoadFailureHandler {

        public final void reportFailure(int failureType) {
            AdHelper.BannerAdProviderResult bannerAdProviderResult = (AdHelper.BannerAdProviderResult) getAdProviderResult();
            // Provider id 6 skips both the fallback image and the log line.
            if(bannerAdProviderResult.adProvider == 6)
                return;
            if (adImageView != null) {
                Objects.requireNonNull(BannerAdView.this);
                final View imageView = adImageView;
                // Posted to the image so the visibility change runs on the UI thread, which lets
                // this be called from other threads.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.show2(imageView);
                    }
                });
            }

            String errorMsg = "UNKNOWN";
            // Maps the code to a name for the log, and anything outside 0 to 3 stays UNKNOWN.
            // reportFailure(2), for example, logs NETWORK_ERROR 2.
            switch (failureType) {
                case 0:
                    errorMsg = "INTERNAL_ERROR";
                    break;
                case 1:
                    errorMsg = "INVALID_REQUEST";
                    break;
                case 2:
                    errorMsg = "NETWORK_ERROR";
                    break;
                case 3:
                    errorMsg = "NO_FILL";
            }
            DebugLog.logLine(3, AdHelper.TAG,
                    "Banner FailedToLoad " + errorMsg + " " + Integer.toString(failureType));
        }
    }
}
