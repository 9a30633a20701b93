/*
 * A subscription purchase screen that switches one container between a loading page, an error page
 * and a plans page. Each resume shows the loading page and asks for prices. When
 * initTrialViewsAfterLoad runs with a status, it either shows the error page with a retry button
 * or fills in the monthly and yearly rows and the buy buttons. Every page switch posts a window
 * re-layout and binds that page's close button to finishActivity, and the back key does the same.
 * The screen is locked to portrait when there is no window, or on non-tablets not above a 2.2
 * aspect ratio; otherwise it becomes a centered, dimmed window of fixed size.
 */
package com.fenlerel.files.GoPremium;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlerel.registration2.types.PremiumFeatures;
import com.fenlerel.android.ads.AdsManager;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.GoPremiumTracking;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.registration2.InAppPurchaseApi;
import com.fenlerel.registration2.LicenseManager;
import com.fenlerel.registration2.types.LicenseLevel;

import app.network.NetworkUtils;
import app.features.FeatureFlags;
import com.fenlerel.android.ui.DeviceUtils;

@Deprecated
public class GoPremiumFCSubscriptions extends GoPremiumFCMonthYearBottomSheet {
    /**
     * Aspect ratio above which a phone counts as tall and gets the dialog-style window instead of
     * a portrait lock.
     */
    private static final double TALL_PHONE_RATIO_THRESHOLD = 2.2;

    public static final int zero = 0;

    private void initWindowLayout() {
        // Posting runs the window setup later from the UI thread's queue, after the current page
        // switch, and then redraws the container.
        getManLayout().post(new Runnable() {
            @Override
            public void run() {
                applyWindowLayout(GoPremiumFCSubscriptions.this);
                getManLayout().invalidate();
            }
        });
    }

    /**
     * Does nothing when the current layout has no view with that id.
     */
    private void setCloseBtn(int res) {
        View closeBtn = findViewById(res);
        if (closeBtn != null) {
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishActivity();
                }
            });
        }
    }

    @Override
    public boolean useProLayout() {
        return false;
    }

    @Override
    public void onCreateImpl() {

    }

    @Override
    public void onGoPremiumStart() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initWindowLayout();
    }

    @Override
    public int getLayout() {
        return R.layout.gopremiumfc_subscriptions_main;
    }

    @Override
    public void onCreateAnimation() {

    }

    @Override
    public void initTrialViews() {

    }

    private void setupWindowLayout() {
        Configuration configuration = getResources().getConfiguration();

        // Because && binds tighter than ||, this reads as "no window, or a non-tablet whose aspect
        // ratio is not above 2.2"; a tablet that has a window always takes the dialog path.
        if (getWindow() == null || !DeviceUtils.isTablet() && !ViewUtils.isAspectRatioAbove(getResources().getConfiguration(), TALL_PHONE_RATIO_THRESHOLD)) {
            // Any Throwable from the orientation request is swallowed, and the method still
            // returns without sizing the window.
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Throwable ignored) {
            }

            return;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setDimAmount(0.6f);

        // Sizes are dp times density plus 0.5, then truncated; at density 2.0, 548dp gives 1096px
        // and 580dp gives 1160px.
        float scale = getResources().getDisplayMetrics().density;
        int pixels;
        int width;
        getWindow().setGravity(Gravity.CENTER);

        // Landscape is 548dp wide and full height; portrait is the full screen width on tall
        // phones and 548dp otherwise, and 580dp high in both cases.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = (int) (548 * scale + 0.5f);
            pixels = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            if (ViewUtils.isAspectRatioAbove(getResources().getConfiguration(), TALL_PHONE_RATIO_THRESHOLD))
                width = (int) (getResources().getConfiguration().screenWidthDp * scale + 0.5f);
            else
                width = (int) (548 * scale + 0.5f);
            pixels = (int) (580 * scale + 0.5f);
        }

        getWindow().setLayout(width, pixels);

        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);

    }

    private void switchToErrorPage() {
        initWindowLayout();
        ViewUtils.setGone(getManLayout().findViewById(R.id.fc_subscriptions));
        ViewUtils.setGone(getManLayout().findViewById(R.id.fc_loading));
        // Removes the blinking animation that the loading page attached to the placeholders.
        if (getPlaceholdersView() != null)
            getPlaceholdersView().setAnimation(null);
        ViewUtils.setVisible(getManLayout().findViewById(R.id.fc_error));
        setCloseBtn(R.id.err_close);
    }

    private void switchToGoPremiumPage() {
        initWindowLayout();
        ViewUtils.setGone(getManLayout().findViewById(R.id.fc_error));
        ViewUtils.setGone(getManLayout().findViewById(R.id.fc_loading));
        if (getPlaceholdersView() != null)
            getPlaceholdersView().setAnimation(null);
        ViewUtils.setVisible(getManLayout().findViewById(R.id.fc_subscriptions));
        setCloseBtn(R.id.subs_close);
    }

    private void switchToLoadingPage() {
        initWindowLayout();
        ViewUtils.setGone(getManLayout().findViewById(R.id.fc_subscriptions));
        ViewUtils.setGone(getManLayout().findViewById(R.id.fc_error));
        ViewUtils.setVisible(getManLayout().findViewById(R.id.fc_loading));
        if (getPlaceholdersView() != null) {
            // The shared blink animation from MonetizationUtils is attached and restarted each
            // time the loading page is shown.
            getPlaceholdersView().setAnimation(MonetizationUtils.blinkAnimation);
            MonetizationUtils.blinkAnimation.start();
        }
        setCloseBtn(R.id.load_close);
    }

    @Override
    public void onResume() {
        // Every return to the screen reloads prices, so the loading page replaces plans that were
        // already on screen.
        super.onResume();
        switchToLoadingPage();
        requestPrices();
    }

    @Override
    public GoPremiumTracking.Source getTrackingSource() {
        // Holders of the pro licence level are tracked as GO_PERSONAL, and all others as
        // GO_PREMIUM.
        if (LicenseManager.getInstance().pricingPlan.licenseLevel == LicenseLevel.pro)
            return GoPremiumTracking.Source.GO_PERSONAL;
        else
            return GoPremiumTracking.Source.GO_PREMIUM;
    }

    @Override
    public void finishGoPremium() {
        finish();
    }

    @Override
    public View getManLayout() {
        return findViewById(R.id.parent_layout_container);
    }

    @Override
    public void handlePricesError(int status) {

        // With no network, the connectivity message is shown; otherwise IAP provider 0 gives the
        // account-access message, and any other provider gives the generic error.
        String errStr = !NetworkUtils.isNetworkAvailable() ? getString(R.string.check_internet_connectivity) : FeatureFlags.getIapProvider() == 0 ? getString(R.string.cannot_access_account) : getString(R.string.go_premium_error);

        TextView err_msg = (TextView) findViewById(R.id.error_msg);
        if (err_msg != null)
            err_msg.setText(errStr);
    }

    @Override
    public boolean hasPromo() {
        // True only when a promo exists and it does not ask for its usage notification text to be
        // shown.
        return !(_promo == null || _promo.shouldDisplayUsageNotificationTextInGoPremium());
    }

    @Override
    public void requestPrices() {
        requestPricesImpl();
    }

    @Override
    public void initTrialViewsAfterLoad(final int status) {
        // The error page is shown when the network is down or the status is not zero.
        if (!NetworkUtils.isNetworkAvailable() || status != zero) {
            switchToErrorPage();
            handlePricesError(status);
            Button error_btn_try_again = (Button) findViewById(R.id.error_btn_try_again);
            if (error_btn_try_again != null)
                error_btn_try_again.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retry reloads unless the network is up and the status is 3, in
                                // which case billingUnavailableResolution runs instead; for
                                // example, status 5 with network reloads, while status 3 with
                                // network runs the resolution.
                                if (!NetworkUtils.isNetworkAvailable() || status != 3) {
                                    // The loading page is shown again before prices are requested.
                                    showLoadingPage(GoPremiumFCSubscriptions.this);
                                    requestPrices();
                                } else
                                    billingUnavailableResolution.run();
                            }
                        }
                );
        } else {
            switchToGoPremiumPage();
            // Both plans are read once and passed to every row and button setter below.
            final InAppPurchaseApi.Price priceYearly = getPriceYearly();
            final InAppPurchaseApi.Price priceMonthly = getPriceMonthly();

            setRow1Title(priceMonthly, priceYearly);
            setRow2Title(priceMonthly, priceYearly);

            setSubtitleAndHint(priceMonthly, priceYearly);

            setBottomHint(priceMonthly, priceYearly, null);

            setBuyButtons(priceMonthly, priceYearly, null);

            setSaveLabel(priceMonthly, priceYearly, null);

            TextView MsCloudMsg = (TextView) findViewById(R.id.MsCloudMsg);
            TextView ConvFilesMsg = (TextView) findViewById(R.id.ConvFilesMsg);

            // The storage text is built from 50 and the localized GB unit, and the conversion row
            // uses a fixed 1200.
            MsCloudMsg.setText(getString(R.string.fc_gopremium_mscloud_row_msg, (String.valueOf(50) + " " + getString(R.string.file_size_gb))));
            ConvFilesMsg.setText(getString(R.string.go_premium_fc_trial_point3, 1200));

            LinearLayout linearLayoutConvert = (LinearLayout) findViewById(R.id.linearLayout5);
            ImageView convertOption = (ImageView) findViewById(R.id.convertOption);

            // The convert row and its icon are hidden only when that premium feature is disabled.
            if (!PremiumFeatures.CONVERT.isEnabled()) {
                ViewUtils.setGone(convertOption);
                ViewUtils.setGone(linearLayoutConvert);
            }

            LinearLayout linearLayoutNoAds = (LinearLayout) findViewById(R.id.linearLayout3);
            ImageView noAdsView = (ImageView) findViewById(R.id.NoAds);

            AdsManager.isAdsEnabled();
            // The no-ads row and its icon are hidden on every successful load.
            ViewUtils.setGone(linearLayoutNoAds);
            ViewUtils.setGone(noAdsView);
        }
    }

    @Override
    public void resetPricesAndShowButtonsPrv(int status) {
        // Delegates to the same routine, so a reset with a status leads to the same page choice.
        initTrialViewsAfterLoad(status);
    }

    /**
     * Static entry points that the posted runnable and the retry listener use to reach the private
     * page methods.
     */
    public static void applyWindowLayout(GoPremiumFCSubscriptions obj) {
        obj.setupWindowLayout();
    }

    public static void showLoadingPage(GoPremiumFCSubscriptions obj) {
        obj.switchToLoadingPage();
    }

    /**
     * Back closes the screen in the same way as the close buttons.
     */
    @Override
    public void onBackPressed() {
        finishActivity();
    }
}
