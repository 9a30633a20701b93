/*
 * Premium purchase screen. `onCreate` sets up a purchase handler and leaves early when in-app
 * purchase is unsupported or no upgrade is possible. It then picks a UI delegate and loads
 * products. Each load creates a new `UIData` and sends a bulk feature request and a price request.
 * Prices mark flag 0 and feature results mark flag 1 on that `UIData`'s tracker, and whichever
 * mark returns true posts the render to the main handler. The delegate reports taps through
 * `showToast`, and purchase flow states arrive through `onResult`.
 */
package com.fenlerel.files.GoPremium;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.premium.GoPremiumContract;
import app.premium.GoPremiumLoginListener;
import app.premium.GoPremiumPopup;
import app.premium.PremiumCheckRunnable;
import app.premium.PricingPlansView;
import app.premium.config.InAppConfig;

import app.analytics.OsPromoCheck;

import app.premium2.GoPremiumActivity;
import app.premium2.PremiumPurchaseUtils;
import app.premium2.PurchaseHandler;
import app.premium2.WrappingPurchaseHandler;

import app.connect.ThemeUtils;
import app.util2.AppUtils;
import app.util2.DialogUtils;
import app.util.FlagTracker;
import app.task2.BranchRunnable;
import app.log.DebugLog;
import app.connect.login.FeatureFlags;
import app.tagmanager.TagManager;
import app.concurrent.BackgroundThread;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.NetworkStateController;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.DeviceUtils;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.files.ViewHooks;
import com.fenlerel.libfilemng.Reminder;
import com.fenlerel.login.ILogin;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.GoPremiumTracking;
import com.fenlerel.monetization.tracking.PremiumScreenShown;
import com.fenlerel.registration2.InAppPurchaseApi;
import com.fenlerel.registration2.LicenseManager;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class GoPremiumMD extends GoPremiumActivity implements GoPremiumContract.ActivityMessenger
{
    /// UI can have 2 modes (pricing plans view/popup), chosen by debug mode and the feature flag
    public GoPremiumContract delegateUi;
    /**
     * Null until `loadProducts` first runs. Each load replaces it, and
     * `processPrices`/`processFeatureResult` write into whichever instance is current when a
     * result arrives.
     */
    @Nullable
    public UIData uiData;
    public WrappingPurchaseHandler purchaseHandler;
    /**
     * Set by each `loadProducts`. Its `forcedProductDef` supplies both the SKU list for the
     * feature request and the config handed to `ensurePurchaseApi`.
     */
    public InAppPurchaseApi.SubscriptionPriceRequest requestExtra;
    public int savedMode;
    public boolean hasPendingResult;
    /**
     * Runs once on the next `onResume` and is cleared first; `showToast` sets it for an error tap
     * while offline.
     */
    @Nullable
    public Runnable pendingAction;

    public final static Launcher Companion = new Launcher();
    /**
     * Appended to the SKU list so the bulk feature request also covers the app's own package name.
     */
    public static String packageName = BaseApplication.get().getPackageName();
    public final String tag = "GoPremiumMD";

    /**
     * This class groups the GUI associated data. A new instance is created each time the products are loaded.
     */
    public static final class UIData
    {
        /**
         * Created with each `UIData`, so every load starts with no marks; flag 0 is set for prices
         * and flag 1 for features.
         */
        public FlagTracker flagTracker = new FlagTracker();
        public HashMap<Pair<InAppPurchaseApi.IapType, InAppPurchaseApi.IapDuration>,
                InAppPurchaseApi.Price> prices;
        public Payments.BulkFeatureResult featureResult;
        /**
         * Holds 0 when prices loaded and the purchase library's code when they failed.
         */
        public Integer errorCode;
        /**
         * Read by the network listener and by `showToast` to choose how to recover.
         */
        public STATUS status = STATUS.LOADING;

        public enum STATUS
        {
            LOADING,
            OK,
            NO_INTERNET,
            BILLING_UNAVAILABLE,
            OTHER_ERROR
        }
    }

    /**
     * Every state except 8 is recorded with `Reminder`, passing true only for state 1. States 0
     * and 7 go to a `PremiumCheckRunnable` once `LicenseManager` finishes reloading. Any other
     * state goes to the delegate's `onFlowState`, after extra handling for two cases: state 3
     * during a started purchase runs `purchaseRunnable`, and state 61 shows a long toast with the
     * handler's description. For example, state 3 with `purchaseStarted` true runs
     * `purchaseRunnable`, then `onFlowState(3)`, then returns. Any throwable is swallowed.
     */
    @Override
    public final synchronized void onResult(int state)
    {
        try
        {
            if (state != 8)
                Reminder.Companion.recordAction(
                        state == 1);

            if (state != 0 && state != 7)
            {
                if (state == 3 && purchaseHandler.purchaseStarted)
                {
                    purchaseRunnable.run();
                } else if (state == 61)
                {
                    BaseApplication.showLongToast(
                            BaseApplication.getStringWithArgs(R.string.go_premium_buy_twice_iap_short, new Object[]{purchaseHandler.getDescription()}));
                }
                purchaseHandler.delegate.onFlowState(state);
                return;
            }
            LicenseManager licenseManager = LicenseManager.getInstance();
            licenseManager.runWhenReloadFinished(new PremiumCheckRunnable(licenseManager, this, state));
        } catch (Throwable e)
        {
            // failures while handling the flow state are ignored
        }
    }

    /**
     * Each instance comes from `getLicenseProvider`. Both price outcomes clear the handler's
     * purchase API before calling `processPrices`. Exceptions from that call are reported rather
     * than thrown back into the purchase library.
     */
    public final class PurchaseListener implements InAppPurchaseApi.PurchaseFlowListener
    {
        public long startTime = -1L;

        @Override
        public void onConnected()
        {
        }

        @Override
        public void onPricesLoaded(InAppPurchaseApi.PriceCatalog priceCatalog)
        {
            // `startTime` stays -1 unless `onRetry` set it, so a successful price load is logged
            // only after a retry.
            if (startTime >= 0)
            {
                GoPremiumTracking.logPriceResult(true, startTime);
            }

            purchaseHandler.clearPurchaseApi();
            try
            {
                processPrices(GoPremiumMD.this, priceCatalog.pricesByTypeAndDuration, 0);
            } catch (Throwable e)
            {
                Debug.reportAssertCause(e);
            }
        }

        @Override
        public void onError(int errorCode)
        {
            GoPremiumTracking.logPriceResult(false, 0);

            purchaseHandler.clearPurchaseApi();
            try
            {
                // Null prices with the error code still mark flag 0, so the render step is reached
                // even when prices failed.
                processPrices(GoPremiumMD.this, null, errorCode);
            } catch (Throwable e)
            {
                Debug.reportAssertCause(e);
            }
        }

        @Override
        public void onRetry(long startTime)
        {
            this.startTime = startTime;
        }
    }

    /**
     * Stores the fetched prices and triggers rendering once both the prices and the feature results are in.
     */
    public final static void processPrices(GoPremiumMD p, @Nullable HashMap prices, int errorCode)
    {
        // Both fields are written before the mark, so when this call completes the pair the posted
        // render finds them already stored.
        p.getUiData().prices = prices;
        p.getUiData().errorCode = errorCode;
        if (p.getUiData().flagTracker.markAndCheckAllSet(0))
        {
            BaseApplication.mainHandler.post(new com.airbnb.lottie.a_2(p, 5));
        }
        DebugLog.logLine(-1, p.tag, "processPrices done");
    }

    /**
     * Mirror of `processPrices` for the feature result, marking flag 1. The same render runnable
     * is posted by whichever of the two marks returns true.
     */
    public final static void processFeatureResult(GoPremiumMD p, Payments.BulkFeatureResult featureResult)
    {
        p.getUiData().featureResult = featureResult;
        if (p.getUiData().flagTracker.markAndCheckAllSet(1))
        {
            BaseApplication.mainHandler.post(new com.airbnb.lottie.a_2(p, 5));
        }
        DebugLog.logLine(-1, p.tag, "processFeatureResult done");
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The superclass runs first; every activity result is then handed to the purchase
        // delegate.
        purchaseHandler.delegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onDestroy()
    {
        purchaseHandler.onStart();
        super.onDestroy();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before `super.onCreate` so it applies when the window is created.
        setTheme(R.style.Theme_FileBrowser);

        super.onCreate(savedInstanceState);

        // retry loading when the network comes back while the no-internet state is shown
        NetworkStateController.observeNetworkState(this, new NetworkStateController.NetworkStateListener()
        {
            @Override
            public void onNetworkStateChanged(boolean available)
            {
                // Retries only when the status is `NO_INTERNET` and the network reports available;
                // the null check covers callbacks before the first load.
                if (uiData != null && uiData.status== UIData.STATUS.NO_INTERNET && available)
                {
                    retryLoader.run();
                }
            }
        });

        trackScreenShown();

        LicenseManager m = LicenseManager.getInstance();
        // `initPurchaseHandler` has already closed the screen on failure, so this just stops.
        if (!initPurchaseHandler())
        {
            return;
        }
        // When no upgrade is possible, the screen returns `RESULT_OK` and leaves before any layout
        // is inflated.
        if (!m.getMdpProvider().canUpgradeToPremium())
        {
            setResult(Activity.RESULT_OK);
            exitScreen();
            return;
        }

        boolean forceGoPremiumMdPager = FeatureFlags.getBoolean("forceGoPremiumMdPager");
        // Debug builds get the pricing-plans layout unless the `forceGoPremiumMdPager` flag is
        // set; all other cases get the pager layout. The delegate below uses the same condition,
        // so the layout and UI class always match.
        setContentView(Debug.isDebug && !forceGoPremiumMdPager ? R.layout.go_premium_md : R.layout.go_premium_md_pager);

        delegateUi = (Debug.isDebug && !forceGoPremiumMdPager) ? new PricingPlansView((ViewGroup) findViewById(R.id.container), this) : new GoPremiumPopup((ViewGroup) findViewById(R.id.container), this);
        // `delegateUi` must exist before this call, because `loadProducts` calls
        // `delegateUi.hide()`.
        loadProducts();

        savedMode = m.pricingPlan.storageTier;

        // Force portrait orientation unless another orientation is allowed or the device is in TV mode
        if (!DialogUtils.canSetOrientation(this, false) && !DeviceUtils.isTvMode())
        {
            ExecutorService executor = AppUtils.executorService;
            try
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Throwable e)
            {
            }
        }
    }

    /**
     * Returns false after a toast and closing the screen when `createPurchaseHandler` gives null.
     * Otherwise it stores a new `WrappingPurchaseHandler`. `loadProducts` calls this again, so
     * each load works with a freshly wrapped handler.
     */
    public final boolean initPurchaseHandler()
    {
        PurchaseHandler phx = PremiumPurchaseUtils.createPurchaseHandler(this);
        if (phx == null)
        {
            Toast.makeText(this, "IAP not supported", Toast.LENGTH_LONG).show();
            exitScreen();
            return false;
        } else
        {
            purchaseHandler = new WrappingPurchaseHandler(this, phx);
        }
        return true;
    }

    public final void exitScreen()
    {
        AppUtils.closeActivity(this);
        finish();
    }

    /**
     * Order matters here. The current handler gets `onStart` and is replaced before any request. A
     * new `UIData` is in place before the feature and price requests go out, so both results mark
     * the same tracker.
     */
    public final void loadProducts()
    {
        purchaseHandler.onStart();
        if (!initPurchaseHandler())
        {
            return;
        }
        InAppPurchaseApi.SubscriptionPriceRequest inAppPurchaseApi = requestExtra = new InAppPurchaseApi.SubscriptionPriceRequest();
        inAppPurchaseApi.forcedProductDef = Companion.createPersonalProducts();

        DebugLog.logLine(-1, tag, "PriceListener start");
        uiData = new UIData();
        delegateUi.hide();

        // The SKU list is copied so the package name can be appended without changing the config's
        // own list.
        ArrayList<String> allList = new ArrayList<String>(requestExtra.forcedProductDef.getSkuList(true));
        allList.add(packageName);
        // The login callbacks must be a `ConnectManager`, or the cast throws.
        ILogin.LoginCallbacks callback = BaseApplication.getLoginInstance().getCallbacks();
        ((ConnectManager) callback).getBulkFeatures(allList, new GoPremiumLoginListener(GoPremiumMD.this), true);

        purchaseHandler.delegate.
            ensurePurchaseApi(getRequestExtra());
        screenShown.loadInAppConfigs(getRequestExtra().forcedProductDef);

        // The result of `checkAssert` is not used, so loading goes on even when the config has no
        // premium plan.
        Debug.checkAssert(requestExtra.forcedProductDef.getPlan(InAppPurchaseApi.IapType.premium) != null);
        screenShown.track();
    }

    ////////////////////////// PURCHASE //////////////////////////
    // billing unavailable: the store is offered to set it up
    public final Runnable purchaseRunnable = () -> purchaseHandler.delegate.showBillingUnavailable();

    /**
     * Dispatches messages from the UI delegate. "error" recovers according to `uiData.status`:
     * `NO_INTERNET` defers a `BranchRunnable` to the next `onResume`, `BILLING_UNAVAILABLE` runs
     * `purchaseRunnable`, and any other status reloads. "back" acts as the back key. Any other
     * message is treated as a price ID.
     */
    @Override
    public void showToast(String message)
    {
        if ("error".equals(message))
        {
            switch (getUiData().status)
            {
                case NO_INTERNET:
                    pendingAction = new BranchRunnable(this, 6);
                    VersionCompatibilityUtils.applyCompatibility(this);
                    break;
                case BILLING_UNAVAILABLE:
                    purchaseRunnable.run();
                    break;
                default:
                    loadProducts();
                    break;
            }
            return;
        }
        if ("back".equals(message))
        {
            onBackPressed();
            return;
        }

        // `prices` must be non-null here. The first price whose ID equals the message starts the
        // purchase, and setting `purchaseStarted` lets a later `onResult` state 3 run
        // `purchaseRunnable`.
        for (InAppPurchaseApi.Price p : getUiData().prices.values())
        {
            if (p.getID().equals(message))
            {
                WrappingPurchaseHandler ph = getPurchaseHandler();
                ph.purchaseStarted = true;
                ph.delegate.
                    startPurchase(p);
                return;
            }
        }

        // No price matched: an assert is reported and the user sees a short generic error toast.
        Debug.assertNowWith("IAP " + message + " is not available");
        BaseApplication.showShortToast(getString(R.string.go_premium_error_short));
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        if (pendingAction != null)
        {
            // Cleared before running, so an action that leads to another `onResume` does not run
            // twice.
            Runnable r = pendingAction;
            pendingAction = null;
            r.run();
        }
    }

    @Override
    public final void onPause()
    {
        super.onPause();
    }

    @Override
    public InAppPurchaseApi.PurchaseFlowListener getLicenseProvider()
    {
        // Each call returns a new listener with its own `startTime` of -1.
        return new PurchaseListener();
    }



    @Override
    public Activity getActivity()
    {
        return this;
    }

    public GoPremiumContract getDelegateUi()
    {
        return delegateUi;
    }

    public WrappingPurchaseHandler getPurchaseHandler()
    {
        return purchaseHandler;
    }

    public InAppPurchaseApi.SubscriptionPriceRequest getRequestExtra()
    {
        return requestExtra;
    }

    public UIData getUiData()
    {
        return uiData;
    }

    /**
     * Reached through the static `Companion` field; it builds the screen's launch intent and the
     * personal product config.
     */
    public static final class Launcher
    {

        /**
         * Activities start the screen for a result with request code -1, which under
         * `startActivityForResult` means no result is delivered back. Other contexts need
         * `FLAG_ACTIVITY_NEW_TASK`. Any throwable is reported and swallowed.
         */
        public final void startScreen(Context context, PremiumScreenShown screenShown)
        {
            try
            {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(BaseApplication.get(), GoPremiumMD.class.getName()));
                intent.putExtra("prevActivityIntent", (Parcelable) null);
                ViewHooks viewHooks = GoPremiumActivity.app;
                intent.putExtra("remove_task_on_finish", false);
                intent.putExtra("premium_screen", screenShown);

                if (!(context instanceof Activity))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (context instanceof Activity)
                {
                    ((Activity) context).startActivityForResult(intent, -1);
                } else
                {
                    context.startActivity(intent);
                }

            } catch (Throwable e)
            {
                Debug.reportAssertCauseWith(e, "GoPremiumMD.start");
            }
        }

        public static void startBackgroundSync(GoPremiumMD.Launcher launcher)
        {
            new BackgroundThread(new androidx.core.widget.d_2(null, 9)).start();
        }

        /**
         * Reads three strings from `TagManager` by key and passes them in that order to
         * `InAppConfig`; `loadProducts` calls this on every load.
         */
        public final InAppConfig createPersonalProducts()
        {
            Object companion = InAppConfig.Companion;
            String personal1 = TagManager.getStringOrEmpty("in-app-config-personal-1");
            String personal2 = TagManager.getStringOrEmpty("in-app-config-personal-2");
            String personal3 = TagManager.getStringOrEmpty("in-app-config-personal-3");
            return new InAppConfig(personal1, personal2, personal3);
        }

    }

    public final List<OsPromoCheck> extraList = java.util.Collections.singletonList(new OsPromoCheck());
    // loads the prices and features again (the network came back)
    public final Runnable retryLoader = this::loadProducts;

}
