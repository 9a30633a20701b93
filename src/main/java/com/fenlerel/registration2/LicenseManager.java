package com.fenlerel.registration2;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.microsoft.onedrivesdk.R;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.PerfTrace;
import com.fenlerel.connect.client.connect.ConnectLoginCallbacks;
import com.fenlerel.connect.client.connect.SavePaymentsCallback;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.ILogin;
import com.fenlerel.registration2.types.PricingPlan;

import account.CurrentUser;
import analytics2.Analytics;
import analytics2.AnalyticsEvent;
import analytics.AppsFlyerSetup;
import app.concurrent.VoidTask;
import app.features.FeatureFlags;
import debug.DebugFlags;
import app.log.DebugLog;
import app.premium.config.InAppConfig;
import app.remote.ApiClient;
import prefs.PrefsStore;
import app.tagmanager.TagManager;
import app.util2.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LicenseManager {

    public static final class LicenseCheckDebugRunnable implements Runnable {
        @Override
        public void run() {
            // Toasts are posted to the main handler, and only while the debug flag is on.
            if (DebugFlags.LICENSE_TOAST.on) {
                BaseApplication.mainHandler.post(new ToastRunnable());
            }
        }

        public static final class ToastRunnable implements Runnable {
            @Override
            public void run() {
                Toast.makeText(BaseApplication.get(), "License check: finished!", Toast.LENGTH_LONG).show();
            }
        }
    }

    public static final class LicenseCheckFinishedToast implements Runnable {
        @Override
        public void run() {
            Toast.makeText(BaseApplication.get(), "License check finished!", Toast.LENGTH_LONG).show();
        }
    }

    public final class SetPremiumPurchasedTask extends VoidTask {
        public final ILogin login;
        public final List<Payments.PaymentIn> payments;
        public final int activationType;
        public final boolean fetchFeatures;
        public final Runnable onFinished;
        public final ActivationListener listener;

        public SetPremiumPurchasedTask(ILogin login, List<Payments.PaymentIn> payments, int activationType,
                boolean fetchFeatures, Runnable onFinished, ActivationListener listener) {
            this.login = login;
            this.payments = payments;
            this.activationType = activationType;
            this.fetchFeatures = fetchFeatures;
            this.onFinished = onFinished;
            this.listener = listener;
        }

        @Override
        public void doInBackground() {
            ILogin.LoginCallbacks operator = login.getCallbacks();
            if (operator != null) {
                // Paid and one-off flags are kept per account (file name plus account id); the IAP
                // record below is shared by all accounts.
                SharedPreferences paymentsPrefs = PrefsStore.open(savedPaymentsPrefsName + login.getAccountId());
                SharedPreferences oneOffsPrefs = PrefsStore.open(savedOneOffsPrefsName + login.getAccountId());
                SharedPreferences iapsPrefs = PrefsStore.openDefault(savedIapsPrefsName);
                // These maps start as every key seen before. Each key reported again is removed
                // below, so whatever is left afterwards is stale and gets deleted.
                Map<String, ?> oneOffs = oneOffsPrefs.getAll();
                Map<String, ?> savedPayments = paymentsPrefs.getAll();
                Map<String, ?> savedIaps = iapsPrefs.getAll();

                // features beyond the default ones are needed only for non-fonts purchases
                boolean hasNonFontsPayment = false;
                if (payments != null && payments.size() > 0) {
                    for (Payments.PaymentIn payment : payments) {
                        if (!InAppConfig.isFontsSku(payment.getInAppItemId())) {
                            hasNonFontsPayment = true;
                            break;
                        }
                    }
                }
                // When every payment is a fonts SKU (or the list is empty), only the default
                // packages are requested.
                List<String> packageList = getPackageList(LicenseManager.this, hasNonFontsPayment);
                ArrayList<Pair<Payments.PaymentIn, ILogin.LoginCallbacks.SavePaymentCallback>> paymentCallbacks = new ArrayList<>();
                ArrayList<VoidTask> saveTasks = new ArrayList<>();
                ArrayList<VoidTask> featureTasks = new ArrayList<>();
                for (Payments.PaymentIn payment : payments) {
                    logLicense("Licenses", "setPremiumPurchasedWithInApp premiumActivationType = "
                            + getActivationTypeName(activationType) + " for " + login.getAccountId()
                            + " payment: " + payment);
                    // A payment without validTo counts as a one-off, and its saved flag goes to
                    // oneOffsPrefs.
                    SharedPreferences prefs = payment.getValidTo() == null ? oneOffsPrefs : paymentsPrefs;
                    if (payment.getId() != null && payment.getInAppItemId() != null) {
                        // The key is built from the incoming origin, so it must be made before the
                        // origin is overwritten below. Example: prefix, id "A1", origin "gp"
                        // joined by spaceValue.
                        String key = idPrefix + spaceValue + payment.getId() + spaceValue + payment.getOrigin();
                        if (oneOffs != null) {
                            oneOffs.remove(key);
                        }
                        if (savedPayments != null) {
                            savedPayments.remove(key);
                        }
                        // The IAP record is written once per key and never overwritten.
                        if (savedIaps != null && !savedIaps.containsKey(key)) {
                            PrefsStore.putString(iapsPrefs, key, payment.toString());
                        }
                        // From here on the payment carries the activation type name as its origin.
                        // That is what gets saved and logged.
                        payment.setOrigin(getActivationTypeName(activationType));
                        SavePaymentHandler callback = new SavePaymentHandler(payment, prefs, key);
                        logLicense("Licenses", "setPremiumPurchasedWithInApp premiumActivationType = "
                                + getActivationTypeName(activationType) + " payment: " + payment
                                + " savePayment callback:" + callback.toString());
                        paymentCallbacks.add(new Pair<>(payment, callback));
                    }
                    // Every payment's item id is added, including payments that had no id or item
                    // id and were not queued for saving.
                    if (fetchFeatures) {
                        packageList.add(payment.getInAppItemId());
                    }
                }
                if (paymentCallbacks.size() > 0) {
                    saveTasks.add(new SavePaymentsTask(operator, paymentCallbacks));
                }
                // When features are fetched, onFinished is handed to the PremiumQueryCallback.
                // Otherwise it runs here, before the save tasks have run.
                if (fetchFeatures) {
                    featureTasks.add(new GetFeaturesAfterPurchaseTask(operator, packageList));
                } else {
                    onFinished.run();
                }
                // entries left in the maps belong to payments that are no longer reported
                if (oneOffs != null) {
                    for (String key : oneOffs.keySet()) {
                        PrefsStore.remove(paymentsPrefs, key);
                    }
                }
                if (savedPayments != null) {
                    for (String key : savedPayments.keySet()) {
                        PrefsStore.remove(paymentsPrefs, key);
                    }
                }
                // Saves are queued before the feature fetch.
                runTasks(LicenseManager.this, saveTasks);
                runTasks(LicenseManager.this, featureTasks);
            } else {
                // With no operator nothing is saved. Premium is set locally from an IAP plan, but
                // only if shouldSetPremium allows it.
                onFinished.run();
                logLicense("Licenses", "setPremiumPurchasedWithInApp operator is null");
                if (shouldSetPremium(activationType)) {
                    setPremium(activationType, listener, null, PricingPlan.fromOrigin(PricingPlan.Origin.iap));
                }
            }
        }

        /**
         * Every outcome except onError marks the key true, so only failed saves stay unmarked and
         * are tried again later.
         */
        public final class SavePaymentHandler implements ILogin.LoginCallbacks.SavePaymentCallback {
            public final Payments.PaymentIn payment;
            public final SharedPreferences prefs;
            public final String key;

            public SavePaymentHandler(Payments.PaymentIn payment, SharedPreferences prefs, String key) {
                this.payment = payment;
                this.prefs = prefs;
                this.key = key;
            }

            @Override
            public void onError(ApiException e) {
                logLicense("Licenses", toString() + " savePayment onError id:" + payment.getId() + " code:" + e);
                LicenseAnalytics.logSave(payment.getId(), false, null, ApiException.getErrorCode(e));
            }

            @Override
            public void onAlreadyExists() {
                logLicense("Licenses", toString() + " savePayment onAlreadyExists id:" + payment.getId());
                LicenseAnalytics.logSave(payment.getId(), true, null, null);
                if (prefs != null) {
                    PrefsStore.putBoolean(prefs, key, true);
                }
            }

            @Override
            public void onSuccess() {
                logLicense("Licenses", toString() + " savePayment onSuccess: id:" + payment.getId() + "_" + payment.getOrigin());
                LicenseAnalytics.logSave(payment.getId(), false, null, null);
                // The payload is read without a null check, so a successful payment must carry
                // one.
                String promotionName = (String) payment.getPayload().get("promotion_name");
                // Boolean.valueOf gives true only for "true" in any case; a missing value gives
                // false. The event is sent for original purchases or any promoted purchase.
                if (Boolean.valueOf((String) payment.getPayload().get("originalPurchase")) || !TextUtils.isEmpty(promotionName)) {
                    String inAppItemId = payment.getInAppItemId();
                    // Fonts are detected here by substrings of the item id, not by
                    // InAppConfig.isFontsSku as elsewhere.
                    boolean isFonts = inAppItemId.contains(".extended.") || inAppItemId.contains(".japanese")
                            || inAppItemId.contains(".extended_japanese");
                    InAppPurchaseApi.Price price = PriceCache.getPrice(inAppItemId);
                    // A trial is reported only if the price is already cached; a cache miss counts
                    // as no trial.
                    boolean hasFreeTrial = price != null && price.getFreeTrialPeriod() != null;
                    // "null" is sent as a string so the bundle always has the key, the same as the
                    // other defaults below.
                    String promotion = TextUtils.isEmpty(promotionName) || promotionName == null ? "null" : promotionName;
                    String orderId = payment.getId();
                    AppEventsLogger logger = AppEventsLogger.newLogger(BaseApplication.get());
                    Bundle bundle = new Bundle();
                    bundle.putString("product_id", inAppItemId);
                    bundle.putString("promotion_name", promotion);
                    bundle.putString("ab_test_group", TagManager.getString("ab_test_group", "null"));
                    bundle.putString("order_id", orderId);
                    bundle.putString("app_name", BaseApplication.get().getResources().getString(R.string.app_name));
                    bundle.putString("af_status", AppsFlyerSetup.prefs.getString("af_status", "null"));
                    bundle.putString("af_media_source", AppsFlyerSetup.prefs.getString("media_source", "null"));
                    bundle.putString("af_campaign", AppsFlyerSetup.prefs.getString("campaign", "null"));
                    bundle.putString("af_keywords", AppsFlyerSetup.prefs.getString("af_keywords", "null"));
                    logger.logEvent(isFonts ? "purchase_fonts"
                            : hasFreeTrial ? "purchase_premium_with_trial" : "purchase_premium_no_trial", bundle);
                }
                if (prefs != null) {
                    PrefsStore.putBoolean(prefs, key, true);
                }
            }

            @Override
            public void onAlreadyExistsAnotherUser(String anotherUser) {
                logLicense("Licenses", toString() + " savePayment onAlreadyExistsAnotherUser id:" + payment.getId()
                        + " anotherUser:" + anotherUser);
                LicenseAnalytics.logSave(payment.getId(), true, anotherUser, null);
                if (prefs != null) {
                    PrefsStore.putBoolean(prefs, key, true);
                }
                // An empty owner is only reported. The on-screen notice needs a signed-in account
                // and the notify flag, and is never shown for fonts SKUs.
                if (TextUtils.isEmpty(anotherUser)) {
                    String id = payment.getId();
                    AnalyticsEvent event = Analytics.createEvent("paymentAlreadyExistsForAnotherUserNull");
                    event.putParam("gpa", id);
                    event.putParam("account", LicenseAnalytics.getAccount());
                    event.sendMsEvent();
                } else if (login.getAccountId() != null && notifyAnotherUserPurchases
                        && !InAppConfig.isFontsSku(payment.getInAppItemId())) {
                    // Posted to the main handler because it touches the UI from a background task.
                    BaseApplication.mainHandler.post(() -> showPaymentOwnedByAnotherUser(anotherUser));
                }
            }
        }

        public final class GetFeaturesAfterPurchaseTask extends VoidTask {
            public final ILogin.LoginCallbacks operator;
            public final List<String> packageList;

            public GetFeaturesAfterPurchaseTask(ILogin.LoginCallbacks operator, List<String> packageList) {
                this.operator = operator;
                this.packageList = packageList;
            }

            @Override
            public void doInBackground() {
                // A null third-party set and the false flag mark this as a post-purchase fetch;
                // the purchase payments are passed along.
                PremiumQueryCallback callback = new PremiumQueryCallback(activationType, payments, false, null,
                        onFinished, listener, null);
                logLicense("Licenses", "executing setPremiumPurchasedWithInApp premiumActivationType = "
                        + getActivationTypeName(activationType) + " account: " + login.getAccountId()
                        + " getFeatures callback:" + callback.toString());
                ((ConnectLoginCallbacks) operator).fetchBulkFeatures(packageList, callback, false);
            }
        }
    }

    public static final class SavePaymentsTask extends VoidTask {
        public final ILogin.LoginCallbacks operator;
        public final List<Pair<Payments.PaymentIn, ILogin.LoginCallbacks.SavePaymentCallback>> payments;

        public SavePaymentsTask(ILogin.LoginCallbacks operator,
                List<Pair<Payments.PaymentIn, ILogin.LoginCallbacks.SavePaymentCallback>> payments) {
            this.operator = operator;
            this.payments = payments;
        }

        @Override
        public void doInBackground() {
            logLicense("Licenses", "executing savePaymentsSync...");
            ConnectLoginCallbacks connect = (ConnectLoginCallbacks) operator;
            PerfTrace.begin();
            // With no signed-in user, payments go through only when the saveAnonPayments tag is
            // on. Otherwise every callback gets couldNotLoadProfile and no request is made.
            if (connect.user == null) {
                if (!TagManager.getBoolean("saveAnonPayments", false)) {
                    DebugLog.logLine(3, "Licenses", "savePayment user is null");
                    for (Pair<Payments.PaymentIn, ILogin.LoginCallbacks.SavePaymentCallback> pair : payments) {
                        pair.second.onError(new ApiException(ApiErrorCode.couldNotLoadProfile));
                    }
                    return;
                }
            }
            CurrentUser user = connect.user;
            ApiClient client;
            if (user == null) {
                client = connect.anonymousClient();
            } else {
                client = user.apiClient;
            }
            ArrayList<Payments.PaymentIn> paymentList = new ArrayList<>(payments.size());
            for (Pair<Payments.PaymentIn, ILogin.LoginCallbacks.SavePaymentCallback> pair : payments) {
                paymentList.add(pair.first);
            }
            PerfTrace.mark("start query");
            SavePaymentsCallback callback = new SavePaymentsCallback(connect, payments);
            // This call only records the request on the client. lastRequest().execute(true) below
            // sends it, so the two must stay in this order.
            client.api(Payments.class).savePayments(paymentList);
            callback.onResult(client.lastRequest().execute(true));
        }
    }

    public final class CheckFontpackPurchasedRunnable implements Runnable {
        public final CheckOptions checkOptions;

        public CheckFontpackPurchasedRunnable(CheckOptions checkOptions) {
            this.checkOptions = checkOptions;
        }

        @Override
        public void run() {
            // 3: Amazon in-app provider
            if (FeatureFlags.getIapProvider() == 3) {
                // abs covers a clock set backwards. Amazon is queried again only after
                // recheckPeriod has passed since the last result.
                if (Math.abs(System.currentTimeMillis() - fontPurchaseTime) > recheckPeriod) {
                    InAppPurchaseReflection.invokeStaticMethod("checkIsFontpackPurchased", new AmazonInAppCallback(),
                            "com.fenlerel.registration2.AmazonInApp");
                }
            }
        }

        public final class AmazonInAppCallback implements InAppPurchaseApi.PurchaseStatusListener {
            @Override
            public void onPurchaseStatus(int status) {
                // Locked on the manager because the font fields are also read outside this
                // callback.
                synchronized (LicenseManager.this) {
                    // The font pack counts as purchased only for status 7.
                    fontPurchased = status == 7;
                    fontPurchaseTime = System.currentTimeMillis();
                    updateFontpackState(checkOptions);
                }
            }
        }
    }

    public final class RecheckLicenseRunnable implements Runnable {
        public final CheckOptions checkOptions;
        public final Runnable onLicenseCheckFinished;

        public RecheckLicenseRunnable(CheckOptions checkOptions, Runnable onLicenseCheckFinished) {
            this.checkOptions = checkOptions;
            this.onLicenseCheckFinished = onLicenseCheckFinished;
        }

        @Override
        public void run() {
            ILogin login = BaseApplication.getLoginInstance();
            if (login != null) {
                ILogin.LoginCallbacks op = login.getCallbacks();
                if (op != null) {
                    // The feature query needs network access, so it runs on the shared executor
                    // and not on the caller's thread.
                    new RecheckLicenseTask(op).executeOnExecutor(AppUtils.executor, new Void[0]);
                } else {
                    logLicense("Licenses", "recheckLicense _premiumActivationType == "
                            + getActivationTypeName(premiumActivationType) + " PaymentOperator is null");
                    // With no login or operator, premium is unset with type 11 and the finish
                    // callback still runs, so callers are never left waiting.
                    unsetPremium(11, new PricingPlan(), checkOptions);
                    onLicenseCheckFinished.run();
                }
            } else {
                logLicense("Licenses", "recheckLicense _premiumActivationType == "
                        + getActivationTypeName(premiumActivationType) + " login is null");
                unsetPremium(11, new PricingPlan(), checkOptions);
                onLicenseCheckFinished.run();
            }
        }

        public final class RecheckLicenseTask extends VoidTask {
            public final ILogin.LoginCallbacks operator;

            public RecheckLicenseTask(ILogin.LoginCallbacks operator) {
                this.operator = operator;
            }

            @Override
            public void doInBackground() {
                // Only the default package list; purchase SKUs are not added on a recheck.
                List<String> packageList = getPackageList(LicenseManager.this, false);
                // Unlike the post-purchase path, this passes no payments and sets the third flag
                // to true.
                PremiumQueryCallback callback = new PremiumQueryCallback(11, null, true, checkOptions,
                        onLicenseCheckFinished, null, null);
                ((ConnectLoginCallbacks) operator).fetchBulkFeatures(packageList, callback, false);
            }
        }
    }
}
