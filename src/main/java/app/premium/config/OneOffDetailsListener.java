/*
 * Receives store details for one-off products and turns each matching entry into a one-time price
 * on the shared price catalog. Each price is also cached. An entry is checked against the product
 * id plus ".oneoff" and against three font-pack checks from InAppConfig, so one entry can fill
 * more than one slot. On both the error and the success path, the fetch is then closed through
 * GooglePlayInAppPurchases.finishFetch with the shared pending counter.
 */
package app.premium.config;

import app.log.DebugLog;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.registration2.GooglePlayInAppPurchases;
import com.fenlerel.registration2.InAppPurchaseApi;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class OneOffDetailsListener implements SkuDetailsResponseListener {
    public final String productId;
    public final InAppPurchaseApi.PriceCatalog callback;
    /**
     * This counter is shared with the other detail queries of the same fetch and is handed to
     * finishFetch after this response.
     */
    public final AtomicInteger pendingCount;
    public final InAppPurchaseApi.PurchaseFlowListener listener;
    public final long startTime;
    public final SubscriptionProduct product;

    public OneOffDetailsListener(String productId, InAppPurchaseApi.PriceCatalog callback, AtomicInteger pendingCount, InAppPurchaseApi.PurchaseFlowListener listener, long startTime, SubscriptionProduct product) {
        this.productId = productId;
        this.callback = callback;
        this.pendingCount = pendingCount;
        this.listener = listener;
        this.startTime = startTime;
        this.product = product;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult responseCode, List<SkuDetails> skuDetailsList) {
        // Any code other than 0 (OK) marks the catalog ready with no prices filled. Control still
        // reaches finishFetch below.
        if (responseCode.getResponseCode() != 0) {
            callback.isReady = true;
        } else {
            for (SkuDetails skuDetails : skuDetailsList) {
                // Each entry is parsed on its own. Malformed JSON or a missing "productId" drops
                // only that entry, and the rest still load.
                try {
                    String detailsString = skuDetails.getOriginalJson();
                    JSONObject details = new JSONObject(detailsString);
                    String skuName = details.getString("productId");


                    // With a null product id, only the font-pack checks can match. For example,
                    // product id "premium" matches the store name "premium.oneoff".
                    if (productId != null &&
                            skuName.equals(productId + ".oneoff")) {
                        callback.oneTimePrice =
                                InAppPurchaseApi.Price.createOneTime(details, detailsString, InAppPurchaseApi.IapType.premium);
                        GooglePlayInAppPurchases.putPriceInCache(callback.oneTimePrice);
                        DebugLog.logLine(4, "GooglePlayInApp", "Fetching oneoffs IAPs .oneoff: " + callback.oneTimePrice.toString());
                    }
                    // These checks are separate ifs, not else-ifs, so a name accepted by more than
                    // one check fills each matching price.
                    if (InAppConfig.isExtendedSku(skuName)) {
                        callback.fontsExtendedPrice = InAppPurchaseApi.Price.createOneTime(details, detailsString, InAppPurchaseApi.IapType.fontsExtended);
                        GooglePlayInAppPurchases.putPriceInCache(callback.fontsExtendedPrice);
                        DebugLog.logLine(4, "GooglePlayInApp", "Fetching oneoffs IAPs .extended.oneoff: " + callback.fontsExtendedPrice.toString());
                    }
                    if (InAppConfig.isJapaneseSku(skuName)) {
                        callback.fontsJapanesePrice = InAppPurchaseApi.Price.createOneTime(details, detailsString, InAppPurchaseApi.IapType.fontsJapanese);
                        GooglePlayInAppPurchases.putPriceInCache(callback.fontsJapanesePrice);
                        DebugLog.logLine(4, "GooglePlayInApp", "Fetching oneoffs IAPs .japanese.oneoff: " + callback.fontsJapanesePrice.toString());
                    }
                    if (InAppConfig.isExtendedJapaneseSku(skuName)) {
                        callback.fontsExtendedJapanesePrice = InAppPurchaseApi.Price.createOneTime(details, detailsString,
                                InAppPurchaseApi.IapType.fontsExtendedJapanese);
                        GooglePlayInAppPurchases.putPriceInCache(callback.fontsExtendedJapanesePrice);
                        DebugLog.logLine(4, "GooglePlayInApp",
                                "Fetching oneoffs IAPs .extended_japanese.oneoff: " +
                                callback.fontsExtendedJapanesePrice.toString());
                    }

                } catch (Throwable e) {
                    Debug.reportAssertCause(e);
                }

            }
        }
        // This call sits outside the branch, so it runs after both an error response and a parsed
        // list.
        GooglePlayInAppPurchases.finishFetch(pendingCount, callback, listener, startTime, product);

    }

}
