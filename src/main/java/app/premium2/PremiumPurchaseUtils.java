/*
 * Static helpers that choose and drive the in-app purchase store picked by an integer store code.
 * Code 0 maps to GooglePlayInAppPurchases, and several other codes load store-specific classes by
 * name through reflection. cacheIapPrice prefetches product prices so that getPriceForStore can
 * read them from the cache, and resolvePopupTitle uses those cached prices to pick one of two
 * titles. handleStorePurchase waits for TagManager, then checks the current store for an existing
 * purchase and reports an integer result code through the callback. createPurchaseHandler builds
 * the handler the purchase screen uses.
 */
package app.premium2;

import android.content.ComponentName;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.connect.login.AppConfig;
import app.features.FeatureFlags;
import app.log.DebugLog;
import app.premium.config.InAppConfig;
import app.premium.config.KddiAuthHelper;
import app.tagmanager.TagManager;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.files.GoPremium.GoPremiumMD;
import com.fenlerel.soldatra.R;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.registration2.GooglePlayInAppPurchases;
import com.fenlerel.registration2.InAppPurchaseApi;
import com.fenlerel.registration2.InAppPurchaseReflection;
import com.fenlerel.registration2.ListenerCallback;
import com.fenlerel.registration2.LicenseManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class PremiumPurchaseUtils {
    /**
     * Set to 0 in the static block; 0 is the store code that the methods below route to
     * GooglePlayInAppPurchases.
     */
    public static final int DEFAULT_STORE;

    static {
        DEFAULT_STORE = 0;
        ComponentName componentName1 = new ComponentName(BaseApplication.get(),
                "com.fenlerel.files.GoPremium.GoPremiumFCFeature");
        ComponentName componentName2 = new ComponentName(BaseApplication.get(),
                "com.fenlerel.files.GoPremium.GoPremiumFCMonthYearBottomSheet");
        ComponentName componentName3 = new ComponentName(BaseApplication.get(),
                "com.fenlerel.files.GoPremium.GoPremiumFCSubscriptions");
    }

    /**
     * Requests prices for the given products from the chosen store so that later cache lookups
     * find them. The callback receives 0 on success, the store's error code on failure, and an
     * immediate 0 for stores other than 0 and 10.
     */
    public static void cacheIapPrice(
            final @NonNull InAppConfig inAppConfig,
            final int store, final @Nullable InAppPurchaseApi.IntResultCallback callback) {
        // When the user cannot upgrade, no price request is made, but the callback still receives
        // 0, the same code as a successful load.
        if (!LicenseManager.getInstance().getMdpProvider().canUpgradeToPremium()) {
            if (callback != null) {
                callback.onResult(0);
            }
            return;
        }

        // The new Exception only supplies a stack trace for the debug log; it is never thrown.
        DebugLog.logWithTrace("GooglePlayInApp", "cacheIapPrice " + inAppConfig + " " + getStoreName(store), new Exception());

        InAppPurchaseApi.SubscriptionPriceRequest request = new InAppPurchaseApi.SubscriptionPriceRequest();
        request.forcedProductDef = inAppConfig;

        if (store == 0) {
            InAppPurchaseApi.PurchaseFlowListener listener = new InAppPurchaseApi.PurchaseFlowListener() {
                // onRetry and onConnected are empty, so only the final price or error outcome
                // reaches the callback.
                @Override
                public final void onRetry(long delay) {
                }

                @Override
                public final void onPricesLoaded(InAppPurchaseApi.PriceCatalog prices) {
                    if (callback != null) {
                        callback.onResult(0);
                    }
                    DebugLog.logLine(-1, "cacheIap", "onSuccess: " + prices);
                }

                @Override
                public final void onConnected() {
                }

                @Override
                public final void onError(int error) {
                    if (callback != null) {
                        callback.onResult(error);
                    }
                }
            };
            GooglePlayInAppPurchases.requestPrices(listener, request);
        } else if (store == 10) {
            // Store 10 is looked up by class name, and its static getInAppPurchasePrice is invoked
            // with a ListenerCallback that wraps callback. Any failure, including a missing class,
            // goes to Debug.assertCause, and nothing in that catch calls callback.
            try {
                Class<?> inAppHuawei = Class.forName("com.fenlerel.registration2.HuaweiInApp");
                Method getInAppPurchasePrice = inAppHuawei.getMethod("getInAppPurchasePrice", InAppPurchaseApi.PurchaseFlowListener.class, InAppPurchaseApi.SubscriptionPriceRequest.class);
                InAppPurchaseApi.PurchaseFlowListener purchaseFlowListener = new ListenerCallback(callback);
                // The receiver is null because getInAppPurchasePrice is invoked as a static
                // method.
                getInAppPurchasePrice.invoke(null, purchaseFlowListener, request);
            } catch (Throwable e) {
                Debug.assertCause(e);
            }
        } else if (callback != null) {
            callback.onResult(0);
        }
    }

    /**
     * Wraps one SKU in an InAppConfig and delegates to cacheIapPrice. The log line is written here
     * and again inside cacheIapPrice, so each call logs twice.
     */
    public static void cacheIapPriceForSku(final String sku,
            final int store, final InAppPurchaseApi.IntResultCallback callback) {

        DebugLog.logWithTrace("GooglePlayInApp",
                "cacheIapPrice " + sku + " " + PremiumPurchaseUtils.getStoreName(store),
                new Exception());
        InAppConfig inAppConfig = new InAppConfig(sku);
        cacheIapPrice(inAppConfig, store, callback);
    }

    /**
     * The store code is read only inside the ready callback, not when this method is called, so
     * the provider value is the one current when TagManager becomes ready.
     */
    public static void handleStorePurchase(final InAppPurchaseApi.IntResultCallback callback) {
        TagManager.runWhenReady(new Runnable() {
            @Override
            public final void run() {
                int iapProvider = FeatureFlags.getIapProvider();
                PremiumPurchaseUtils.handlePurchaseForStore(callback, iapProvider);
            }
        }, null);
    }

    /**
     * Dispatches on the store code, and each branch leads to a result code for callback, either
     * directly or through the store's own purchase check. For store 0, store 3 and unknown codes,
     * callback is called without a null check, so it must be non-null there. Store 5 and unknown
     * codes report 6.
     */
    @SuppressWarnings("deprecation")
    public static void handlePurchaseForStore(InAppPurchaseApi.IntResultCallback callback, int store) {
        if (store == 0) {
            // When native payments are ignored, LicenseManager.unsetPremiumPurchaseWithInApp is
            // called (with 6 here and with 8 for store 3). Result 8 is then reported without
            // querying the store.
            if (AppConfig.isIgnoreNativePayments()) {
                LicenseManager.getInstance().unsetPremiumPurchaseWithInApp(6);
                callback.onResult(8);
                return;
            }

            GooglePlayInAppPurchases.queryPurchases(callback);
        } else if (store == 1) {
            // Store 1 first runs the Google Play purchase query. A result of 7 from that query is
            // passed straight on, and any other result continues to the store-specific check
            // loaded by class name.
            InAppPurchaseApi.IntResultCallback purchaseCallback = new InAppPurchaseApi.IntResultCallback() {
                @Override
                public final void onResult(int result) {
                    if (result == 7) {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                        return;
                    }

                    InAppPurchaseReflection.invokeCheckIsPurchased(callback,
                            "com.fenlerel.registration2.SamsungInApp");
                }
            };

            GooglePlayInAppPurchases.queryPurchases(purchaseCallback);
        } else if (store == 3) {
            if (AppConfig.isIgnoreNativePayments()) {
                LicenseManager.getInstance().unsetPremiumPurchaseWithInApp(8);
                callback.onResult(8);
                return;
            }

            InAppPurchaseReflection.invokeCheckIsPurchased(callback,
                    "com.fenlerel.registration2.AmazonInApp");
        } else if (store == 4) {
            InAppPurchaseReflection.invokeCheckIsPurchased(callback,
                    "com.fenlerel.registration2.NokiaInApp");
        } else if (store == 5) {
            if (callback != null) {
                callback.onResult(6);
            }
        } else if (store == 6) {
            InAppPurchaseReflection.invokeCheckIsPurchased(callback,
                    "com.fenlerel.registration2.FortumoNookInApp");
        } else if (store == 10) {
            InAppPurchaseReflection.invokeCheckIsPurchased(callback,
                    "com.fenlerel.registration2.HuaweiInApp");
        } else if (store == 8) {
            // The second callback is a PurchaseCallback in mode 0; when it runs, it sets premium
            // package 15 and reports 0 to callback.
            KddiAuthHelper.startAuth(null,
                    new androidx.core.widget.a_2(callback, 9),
                    new PurchaseCallback(callback, 0),
                    AppConfig.getKddiPremium(), false);
        } else {
            callback.onResult(6);
        }
    }

    /**
     * Returns null for store codes without a branch, and the reflection-built handlers come from
     * InAppPurchaseReflection.createInstance. For codes 0, 3 and 10, when native payments are
     * ignored, the real handler is wrapped in FakePurchaseHandler. Code 8 always gets a
     * FakePurchaseHandler with no inner handler. For example, code 0 with native payments ignored
     * gives a FakePurchaseHandler that wraps a GooglePlayPurchaseHandler.
     */
    public static PurchaseHandler createPurchaseHandler(GoPremiumActivity activity) {

        PurchaseHandler purchaseHandler = null;

        int iapProviderMode = FeatureFlags.getIapProvider();
        boolean isIgnoreNativePayments = AppConfig.isIgnoreNativePayments();

        if (iapProviderMode == 0) {
            purchaseHandler = new GooglePlayPurchaseHandler(activity);

            if (isIgnoreNativePayments)
                purchaseHandler = new FakePurchaseHandler(activity, purchaseHandler);
        } else if (iapProviderMode == 1) {
            purchaseHandler = InAppPurchaseReflection.createInstance(activity,
                    "com.fenlerel.office.GoPremium.SamsungPurchaseHandler");
        } else if (iapProviderMode == 3) {
            purchaseHandler = InAppPurchaseReflection.createInstance(activity,
                    "com.fenlerel.office.GoPremium.AmazonPurchaseHandler");

            if (isIgnoreNativePayments)
                purchaseHandler = new FakePurchaseHandler(activity, purchaseHandler);
        } else if (iapProviderMode == 4) {
            purchaseHandler = InAppPurchaseReflection.createInstance(activity,
                    "com.fenlerel.office.GoPremium.NokiaPurchaseHandler");
        } else if (iapProviderMode == 5) {
            purchaseHandler = InAppPurchaseReflection.createInstance(activity,
                    "com.fenlerel.office.GoPremium.AlipayPurchaseHandler");
        } else if (iapProviderMode == 6) {
            purchaseHandler = InAppPurchaseReflection.createInstance(activity,
                    "com.fenlerel.office.GoPremium.FortumoNookPurchaseHandler");
        } else if (iapProviderMode == 10) {
            purchaseHandler = InAppPurchaseReflection.createInstance(activity,
                    "com.fenlerel.registration2.HuaweiPurchaseHandler");

            if (isIgnoreNativePayments)
                purchaseHandler = new FakePurchaseHandler(activity, purchaseHandler);
        } else if (iapProviderMode == 8) {
            purchaseHandler = new FakePurchaseHandler(activity, null);
        }

        return purchaseHandler;
    }

    /**
     * Scans the SKUs and stops at the first one whose cached price has a non-empty free trial
     * period; finding one selects the second title. A SKU with no cached price counts as having no
     * trial, so an empty list or an empty cache gives go_premium_popup_title.
     */
    public static int resolvePopupTitle(@NonNull InAppConfig inAppConfig) {
        int titleRsrcId;
        List<String> iapSkuList = inAppConfig.getSkuList(Boolean.TRUE);
        boolean noTrialAvailable = true;

        for (String sku : iapSkuList) {
            int iapProvider = FeatureFlags.getIapProvider();
            InAppPurchaseApi.Price price = PremiumPurchaseUtils.getPriceForStore(sku, iapProvider);

            if (price != null && !TextUtils.isEmpty(price.getFreeTrialPeriod())) {
                noTrialAvailable = false;
                break;
            }
        }

        if (noTrialAvailable)
            titleRsrcId = R.string.go_premium_popup_title;
        else
            titleRsrcId = R.string.fc_gopremium_monthly_no_days_label;

        return titleRsrcId;
    }

    @Deprecated
    @SuppressWarnings("ConstantConditions")
    public static int resolvePopupTitleForSku(String sku) {
        // The SKU is first mapped to a promo name, and the InAppConfig is built from that name,
        // not from the SKU itself.
        String promoName = MonetizationUtils.getPromoByName(sku);
        return resolvePopupTitle(new InAppConfig(promoName));
    }

    public static int getDefaultPopupTitle() {
        int titleRsrc = R.string.go_premium_popup_title;

        // The title stays go_premium_popup_title unless checkAssert(true) passes; in that case it
        // is resolved from the personal product set.
        if (Debug.checkAssert(true)) {
            Objects.requireNonNull(GoPremiumActivity.app);
            InAppConfig inAppConfig = GoPremiumMD.Companion.createPersonalProducts();
            titleRsrc = PremiumPurchaseUtils.resolvePopupTitle(inAppConfig);
        }

        return titleRsrc;
    }

    @Nullable
    public static InAppPurchaseApi.Price getPriceForStore(String sku, int store) {
        // Stores 0 and 10 both read the GooglePlayInAppPurchases cache. Any other store gives
        // null, which makes resolvePopupTitle fall back to the default title.
        if (store == 0) {
            return GooglePlayInAppPurchases.getPriceFromCache2(sku);
        } else if (store == 10) {
            return GooglePlayInAppPurchases.getPriceFromCache2(sku);
        }

        return null;
    }

    /**
     * Code 8 returns a fixed string that is not localized. Any code without a name triggers
     * Debug.assertFail and falls back to the Google Play name.
     */
    public static String getStoreName(int store) {
        if (store == 0)
            return BaseApplication.get().getString(R.string.go_premium_google_play);
        else if (store == 10)
            return BaseApplication.get().getString(R.string.go_premium_huawei);
        else if (store == 8)
            return "KDDI";
        else {
            Debug.assertFail("Define a new store name!!!");
            return BaseApplication.get().getString(R.string.go_premium_google_play);
        }
    }

    public static String getCurrentStoreName() {
        // The provider is read on every call, so the returned name follows the current value from
        // FeatureFlags.
        @SuppressWarnings("deprecation")
        int store = FeatureFlags.getIapProvider();
        return getStoreName(store);
    }
}
