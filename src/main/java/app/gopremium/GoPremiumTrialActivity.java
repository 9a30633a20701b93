package app.gopremium;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.annotation.Nullable;

import com.fenlerel.monetization.GoPremiumTracking;
import com.fenlerel.office.monetization.PromotionHolder;
import com.fenlerel.registration2.InAppPurchaseApi;
import com.fenlerel.registration2.LicenseManager;
import com.fenlerel.soldatra.R;

import app.premium2.GoPremiumActivity;
import app.premium2.PremiumPurchaseUtils;
import app.premium2.PurchaseHandler;
import app.premium2.WrappingPurchaseHandler;

/**
 * The trial offer screens (monthly and yearly subscription): the layout of the subclass, the
 * prices loaded from the store for the request that the subclass builds in onCreateImpl (_extra),
 * and the purchase of the monthly or yearly price through the store's purchase handler. A purchase
 * closes the screen only once the licence says premium.
 */
public abstract class GoPremiumTrialActivity extends GoPremiumActivity {
    @Nullable
    public InAppPurchaseApi.SubscriptionPriceRequest _extra;
    /** The discount of a promotion the screen offers, if any. */
    @Nullable
    public PromotionHolder.DiscountInfo _promo;
    @Nullable
    public WrappingPurchaseHandler _purchaseHandler;
    public View _bottomPopupContainer;
    @Nullable
    public InAppPurchaseApi.PriceCatalog prices;

    /** Closes the screen (a tap outside the sheet). */
    public final View.OnClickListener _closeButtonListener = v -> finishActivity();

    /** Billing is unavailable: the store is offered so that it can be set up. */
    public final Runnable billingUnavailableResolution = () -> {
        if (_purchaseHandler != null) {
            _purchaseHandler.showBillingUnavailable();
        }
    };

    public abstract int getLayout();

    /** Builds _extra, the request of the prices to show. */
    public abstract void onCreateImpl();

    public abstract void initTrialViewsAfterLoad(int status);

    public abstract boolean useProLayout();

    /** The screen's own entry animation, if it has one. */
    public void onCreateAnimation() {
        overridePendingTransition(R.anim.fly_in_bottom, 0);
    }

    /** Views shown before the prices arrive. */
    public void initTrialViews() {
        setPrices();
    }

    /** Fills in prices that are known without the store. */
    public void setPrices() {
        if (prices != null) {
            initTrialViewsAfterLoad(0);
        }
    }

    public void resetPricesAndShowButtonsPrv(int status) {
        initTrialViewsAfterLoad(status);
    }

    public GoPremiumTracking.Source getTrackingSource() {
        return GoPremiumTracking.Source.GO_PREMIUM_WITH_TRIAL;
    }

    public void finishGoPremium() {
        finishActivity();
    }

    public View getManLayout() {
        return findViewById(R.id.parent_layout_container);
    }

    /** Shows why the prices could not be loaded. */
    public void handlePricesError(int status) {
        android.widget.Toast.makeText(this, R.string.go_premium_error, android.widget.Toast.LENGTH_LONG).show();
    }

    public boolean hasPromo() {
        return _promo != null;
    }

    public void requestPrices() {
        requestPricesImpl();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        PurchaseHandler handler = PremiumPurchaseUtils.createPurchaseHandler(this);
        if (handler == null) {
            finishActivity();
            return;
        }
        _purchaseHandler = new WrappingPurchaseHandler(this, handler);
        onCreateImpl();
        initTrialViews();
        onCreateAnimation();
    }

    /**
     * Asks the store for the prices of _extra; the answer comes to getLicenseProvider().
     */
    public final void requestPricesImpl() {
        if (_purchaseHandler == null || _extra == null) {
            return;
        }
        _purchaseHandler.clearPurchaseApi();
        _purchaseHandler.ensurePurchaseApi(_extra);
    }

    @Override
    public InAppPurchaseApi.PurchaseFlowListener getLicenseProvider() {
        return new InAppPurchaseApi.PurchaseFlowListener() {
            @Override
            public void onRetry(long retryDelay) {
            }

            @Override
            public void onConnected() {
            }

            @Override
            public void onPricesLoaded(InAppPurchaseApi.PriceCatalog catalog) {
                runOnUiThread(() -> {
                    prices = catalog;
                    resetPricesAndShowButtonsPrv(0);
                });
            }

            @Override
            public void onError(int resultCode) {
                runOnUiThread(() -> resetPricesAndShowButtonsPrv(resultCode));
            }
        };
    }

    @Nullable
    public final InAppPurchaseApi.Price getPriceMonthly() {
        return getPrice(InAppPurchaseApi.IapDuration.monthly);
    }

    @Nullable
    public final InAppPurchaseApi.Price getPriceYearly() {
        return getPrice(InAppPurchaseApi.IapDuration.yearly);
    }

    @Nullable
    private InAppPurchaseApi.Price getPrice(InAppPurchaseApi.IapDuration duration) {
        return prices == null ? null : prices.pricesByTypeAndDuration.get(new Pair<>(InAppPurchaseApi.IapType.premium, duration));
    }

    public final void startBuyMonthIAP() {
        startPurchase(getPriceMonthly());
    }

    public final void startBuyYearIAP() {
        startPurchase(getPriceYearly());
    }

    private void startPurchase(@Nullable InAppPurchaseApi.Price price) {
        if (price == null || _purchaseHandler == null) {
            billingUnavailableResolution.run();
            return;
        }
        _purchaseHandler.purchaseStarted = true;
        _purchaseHandler.startPurchase(price);
    }

    /**
     * The store's answer to a purchase (and to the check of the owned purchases): with 0 or 7 the
     * licence is checked again and the screen closes once it says premium; other codes go to the
     * purchase handler (its error toasts).
     */
    @Override
    public void onResult(int resultCode) {
        if (resultCode == 0 || resultCode == 7) {
            LicenseManager.getInstance().runWhenReloadFinished(() -> {
                if (LicenseManager.getInstance().isPremium()) {
                    finishGoPremium();
                }
            });
        } else if (_purchaseHandler != null) {
            _purchaseHandler.onFlowState(resultCode);
        }
    }

    public final void finishActivity() {
        finish();
    }

    public final void finishWithAnimation(boolean animate) {
        finish();
        if (animate) {
            overridePendingTransition(0, R.anim.fly_out_bottom);
        }
    }
}
