package photo.cache;

import android.content.SharedPreferences;

import app.accounts.PaymentLog;
import app.cache.ImageCache;
import app.premium.config.PrvPurchaseListener;

import com.android.billingclient.api.c_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.k_2;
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
public final class MixedLoaderFactory implements ContactPhotoLoader.PhotoTaskFactory, k_2 {
    /**
     * The fields are loosely typed so one class serves two roles. Only the method matching the
     * constructor used may be called. The other one's casts throw ClassCastException.
     */
    public final Object loader;
    public final Serializable cacheKey;
    public final Serializable fileName;
    public final Serializable fileId;
    public final Object size;

    /**
     * A non-zero result.a runs onFailure. Otherwise the items are checked and a
     * PrvPurchaseListener with the same arguments is passed to d with "inapp".
     */
    @Override
    public final void a(g_2 result, List list) {
        Runnable onFailure = (Runnable) loader;
        ArrayList items = (ArrayList) cacheKey;
        ArrayList otherItems = (ArrayList) fileName;
        PremiumTapped premiumTapped = (PremiumTapped) fileId;
        c_2 billingClient = (c_2) size;
        SharedPreferences prefs = GooglePlayInAppPurchases.prefs;
        PaymentLog.log("GooglePlayInApp.handleResponsePrv -> checkItems: SUBSCRIPTIONS");
        if (result.a != 0) {
            onFailure.run();
        } else {
            GooglePlayInAppPurchases.checkItems(list, items, otherItems, premiumTapped);
            billingClient.d("inapp", new PrvPurchaseListener(onFailure, items, otherItems, premiumTapped));
        }
    }

    public MixedLoaderFactory(Runnable onFailure, ArrayList items, ArrayList otherItems,
                              PremiumTapped premiumTapped, c_2 billingClient) {
        this.loader = onFailure;
        this.cacheKey = items;
        this.fileName = otherItems;
        this.fileId = premiumTapped;
        this.size = billingClient;
    }

    /**
     * Cloud photos are always requested with ImageSize.NONE.
     */
    public MixedLoaderFactory(ContactPhotoLoader loader, String cacheKey,
                       FileId fileId, String fileName) {
        this.loader = loader;
        this.cacheKey = cacheKey;
        this.fileId = fileId;
        this.fileName = fileName;
        this.size = ImageCache.ImageSize.NONE;
    }

    @Override
    public ContactPhotoLoader.PhotoTask create(ContactPhotoLoader.PhotoCallback callback) {
        ContactPhotoLoader photoLoader = (ContactPhotoLoader) loader;
        return new ContactPhotoLoader.CloudPhotoTask((String) cacheKey, (FileId) fileId, (String) fileName,
                callback, photoLoader.cache, (ImageCache.ImageSize) size);
    }
}
