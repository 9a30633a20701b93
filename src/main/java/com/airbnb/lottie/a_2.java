/*
 * Runs one task picked by an integer kind on a target object fixed at construction. Kind 4 trades
 * a saved server auth code, plus any saved name and email, for a token through the connect client,
 * and reports failures to an AuthRequestCallback on the main thread. Kind 5 either builds the plan
 * cards for the premium screen from the prices and feature results in its UI data, shows an error
 * message, or exits the screen. The other kinds make one call on the target. Both fields are final
 * and set only by the constructor, so an instance always repeats the same task.
 */
package com.airbnb.lottie;

import android.text.TextUtils;
import android.util.Pair;


import app.premium.GoPremiumContract;

import app.connect.ConnectLog;
import app.connect.login.AuthRequestCallback;
import app.connect.login.SignInProvider;
import app.cloud.cache.CloudCacheDao;
import app.network.NetworkUtils;
import app.remote.ApiClient;
import kotlin.jvm.internal.Intrinsics;
import app.tagmanager.TagManager;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.connect.common.api.Connect;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.files.GoPremium.Badge;
import com.fenlerel.files.GoPremium.GoPremiumMD;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.ui.FullscreenDialog;
import com.fenlerel.registration2.InAppPurchaseApi;
import com.fenlerel.registration2.LicenseManager;
import com.fenlerel.registration2.types.PricingPlan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.text.StringsKt;

import org.json.JSONObject;

/**
 * Runs one of several unrelated actions on the target d, chosen by kind b. d must have the type
 * that its kind casts to, or run throws ClassCastException. Any unlisted kind does nothing.
 */
public final class a_2 implements Runnable {
    /**
     * Kind selector read by the switch in run; values other than 4, 5, 6, 10, 11 and 12 fall
     * through the switch without effect.
     */
    public final int b;
    /**
     * Target of the task, cast in each case to the type that case expects.
     */
    public final Object d;

    @Override
    public final void run() {
        // Every case ends in return, so no case falls through into the next.
        switch (b) {
            case 4:
                SignInProvider.AppleSignIn.AuthRequest authRequest = (SignInProvider.AppleSignIn.AuthRequest) d;
                // The saved code may be null; it is still passed on to connectByXchangeCode, and
                // the log shows only "<hidden>" or null, so the code itself never reaches the log.
                String serverAuthCode = SignInProvider.AppleSignIn.getPrefs(authRequest.getProvider()).getString("server_auth_code", null);
                ConnectLog.log("saved server auth token: ", serverAuthCode != null ? "<hidden>" : null);
                authRequest.getProvider().showProgress();
                // server_user holds JSON such as
                // {"name":{"firstName":"A","lastName":"B"},"email":"e"}, giving name "A B" and
                // email "e". If "name" is absent, getJSONObject throws before email is read, so
                // both stay at their defaults.
                String serverUser = SignInProvider.AppleSignIn.getPrefs(authRequest.getProvider()).getString("server_user", null);
                String name = "";
                String email = null;
                if (!TextUtils.isEmpty(serverUser)) {
                    // name and email are optional; a parse error keeps only what was read before it
                    try {
                        JSONObject serverUserJson = new JSONObject(serverUser);
                        JSONObject nameJson = serverUserJson.getJSONObject("name");
                        String firstName = nameJson.has("firstName") ? "" + nameJson.getString("firstName") : "";
                        name = firstName;
                        if (nameJson.has("lastName")) {
                            // The space is added only when a first name exists: lastName "B" alone
                            // gives "B", not " B".
                            name = firstName + (firstName.length() > 0 ? " " : "") + nameJson.getString("lastName");
                        }
                        if (serverUserJson.has("email")) {
                            email = serverUserJson.getString("email");
                        }
                    } catch (Throwable ignored) {
                    }
                }
                // The redirect URI is always sent, while name and email are sent only when
                // non-empty, so an empty name leaves the key out instead of sending "".
                HashMap<String, String> params = new HashMap<>();
                params.put("apple_redirect_uri", authRequest.redirectUri);
                if (!TextUtils.isEmpty(name)) {
                    params.put("name", name);
                }
                if (!TextUtils.isEmpty(email)) {
                    params.put("email", email);
                }
                ConnectManager connectManager = authRequest.getProvider().connectClient;
                AuthRequestCallback callback = new AuthRequestCallback(authRequest);
                // userId goes to the token callback together with the wrapped request callback.
                String userId = authRequest.userId;
                // An error while building or sending the request is logged and fails the sign-in
                // through the callback on the main thread, as a server error would.
                try {
                    // The same 5L constant is both logged and passed to the call; the auth code is
                    // logged only as "<hidden>".
                    ConnectLog.log("connectByXchangeCode", 5L, "<hidden>");
                    ApiClient request = connectManager.createRequest();
                    request.getService(Connect.class).connectByXchangeCode(5L, serverAuthCode, params);
                    // The server response goes to an ApiTokenCallback tagged "xchange", which
                    // carries the request callback and the user id.
                    request.createCall().dispatch(connectManager.new ApiTokenCallback("xchange", callback, userId));
                } catch (Throwable th) {
                    ConnectLog.log("connectByXchangeCode failed", th);
                    // Posting through mainHandler makes the callback run on the main thread even
                    // when the failure happens on another thread.
                    BaseApplication.mainHandler.post(() -> callback.onResult(new ApiException(th, ApiErrorCode.clientError), false));
                }
                return;
            case 5:
                GoPremiumMD goPremiumMD = (GoPremiumMD) d;
                // maxTier is the highest storage tier; card lists below are indexed by tier from 0
                // to maxTier.
                int maxTier = LicenseManager.getInstance().getMdpProvider().getMaxTier();
                // This is only an initial capacity, for example maxTier 3 and savedMode 1 give 3.
                // The list still grows when the loop below adds maxTier + 1 cards.
                int capacity = (maxTier - goPremiumMD.savedMode) + 1;
                ArrayList<GoPremiumContract.PlanCard> toplevel = new ArrayList<>(capacity);
                GoPremiumMD.UIData uiData = goPremiumMD.getUiData();
                Integer errorCode = uiData.errorCode;
                // Plans are shown only when errorCode is 0, featureResult and its user are
                // present, and prices is non-empty. If any of these fails, control drops to the
                // offline and error handling after this block.
                if (errorCode != null && errorCode.intValue() == 0 && uiData.featureResult != null) {
                    HashMap<Pair<InAppPurchaseApi.IapType, InAppPurchaseApi.IapDuration>, InAppPurchaseApi.Price> prices = uiData.prices;
                    if (prices != null && prices.size() != 0) {
                        Payments.BulkFeatureResult bulkFeatureResult = uiData.featureResult;
                        if ((bulkFeatureResult != null ? bulkFeatureResult.getUser() : null) != null) {
                            Payments.BulkFeatureResult bulkFeatureResult2 = uiData.featureResult;
                            Intrinsics.checkNotNull(bulkFeatureResult2);
                            Payments.FeaturesResult user = bulkFeatureResult2.getUser();
                            PricingPlan pricingPlan = new PricingPlan(user, PricingPlan.Origin.MsConnect);
                            GoPremiumContract.PlanCard planCard = new GoPremiumContract.PlanCard(pricingPlan);
                            // A server tier that differs from the license's tier triggers a
                            // license reload. The check further down compares with the license
                            // tier again, and while the two still differ, the generic error is
                            // shown instead of plans.
                            if (planCard.pricingPlan.storageTier != LicenseManager.getInstance().pricingPlan.storageTier) {
                                LicenseManager.getInstance().reloadLicense(true);
                            }
                            int currentTier = planCard.pricingPlan.storageTier;
                            // A user already at the top tier has nothing to buy, so a toast is
                            // shown and the screen closes.
                            if (currentTier == maxTier) {
                                BaseApplication.showLongToast(LicenseManager.getInstance().getMdpProvider().getFinalBillingToastMessageId());
                                goPremiumMD.exitScreen();
                                return;
                            }
                            if (currentTier != LicenseManager.getInstance().pricingPlan.storageTier) {
                                uiData.status = GoPremiumMD.UIData.STATUS.OTHER_ERROR;
                                goPremiumMD.getDelegateUi().showMessage(goPremiumMD.getString(R.string.go_premium_error), goPremiumMD.getString(R.string.try_again_label));
                                return;
                            } else {
                                uiData.status = GoPremiumMD.UIData.STATUS.OK;
                                try {
                                    // Prices are re-keyed by their ID so that in-app entries can
                                    // find their price by key; a repeated ID keeps the last price
                                    // seen.
                                    HashMap pricesById = new HashMap();
                                    HashMap<Pair<InAppPurchaseApi.IapType, InAppPurchaseApi.IapDuration>, InAppPurchaseApi.Price> prices2 = uiData.prices;
                                    Intrinsics.checkNotNull(prices2);
                                    Iterator<InAppPurchaseApi.Price> it = prices2.values().iterator();
                                    while (it.hasNext()) {
                                        InAppPurchaseApi.Price price = it.next();
                                        String id = price.getID();
                                        Intrinsics.checkNotNullExpressionValue(id, "price.id");
                                        pricesById.put(id, price);
                                    }
                                    ArrayList tierInfo = new ArrayList(maxTier);
                                    // For example, maxTier 3 gives four empty option buckets and
                                    // four slots in toplevel, all holding the same user card until
                                    // they are replaced.
                                    int tierCount = maxTier + 1;
                                    for (int i = 0; i < tierCount; i++) {
                                        tierInfo.add(new ArrayList());
                                        toplevel.add(planCard);
                                    }
                                    Payments.BulkFeatureResult bulkFeatureResult3 = uiData.featureResult;
                                    Intrinsics.checkNotNull(bulkFeatureResult3);
                                    // An entry whose key matches GoPremiumMD.packageName replaces
                                    // the card for its own tier. At the user's tier, that card is
                                    // rebuilt with MsConnect origin and merged with the user's
                                    // plan. A tier outside 0..maxTier throws in set and ends in
                                    // the catch below.
                                    for (Map.Entry<String, Payments.FeaturesResult> entry : bulkFeatureResult3.getInapps().entrySet()) {
                                        if (Intrinsics.areEqual(GoPremiumMD.packageName, entry.getKey())) {
                                            PricingPlan pricingPlan2 = new PricingPlan(entry.getValue(), PricingPlan.Origin.iap);
                                            if (planCard.pricingPlan.storageTier == pricingPlan2.storageTier) {
                                                pricingPlan2 = new PricingPlan(entry.getValue(), PricingPlan.Origin.MsConnect).mergeWith(planCard.pricingPlan);
                                            }
                                            toplevel.set(pricingPlan2.storageTier, new GoPremiumContract.PlanCard(pricingPlan2));
                                        } else {
                                            Payments.FeaturesResult value = entry.getValue();
                                            PricingPlan.Origin origin = PricingPlan.Origin.iap;
                                            PricingPlan pricingPlan3 = new PricingPlan(value, origin);
                                            // Every other entry needs a price with the same ID; a
                                            // missing one fails checkNotNull and ends in the
                                            // generic error.
                                            Object priceObject = pricesById.get(entry.getKey());
                                            Intrinsics.checkNotNull(priceObject);
                                            GoPremiumContract.PlanOption planOption = new GoPremiumContract.PlanOption(pricingPlan3, (InAppPurchaseApi.Price) priceObject);
                                            int optionTier = pricingPlan3.storageTier;
                                            // Options whose tier is above maxTier are dropped
                                            // instead of being filed.
                                            if (optionTier < tierInfo.size()) {
                                                ((ArrayList) tierInfo.get(optionTier)).add(planOption);
                                            }
                                        }
                                    }
                                    for (int i = 0; i < tierCount; i++) {
                                        Object tierOptions = tierInfo.get(i);
                                        Intrinsics.checkNotNullExpressionValue(tierOptions, "tierInfo[i]");
                                        // Sorting uses the options' natural order. After sorting,
                                        // the first option in a bucket supplies the plan for that
                                        // tier's card.
                                        Collections.sort((List) tierOptions);
                                    }
                                    for (int i = 0; i < tierCount; i++) {
                                        // Each non-empty bucket replaces the slot at its tier,
                                        // except the user's own tier, which keeps the card set
                                        // above.
                                        if (i < tierInfo.size() && !((ArrayList) tierInfo.get(i)).isEmpty() && i != planCard.pricingPlan.storageTier) {
                                            int tier = ((GoPremiumContract.PlanOption) ((ArrayList) tierInfo.get(i)).get(0)).plan.storageTier;
                                            Badge badge = Badge.EMPTY;
                                            // The badge key comes from the tier, so tier 2 reads
                                            // "go-premium-badge-personal-2". The default "none"
                                            // and any unknown value leave Badge.EMPTY.
                                            String badgeName = TagManager.getStringOrDefault(String.format("go-premium-badge-personal-%d", Arrays.copyOf(new Object[]{Integer.valueOf(tier)}, 1)), "none");
                                            Intrinsics.checkNotNullExpressionValue(badgeName, "getString(\n             \u2026ne\"\n                    )");
                                            if (Intrinsics.areEqual(badgeName, "recommended")) {
                                                badge = Badge.RECOMMENDED;
                                            } else if (Intrinsics.areEqual(badgeName, "supersaver")) {
                                                badge = Badge.SUPER_SAVER;
                                            } else if (Intrinsics.areEqual(badgeName, "bestvalue")) {
                                                badge = Badge.BEST_VALUE;
                                            }
                                            // Tiers below the user's tier get a card without
                                            // options. Tiers above it get a card carrying the
                                            // whole sorted option list.
                                            toplevel.set(tier, i < planCard.pricingPlan.storageTier ? new GoPremiumContract.PlanCard(((GoPremiumContract.PlanOption) ((ArrayList) tierInfo.get(i)).get(0)).plan, badge) : new GoPremiumContract.PlanCard(((GoPremiumContract.PlanOption) ((ArrayList) tierInfo.get(i)).get(0)).plan, (List) tierInfo.get(i), badge));
                                        }
                                    }
                                    // maxTier is reused as the tier to select by default.
                                    // "personal-2" splits into ["personal", "2"] and sets it to 2.
                                    // An empty or other string leaves it unchanged, and "personal"
                                    // alone throws on get(1), which is swallowed.
                                    String defaultSlide = TagManager.getStringOrEmpty("go-premium-default-slide");
                                    Intrinsics.checkNotNullExpressionValue(defaultSlide, "getString(GTM_DEFAULT_SLIDE)");
                                    try {
                                        List parts = StringsKt.split(defaultSlide, new String[]{"-"}, false, 0);
                                        if (Intrinsics.areEqual(parts.get(0), "personal")) {
                                            maxTier = Integer.parseInt((String) parts.get(1));
                                        }
                                    } catch (Throwable unused) {
                                    }
                                    // Cards below the user's tier are cut off, so the user's
                                    // current card comes first. For example, startTier 1 with four
                                    // cards keeps the cards for tiers 1 to 3.
                                    int startTier = planCard.pricingPlan.storageTier;
                                    if (startTier > 0) {
                                        toplevel = new ArrayList<>(toplevel.subList(startTier, toplevel.size()));
                                    }
                                } catch (Throwable th) {
                                    // Any failure while building the cards, such as a missing
                                    // price or an out-of-range tier, shows the generic error with
                                    // a try-again label.
                                    Debug.assertCause(th);
                                    goPremiumMD.getDelegateUi().showMessage(goPremiumMD.getString(R.string.go_premium_error), goPremiumMD.getString(R.string.try_again_label));
                                    return;
                                }
                                // Index 0, the user's current card, is always kept. After a
                                // removal the index is not advanced, because the next card has
                                // shifted into the same position.
                                int cardIndex = 1;
                                while (cardIndex < toplevel.size()) {
                                    if (toplevel.get(cardIndex).options.isEmpty()) {
                                        toplevel.remove(cardIndex);
                                    } else {
                                        cardIndex++;
                                    }
                                }
                                // select the first card whose tier reaches the default tier, else the last one
                                int size = toplevel.size() - 1;
                                if (size >= 0) {
                                    int index = 0;
                                    while (true) {
                                        // For example, card tiers [1, 2, 3] with a default tier of
                                        // 2 select index 1. With no card at or above the default,
                                        // the last index stays selected, and an empty list passes
                                        // -1.
                                        if (toplevel.get(index).pricingPlan.storageTier >= maxTier) {
                                            size = index;
                                            break;
                                        }
                                        index++;
                                        if (index > size) {
                                            break;
                                        }
                                    }
                                }
                                goPremiumMD.getDelegateUi().showPlans(toplevel, size);
                                return;
                            }
                        }
                    }
                }
                // The failure checks run in this order: offline, then errorCode 3, which maps to
                // BILLING_UNAVAILABLE, then missing user info, then the generic error.
                if (!NetworkUtils.isNetworkOnline()) {
                    uiData.status = GoPremiumMD.UIData.STATUS.NO_INTERNET;
                    goPremiumMD.getDelegateUi().showMessage(goPremiumMD.getString(R.string.check_internet_connectivity), goPremiumMD.getString(R.string.fc_backup_card_title_check_settings));
                    return;
                }
                Integer errorCode2 = uiData.errorCode;
                if (errorCode2 != null && errorCode2.intValue() == 3) {
                    uiData.status = GoPremiumMD.UIData.STATUS.BILLING_UNAVAILABLE;
                    goPremiumMD.getDelegateUi().showMessage(goPremiumMD.getString(R.string.cannot_access_account), goPremiumMD.getString(R.string.fc_backup_card_title_check_settings));
                    return;
                }
                Payments.BulkFeatureResult bulkFeatureResult4 = uiData.featureResult;
                // Without user feature info the screen closes with no message. Any other failure
                // shows the generic error and sets OTHER_ERROR.
                if ((bulkFeatureResult4 != null ? bulkFeatureResult4.getUser() : null) == null) {
                    goPremiumMD.exitScreen();
                    return;
                } else {
                    uiData.status = GoPremiumMD.UIData.STATUS.OTHER_ERROR;
                    goPremiumMD.getDelegateUi().showMessage(goPremiumMD.getString(R.string.go_premium_error), goPremiumMD.getString(R.string.try_again_label));
                    return;
                }
            case 6:
                // A dynamic link that failed to load: the popup queue that waited for it is
                // released.
                FileBrowserActivity fileBrowserActivity = (FileBrowserActivity) d;
                // Both flags are passed as false.
                fileBrowserActivity.updatePopups(false, false);
                return;
            case 10:
                ((CloudCacheDao) d).deleteAll();
                return;
            case 11:
                FullscreenDialog fullscreenDialog = (FullscreenDialog) d;
                // The dialog restores the state it saved in its own savedState field.
                fullscreenDialog.restoreState(fullscreenDialog.savedState);
                return;
            case 12:
                ((Runnable) d).run();
                return;
        }
    }

    /**
     * The arguments are taken as target first, then kind, the reverse of the field order.
     */
    public a_2(Object target, int kind) {
        this.b = kind;
        this.d = target;
    }
}
