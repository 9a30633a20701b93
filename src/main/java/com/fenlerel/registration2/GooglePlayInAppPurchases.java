/*
 * Wraps the Play Billing library for the app's premium purchases. One shared BillingClient is
 * created lazily by connectAndExecute, and requests wait as BillingClientCallbacks until setup
 * finishes. Price lookups query subscription and one-time product details, build a PriceCatalog
 * and store each Price as JSON in a preferences cache. Purchase flows park their result callback
 * in pendingPurchases so the static purchasesListener can attribute the results Play delivers,
 * verify signatures, turn purchases into PaymentIn records, save order info and acknowledge them.
 * Payments are then enriched with cached price and attribution data before the license is updated.
 */
package com.fenlerel.registration2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.premium.config.InAppConfig;
import app.premium.config.OneOffDetailsListener;
import app.premium.config.RequestFinishedRunnable;
import app.premium.config.SubscriptionDetailsListener;
import app.premium.config.SubscriptionProduct;
import app.premium.config.SubscriptionPurchaseListener;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.appsflyer.AppsFlyerLib;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.PerfLog;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.monetization.tracking.PremiumScreenShown;
import com.fenlerel.monetization.tracking.PremiumTapped;

import analytics.AppsFlyerSetup;
import app.connect.login.FeatureFlags;
import app.premium2.GoPremiumActivity;
import app.util.FileUtils2;
import app.log.DebugLog;
import app.network.NetworkUtils;
import app.accounts.PaymentLog;
import prefs.PrefsStore;
import app.analytics.AnonUtils;
import app.analytics.OriginalPurchaseTracker;
import app.entries.PurchaseUtils;
import app.tagmanager.TagManager;
import subscriptions.UpdatedSubscriptionsListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and share one billing connection, so instances carry no state of their
 * own; disconnect is the only instance method, and it tears down the shared client for every
 * caller.
 */
public final class GooglePlayInAppPurchases implements InAppPurchaseApi {
    /**
     * Key names read from the purchase JSON and copied into each payment payload; parsePaymentIn,
     * saveOrderInfo, addPriceDetails and launchUpgradeFlow look up these same keys.
     */
    private static final String ANALYTICS_FB_ORDER_ID = "orderId";
    private static final String ANALYTICS_FB_PURCHASED_TOKEN = "purchaseToken";
    private static final String ANALYTICS_PURCHASE_TIME = "purchaseTime";

    private static final String LOG_TAG = "GooglePlayInApp";

    /**
     * Maps a product id to the JSON of its Price; putPriceInCache writes it during buildPrices,
     * and getPriceFromCache2 reads it when a purchase arrives or a payment is enriched.
     */
    public static SharedPreferences priceCache =
            PrefsStore.getPrefs("GooglePlayInAppV3");
    /**
     * Guards billingClient and pendingCallbacks; every write of billingClient in this class,
     * including those from the setup and disconnect callbacks, happens while holding it.
     */
    public static final Object lock = new Object();

    /**
     * Null until connectAndExecute builds one, and set back to null on disconnect, failed setup or
     * service disconnection, so the next request builds a fresh client.
     */
    @Nullable
    public static BillingClient billingClient = null;

    /**
     * Receives every purchase result for the shared client, including those of flows launched
     * here. A null list ends at once with the mapped code; otherwise it ends by querying owned
     * subscriptions, or by running the finish runnable directly when the client is gone or not
     * ready.
     */
    public final static PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {


        @Override
        public void onPurchasesUpdated(BillingResult billingResult, @Nullable final List<Purchase> purchases) {
            DebugLog.logLine(-1, LOG_TAG, "onPurchasesUpdated");

            // Reduces library codes to the set the app handles; for example 2 or 5 both become 6.
            final int responseCode = mapResponseCode(billingResult);

            final boolean originalPurchase;
            final PremiumTapped premiumTapped;
            String promoCodeProductId = null;

            // Scans the callbacks of launched flows. The first PromoCodeCallback with a product id
            // ends the scan and supplies the promotion name. Each GoPremiumActivity met before
            // that overwrites tapped, so the last one seen wins.
            synchronized (pendingPurchases) {
                PremiumTapped tapped = null;
                for (IntResultCallback callback : pendingPurchases) {
                    if (callback instanceof PromoCodeCallback) {
                        promoCodeProductId = ((PromoCodeCallback) callback).getProductId();
                        if (promoCodeProductId != null) {
                            break;
                        }
                    }
                    if (callback instanceof GoPremiumActivity) {
                        GoPremiumActivity goPremium = (GoPremiumActivity) callback;
                        goPremium.trackScreenShown();
                        tapped = goPremium.tapped;
                    }
                }
                premiumTapped = tapped;
            }

            BillingClient localClient = billingClient;
            // Any launched flow still registered marks these purchases as original purchases; with
            // none registered they are tagged as not original.
            originalPurchase = pendingPurchases.size() > 0;

            RequestFinishedRunnable run = new RequestFinishedRunnable(responseCode);
            // With no purchase list the runnable reports the mapped code and nothing else runs.
            if (purchases == null) {
                run.run();
            } else {
                ArrayList<Payments.PaymentIn> payments = new ArrayList<>(1);
                ArrayList<Payments.PaymentIn> allSubs = new ArrayList<>();

                // Only OK (0) and ITEM_ALREADY_OWNED (7) are processed; with 7 the owned purchases
                // go through the same steps as a fresh purchase.
                if (responseCode == 0 || responseCode == 7) {
                    for (Purchase purchase : purchases) {
                        String content = purchase.getOriginalJson();
                        String sign = purchase.getSignature();
                        // A purchase must carry JSON and a signature, be in PURCHASED state and
                        // pass verification; pending or unverified purchases are skipped and not
                        // acknowledged here.
                        if (content != null && sign != null) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                if (PurchaseUtils.verifyPurchase(content, sign)) {
                                    try {
                                        JSONObject jo = new JSONObject(content);
                                        String sku = jo.getString("productId");
                                        boolean soldaTraProduct = InAppConfig.isSoldaTraSku(sku);
                                        boolean fontsProduct = InAppConfig.Companion.isFontsSku(sku);
                                        // Office pro products unlock the license directly: order
                                        // info is saved, activation type 6 and registered are
                                        // stored under the manager's monitor, and listeners are
                                        // notified only when the type actually changed.
                                        if (sku.startsWith("com.fenlerel.office.pro")) {
                                            ArrayList<Payments.PaymentIn> paymentInList = new ArrayList<>(1);
                                            paymentInList.add(parsePaymentIn(jo));
                                            saveOrderInfo(paymentInList);

                                            LicenseManager licenseManager = LicenseManager.getInstance();
                                            synchronized (licenseManager) {
                                                boolean changed = false;
                                                if (licenseManager.activationType != 6) {
                                                    changed = true;
                                                    licenseManager.activationType = 6;
                                                }
                                                licenseManager.registered = true;
                                                licenseManager.saveLicense();
                                                if (changed) {
                                                    licenseManager.notifyLicenseChanged();
                                                }
                                            }
                                        }
                                        // Subscription and fonts products become a payment whose
                                        // payload gets the promotion name and original-purchase
                                        // marker before the tracker sees it. The payments list
                                        // grows across the loop, so saveOrderInfo stores all
                                        // matching purchases seen so far each time.
                                        if (soldaTraProduct || fontsProduct) {
                                            Payments.PaymentIn parsePayment = parsePaymentIn(jo);
                                            if (soldaTraProduct) {
                                                // set flag for welcome message to be showed
                                                MonetizationUtils.setShowWelcomePremium(true);
                                            }
                                            if (!TextUtils.isEmpty(promoCodeProductId)) {
                                                parsePayment.getPayload().put("promotion_name", promoCodeProductId);
                                            }
                                            if (originalPurchase) {
                                                parsePayment.getPayload().put("originalPurchase", "true");
                                            }

                                            OriginalPurchaseTracker.recoverOriginalPurchase(parsePayment, originalPurchase, premiumTapped);

                                            DebugLog.logLine(3, LOG_TAG, "onPurchasesUpdated originalPurchase : " + originalPurchase);
                                            payments.add(parsePayment);
                                            saveOrderInfo(payments);

                                            Price productDetails = getPriceFromCache2(parsePayment.getInAppItemId());
                                            if (productDetails != null) {
                                                DebugLog.logLine(3, LOG_TAG, "AdMostTracking track " + productDetails);
                                                Activity activity = BaseApplication.get().getCurrentActivity();
                                                if (activity instanceof FragmentActivity) {
                                                    FragmentActivity fragmentActivity = (FragmentActivity) activity;
                                                }
                                                productDetails.getOriginalJson();
                                            } else {
                                                DebugLog.logLine(3, LOG_TAG, "AdMostTracking no price found :(");
                                            }
                                            // Acknowledgement is reached only for verified
                                            // subscription or fonts purchases; the office pro path
                                            // above does not acknowledge.
                                            acknowledgePurchase(purchase);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
                // The payments gathered here go to the subscription query listener together with
                // the finish runnable, the tapped event and the client.
                if (localClient != null && localClient.isReady()) {
                    localClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new UpdatedSubscriptionsListener(run, payments, allSubs, premiumTapped, localClient));
                } else {
                    run.run();
                }
            }
        }
    };


    /**
     * Ends the shared billing connection; the next request connects again.
     */
    @Override
    public void disconnect() {
        // Holding lock keeps a concurrent connectAndExecute from handing out the client being
        // ended.
        synchronized (lock) {
            if (billingClient != null) {
                billingClient.endConnection();
                billingClient = null;
            }
        }
    }

    /**
     * Requests waiting for setup; connectAndExecute adds to it and the setup callback flushes it
     * in arrival order with onReady or onFailure. Read and written only under lock.
     */
    public final static ArrayList<BillingClientCallback> pendingCallbacks =
            new ArrayList<>();
    /**
     * Result callbacks of flows whose launch returned OK; purchasesListener reads them to
     * attribute results. Writers synchronize on the list itself, not on lock.
     */
    public final static ArrayList<IntResultCallback> pendingPurchases =
            new ArrayList<>();

    /**
     * Readable names for logging. 50 and 60 are app-level codes (fetchProducts reports 60 when
     * offline); any other value, such as 61 from launchUpgradeFlow, comes back as "Unknown code =
     * 61".
     */
    public static String responseCodeName(int code) {
        switch (code) {
            case 0:
                return "OK";
            case 1:
                return "USER_CANCELED";
            case 3:
                return "BILLING_UNAVAILABLE";
            case 4:
                return "ITEM_UNAVAILABLE";
            case 5:
                return "DEVELOPER_ERROR";
            case 6:
                return "ERROR";
            case 7:
                return "ITEM_ALREADY_OWNED";
            case 8:
                return "ITEM_NOT_OWNED";
            case 9:
                return "NO_SIM";
            case 50:
                return "SHOW_FALLBACK";
            case 60:
                return "OFFLINE";
            default:
                return "Unknown code = " + code;
        }

    }

    /**
     * Runs the callback once a ready client exists. A ready client runs it immediately on the
     * calling thread while lock is held; a connecting client queues it; no client queues it, then
     * builds and starts one. Callers must therefore expect either a synchronous or a later call.
     */
    public static void connectAndExecute(Context context, @NonNull final BillingClientCallback callback) {
        synchronized (lock) {
            final BillingClient coreLocalClient = billingClient;
            if (coreLocalClient != null) {
                if (coreLocalClient.isReady()) {
                    callback.onReady(billingClient);
                    DebugLog.logLine(-1, LOG_TAG, "BILLING_CLIENT execute now " + callback.toString());
                } else {
                    pendingCallbacks.add(callback);
                    DebugLog.logLine(-1, LOG_TAG, "BILLING_CLIENT execute later " + callback.toString());
                }
            } else {
                pendingCallbacks.add(callback);
                DebugLog.logLine(-1, LOG_TAG, "BILLING_CLIENT execute later after init " + callback.toString());

                // Init and start connection
                PurchasesUpdatedListener listener = purchasesListener;
                // Checked only when a client must be built, so a null context passes while a
                // client already exists.
                if (context == null) {
                    throw new IllegalArgumentException("Please provide a valid Context.");
                }
                if (listener == null) {
                    throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
                }
                // The client is published before startConnection so concurrent callers queue
                // behind this connection instead of building a second one.
                final BillingClient newClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(listener).build();
                billingClient = newClient;
                newClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == 0) {
                            synchronized (lock) {
                                DebugLog.logLine(-1, LOG_TAG, "BILLING_CLIENT onBillingSetupFinished success ");
                                // A disconnect between start and setup left no client: a new
                                // connection starts with a no-op callback, and the queued requests
                                // stay in pendingCallbacks until that connection flushes them.
                                if (billingClient == null) {
                                    connectAndExecute(context, new NoOpBillingCallback());
                                    return;
                                }
                                // Every waiter gets the same client, in arrival order, while lock
                                // is held; a waiter that calls connectAndExecute again runs at
                                // once if the client reports ready.
                                for (BillingClientCallback cb : pendingCallbacks) {
                                    DebugLog.logLine(-1, LOG_TAG, "BILLING_CLIENT flush " + cb.toString());
                                    cb.onReady(billingClient);
                                }
                                pendingCallbacks.clear();
                            }
                        } else {
                            // Failed setup ends and drops the client so the next request starts
                            // over, and every waiter receives the raw BillingResult rather than a
                            // mapped code.
                            synchronized (lock) {
                                if (billingClient != null) {
                                    billingClient.endConnection();
                                    billingClient = null;
                                }
                                DebugLog.logLine(-1, LOG_TAG, "BILLING_CLIENT onBillingSetupFinished error ");
                                for (BillingClientCallback cb : pendingCallbacks) {
                                    DebugLog.logLine(-1, LOG_TAG, "BILLING_CLIENT flush error " + cb.toString());
                                    cb.onFailure(billingResult);
                                }
                                pendingCallbacks.clear();
                            }
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // Only clears the reference; queued callbacks are left as they are, and
                        // the next request builds a new client.
                        DebugLog.logLine(-1, LOG_TAG, "BILLING_CLIENT disconnected");
                        synchronized (lock) {
                            billingClient = null;
                        }
                    }
                });
            }
        }
    }

    /**
     * Used in this class only to restart a connection when setup finishes after the client was
     * dropped.
     */
    public static final class NoOpBillingCallback implements BillingClientCallback {
        @Override
        public void onReady(@NonNull BillingClient client) {
            // NoOp
        }

        @Override
        public void onFailure(BillingResult responseCode) {
            // NoOp
        }
    }

    /**
     * onReady receives a client whose setup succeeded; onFailure receives the setup result when
     * the connection could not be established.
     */
    public interface BillingClientCallback {
        void onFailure(BillingResult responseCode);

        void onReady(@NonNull BillingClient client);
    }

    /**
     * Without Play Services the listener gets 3 (BILLING_UNAVAILABLE) at once; otherwise
     * ConnectedCallback runs once the shared client is ready.
     */
    public static void requestPrices(final PurchaseFlowListener callback, final SubscriptionPriceRequest requestExtra) {
        if (!AnonUtils.isGooglePlayServicesAvailable()) {
            callback.onError(3);
            return;
        }
        connectAndExecute(BaseApplication.get(), new ConnectedCallback(requestExtra, callback));
    }

    /**
     * Runs two queries, subscriptions and one-time products, that share one counter starting at 2;
     * a skipped query decrements it here through finishFetch, and each listener receives the same
     * counter. A forced product definition skips loading the config and the onConnected
     * notification.
     */
    public static void fetchProducts(BillingClient client, SubscriptionPriceRequest requestExtra, final PurchaseFlowListener callback) {
        final PriceCatalog results = new PriceCatalog();
        try {
            DebugLog.logLine(4, LOG_TAG, "Fetching subscription requestExtra: " + requestExtra);
            final InAppConfig inApp;
            if (requestExtra != null && requestExtra.forcedProductDef != null) {
                inApp = requestExtra.forcedProductDef;
            } else {
                inApp = ConfigLoader.loadInAppConfig(requestExtra);
                callback.onConnected();
            }

            DebugLog.logLine(4, LOG_TAG, "Fetching subscription productDef: " + inApp);

            // Offline is reported as 60 and no query starts, so finishFetch is never reached for
            // this request.
            if (!NetworkUtils.isNetworkOnline()) {
                callback.onError(60);
            } else {
                // The premium plan's product id, when configured, is given to both listeners; it
                // stays null when no premium plan exists.
                IapType queryForType = IapType.premium;
                String queryForSku = null;
                SubscriptionProduct productDef = inApp.plans.get(queryForType);
                if (productDef != null)
                    queryForSku = productDef.productId;

                final ArrayList<String> subsSkuDetails = new ArrayList<>();
                subsSkuDetails.addAll(inApp.getSkuList(true));
                final long startMillis = System.currentTimeMillis();
                final AtomicInteger pending = new AtomicInteger(2);
                DebugLog.logLine(4, LOG_TAG, "Fetching subscription IAPs: " + subsSkuDetails.toString());
                if (subsSkuDetails.size() > 0) {
                    final ArrayList<String> skus = new ArrayList<>(subsSkuDetails);
                    SkuDetailsParams skuParams = SkuDetailsParams.newBuilder()
                            .setType(BillingClient.SkuType.SUBS).setSkusList(skus).build();
                    client.querySkuDetailsAsync(skuParams, new SubscriptionDetailsListener(results, queryForSku, inApp, pending, callback, startMillis, productDef, subsSkuDetails, client));
                } else {
                    DebugLog.logLine(4, LOG_TAG, "Fetching subscription IAPs: skip");
                    finishFetch(pending, results, callback, startMillis, productDef);
                }

                final ArrayList<String> onetimeSkuDetails = new ArrayList<>();
                onetimeSkuDetails.addAll(inApp.getSkuList(false));

                DebugLog.logLine(4, LOG_TAG, "Fetching oneoffs IAPs: " + onetimeSkuDetails.toString());
                if (onetimeSkuDetails.size() > 0) {
                    final ArrayList<String> skus = new ArrayList<>(onetimeSkuDetails);
                    SkuDetailsParams skuParams = SkuDetailsParams.newBuilder()
                            .setType(BillingClient.SkuType.INAPP).setSkusList(skus).build();
                    client.querySkuDetailsAsync(skuParams, new OneOffDetailsListener(queryForSku, results, pending, callback, startMillis, productDef));
                } else {
                    DebugLog.logLine(4, LOG_TAG, "Fetching oneoffs IAPs: skip");
                    finishFetch(pending, results, callback, startMillis, productDef);
                }
            }
        } catch (Throwable t) {
            Debug.reportAssertCause(t);
        }
    }

    /**
     * Only the call that brings the counter to zero continues. With both lists empty, the first
     * call goes from 2 to 1 and returns, the second from 1 to 0 and finishes. The elapsed millis
     * since the fetch began go to onRetry before the prices are delivered.
     */
    public static void finishFetch(AtomicInteger pending, PriceCatalog catalog, PurchaseFlowListener callback, long t, SubscriptionProduct planProduct) {
        if (pending.decrementAndGet() == 0) {
            long duration = System.currentTimeMillis() - t;
            callback.onRetry(duration);

            if (planProduct != null) {
                // A plan whose duration filter excludes one-off purchases drops any one-time price
                // from the catalog.
                DurationFilter filter = planProduct.productType;
                // Sanity check some items based on durationFilter
                if (!filter.matchesDuration(IapDuration.oneoff))
                    catalog.oneTimePrice = null;
                if (!filter.matchesDuration(IapDuration.monthly))
                    Objects.requireNonNull(catalog);
                if (!filter.matchesDuration(IapDuration.yearly))
                    Objects.requireNonNull(catalog);

                // A plan that produced no price and no ready flag raises an assertion, and the
                // method still goes on to the empty check below.
                if (!catalog.isReady && catalog.oneTimePrice == null && catalog.pricesByTypeAndDuration.size() == 0) {
                    Debug.assertNow();
                }
            }

            Objects.requireNonNull(catalog);
            // A catalog with no one-time, fonts or subscription price yields error 5; any single
            // price is enough to deliver the catalog.
            if (catalog.oneTimePrice == null && catalog.fontsExtendedPrice == null && catalog.fontsJapanesePrice == null &&
                    catalog.fontsExtendedJapanesePrice == null && catalog.pricesByTypeAndDuration.size() == 0)
                callback.onError(5);
            else
                callback.onPricesLoaded(catalog);
        }
    }

    /**
     * Fills the catalog and the price cache from subscription details. Only yearly ids and monthly
     * ids of the kind checked by isSoldaTraSku are handled, and other products are ignored. A bad
     * entry is reported and the loop moves on to the next one.
     */
    public static void buildPrices(@NonNull List<SkuDetails> skuDetails, @NonNull PriceCatalog catalog, InAppConfig appConfig, @Nullable List<ProductDetails> productDetailsList) {
        // Every price is created with the premium type, whichever plan entry it matches; the entry
        // key only selects the catalog slot.
        @NonNull final IapType queryForType = IapType.premium;
        for (SkuDetails sd : skuDetails) {
            String content = null;
            try {
                content = sd.getOriginalJson();
                JSONObject jo = new JSONObject(content);

                String sku = jo.getString("productId");
                // Trial data comes from the newer product details when supplied, and the
                // trialEligibility flag is honoured only when such a list was passed.
                ProductDetails.PricingPhase freeTrialOffer = findFreeTrialOffer(sku, productDetailsList);
                boolean trialEligibility = productDetailsList != null && TagManager.getBoolean("trialEligibility", false);

                // Ids are matched case-insensitively against each plan's yearly id; the first
                // match wins, its price is cached by id and stored under the pair of plan type and
                // yearly.
                if (InAppConfig.isYearlySku(sku)) {
                    // Look up the key in our config for a product definition having this yearlyId
                    for (Map.Entry<IapType, SubscriptionProduct> entry : appConfig.plans.entrySet()) {
                        if (entry.getValue().isYearly() && sku.equalsIgnoreCase(entry.getValue().getYearlyId())) {
                            Price price = Price.createYearly(jo, content, queryForType, freeTrialOffer, trialEligibility);
                            putPriceInCache(price);
                            catalog.pricesByTypeAndDuration.put(new Pair<>(entry.getKey(), IapDuration.yearly), price);
                            break;
                        }
                    }
                } else if (InAppConfig.Companion.isSoldaTraSku(sku)) {
                    // Look up the key in our config for a product definition having this monthlyId
                    for (Map.Entry<IapType, SubscriptionProduct> entry : appConfig.plans.entrySet()) {
                        if (entry.getValue().isMonthly() && sku.equalsIgnoreCase(entry.getValue().getMonthlyId())) {
                            Price price = Price.createMonthly(jo, content, queryForType, freeTrialOffer, trialEligibility);
                            putPriceInCache(price);
                            catalog.pricesByTypeAndDuration.put(new Pair<>(entry.getKey(), IapDuration.monthly), price);
                            break;
                        }
                    }
                }
            } catch (Throwable t) {
                // The raw JSON is attached to identify the failing entry; a failure before it was
                // read sends a placeholder text.
                Debug.reportAssertCauseWith(t, content != null ? content : "Null JSON String");
            }
        }
    }

    /**
     * Takes the offer with the most pricing phases for the first product with this id and returns
     * its first phase priced at zero micros. No list, no matching product, no offers or no free
     * phase gives null. Example: offers with 1 and 2 phases, the 2-phase offer is used, and a
     * first phase of 0 micros comes back as the trial.
     */
    @Nullable
    public static ProductDetails.PricingPhase findFreeTrialOffer(@Nullable String productId, @Nullable List<ProductDetails> productDetailsList) {
        List<ProductDetails.PricingPhase> pricingPhases = null;
        if (productDetailsList != null) {
            for (ProductDetails productDetails : productDetailsList) {
                if (productId.equals(productDetails.getProductId())) {
                    List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
                    if (offers != null) {
                        int max = 0;
                        for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                            List<ProductDetails.PricingPhase> phases = offer.getPricingPhases().getPricingPhaseList();
                            if (phases != null && phases.size() > max) {
                                pricingPhases = phases;
                                max = phases.size();
                            }
                        }
                    }
                    break;
                }
            }
        }

        if (pricingPhases == null) return null;

        // the free trial is the phase without a price
        for (ProductDetails.PricingPhase phase : pricingPhases) {
            if (phase.getPriceAmountMicros() == 0L) {
                return phase;
            }
        }

        return null;
    }

    /**
     * Restores owned subscriptions. Without Play Services the result is 6, unlike requestPrices,
     * which reports 3; on setup failure the mapped setup code is returned.
     */
    public static void queryPurchases(@NonNull final IntResultCallback callback) {
        if (!AnonUtils.isGooglePlayServicesAvailable()) {
            callback.onResult(6);
            return;
        }
        connectAndExecute(BaseApplication.get(), new BillingClientCallback() {
            @Override
            public void onReady(@NonNull final BillingClient localClient) {
                // A premium screen caller contributes its tapped event so restored purchases can
                // be attributed to it.
                PremiumTapped premiumTapped = null;
                if (callback instanceof GoPremiumActivity) {
                    GoPremiumActivity goPremium = (GoPremiumActivity) callback;
                    goPremium.trackScreenShown();
                    premiumTapped = goPremium.tapped;
                }
                final ArrayList<Payments.PaymentIn> payments = new ArrayList<>();
                final ArrayList<Payments.PaymentIn> allSubs = new ArrayList<>();
                localClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                        new SubscriptionPurchaseListener(callback, payments, allSubs, premiumTapped, localClient));
            }

            @Override
            public void onFailure(BillingResult responseCode) {
                callback.onResult(mapResponseCode(responseCode));
            }
        });
    }

    /**
     * Sorts verified subscription or fonts purchases into payments (PURCHASED) and allSubs (any
     * other state), skipping duplicates, and requests acknowledgement for each one that parsed.
     * Other products and bad signatures are ignored.
     */
    public static void checkItems(List<Purchase> purchasesResult, ArrayList<Payments.PaymentIn> payments,
                                  ArrayList<Payments.PaymentIn> allSubs, @Nullable PremiumTapped premiumTapped) {
        PaymentLog.log("GooglePlayInApp.checkItems: items to check: " + purchasesResult.size());
        for (Purchase purchase : purchasesResult) {

            Objects.requireNonNull(purchase);

            List<String> skuList = new ArrayList<>();
            // Newer purchase JSON lists several ids under "productIds". The single "productId" is
            // the fallback (both read by Purchase.getProducts()).
            skuList.addAll(purchase.getProducts());

            for (String sku : skuList) {
                if (InAppConfig.isSoldaTraSku(sku) || InAppConfig.Companion.isFontsSku(sku)) {
                    final String content = purchase.getOriginalJson();
                    // Verification and parsing run once per matching product id of a purchase;
                    // addIfAbsent keeps a repeated payment out of the lists.
                    final boolean validSignature = PurchaseUtils.verifyPurchase(content, purchase.getSignature());

                    if (!validSignature) {
                        PaymentLog.log("GooglePlayInApp.checkItems: INVALID: " + content);
                        continue;
                    } else {
                        PaymentLog.log("GooglePlayInApp.checkItems: VALID: " + content);
                    }

                    try {
                        JSONObject jo = new JSONObject(content);
                        Payments.PaymentIn payment = parsePaymentIn(jo);
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            // Only a newly added payment is recovered as non-original and logged,
                            // so one already present is not tracked again.
                            if (addIfAbsent(payments, payment)) {
                                OriginalPurchaseTracker.recoverOriginalPurchase(payment, false, premiumTapped);
                                PaymentLog.log("GooglePlayInApp.checkItems: state is OK payment:" + payment.toString());
                            }

                        } else if (addIfAbsent(allSubs, payment)) {
                            PaymentLog.log("GooglePlayInApp.checkItems: state is " + purchase.getPurchaseState() + " payment:" + payment.toString());
                        }

                        // Requested for every parsed purchase whatever its state;
                        // acknowledgePurchase itself skips purchases already acknowledged.
                        acknowledgePurchase(purchase);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Adds the payment unless the list already holds one with the same item id and order id, or
     * the ignoreNativePaymentsOneOff flag parses as true and the item id ends in oneoff. A missing
     * flag parses as false, so every non-duplicate is kept. Returns whether it was added.
     */
    public static boolean addIfAbsent(ArrayList<Payments.PaymentIn> payments, Payments.PaymentIn paymentNew) {
        boolean keepNewPayment = !Boolean.parseBoolean(FeatureFlags.getString("ignoreNativePaymentsOneOff", null)) ||
                !paymentNew.getInAppItemId().endsWith("oneoff");

        for (Payments.PaymentBase payment : payments) {
            if (Objects.equals(payment.getInAppItemId(), paymentNew.getInAppItemId()) &&
                    Objects.equals(payment.getId(), paymentNew.getId())) {
                keepNewPayment = false;
                break;
            }
        }

        if (keepNewPayment) {
            payments.add(paymentNew);
        }

        return keepNewPayment;
    }

    /**
     * Logs the debug message and any non-OK code, then keeps 0, 1, 3, 4, 7 and 8 as they are and
     * turns every other code into 6; for example 2 or 5 become 6, so a mapped result never carries
     * 5.
     */
    public static int mapResponseCode(BillingResult responseCode) {
        if (!TextUtils.isEmpty(responseCode.getDebugMessage())) {
            DebugLog.logLine(6, LOG_TAG, "BillingResult error: " + responseCode.getDebugMessage());
        }
        if (responseCode.getResponseCode() != 0) {
            DebugLog.logLine(6, LOG_TAG, "BillingResult error code: " + responseCode.getResponseCode());
        }

        switch (responseCode.getResponseCode()) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 3:
                return 3;
            case 4:
                return 4;
            case 7:
                return 7;
            case 8:
                return 8;
            default:
                return 6;
        }
    }

    /**
     * Starts a one-time purchase from a cached Price. JSON that cannot become SkuDetails reports 5
     * without launching. An accepted launch only means the flow started: the listener is parked in
     * pendingPurchases and gets its result through purchasesListener, while a rejected launch
     * reports the mapped code at once.
     */
    public static void launchPurchaseFlow(Activity activity, BillingClient client, Price premPrice, IntResultCallback resultListener) {
        DebugLog.logLine(-1, LOG_TAG, "requestPurchase price:" + premPrice.toString());
        SkuDetails skuDetails = null;

        try {
            skuDetails = new SkuDetails(premPrice.getOriginalJson());
        } catch (Throwable error) {
            Debug.assertCause(error);
        }

        if (skuDetails == null) {
            resultListener.onResult(5);
            DebugLog.logLine(-1, LOG_TAG, "requestPurchase FAILED, skuDetails = " + skuDetails);
        } else {
            // When the tracker returns an account id for this product, it is attached to the flow
            // parameters.
            String obfuscatedAccountId = OriginalPurchaseTracker.getObfuscatedAccountId(premPrice.getID());

            BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder();
            flowParams.setSkuDetails(skuDetails);
            if (obfuscatedAccountId != null) {
                flowParams.setObfuscatedAccountId(obfuscatedAccountId);
            }

            BillingResult responseCode = client.launchBillingFlow(activity, flowParams.build());
            // The tapped event is created after launch whatever the result, so it also records
            // attempts the library rejected.
            if (resultListener instanceof GoPremiumActivity) {
                GoPremiumActivity goPremium = (GoPremiumActivity) resultListener;
                goPremium.trackScreenShown();
                PremiumScreenShown screenShown = goPremium.screenShown;
                if (screenShown == null) {
                    Debug.assertNowWith("premiumScreenShown == null");
                } else {
                    goPremium.tapped = new PremiumTapped(screenShown);
                    goPremium.tapped.setInAppProductId(premPrice.getID());
                    goPremium.tapped.setPriceInfo(premPrice);
                    goPremium.tapped.track();
                }
            }
            if (responseCode.getResponseCode() == 0) {
                String id = premPrice.getID();
                // The launch time is stored per product id in the original purchase preferences
                // before the listener is parked.
                PrefsStore.putLong(OriginalPurchaseTracker.originalPurchasePrefs, id, System.currentTimeMillis());
                synchronized (pendingPurchases) {
                    pendingPurchases.add(resultListener);
                }
            } else {
                // trigger failure now
                resultListener.onResult(mapResponseCode(responseCode));
            }
        }
    }

    /**
     * Replaces the current subscription with the product in f. A missing SkuDetails, purchase
     * token or previous item id reports 5, and choosing the same product reports 61, all before
     * any flow starts.
     */
    public static void launchUpgradeFlow(Activity activity, BillingClient client, Price f, final IntResultCallback callback, final Payments.PaymentIn currentSubscription) {
        DebugLog.logLine(-1, LOG_TAG, "requestUpgrade price:" + f.toString());
        SkuDetails skuDetails;

        try {
            skuDetails = new SkuDetails(f.getOriginalJson());
        } catch (Throwable error) {
            Debug.assertCause(error);
            skuDetails = null;
        }

        if (skuDetails == null) {
            callback.onResult(5);
            DebugLog.logLine(-1, LOG_TAG, "requestUpgrade FAILED, skuDetails = " + skuDetails);
        } else {

            String purchaseToken = currentSubscription.getPayload().get(ANALYTICS_FB_PURCHASED_TOKEN);
            String originalExternalTransactionId = null;
            String previousSku = currentSubscription.getInAppItemId();

            if (TextUtils.isEmpty(purchaseToken)) {
                callback.onResult(5);
                DebugLog.logLine(-1, LOG_TAG, "requestUpgrade FAILED, purchaseToken = " + purchaseToken);
                return;
            } else if (TextUtils.isEmpty(previousSku)) {
                callback.onResult(5);
                DebugLog.logLine(-1, LOG_TAG, "requestUpgrade FAILED, previousSku = " + previousSku);
                return;
            } else if (previousSku.equals(f.getID())) {
                callback.onResult(61);
                return;
            }

            BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder();

            // The token was checked non-empty above and no external id is set, so neither guard
            // throws on this path.
            boolean hasOldPurchase = !TextUtils.isEmpty(purchaseToken) || !TextUtils.isEmpty(originalExternalTransactionId);
            boolean hasExternalTransaction = !TextUtils.isEmpty(originalExternalTransactionId);
            if (hasOldPurchase && hasExternalTransaction) {
                throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
            }
            if (!hasOldPurchase && !hasExternalTransaction) {
                throw new IllegalArgumentException("Old SKU purchase information(token/id) or original external transaction id must be provided.");
            }
            // proration mode 1: IMMEDIATE_WITH_TIME_PRORATION
            flowParams.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldSkuPurchaseToken(purchaseToken)
                    .setReplaceSkusProrationMode(1)
                    .build());
            flowParams.setSkuDetails(skuDetails);

            // The tapped event also records the old item id and order id, which sets the upgrade
            // apart from a new purchase.
            PremiumTapped premiumTapped = null;
            if (callback instanceof GoPremiumActivity) {
                GoPremiumActivity goPremium = (GoPremiumActivity) callback;
                goPremium.trackScreenShown();
                PremiumScreenShown screenShown = goPremium.screenShown;
                if (screenShown == null) {
                    Debug.assertNowWith("premiumScreenShown == null");
                } else {
                    premiumTapped = new PremiumTapped(screenShown);
                    goPremium.tapped = premiumTapped;
                    premiumTapped.setInAppProductId(f.getID());
                    premiumTapped.setOldPurchase(currentSubscription.getInAppItemId(),
                            currentSubscription.getId());
                    goPremium.tapped.setPriceInfo(f);
                    goPremium.tapped.track();
                }
            }

            // Unlike launchPurchaseFlow, tracking happens before launch; an accepted launch stores
            // the time and parks the callback just as a new purchase does.
            BillingResult responseCode = client.launchBillingFlow(activity, flowParams.build());
            if (responseCode.getResponseCode() != 0) {
                // trigger failure now
                callback.onResult(mapResponseCode(responseCode));
            } else {
                String id = f.getID();
                PrefsStore.putLong(OriginalPurchaseTracker.originalPurchasePrefs, id, System.currentTimeMillis());
                synchronized (pendingPurchases) {
                    pendingPurchases.add(callback);
                }
            }
        }
    }

    /**
     * Acknowledges through the shared connection, so it may run only after setup finishes; an
     * already acknowledged purchase does nothing. Failures are logged and reported, not retried
     * here.
     */
    public static void acknowledgePurchase(final Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            DebugLog.logLine(3, LOG_TAG, "Start acknowledge");

            BillingClientCallback cb = new BillingClientCallback() {
                @Override
                public void onReady(@NonNull BillingClient localClient) {
                    // Falls back from "token" to "purchaseToken" (Purchase.getPurchaseToken()).
                    // optString returns "" rather than null for a missing key, so an absent token
                    // reaches the empty-token branch below.
                    String token = purchase.getPurchaseToken();
                    if (token == null) {
                        throw new IllegalArgumentException("Purchase token must be set");
                    }
                    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();
                    AcknowledgePurchaseResponseListener listener = billingResult -> {
                        int responseCode = mapResponseCode(billingResult);
                        DebugLog.logLine(3, LOG_TAG, "onAcknowledgePurchaseResponse: " + responseCodeName(responseCode));
                        if (responseCode != 0) {
                            Debug.reportNonFatal("AcknowledgePurchase of " + purchase.toString() +
                                    " failed with " + responseCodeName(responseCode) + " reason:" + billingResult.getDebugMessage());
                        }
                    };
                    // The client answers the listener exactly once (also when it is not ready or
                    // the token is empty), so every attempt produces one log line.
                    localClient.acknowledgePurchase(params, listener);
                }

                @Override
                public void onFailure(BillingResult responseCode) {
                    // A setup failure is only logged through mapResponseCode, and the purchase
                    // stays unacknowledged.
                    mapResponseCode(responseCode);
                }
            };

            connectAndExecute(BaseApplication.get(), cb);
        }
    }


    /**
     * Enriches payments with price details, then grants premium. With saveAnonPayments off the
     * license is set at once with activation type 6. With it on, a counter of the list size gates
     * saving: cached prices enrich immediately, others start a single-product price request
     * through iapRequest, and the last completion saves all payments.
     */
    public static void enhanceAndSavePayments(final @NonNull List<Payments.PaymentIn> paymentInList,
                                              PurchaseRequestHandler iapRequest,
                                              final @NonNull Runnable onSaveDone) {
        DebugLog.logLine(3, LOG_TAG, "enhanceAndSetPremiumPurchasedWithInApp");

        PerfLog.start();
        if (TagManager.getBoolean("saveAnonPayments", false)) {
            final AtomicInteger pending = new AtomicInteger(paymentInList.size());

            // An empty list trips the assert; the counter starts at zero and the loop never runs,
            // so onSaveDone runs right away and the license is not touched.
            Debug.checkAssert(pending.get() > 0);
            if (pending.get() == 0) {
                onSaveDone.run();
            }
            for (final Payments.PaymentIn paymentIn : paymentInList) {
                final String productId = paymentIn.getInAppItemId();
                final Price cachedItem = GooglePlayInAppPurchases.getPriceFromCache2(productId);

                if (cachedItem != null) {
                    // we have all we need save now
                    addPriceDetails(paymentIn, cachedItem);
                    savePaymentsWhenAllDone(pending, paymentInList, onSaveDone, 6);
                } else {
                    // request the product details of this payment only
                    SubscriptionPriceRequest request = new SubscriptionPriceRequest();
                    // A config built from only this product id limits the fetch to that one item.
                    request.forcedProductDef = new InAppConfig(productId);

                    iapRequest.onRequest(new PremiumEnhanceCallback(
                            productId,
                            request,
                            paymentIn,
                            pending,
                            paymentInList,
                            onSaveDone
                    ), request);
                }
            }
        } else {
            DebugLog.logLine(3, LOG_TAG, "setPremiumPurchasedWithInApp anonymousSavePaymentActive = false");

            LicenseManager.getInstance().setPremiumPurchasedWithInApp(6, paymentInList);
            onSaveDone.run();
        }
        // Runs when this method returns, which can be before the price requests started above
        // finish.
        PerfLog.end("end");
    }

    /**
     * Called once per payment; only the call that reaches zero sets the license and runs
     * onSaveDone. Example: three payments, two cached and one fetched, are saved by whichever
     * completion comes third.
     */
    public static void savePaymentsWhenAllDone(AtomicInteger pending, List<Payments.PaymentIn> paymentInList,
                                               @NonNull Runnable onSaveDone, int activationType) {
        DebugLog.logLine(-1, LOG_TAG, "decrementAndSetPremium");
        if (pending.decrementAndGet() == 0) {
            DebugLog.logLine(3, LOG_TAG, "setPremiumPurchasedWithInApp anonymousSavePaymentActive = true");
            LicenseManager.getInstance().setPremiumPurchasedWithInApp(activationType, paymentInList);
            onSaveDone.run();
        }
    }

    /**
     * Adds purchase time in epoch millis, the A/B group when set, and four attribution values
     * (possibly null) from the AppsFlyer prefs; with a price it also adds currency, micros, an ISO
     * 8601 period of P1Y or P1M, the trial period and introductory price fields.
     */
    public static void addPriceDetails(Payments.PaymentIn payment, @Nullable Price price) {
        payment.getPayload().put(ANALYTICS_PURCHASE_TIME, String.valueOf(payment.getValidFrom().getTime()));
        String abTestGroup = TagManager.getStringOrDefault("ab_test_group", null);
        if (!TextUtils.isEmpty(abTestGroup)) {
            payment.getPayload().put("ab_test_group", abTestGroup);
        }
        payment.getPayload().put("af_status", AppsFlyerSetup.prefs.getString("af_status", null));
        payment.getPayload().put("af_media_source", AppsFlyerSetup.prefs.getString("media_source", null));
        payment.getPayload().put("af_campaign", AppsFlyerSetup.prefs.getString("campaign", null));
        payment.getPayload().put("af_keywords", AppsFlyerSetup.prefs.getString("af_keywords", null));
        // Without a price only the time, group and attribution fields are added.
        if (price == null) {
            return;
        }
        payment.getPayload().put("price_currency_code", price.getCurrency());
        payment.getPayload().put("price_amount_micros", String.valueOf(price.getPriceMicros()));
        if (price.isYearly()) {
            payment.getPayload().put("subscriptionPeriod", "P1Y");
        } else if (price.isMonthly()) {
            payment.getPayload().put("subscriptionPeriod", "P1M");
        }
        if (!TextUtils.isEmpty(price.getFreeTrialPeriod())) {
            payment.getPayload().put("freeTrialPeriod", price.getFreeTrialPeriod());
        }
        if (price.hasIntroductoryPrice()) {
            payment.getPayload().put("introductoryPriceAmountMicros", String.valueOf(price.getIntroductoryPriceMicros()));
            payment.getPayload().put("introductoryPricePeriod", price.introductoryPricePeriod());
            payment.getPayload().put("introductoryPriceCycles", String.valueOf(price.introductoryPriceCycles()));
        }
    }

    /**
     * isAvailable takes no payment, so each pass asks the same question; the result is all
     * payments or none unless the answer changes during the loop.
     */
    public static ArrayList<Payments.PaymentIn> filterPayments(ArrayList<Payments.PaymentIn> payments, FlagResultCallback resultCallback) {
        ArrayList<Payments.PaymentIn> checkedPayments = new ArrayList<>();
        for (Payments.PaymentIn payment : payments) {
            if (resultCallback.isAvailable()) {
                checkedPayments.add(payment);
            }
        }
        return checkedPayments;
    }

    /**
     * Returns null for an absent or empty entry, JSON that fails to parse (which is reported), or
     * a Price with an empty id, so a returned price always has an id.
     */
    @Nullable
    public static Price getPriceFromCache2(String productId) {
        PerfLog.start();
        String priceCatalogJson = priceCache.getString(productId, null);
        DebugLog.logLine(3, LOG_TAG, "getPriceFromCache(" + productId +
                ")= " + String.valueOf(priceCatalogJson));
        if (TextUtils.isEmpty(priceCatalogJson)) {
            PerfLog.mark("empty");
            return null;
        }
        Price price;
        boolean emptyId;
        try {
            PerfLog.mark("cache hit");
            price = FileUtils2.getJsonMapper2().readValue(priceCatalogJson, Price.class);
            DebugLog.logLine(3, LOG_TAG, "getPriceFromCache(" + productId +
                    ")= " + price);
            emptyId = TextUtils.isEmpty(price.getID());
        } catch (IOException e) {
            Debug.reportAssertCause(e);
            PerfLog.mark("fail");
            return null;
        }
        if (emptyId) {
            return null;
        }
        return price;
    }

    /**
     * Stores the JSON under the price's own id, replacing any earlier entry; a serialization error
     * is reported and leaves the cache unchanged.
     */
    public static void putPriceInCache(@NonNull Price price) {
        final String itemId = price.getID();
        try {
            String json = FileUtils2.getJsonMapper2().writeValueAsString(price);
            DebugLog.logLine(3, LOG_TAG, "putInPriceCache(" + itemId + "):= " + json);
            PrefsStore.putString(priceCache, itemId, json);
        } catch (JsonProcessingException e) {
            Debug.reportAssertCause(e);
        }
    }

    /**
     * Builds a payment from purchase JSON: validFrom is purchaseTime, validTo is one month or one
     * year later for monthly or yearly ids and unset otherwise, and every JSON key is copied as a
     * string into the payload along with the AppsFlyer device id. A missing purchaseTime or
     * productId throws JSONException.
     */
    public static Payments.PaymentIn parsePaymentIn(JSONObject jo) throws JSONException {
        Payments.PaymentIn payment = new Payments.PaymentIn();
        long purchaseTime = jo.getLong(ANALYTICS_PURCHASE_TIME);
        Calendar validFrom = Calendar.getInstance();
        validFrom.setTimeInMillis(purchaseTime);
        payment.setValidFrom(validFrom.getTime());
        if (jo.has(ANALYTICS_FB_ORDER_ID)) {
            String orderId = jo.getString(ANALYTICS_FB_ORDER_ID);
            // Everything from the first two dots on is dropped; for example A.1..3 becomes A.1,
            // and an id without two dots is kept whole.
            int splitIndex = orderId.indexOf("..");
            payment.setId(splitIndex != -1 ? orderId.substring(0, splitIndex) : orderId);
        }
        String sku = jo.getString("productId");
        payment.setInAppItemId(sku);
        if (InAppConfig.isMonthlySku(sku)) {
            // Calendar.add clamps the day to the target month's length, so a purchase on a 31st
            // expires on the last day of a shorter next month.
            validFrom.add(Calendar.MONTH, 1);
            payment.setValidTo(validFrom.getTime());
        } else if (InAppConfig.Companion.isYearlySku(sku)) {
            validFrom.add(Calendar.YEAR, 1);
            payment.setValidTo(validFrom.getTime());
        }
        final HashMap<String, String> payload = new HashMap<>();
        Iterator<String> iterator = jo.keys();
        while (iterator.hasNext()) {
            final String key = iterator.next();
            payload.put(key, String.valueOf(jo.get(key)));
        }

        payload.put("apps_flyer_device_id", AppsFlyerLib.getInstance().getAppsFlyerUID(BaseApplication.get()));
        payment.setPayload(payload);
        return payment;
    }

    /**
     * Joins item id, order id, time and token of each payment that has all three payload fields
     * into parallel comma lists; two such payments with items A and B give "A,B". A payment
     * missing any field is left out of all four lists, keeping positions aligned. An empty input
     * writes nothing, but a non-empty one with no complete payment writes empty strings.
     */
    public static void saveOrderInfo(List<Payments.PaymentIn> payments) {
        if (payments.size() > 0) {
            StringBuilder inAppItemBuilder = new StringBuilder();
            StringBuilder orderIdBuilder = new StringBuilder();
            StringBuilder purchaseTimeBuilder = new StringBuilder();
            StringBuilder purchaseTokenBuilder = new StringBuilder();
            boolean first = true;
            for (Payments.PaymentIn payment : payments) {
                final Map<String, String> payload = payment.getPayload();

                String orderId = null;
                String purchaseTime = null;
                String purchaseToken = null;
                if (payload != null) {
                    orderId = payload.get(ANALYTICS_FB_ORDER_ID);
                    purchaseTime = payload.get(ANALYTICS_PURCHASE_TIME);
                    purchaseToken = payload.get(ANALYTICS_FB_PURCHASED_TOKEN);
                }

                if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(purchaseTime)
                        && !TextUtils.isEmpty(purchaseToken)) {
                    if (!first) {
                        inAppItemBuilder.append(",");
                        orderIdBuilder.append(",");
                        purchaseTimeBuilder.append(",");
                        purchaseTokenBuilder.append(",");
                    }
                    orderIdBuilder.append(orderId);
                    purchaseTimeBuilder.append(purchaseTime);
                    purchaseTokenBuilder.append(purchaseToken);
                    inAppItemBuilder.append(payment.getInAppItemId());
                    first = false;
                }
            }

            String inAppItem = inAppItemBuilder.toString();
            String orderId = orderIdBuilder.toString();
            String purchaseTime = purchaseTimeBuilder.toString();
            String purchaseToken = purchaseTokenBuilder.toString();
            // apply writes the preferences asynchronously and replaces the values of any earlier
            // call.
            SharedPreferences devIdReg = PrefsStore.getPrefs("DeviceIdRegistration");
            devIdReg.edit()
                    .putString("InAppItem", inAppItem)
                    .putString("orderId", orderId)
                    .putString("purchaseTime", purchaseTime)
                    .putString("purchaseToken", purchaseToken)
                    .apply();
        }
    }
}
