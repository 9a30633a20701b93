/*
 * Keeps one of two unrelated sets of data in loosely typed fields and casts them back when used.
 * Built with the photo constructor, it serves as a PhotoTaskFactory that produces a
 * CloudPhotoTask. Built with the billing constructor, it serves as the listener for a subscription
 * purchase query and chains an in-app query. Each method works only on an object from its matching
 * constructor, since the casts throw ClassCastException otherwise.
 */
package photo.cache;

import android.content.SharedPreferences;

import app.accounts.PaymentLog;
import app.cache.ImageCache;
import app.premium.config.PrvPurchaseListener;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.monetization.tracking.PremiumTapped;
import com.fenlerel.registration2.GooglePlayInAppPurchases;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Either loads a cloud photo or handles the subscription purchases response,
 * depending on the constructor used.
 */
public final class MixedLoaderFactory implements ContactPhotoLoader.PhotoTaskFactory, PurchasesResponseListener {
    public final Object loader;
    public final Serializable cacheKey;
    public final Serializable fileName;
    public final Serializable fileId;
    public final Object size;

    /**
     * A non-zero response code runs onFailure. Otherwise the items are checked and a
     * PrvPurchaseListener with the same arguments queries the "inapp" purchases.
     */
    @Override
    public final void onQueryPurchasesResponse(BillingResult result, List list) {
        Runnable onFailure = (Runnable) loader;
        ArrayList items = (ArrayList) cacheKey;
        ArrayList otherItems = (ArrayList) fileName;
        PremiumTapped premiumTapped = (PremiumTapped) fileId;
        BillingClient billingClient = (BillingClient) size;
        PaymentLog.log("GooglePlayInApp.handleResponsePrv -> checkItems: SUBSCRIPTIONS");
        // Code 0 is the Play Billing OK response; any other code ends the flow through onFailure
        // without running the in-app query.
        if (result.getResponseCode() != 0) {
            onFailure.run();
        } else {
            GooglePlayInAppPurchases.checkItems(list, items, otherItems, premiumTapped);
            // The in-app query starts only after the subscription items were checked. Its listener
            // receives the same failure callback, item lists and tap tracker.
            billingClient.queryPurchasesAsync("inapp", new PrvPurchaseListener(onFailure, items, otherItems, premiumTapped));
        }
    }

    public MixedLoaderFactory(Runnable onFailure, ArrayList items, ArrayList otherItems,
                              PremiumTapped premiumTapped, BillingClient billingClient) {
        this.loader = onFailure;
        this.cacheKey = items;
        this.fileName = otherItems;
        this.fileId = premiumTapped;
        this.size = billingClient;
    }

    public MixedLoaderFactory(ContactPhotoLoader loader, String cacheKey,
                       FileId fileId, String fileName) {
        this.loader = loader;
        this.cacheKey = cacheKey;
        this.fileId = fileId;
        this.fileName = fileName;
        // Cloud thumbnails are always requested at ImageSize.NONE, since this constructor takes no
        // size.
        this.size = ImageCache.ImageSize.NONE;
    }

    @Override
    public ContactPhotoLoader.PhotoTask create(ContactPhotoLoader.PhotoCallback callback) {
        ContactPhotoLoader photoLoader = (ContactPhotoLoader) loader;
        return new ContactPhotoLoader.CloudPhotoTask((String) cacheKey, (FileId) fileId, (String) fileName,
                callback, photoLoader.cache, (ImageCache.ImageSize) size);
    }
}
